/*
 * Message ID 2035. DATA carries the session token as GUID and a fixed client version string as
 * VER. The token is read from the shared session info when buildJson runs, so sessionInfo must be
 * set by then. If getToken returns null, put removes the GUID key and DATA holds only VER.
 */
package com.dortavik.nativeChat.model.Kserver.messageTypes;

import com.dortavik.nativeChat.model.Kserver.KserverSessionInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginMessage extends BaseMessage {
    final Object getDataObject() {
        JSONObject data = new JSONObject();
        try {
            data.put("GUID", KserverSessionInfo.getInstance().getToken());
            data.put("VER", "Native Android 1.0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    final int getMessageId() {
        return 2035;
    }
}
