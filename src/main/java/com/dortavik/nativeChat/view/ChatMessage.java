package com.dortavik.nativeChat.view;

/**
 * Model class for a single message within the chat recycler view
 */
public final class ChatMessage {
    String message;

    //True if message comes from transcript
    boolean fromTranscript = false;

    /**
     * Selects the row layout and holder in ChatAdapter.
     */
    public int type;

    /**
     * The byte value is ignored; this overload only marks the message as from the transcript.
     */
    public ChatMessage(int type, String message, byte b) {
        this(type, message);
        fromTranscript = true;
    }

    public ChatMessage(int type, String message) {
        this.type = type;
        this.message = message;
    }
}
