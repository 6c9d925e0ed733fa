/*
 * Reads single fields out of incoming server messages. Each message is a JSON object whose MSG
 * part holds an MSGH header and an MSGDATA body. Every method parses the whole string again, so
 * reading several fields costs one parse each. A missing key or malformed JSON is logged and
 * turned into a default: 0 for numbers, null for text and IDs, false for flags.
 */
package com.dortavik.nativeChat.model.Kserver;

import org.json.JSONException;
import org.json.JSONObject;

public final class KserverJsonParser {
    public static int showHangUpReason(String str) {
        try {
            // The reason is stored as a string and converted, so "3" gives 3. Only JSONException
            // is caught here, so a non-numeric value throws NumberFormatException to the caller.
            return Integer.valueOf(new JSONObject(str).getJSONObject("MSG").getJSONObject("MSGDATA").getString("CLOSURE_REASON"));
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int getMessageId(String str) {
        try {
            return Integer.valueOf(new JSONObject(str).getJSONObject("MSG").getJSONObject("MSGH").getString("MSGID"));
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int getSource(String str) {
        try {
            // This catch takes any Exception, so a non-numeric SOURCE also yields 0. That differs
            // from the other integer readers.
            return Integer.valueOf(new JSONObject(str).getJSONObject("MSG").getJSONObject("MSGH").getString("SOURCE"));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static char[] getMessageText(String str) {
        try {
            return new JSONObject(str).getJSONObject("MSG").getJSONObject("MSGDATA").getString("TEXT").toCharArray();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getSessionId(String str) {
        try {
            // The session ID is taken from the header's DEST field.
            return new JSONObject(str).getJSONObject("MSG").getJSONObject("MSGH").getString("DEST");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isAutoHire(String str) {
        boolean autoHire = false;
        try {
            JSONObject jSONObject = new JSONObject(str).getJSONObject("MSG").getJSONObject("MSGDATA");
            // Either key set to "1" means auto-hire; an absent key reads as "".
            if (jSONObject.optString("AUTO_HIRE_EXPERT").equals("1") || jSONObject.optString("AutoHireExpert").equals("1")) {
                autoHire = true;
            }
            return autoHire;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean is3FmStarted(String str) {
        boolean started = false;
        try {
            JSONObject jSONObject = new JSONObject(str).getJSONObject("MSG").getJSONObject("MSGDATA").getJSONObject("Params").getJSONObject("FlashParams");
            // Returns true when either value is not "0". For example, clusterFreeMinutes "0" with
            // fmValue "5" gives true, and both "0" gives false. When clusterFreeMinutes is
            // non-zero, fmValue is never read, so it may be absent.
            if (!jSONObject.getString("clusterFreeMinutes").equals("0")) {
                started = true;
            } else if (!jSONObject.getString("fmValue").equals("0")) {
                started = true;
            }
            return started;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}
