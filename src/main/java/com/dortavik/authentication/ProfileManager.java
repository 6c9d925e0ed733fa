package com.dortavik.authentication;

import com.authentication.token.Token;
import com.authentication.token.TokenDecrypter;
import com.authentication.token.TokenPersister;
import com.authentication.token.TokenPersisterManager;

/**
 * Holds the member's token for the process: the stored one at first, then each one set.
 */
public final class ProfileManager {
    private static ProfileManager sInstance;
    public Token mToken;
    public String mSecretKey = "YOUR_CLIENT_SECRET";

    private ProfileManager() {
        try {
            mToken = new TokenPersisterManager(new TokenDecrypter(), new TokenPersister()).getToken();
        } catch (Exception e) {
            // nothing stored: the empty values do not decrypt
            mToken = null;
        }
    }

    public static ProfileManager getInstance() {
        if (sInstance == null) {
            sInstance = new ProfileManager();
        }
        return sInstance;
    }

    public boolean isLogged() {
        return mToken != null;
    }

    public String getAccessToken() {
        return mToken != null ? mToken.mAccessToken : null;
    }

    public String getRefreshToken() {
        return mToken != null ? mToken.mRefreshToken : null;
    }

    public void setToken(Token token) {
        mToken = token;
    }
}
