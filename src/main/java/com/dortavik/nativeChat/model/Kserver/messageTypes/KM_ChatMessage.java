/*
 * Carries one chat line as message ID 1084. DATA holds the text under TEXT and the pasted flag
 * under PASTE.
 */
package com.dortavik.nativeChat.model.Kserver.messageTypes;

import com.SdkApplication;
import com.dortavik.PrefsManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class KM_ChatMessage extends BaseMessage {
    String message;
    boolean isPasted;

    public KM_ChatMessage(String message, boolean isPasted) {
        this.message = message;
        this.isPasted = isPasted;
    }

    final Object getDataObject() {
        JSONObject data = new JSONObject();
        try {
            data.put("TEXT", message);
            data.put("PASTE", isPasted);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    final String getSource() {
        // The source is the member ID stored in PrefsManager instead of the base default. It is
        // read each time the JSON is built.
        return PrefsManager.getInstance(SdkApplication.appContext).getMemberId();
    }

    final int getMessageId() {
        return 1084;
    }
}
