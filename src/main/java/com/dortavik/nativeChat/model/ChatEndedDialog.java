package com.dortavik.nativeChat.model;

import android.content.DialogInterface;

import com.dortavik.nativeChat.presenter.ChatEventsPresenter;

/**
 * The button of the dialogs that end a chat: it leaves or closes the chat through the presenter.
 */
public final class ChatEndedDialog extends ChatDialogButton {
    private final ChatEventsPresenter mPresenter;

    public ChatEndedDialog(ChatEventsPresenter presenter) {
        super("OK");
        mPresenter = presenter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        mPresenter.onErrorDialogBtnClick();
    }
}
