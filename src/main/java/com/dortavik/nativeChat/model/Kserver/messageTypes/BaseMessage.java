/*
 * Turns an outgoing message into the envelope the server expects. The envelope is a MSG object
 * with fixed fields, a HEADER with the subclass's message ID and source, and a DATA part built by
 * the subclass. Subclasses supply getMessageId and getDataObject, and may override getSource,
 * which defaults to "0".
 */
package com.dortavik.nativeChat.model.Kserver.messageTypes;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseMessage {
    String getSource() {
        return "0";
    }

    abstract Object getDataObject();

    abstract int getMessageId();

    public final String buildJson() {
        JSONObject json = new JSONObject();
        try {
            JSONObject msg = new JSONObject();
            msg.put("en", "000");
            JSONObject header = new JSONObject();
            header.put("msgID", getMessageId());
            header.put("seqNum", "0");
            header.put("appID", "3083");
            header.put("source", getSource());
            header.put("dest", "0");
            header.put("sessionID", "0");
            msg.put("HEADER", header);
            // JSONObject.NULL keeps the DATA key with a null value, while a Java null would remove
            // the key.
            msg.put("DATA", getDataObject());
            json.put("MSG", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

}
