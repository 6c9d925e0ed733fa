/*
 * Sends the client's chat actions to the server over a SignalR connection, each as the JSON text
 * of a message object. The constructor fills the presenter and connection through the application
 * component, and every other method relies on that. connect reads the host from the shared session
 * info, initializes the connection and starts it with a StartChatCallback that tells the presenter
 * when the start fails. The send methods build a message and pass its buildJson output to
 * sendMessage.
 */
package com.dortavik.nativeChat.model.Kserver;

import com.SdkApplication;
import com.dortavik.nativeChat.model.Kserver.messageTypes.KM_AcceptedCCMessage;
import com.dortavik.nativeChat.model.Kserver.messageTypes.KM_ChatMessage;
import com.dortavik.nativeChat.model.Kserver.messageTypes.KM_CloseSessionMessage;
import com.dortavik.nativeChat.model.SignalRConnection;
import com.dortavik.nativeChat.presenter.ChatEventsPresenter;

import javax.inject.Inject;

/**
 * Class for calling server methods
 */

public final class KServerInteractor {
    @Inject
    public ChatEventsPresenter mPresenter;

    @Inject
    public SignalRConnection mConnection;
    public int changedFeeEventCounter = 0;

    public boolean is3FM;

    /**
     * The injection call runs here, so mPresenter and mConnection are assigned as soon as an
     * instance is constructed.
     */
    public KServerInteractor() {
        SdkApplication.appComponent.inject(this);
    }


    /**
     * Connects to the hub named by the session info and starts the chat there.
     */
    public final void connect() {
        mConnection.initialize(KserverSessionInfo.getInstance().getHostName());
        mConnection.startConnection(new StartChatCallback(this));
    }

    /**
     * A newline is added to the text before sending. When the connection is down, the failure goes
     * to the presenter at once, under the same state check the callback uses.
     */
    public final void onMessageSent(final String message, Boolean isPasted) {
        if (mConnection.isConnected()) {
            mConnection.sendMessage(new KM_ChatMessage(message + "\n", isPasted).buildJson(), new SignalRConnection.Callback() {
                @Override
                public void onFailure() {
                    // Only report the failure while the presenter is active
                    if (mPresenter != null && mPresenter.state == 1) {
                        mPresenter.onMessageSentFailed(message);
                    }
                }

                @Override
                public void onSuccess() {

                }
            });
        } else if (mPresenter != null && mPresenter.state == 1) {
            mPresenter.onMessageSentFailed(message);
        }

    }

    public final void onCloseChat() {
        // The close message is sent only while connected. The underlying connection is stopped
        // only after the send succeeds, so the server gets the close before the socket goes down.
        if (mConnection != null && mConnection.isConnected()) {
            mConnection.sendMessage(new KM_CloseSessionMessage().buildJson(), new SignalRConnection.Callback() {
                @Override
                public void onSuccess() {
                    mConnection.conn.stop();
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    public final void sendHireExpert() {
        // No callback is passed, so this class learns nothing about whether the send worked.
        mConnection.sendMessage(new KM_AcceptedCCMessage().buildJson(), null);

    }

}
