/*
 * Wraps a SignalR hub connection for the native chat: initialize injects dependencies, builds the
 * connection and its "ChatHub" proxy, ties reconnect events to the view model's reconnection timer
 * and unsent-message list, and registers this object to receive "onMessage" events.
 * startConnection and sendMessage report their outcome through the nested Callback. run dispatches
 * each incoming JSON message by its numeric id to the interactor's presenter, its view and the
 * shared session info. initialize must run first, since conn, proxy and both injected fields stay
 * null until it does.
 */
package com.dortavik.nativeChat.model;

import android.os.Build;
import android.util.Log;

import client.ConnectionState;
import client.ErrorCallback;
import client.Logger;
import client.hubs.HubConnection;
import client.hubs.HubProxy;
import client.hubs.SubscriptionHandler1;

import com.ConfigurationManager;
import com.SdkApplication;
import com.dortavik.PrefsManager;
import com.dortavik.nativeChat.model.Kserver.KServerInteractor;
import com.dortavik.nativeChat.model.Kserver.KserverJsonParser;
import com.dortavik.nativeChat.model.Kserver.KserverSessionInfo;
import com.dortavik.nativeChat.model.Kserver.messageTypes.LoginMessage;
import com.dortavik.nativeChat.network.KasambaAPI;
import com.dortavik.nativeChat.network.NewNetworkManager;
import com.dortavik.nativeChat.network.UserAgentCallback;
import com.dortavik.nativeChat.network.UserAgentMetaDataCallback;
import com.dortavik.nativeChat.presenter.ChatEventsPresenter;
import com.dortavik.nativeChat.view.ChatFragment;
import com.dortavik.nativeChat.view.ChatViewModel;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.java_websocket.exceptions.WebsocketNotConnectedException;

/**
 * Implements SubscriptionHandler1<String> so the hub can pass each "onMessage" payload to run, and
 * ErrorCallback so it can be registered through conn.error.
 */
public final class SignalRConnection implements SubscriptionHandler1<String>, ErrorCallback {

   /**
    * Created by initialize; isConnected reads its state, so no other method can be called before
    * initialize.
    */
   public HubConnection conn;
    private HubProxy proxy;

    /**
     * Supplies the presenter used by run, the is3FM flag and fee counter kept across messages, and
     * the connection used to answer message 4000.
     */
    @Inject
    KServerInteractor mInteractor;
    /**
     * Holds the reconnection timer and the list of messages that could not be sent while
     * disconnected, both used by the reconnect runnables.
     */
    @Inject
    ChatViewModel mViewModel;

    public void initialize(String hubUrl) {
         // Injection happens here rather than in a constructor, so mInteractor and mViewModel are
         // only usable after initialize.
         SdkApplication.appComponent.inject(this);

         Runnable reconnecting = new Runnable() {
             @Override
             public void run() {
                 // Cancel then start restarts the timer on each reconnecting event instead of
                 // leaving an earlier run going.
                 mViewModel.reconnectionTimer.cancel();
                 mViewModel.reconnectionTimer.start();
             }
         };
         Runnable reconnected = new Runnable() {
             @Override
             public void run() {
                 // The reconnect succeeded, so the timer started by the reconnecting runnable is
                 // stopped.
                 mViewModel.reconnectionTimer.cancel();
                 // resend everything that could not be delivered while disconnected
                 for (String message:mViewModel.unSentMessages){
                     mViewModel.mPresenter.onMessageSent(message,false);
                 }
                 // Cleared only after the loop has passed each queued message to onMessageSent
                 // once.
                 mViewModel.unSentMessages.clear();

             }
         };



        // The logger field is already set here because field initializers run before any method of
        // the instance.
        conn = new HubConnection(hubUrl, "", true, logger);
        proxy = conn.createHubProxy("ChatHub");
        proxy.subscribe(new Object() {});
        // Routes every hub "onMessage" call, read as a String, to run.
        proxy.on("onMessage", this, String.class);
        conn.error(this);
        conn.reconnecting(reconnecting);
        conn.reconnected(reconnected);
        conn.connectionSlow(() -> {
            Log.i("NativeChat", "Connection slow");
        });
        conn.stateChanged((oldState, newState) -> {
            Log.i("NativeChat", "old state:" + String.valueOf(oldState) + ". new state: " + String.valueOf(newState));
        });


    }

    public void startConnection(SignalRConnection.Callback callback) {
        // When already connected it returns without calling the callback, so the caller gets
        // neither onSuccess nor onFailure.
        if (isConnected())
            return;

        Log.i("NativeChat", "startedConnection");

        conn.start()
                .done(aVoid -> {
                    Log.i("NativeChat", "startedConnectionSuccess. Connected:" + isConnected());
                    callback.onSuccess();
                    // Stops a reconnection timer left running by an earlier reconnecting event.
                    mViewModel.reconnectionTimer.cancel();
                })
                .onError(throwable -> {
                    Log.i("NativeChat", "startedConnectionFailure");
                    callback.onFailure();
                });
    }

