/*
 * Passed by connect to startConnection. On failure it tells the interactor's presenter that the
 * chat could not start. On success there is nothing more to do here.
 */
package com.dortavik.nativeChat.model.Kserver;

import com.dortavik.nativeChat.model.SignalRConnection;

public final class StartChatCallback implements SignalRConnection.Callback {
    final KServerInteractor interactor;

    public StartChatCallback(KServerInteractor interactor) {
        this.interactor = interactor;
    }

    public void onSuccess() {
    }

    public void onFailure() {
        this.interactor.mPresenter.onFailedToStartChat();
    }
}
