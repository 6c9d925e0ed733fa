/*
 * Reads feature flags and a site id from a private SharedPreferences file named "configuration"
 * through a lazily created singleton. Each flag is a JSON string under its own key;
 * getFeatureFlagByJsonData gates it on its state, a percentage rollout keyed to the member id's
 * last digit, an inclusive member id range and a minimum build version, with an email-based
 * override for flags marked open. enableLastTranscriptDisplay turns two such flags into a display
 * mode.
 */
package com;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortavik.PrefsManager;

import org.json.JSONObject;

public final class ConfigurationManager {

    private final String CONFIGURATION_PREFS = "configuration";
    private static ConfigurationManager sInstance;
    public final SharedPreferences mSharedPrefs;
    /**
     * SdkApplication.appContext must be set before the first getInstance call, because the prefs
     * file is opened here.
     */
    private ConfigurationManager(){
        mSharedPrefs = SdkApplication.appContext.getSharedPreferences(
                CONFIGURATION_PREFS, Context.MODE_PRIVATE);
    }

    public static ConfigurationManager getInstance() {

        if (sInstance == null) {
            sInstance = new ConfigurationManager();
        }
        return sInstance;
    }

    // 0 - none, 1 - transcript, 2 - disconnected transcript
    public int enableLastTranscriptDisplay() {
        boolean lpTranscriptFlag = getFeatureFlagByJsonData("transcriptChatEnableAndroid");
        boolean disconnectedTranscriptFlag = getFeatureFlagByJsonData("disconnectedTranscriptChatEnableAndroid");
        // When both flags are on, the transcript flag wins and 1 is returned.
        if (lpTranscriptFlag || disconnectedTranscriptFlag) {
            if (lpTranscriptFlag) {
                return 1;
            } else if (disconnectedTranscriptFlag) {
                return 2;
            }
        }
        return 0;
    }

    private boolean getFeatureFlagByJsonData(String key)
    {
        String featureFlagJson = mSharedPrefs.getString(key,"");
        if (featureFlagJson == "") {
            return false;
        }
        try {
            JSONObject jObject = new JSONObject(featureFlagJson);
            // optBoolean and optInt give false and 0 for absent keys, so a flag without MinUserID
            // and MaxUserID passes the range check only for member id 0 or an empty member id.
            boolean state = jObject.optBoolean("State");
            int minBuildVersion = jObject.optInt("MinBuildVersion");
            int perc = jObject.optInt("Percentage");
            boolean isLivePersonOpenFlag = jObject.optBoolean("isLivePersonOpenFlag");
            int minUserID = jObject.optInt("MinUserID");
            int maxUserID = jObject.optInt("MaxUserID");

            if (state) {
                boolean inPercentage = false;

                // correlate feature flag percentage to the MemberID
                {
                    String memberId = PrefsManager.getInstance(SdkApplication.appContext).getMemberId();
                    if (!memberId.isEmpty()) {
                        // Example: Percentage 30 gives expectedDigit 3, so member ids ending in 0,
                        // 1 or 2 pass, while 1234 (last digit 4) does not. A non-numeric member id
                        // throws, and the catch returns false.
                        int lastDigit = Integer.parseInt(memberId) % 10; // get last digit of the memberID
                        int expectedDigit = perc / 10;
                        if ((perc == 100) || (expectedDigit > lastDigit)) {
                            inPercentage = true;
                        }
                    } else {
                        inPercentage = true;
                    }
                }
                if (inPercentage) {
                    // correlate feature flag user ID range to the MemberID
                    boolean inUserIdRange = false;
                    {
                        String memberId = PrefsManager.getInstance(SdkApplication.appContext).getMemberId();
                        if (!memberId.isEmpty()) {
                            int memberIdInt = Integer.parseInt(memberId);
                            if ((memberIdInt >= minUserID) && (memberIdInt <= maxUserID)) {
                                inUserIdRange = true;
                            }
                        } else {
                            inUserIdRange = true;
                        }
                    }
                    // Once percentage and range both pass, the result is decided here and the
                    // email override below is not reached.
                    if (inUserIdRange) {
                        boolean meetsMinBuildVersion = false;
                        // current build version (1) meets the minimum build version
                        {
                            // The build is fixed at 1, so a MinBuildVersion of 1 or less passes,
                            // including an absent one (0).
                            if (1 >= minBuildVersion) {
                                meetsMinBuildVersion = true;
                            }
                        }
                        return meetsMinBuildVersion;
                    }
                }
            }

            // LivePerson agents will receive all the FF activities with open flag
            String loggedInUserEmail = PrefsManager.getInstance(SdkApplication.appContext).mSharedPrefs.getString("user_email_ff", "");
            // Reached when the state is off or the percentage or range check fails. A stored email
            // containing that domain, together with isLivePersonOpenFlag, still enables the flag.
            if(loggedInUserEmail.contains("@liveperson.com") && isLivePersonOpenFlag){
                return true;
            }
        }
        catch(Exception e)
        {
            // malformed flag data counts as disabled
        }

        return false;
    }

    public String getSiteId() {
        return mSharedPrefs.getString("AndroidSiteId", "7");
    }

    public int getSiteIdInt() {
        int retVal = 7;
        // The value falls back to 7 only for an empty stored string. A non-numeric value makes
        // Integer.valueOf throw NumberFormatException.
        if (!getSiteId().isEmpty()) {
            retVal = Integer.valueOf(getSiteId());
        }
        return retVal;
    }
}
