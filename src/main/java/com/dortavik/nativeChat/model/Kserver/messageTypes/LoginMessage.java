package com.dortavik.nativeChat.model.Kserver.messageTypes;

import com.dortavik.nativeChat.model.Kserver.KserverSessionInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginMessage extends BaseMessage {
    final Object getDataObject() {
        JSONObject mJsonObject = new JSONObject();
        try {
            // When getToken returns null, put removes GUID, so DATA then holds only VER.
            mJsonObject.put("GUID", KserverSessionInfo.getInstance().getToken());
            mJsonObject.put("VER", "Native Android 1.0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mJsonObject;
    }

    final int getMessageId() {
        return 2035;
    }
}
