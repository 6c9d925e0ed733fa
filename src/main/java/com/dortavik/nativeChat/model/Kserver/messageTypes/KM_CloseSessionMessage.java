/*
 * Message ID 1078 with JSON null as DATA and the default source. onCloseChat sends it before
 * stopping the connection.
 */
package com.dortavik.nativeChat.model.Kserver.messageTypes;

import org.json.JSONObject;

public final class KM_CloseSessionMessage extends BaseMessage {
    final Object getDataObject() {
        return JSONObject.NULL;
    }

    final int getMessageId() {
        return 1078;
    }
}
