package com.dortavik.nativeChat.model.Kserver.messageTypes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the message id and DATA payload; buildJson wraps them in the shared MSG
 * envelope.
 */
public abstract class BaseMessage {
    /**
     * Default source "0"; messages sent as the user override it with the member id.
     */
    String getSource() {
        return "0";
    }

    abstract Object getDataObject();

    abstract int getMessageId();

    public final String buildJson() {
        JSONObject mJsonObject = new JSONObject();
        try {
            JSONObject mJsonObject2 = new JSONObject();
            mJsonObject2.put("en", "000");
            JSONObject mJsonObjectHeader = new JSONObject();
            mJsonObjectHeader.put("msgID", getMessageId());
            mJsonObjectHeader.put("seqNum", "0");
            mJsonObjectHeader.put("appID", "3083");
            mJsonObjectHeader.put("source", getSource());
            mJsonObjectHeader.put("dest", "0");
            mJsonObjectHeader.put("sessionID", "0");
            mJsonObject2.put("HEADER", mJsonObjectHeader);
            // JSONObject.NULL writes an explicit JSON null, whereas a Java null would drop the
            // DATA key.
            mJsonObject2.put("DATA", getDataObject());
            mJsonObject.put("MSG", mJsonObject2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mJsonObject.toString();
    }

}
