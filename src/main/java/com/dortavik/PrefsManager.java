/*
 * Keeps one process-wide handle on the private "member" preferences file, where a sign-in stores
 * the member id under MEMBER_ID.
 */
package com.dortavik;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in member's preferences.
 */
public final class PrefsManager {
    public static final String MEMBER_ID = "memberId";
    private static final String MEMBER_PREFS = "member";
    private static PrefsManager sInstance;
    public final SharedPreferences mSharedPrefs;

    private PrefsManager(Context context) {
        mSharedPrefs = context.getSharedPreferences(MEMBER_PREFS, Context.MODE_PRIVATE);
    }

    public static PrefsManager getInstance(Context context) {
        if (sInstance == null) {
            // Keeps the application context and not the caller's, so the singleton does not hold
            // an activity.
            sInstance = new PrefsManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * "" when no member has signed in.
     */
    public String getMemberId() {
        return mSharedPrefs.getString(MEMBER_ID, "");
    }
}
