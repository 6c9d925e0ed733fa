package com.dortavik.nativeChat.presenter;

import com.dortavik.nativeChat.view.ChatMessage;
import com.dortavik.nativeChat.view.ChatViewInterface;
import com.dortavik.nativeChat.view.ChatViewModel;

import javax.inject.Inject;

/**
 * Builds incoming messages one character at a time: '\b' deletes, '\n' ends a message, and a space
 * can also split one.
 */
public final class CharByCharPresenter {

    static public char deleteChar = '\b';
    static public char newLineChar = '\n';
    static public char spaceChar = ' ';
    static private String newLineStr = new String(new char[]{newLineChar});
    static private String deleteCharStr = new String(new char[]{deleteChar});
    public ChatViewInterface mView;
    boolean startNewMessage;
    @Inject
    ChatViewModel mViewModel;
    @Inject
    ChatEventsPresenter mPresenter;

    public CharByCharPresenter() {
    }

    /***
     * removes new line and delete chars from the message and trims it
     */
    public static String filterSpecialChars(String message) {
        // Removes every occurrence, not just the ends, before trimming; "hi\n\b " becomes "hi".
        return message.replace(newLineStr, "")
                .replace(deleteCharStr, "").trim();
    }

    /**
     * this method receives new chat chars
     * and process them to complete message content
     */
    public final void onMessageReceived(char[] message) {
        /**
         * loops chat message array
         * 1- get last message in chat  if it is empty then start adding new message
         * 2- if it it not empty then start complete last message
         *
         * criteria for new message
         * 1- new line char
         * 2- last message is full message
         * 3- last message is null
         */

        for (char letter : message) {
            // Re-read per character, since earlier characters may have added, changed or removed
            // the last message.
            String lastMessage = mViewModel.getLastIncomingMessage();

            if (lastMessage == null) {
                startNewMessage = true;
            }
            if (letter == deleteChar) {
                if (lastMessage == null) {
                    // Nothing to delete; the rest of the array is still processed.
                    continue;
                } else {
                    // Deleting the only character removes the message instead of leaving it empty.
                    if (lastMessage.length() == 1) {
                        // remove the last incoming message
                        for (int i = mViewModel.mChatMessages.size() - 1; i >= 0; i--) {
                            if (mViewModel.getElementByIndex(i).type == 1) {
                                mViewModel.mChatMessages.remove(mViewModel.getKeyByPosition(i));
                                break;
                            }
                        }
                        mView.NotifyItemDeleted();
                        mView.NotifyChatMessageChanged();
                        continue;
                    } else {
                        updateExistingMessage(mViewModel.getLastMessageGUID(), lastMessage.substring(0, mViewModel.getLastIncomingMessage().length() - 1));
                        continue;
                    }
                }
            }


            if (!startNewMessage) {
                // lastMessage is non-null here, because a null message sets startNewMessage above.
                byte lastChar = lastMessage.getBytes()[lastMessage.getBytes().length - 1];
                if (lastChar == newLineChar) {
                    startNewMessage = true;
                }
            }

            // A newline never starts a message; a new one begins with its first other character.
            if (startNewMessage && letter != newLineChar) {
                startNewMessage = false;
                String msg = new String(new char[]{letter});
                ChatMessage chatMessage = new ChatMessage(1, msg);
                mViewModel.addNewMessage(chatMessage);
                if (!msg.isEmpty())
                    if (mPresenter != null && mPresenter.state != 2) {
                        mView.NotifyItemInserted();
                        mPresenter.notifyAlphaChanges();
                    }
            } else if (lastMessage == null && letter == newLineChar) {
                startNewMessage = true;
                continue;
            } else {
                // A newline is appended, so the next character sees it at the end and starts a new
                // message.
                String messageBuilder = lastMessage + new String(new char[]{letter});
                updateExistingMessage(mViewModel.getLastMessageGUID(), messageBuilder);


                if (letter != newLineChar) {
                    ChatMessage typingMsg = mViewModel.getElementByIndex(mViewModel.mChatMessages.size() - 1);
                    // A space splits only when the last element is not type 1.
                    if (typingMsg.type != 1 && letter == spaceChar) {
                        startNewMessage = true;
                    }
                } else {
                    startNewMessage = true;

                }
                // Long messages break at the next space; 201 characters ending in a space start a
                // new message.
                if (messageBuilder.length() > 200 && letter == spaceChar) {
                    startNewMessage = true;
                }
            }


        }
    }

    private void updateExistingMessage(String lastMessageGUID, String messageBuilder) {
        mViewModel.updateLastMessage(lastMessageGUID, messageBuilder);
        mView.NotifyChatMessageChanged();
    }
}
