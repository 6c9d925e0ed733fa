/*
 * Reads a token JSON into public fields. The access token, the type, the lifetime and both dates
 * are required, so a missing one, or a date that does not fit the pattern, makes the constructor
 * throw.
 */
package com.dortavik.authentication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The token JSON that the token endpoint answers, with its dates in TokenPersisterManager's
 * pattern.
 */
public final class LoginToken {
    public String mAccessToken;
    public String mRefreshToken;
    public String mType;
    public long mExpiresIn;
    public Date mIssued;
    public long mExpires;

    public LoginToken(JSONObject json) throws JSONException, ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat("EEE,dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
        mAccessToken = json.getString("access_token");
        // optString gives "" when refresh_token is absent instead of throwing.
        mRefreshToken = json.optString("refresh_token");
        mType = json.getString("token_type");
        mExpiresIn = json.getLong("expires_in");
        mIssued = formatter.parse(json.getString(".issued"));
        // The expiry is kept as epoch milliseconds and the issue time as a Date.
        mExpires = formatter.parse(json.getString(".expires")).getTime();
    }
}
