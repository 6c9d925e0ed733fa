/*
 * Robolectric tests of ConfigurationManager's feature flags and its site id. Each test instance
 * clears the singletons first, so the configuration and the member prefs belong to that test's
 * application.
 */
package com

import com.dortavik.PrefsManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigurationManagerTest {
    private val configuration: ConfigurationManager

    init {
        clearSingletons()
        configuration = ConfigurationManager.getInstance()
    }

    /**
     * Commits the member id and the flag JSON before reading the flag, so
     * enableLastTranscriptDisplay sees both values.
     */
    private fun transcriptFlag(memberId: String, flag: String): Int {
        PrefsManager.getInstance(SdkApplication.appContext).mSharedPrefs.edit().putString(PrefsManager.MEMBER_ID, memberId).commit()
        configuration.mSharedPrefs.edit().putString("transcriptChatEnableAndroid", flag).commit()
        return configuration.enableLastTranscriptDisplay()
    }

    @Test
    fun featureFlagsFollowPercentageIdRangeAndBuild() {
        val open = """"State":true,"MinUserID":1000,"MaxUserID":2000,"MinBuildVersion":1"""
        // With the same open range, "1004" passes at 50 percent and "1005" does not, so the member
        // id's last digit is what gets compared with the percentage.
        assertEquals(1, transcriptFlag("1004", "{$open,\"Percentage\":50}"))
        assertEquals("last digit 5 is past 50%", 0, transcriptFlag("1005", "{$open,\"Percentage\":50}"))
        assertEquals(1, transcriptFlag("1009", "{$open,\"Percentage\":100}"))
        assertEquals("outside the id range", 0, transcriptFlag("2001", "{$open,\"Percentage\":100}"))
        assertEquals("a newer build is needed", 0,
            transcriptFlag("1001", """{"State":true,"Percentage":100,"MinUserID":0,"MaxUserID":9999,"MinBuildVersion":2}"""))
        assertEquals("switched off", 0, transcriptFlag("1001", """{"State":false,"Percentage":100,"MaxUserID":9999}"""))
        // JSON that does not parse switches the feature off and does not throw.
        assertEquals("malformed", 0, transcriptFlag("1001", "{State:"))
        // An empty member id still gives 1, even at 10 percent.
        assertEquals("no member yet", 1, transcriptFlag("", "{$open,\"Percentage\":10}"))

        // Once the first flag is removed and the disconnected flag is open, the result is 2.
        configuration.mSharedPrefs.edit().remove("transcriptChatEnableAndroid")
            .putString("disconnectedTranscriptChatEnableAndroid", "{$open,\"Percentage\":100}").commit()
        assertEquals(2, configuration.enableLastTranscriptDisplay())
    }

    @Test
    fun theSiteIdDefaultsToSeven() {
        // Without an "AndroidSiteId" setting the id is 7; the setting is stored as the string "12"
        // and read back as the number 12.
        assertEquals(7, configuration.getSiteIdInt())
        configuration.mSharedPrefs.edit().putString("AndroidSiteId", "12").commit()
        assertEquals(12, configuration.getSiteIdInt())
    }
}
