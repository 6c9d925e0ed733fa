/*
 * Presenter for a live chat screen. It starts the connection through the injected
 * KServerInteractor, can load the previous transcript into ChatViewModel, and turns server and
 * connection events into dialogs and state changes on a weakly held view. state becomes 1 in
 * onStartChat and 2 in moveToDisconnectedState, and onChangeStateClicked uses it to choose between
 * a hang-up dialog and a full reconnect. onStartChat injects the fields itself before connecting.
 * RxJava requests are collected in a CompositeDisposable that disposeRequests ends.
 */
package com.dortavik.nativeChat.presenter;

import com.ConfigurationManager;
import com.SdkApplication;
import com.Utility;
import com.dortavik.R;
import com.dortavik.nativeChat.model.Advisor;
import com.dortavik.nativeChat.model.AdvisorTranscriptResponse;
import com.dortavik.nativeChat.model.ChatEndedDialog;
import com.dortavik.nativeChat.model.Kserver.KServerInteractor;
import com.dortavik.nativeChat.model.Kserver.KserverSessionInfo;
import com.dortavik.nativeChat.model.Kserver.messageTypes.KM_ClientCancelledTyping;
import com.dortavik.nativeChat.network.KasambaAPI;
import com.dortavik.nativeChat.network.NewNetworkManager;
import com.dortavik.nativeChat.view.ChatFragment;
import com.dortavik.nativeChat.view.ChatMessage;
import com.dortavik.nativeChat.view.ChatViewInterface;
import com.dortavik.nativeChat.view.ChatViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChatEventsPresenter {
    public boolean threeFmShown = false;
    // 1: chat started, 2: disconnected
    public int state;
    public ChatEndedDialog mChatEndedDialog;
    /**
     * One-shot flag: notifyAlphaChanges refreshes the view only while it is true and then clears
     * it; a reconnect sets it back to true.
     */
    public boolean shouldChangeTranscriptAlpha = true;
    /**
     * isViewAttached also checks get(), which returns null once the view is collected.
     */
    public WeakReference<ChatViewInterface> mView;
    @Inject
    public KServerInteractor mInteractor;
    @Inject
    public ChatViewModel mViewModel;
    /**
     * Holds the transcript request. It is replaced on reconnect, because a disposed
     * CompositeDisposable disposes anything added to it afterwards at once.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    public CharByCharPresenter mMessageReceivedPresenter;

    /**
     * Creates its own character-stream presenter and a single end-of-chat dialog bound to this
     * presenter, which every showDialog call reuses.
     */
    public ChatEventsPresenter() {
        mMessageReceivedPresenter = new CharByCharPresenter();
        mChatEndedDialog = new ChatEndedDialog(this);
    }

    /**
     * A feature value of 0 skips the transcript fetch; any other value is sent to the server as
     * FeatureState. Injection must come before connect, which uses mInteractor, and the view must
     * already be set because it is read directly here.
     */
    public final void onStartChat() {
        if(ConfigurationManager.getInstance().enableLastTranscriptDisplay()!=0){
            // lastTranscript fetch
            getLastTranscript();
        }
        SdkApplication.appComponent.inject(this);
        mInteractor.connect();
        mView.get().onStartChat();
        state = 1;
        if (mView.get() instanceof ChatFragment)
            ((ChatFragment) mView.get()).setChangeStateBtnTxt("End chat");
    }

    /**
     * Called when a new incoming message is inserted, this causes at most one view refresh per
     * chat start.
     */
    public final void notifyAlphaChanges() {
        if (shouldChangeTranscriptAlpha)
            setTranscriptMessagesAlpha();
        shouldChangeTranscriptAlpha = false;
    }

    private void setTranscriptMessagesAlpha() {
        mView.get().NotifyChatMessageChanged();
    }

    public final void onMessageSent(String message,Boolean isFromMySend) {
        mInteractor.onMessageSent(message,isFromMySend);
    }

    public final void onExitScreen() {
        if (isViewAttached()) {
            mView.get().onExitScreen();
        }
    }


    /**
     * A failed start is shown to the user the same way as an advisor refusal.
     */
    public final void onFailedToStartChat() {
        if (isViewAttached()) {
            onExpertRefused();
        }
    }

    /**
     * Both error paths show the shared end dialog and switch the view to offline mode; nothing
     * happens when the view is gone.
     */
    public final void onServerError() {
        if (isViewAttached()) {
            mView.get().showDialog("Something went wrong", "Your session ended due to technical reasons", mChatEndedDialog);
            mView.get().setOfflineMode();
        }
    }

    public final void onExpertTechIssues() {
        if (isViewAttached()) {
            mView.get().showDialog("The session has ended", "Your session ended because the advisor had connection issues.", mChatEndedDialog);
            mView.get().setOfflineMode();
        }
    }

    public final void onExpertRefused() {
        if (isViewAttached()) {
            mView.get().showDialog(" It appears your advisor is temporarily unavailable", "We are sorry for the inconvenience. Please try connecting to the advisor again later, or contact another advisor who is available right now.", mChatEndedDialog);
        }
    }

    /**
     * Sends the cancelled-typing message only while the connection reports it is connected.
     */
    public final void onClientCancelledTyping() {
        if (mInteractor.mConnection.isConnected()) {
            mInteractor.mConnection.sendMessage(new KM_ClientCancelledTyping().buildJson(), null);
        }
    }

    public final boolean isViewAttached() {
        return mView != null && mView.get() != null;
    }

    /**
     * Disconnects first, so timers stop and unsent messages are cleared even when no view is
     * attached. With at least one incoming message, the rating prompt appears only if chatDuration
     * reaches the chatRateMinDuration preference (default 0). For example, with a minimum of 60
     * and a duration of 45 the screen exits instead.
     */
    public final void onCloseChat() {
        moveToDisconnectedState();
        if (isViewAttached()) {
            mView.get().onChatClosed();
            if (mView.get() instanceof ChatFragment)
                ((ChatFragment) mView.get()).setChangeStateBtnTxt("Reconnect");
            if (mViewModel.getLastIncomingMessage() != null) {
                if(mViewModel.chatDuration >=  Integer.parseInt(ConfigurationManager.getInstance().mSharedPrefs.getString("chatRateMinDuration","0"))){
                    mView.get().showRate();
                }else{
                    mView.get().onExitScreen();
                }
            } else mView.get().onExitScreen();
            mView.get().NotifyChatMessageChanged();
        }
    }

    /**
     * mInteractor is null-checked because only injection sets it. Stopping timers, setting state 2
     * and clearing unsent messages then follow in that order.
     */
    public final void moveToDisconnectedState() {
        if (mInteractor != null) {
            mInteractor.onCloseChat();
        }
        mViewModel.stopAllTimers();
        state = 2;
        mViewModel.clearUnSentMessages();
    }

    /**
     * Any state other than 1 or 2, such as the initial 0, is ignored. A reconnect clears the
     * message list, re-arms the alpha flag and the disposable container, then runs the full start
     * sequence again.
     */
    public final void onChangeStateClicked() {
        switch (state) {
            case 1:
                if (mView.get() instanceof ChatFragment) {
                    ((ChatFragment) mView.get()).showHangUpDialog();
                }
                break;
            case 2:
                mViewModel.mChatMessages.clear();
                shouldChangeTranscriptAlpha = true;
                disposables = new CompositeDisposable();
                onStartChat();
                break;
        }
    }


    /**
     * Leaves the screen directly when nothing was received; otherwise it goes through onCloseChat
     * so the rating logic can run.
     */
    public final void onErrorDialogBtnClick() {
        if (mViewModel.getLastIncomingMessage() == null)
            onExitScreen();
        else
            onCloseChat();
    }

    public final void onMessageSentFailed(String message) {
        mViewModel.addUnSentMessage(message);
    }

    /**
     * Clears, then disposes. After this, anything added to the same container is disposed at once
     * until onChangeStateClicked replaces it.
     */
    public final void disposeRequests() {
        if (disposables != null && !disposables.isDisposed()) {
            disposables.clear();
            disposables.dispose();
        }
    }
    /**
     * Posts ExpertId and the feature state to the last-transcript endpoint at the AppApiUrl base,
     * parsing on the io scheduler and updating the view model on the main thread.
     */
    private void getLastTranscript() {

        int featureState = ConfigurationManager.getInstance().enableLastTranscriptDisplay();
        String expertId = KserverSessionInfo.getInstance().getExpertId();
        Map<String, Object> map = new HashMap<>();
        map.put("ExpertId", expertId);
        map.put("FeatureState", featureState);
        disposables.add(NewNetworkManager.getInstance()
                .createAPIServiceWithHeaderRx(KasambaAPI.class, ConfigurationManager.getInstance().mSharedPrefs
                        .getString("AppApiUrl", "https://api.advisorapp.example/"))
                .getLastTranscript(map)
                .subscribeOn(Schedulers.io())
                .map(responseBody -> Advisor.getJsonAdvisorFromResponse(responseBody.string()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<AdvisorTranscriptResponse>() {
                    @Override
                    public void onNext(AdvisorTranscriptResponse transcripts) {
                        try {
                            // Each transcript's text is split on newlines and empty pieces are
                            // skipped, so "Hi", a blank line, then "there" yields two messages.
                            // The speaker id decides type 2 for the user and type 1 otherwise.
                            JSONArray lastTranscripts = transcripts.Transcripts;
                            for (int i = 0; i < lastTranscripts.length(); i++) {
                                JSONObject lastTranscript = lastTranscripts.getJSONObject(i);
                                String message = lastTranscript.getString("text");
                                String[] splitMessage = message.split("\n");
                                for (int m = 0; m < splitMessage.length; m++) {
                                    if (!splitMessage[m].isEmpty()) {
                                        if (Utility.Companion.isUserMsg(lastTranscript.getInt("speakerId"))) {
                                            mViewModel.addNewMessage(new ChatMessage(2, splitMessage[m], (byte) 0));
                                        } else {
                                            mViewModel.addNewMessage(new ChatMessage(1, splitMessage[m], (byte) 0));
                                        }
                                    }
                                }
                            }

                            // A type 5 divider with the current HH:mm time in the device's default
                            // zone follows the transcript, added only when at least one transcript
                            // came back.
                            if(lastTranscripts.length()>0) {
                                SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
                                timeFormatter.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));
                                String currentTime = timeFormatter.format(new Date());
                                mViewModel.addNewMessage(new ChatMessage(5, SdkApplication.appContext.getString(R.string.last_transc_div)+" "+currentTime));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                })
        );

    }

}
