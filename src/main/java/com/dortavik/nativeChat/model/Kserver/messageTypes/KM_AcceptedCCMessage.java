/*
 * Message ID 1086, with JSON null as DATA and the default source "0". sendHireExpert sends it.
 */
package com.dortavik.nativeChat.model.Kserver.messageTypes;

import org.json.JSONObject;

public final class KM_AcceptedCCMessage extends BaseMessage {
    final Object getDataObject() {
        return JSONObject.NULL;
    }

    final int getMessageId() {
        return 1086;
    }
}
