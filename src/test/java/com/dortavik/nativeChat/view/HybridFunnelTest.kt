/*
 * Tests the payment funnel. A member who is already signed in skips the register form and gets the
 * funnel with the advisor argument for expert 4101. The form that the funnel loads into its
 * WebView must carry the refresh token and the expert, category and ban fields. Funnel events then
 * start the chat, the back button returns to the funnel, and CloseSuccessFully leaves the screen.
 */
package com.dortavik.nativeChat.view

import android.webkit.WebView
import com.StandInServers
import com.authentication.token.TokenDecrypter
import com.authentication.token.TokenPersister
import com.authentication.token.TokenPersisterManager
import com.dortavik.R
import com.dortavik.nativeChat.model.Advisor
import com.funnelEvent
import com.launchSdk
import com.screen
import com.sessionInfo
import com.signUpMember
import com.waitUntil
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HybridFunnelTest {
    private val standIns = StandInServers()

    @After
    fun stop() = standIns.close()

    @Test
    fun aSignedInMemberSkipsTheFormAndGetsTheFunnelForTheAdvisorAskedFor() {
        signUpMember()
        val activity = launchSdk()

        waitUntil("the payment funnel") { activity.screen() is HybridFunnel }
        // The advisor arrives as a JSON string argument, and its Id 4101 is the same ExpID that
        // the form below carries.
        val advisor = Advisor(JSONObject(activity.screen()!!.arguments!!.getString("advisor")!!))
        assertEquals("Mira Solace", advisor.getName())
        assertEquals(4101, advisor.getInt("Id"))
        // Expects the funnel as the only back-stack entry.
        assertEquals(1, activity.supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun theFunnelPostsTheMembersFormAndHandlesThePagesEvents() {
        val memberId = signUpMember()
        val activity = launchSdk()
        waitUntil("the payment funnel") { activity.screen() is HybridFunnel }
        val funnel = activity.screen()!!

        // Robolectric's WebView shadow keeps the last data loaded with a base URL, here the HTML
        // form, in which & separators appear as &amp;.
        val form = shadowOf(funnel.view!!.findViewById<WebView>(R.id.hybrid_view)).lastLoadDataWithBaseURL.data
        // Read back from the persisted token, so the form must carry the stored refresh token.
        val refreshToken = TokenPersisterManager(TokenDecrypter(), TokenPersister()).getToken().mRefreshToken
        for (field in listOf("name='token' value='$refreshToken'", "ExpID=4101&amp;CatID=3&amp;",
                "&amp;banid=77&amp;", "name='nativeSiteId' value='7'", "name='saleBanId' value='77'")) {
            assertTrue(field, form.contains(field))
        }

        funnelEvent(funnel, "startChat", sessionInfo(standIns.hub, memberId))
        waitUntil("the chat") { activity.screen() is ChatFragment }

        activity.onBackPressed()
        waitUntil("the funnel again") { activity.screen() is HybridFunnel }
        funnelEvent(activity.screen()!!, "CloseSuccessFully")
        // A null screen marks that the SDK's screen is gone after CloseSuccessFully.
        waitUntil("the way back") { activity.screen() == null }
    }
}
