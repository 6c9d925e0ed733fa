/*
 * Operations a chat screen implements: switching online and offline modes, showing rating,
 * dialogs, system messages and session notices, reacting to chat start, close and exit, and
 * refreshing the message list after changes, inserts and deletions.
 */
package com.dortavik.nativeChat.view;

import com.dortavik.nativeChat.model.ChatDialogButton;

/**
 * Interface that provides functions that the view implements
 */
public interface ChatViewInterface {

    void showRate();


    void setOnlineMode();


    void setOfflineMode();

    void show3FM();


    void showPaidSessionBegun();


    void showFeeChanged();


    void NotifyChatMessageChanged();


    void NotifyItemInserted();


    void NotifyItemDeleted();


    void showDialog(String titleString, String messageString, ChatDialogButton mActionButton);

    void showSystemMessage(String message);

    void onStartChat();

    void onChatClosed();

    void showChatStarted();

    void onExitScreen();
}