    /**
     * callback may be null, as when run answers message 4000, so every notification is guarded.
     */
    public void sendMessage(String json, SignalRConnection.Callback callback) {
        try {
            Log.i("NativeChat", "sendMessage");
            proxy.invoke("send", json)
                    .done(aVoid -> {
                        Log.i("NativeChat", "sendMessageSuccess");
                        if (callback != null) callback.onSuccess();
                    })
                    .onError(throwable -> {
                        Log.i("NativeChat", "sendMessageFailure");
                        if (callback != null) callback.onFailure();
                    });
        }
        catch (WebsocketNotConnectedException e){
            if (callback != null) callback.onFailure();
        }
    }

    /**
     * Ignores the log level and prints every entry to standard output.
     */
    private Logger logger = (data,logLevel) -> System.out.println(data);

    /**
     * The id read by KserverJsonParser picks the branch; ids with no case are ignored.
     */
    @Override
    public void run(String msg) {
        // The presenter comes from the interactor, so every branch acts through that interactor's
        // current presenter.
        ChatEventsPresenter presenter = mInteractor.mPresenter;

        switch (KserverJsonParser.getMessageId(msg)) {
            case 1078:
            case 2028: {
                // the chat was hung up; the reason decides what the user is shown
                int hangUpReason = KserverJsonParser.showHangUpReason(msg);
                // The chat timer stops for every hang-up, even with no view attached; the dialogs
                // and offline mode need a view.
                presenter.mViewModel.stopChatTimer();
                if (presenter.isViewAttached()) {
                    // A reason with no case here shows no dialog, but the view still switches to
                    // offline mode below.
                    switch (hangUpReason) {
                        case 0:
                        case 6:
                        case 7:
                        case 9:
                            presenter.onServerError();
                            break;
                        case 3:
                            if (presenter.mView.get() instanceof ChatFragment) {
                                ((ChatFragment) presenter.mView.get()).showRunOutOfFundsDialog(presenter);
                            }
                            presenter.mView.get().showDialog("The session has ended",
                                    "Your session ended due to lack of funds in your account.", presenter.mChatEndedDialog);
                            break;
                        case 4:
                            if (presenter.isViewAttached()) {
                                presenter.mView.get().showDialog("The session has ended",
                                        "Your session ended because the advisor left the chat room.",
                                        presenter.mChatEndedDialog);
                            }
                            break;
                        case 5:
                            presenter.onExpertTechIssues();
                            break;
                    }
                    presenter.mView.get().setOfflineMode();
                }
                break;
            }
            case 1093:
            case 1102:
            case 2034:
                presenter.onServerError();
                break;
            case 2030:
            case 2036:
                if (presenter.isViewAttached()) {
                    presenter.mView.get().showDialog("Advisor is busy", "Please, try again later",
                            presenter.mChatEndedDialog);
                }
                break;
            // 2041 reports the failure only; the chat is not shown as started.
            case 2041:
                presenter.onFailedToStartChat();
                break;
            case 2027: {
                // Stored first because both reports below read the session id back from the same
                // singleton.
                KserverSessionInfo.getInstance().sessionId = KserverJsonParser.getSessionId(msg);
                presenter.disposeRequests();
                if (presenter.isViewAttached()) {
                    presenter.mView.get().showChatStarted();
                    presenter.mView.get().setOnlineMode();
                }

                // report the device and session details
                NewNetworkManager networkManager = NewNetworkManager.getInstance();
                Map<String, Object> userAgentParams = new HashMap<>();
                String memberId = PrefsManager.getInstance(SdkApplication.appContext).getMemberId();
                // The member id is sent only when a non-empty value is stored, parsed to an
                // Integer.
                if (!memberId.isEmpty()) {
                    userAgentParams.put("memberId", Integer.valueOf(memberId));
                }
                userAgentParams.put("version", 1);
                userAgentParams.put("deviceModel", Build.MODEL);
                userAgentParams.put("deviceType", "mobile");
                userAgentParams.put("deviceVendor", Build.MANUFACTURER);
                userAgentParams.put("osVersion", Build.VERSION.RELEASE);
                userAgentParams.put("osName", Build.VERSION_CODES.class.getFields()[Build.VERSION.SDK_INT].getName());
                userAgentParams.put("siteId", ConfigurationManager.getInstance().getSiteIdInt());
                String userAgent = KserverSessionInfo.getInstance().userAgent;
                // A missing user agent is sent as an empty string rather than null.
                userAgentParams.put("userAgent", userAgent == null ? "" : userAgent);
                userAgentParams.put("browserMajorVersion", "");
                userAgentParams.put("browserName", "");
                userAgentParams.put("sessionId", KserverSessionInfo.getInstance().sessionId);
                // Both reports are enqueued asynchronously, so run returns without waiting for
                // either response.
                networkManager.createAPIServiceWithHeader(KasambaAPI.class).addChatSessionUserAgent(userAgentParams)
                        .enqueue(new UserAgentCallback(networkManager));

                NewNetworkManager trackingManager = NewNetworkManager.getInstance();
                Map<String, Object> trackingParams = new HashMap<>();
                trackingParams.put("siteId", ConfigurationManager.getInstance().getSiteIdInt());
                trackingParams.put("sessionId", KserverSessionInfo.getInstance().sessionId);
                trackingManager.createAPIServiceWithHeader(KasambaAPI.class).addChatMemTracking(trackingParams)
                        .enqueue(new UserAgentMetaDataCallback(trackingManager));
                break;
            }
            case 4000:
                Log.i("NativeChat", "received 4000 code");
                // Answers a 4000 message with a new login message sent without a callback, so its
                // result is not observed.
                LoginMessage loginMessage = new LoginMessage();
                mInteractor.mConnection.sendMessage(loginMessage.buildJson(), null);
                break;
            case 1084: {
                // source 1 marks a system message, anything else comes from the advisor
                if (KserverJsonParser.getSource(msg) != 1) {
                    // An auto-hire flag sends a hire request before the message itself is passed
                    // on.
                    if (KserverJsonParser.isAutoHire(msg)) {
                        mInteractor.sendHireExpert();
                    }
                    // is3FM is set by message 1227: if threeFmShown is false, the first advisor
                    // message shows the 3FM view, starts both timers and sets threeFmShown; if it
                    // is already true, the next advisor message with is3FM set sends a hire
                    // request and resets threeFmShown, so the two paths alternate.
                    if (mInteractor.is3FM) {
                        if (!presenter.threeFmShown) {
                            if (presenter.isViewAttached()) {
                                presenter.mView.get().show3FM();
                            }
                            presenter.mViewModel.startChatTimer();
                            presenter.mViewModel.threeFmTimer.start();
                            presenter.threeFmShown = true;
                            mInteractor.is3FM = false;
                            NewNetworkManager.getInstance().addToFavorite();
                        } else {
                            mInteractor.is3FM = false;
                            presenter.threeFmShown = false;
                            mInteractor.sendHireExpert();
                        }
                    }
                    char[] messageText = KserverJsonParser.getMessageText(msg);
                    // An empty text is replaced by a single space, so the receiver always gets at
                    // least one character.
                    presenter.mMessageReceivedPresenter.onMessageReceived(
                            messageText.length == 0 ? new char[]{' '} : messageText);
                } else {
                    String systemMessage = new String(KserverJsonParser.getMessageText(msg));
                    if (presenter.isViewAttached()) {
                        presenter.mView.get().showSystemMessage(systemMessage);
                    }
                }
                break;
            }
            case 1085:
                // After 1227 resets the counter to 0, the first 1085 raises it to 1 and only
                // stores the fee; the next raises it to 2 and also shows the notice.
                mInteractor.changedFeeEventCounter++;
                KserverSessionInfo.getInstance().expertFee = new String(KserverJsonParser.getMessageText(msg));
                // the first fee notification is the initial fee, later ones are changes
                if (mInteractor.changedFeeEventCounter > 1) {
                    if (presenter.isViewAttached()) {
                        presenter.mView.get().showFeeChanged();
                    }
                }
                break;
            case 1227:
                // Also resets the fee counter, so the next fee message counts as the first again.
                mInteractor.is3FM = KserverJsonParser.is3FmStarted(msg);
                mInteractor.changedFeeEventCounter = 0;
                break;
            case 1228:
                presenter.onFailedToStartChat();
                break;
            case 2031:
                presenter.onExpertTechIssues();
                break;
            case 2048:
                if (presenter.isViewAttached()) {
                    presenter.mView.get().showPaidSessionBegun();
                }
                // When the 3FM view was shown, the chat timer was already started there, so it is
                // started here only otherwise.
                if (!presenter.threeFmShown) {
                    presenter.mViewModel.startChatTimer();
                }
                NewNetworkManager.getInstance().addToFavorite();
                break;
            case 2049:
                presenter.onExitScreen();
                break;
            case 2026:
                presenter.onExpertRefused();
                break;
        }
    }

    public boolean isConnected() {
        // Only the Connected state counts; any other state returns false.
        return conn.getState().equals(ConnectionState.Connected);
    }

    @Override
    public void onError(Throwable throwable) {
    }

    /**
     * onSuccess is called when the hub call completes; onFailure is called when it reports an
     * error or, for sendMessage, when the socket is not connected.
     */
    public interface Callback {
        void onSuccess();

        void onFailure();
    }
}
