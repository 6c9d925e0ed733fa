/*
 * Holds the current chat session's details in one shared instance, created on first use. Its
 * getters read connection values and IDs from the sessionInfo JSON. sessionInfo must be assigned
 * before any getter runs. Otherwise the getter's catch, which takes any Exception including
 * NullPointerException, logs the error and returns null.
 */
package com.dortavik.nativeChat.model.Kserver;

import org.json.JSONObject;

public final class KserverSessionInfo {
    public static KserverSessionInfo sInstance = null;
    public String expertFee;
    public String sessionId;
    public JSONObject sessionInfo;
    public String userAgent;

    public static KserverSessionInfo getInstance() {
        // Later calls return the same object until something assigns the public sInstance field
        // directly.
        if (sInstance == null) {
            sInstance = new KserverSessionInfo();
        }
        return sInstance;
    }

    public final String getToken() {
        try {
            // The token and host name sit under connectionData. ExpertID and MemberID are read
            // from the top level of sessionInfo.
            return this.sessionInfo.getJSONObject("connectionData").getString("ApplicationSecureParamsToken");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final String getHostName() {
        try {
            return this.sessionInfo.getJSONObject("connectionData").getString("HostName");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final String getExpertId() {
        try {
            return this.sessionInfo.getString("ExpertID");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final String getClientId() {
        try {
            return this.sessionInfo.getString("MemberID");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
