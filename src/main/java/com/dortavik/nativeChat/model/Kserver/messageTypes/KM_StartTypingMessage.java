/*
 * Message ID 2082 with JSON null as DATA. Its source is the member ID from PrefsManager, read when
 * the JSON is built.
 */
package com.dortavik.nativeChat.model.Kserver.messageTypes;

import com.SdkApplication;
import com.dortavik.PrefsManager;

import org.json.JSONObject;

public final class KM_StartTypingMessage extends BaseMessage {
    final Object getDataObject() {
        return JSONObject.NULL;
    }

    final String getSource() {
        return PrefsManager.getInstance(SdkApplication.appContext).getMemberId();
    }

    final int getMessageId() {
        return 2082;
    }
}
