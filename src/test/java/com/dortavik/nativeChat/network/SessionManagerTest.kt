/*
 * Tests the renewal of access tokens against servers whose access tokens live for one second. The
 * first test checks that an expired token is renewed while the stored refresh token stays, and
 * that an unknown refresh token makes getValidAccessToken throw. The second checks that a request
 * sent with a token the server has let expire is queued, replayed once a new token comes, and then
 * removed from the queue.
 */
package com.dortavik.nativeChat.network

import com.StandInServers
import com.authentication.token.TokenDecrypter
import com.authentication.token.TokenPersister
import com.authentication.token.TokenPersisterManager
import com.dortavik.authentication.ProfileManager
import com.signUpMember
import com.waitUntil
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionManagerTest {
    private val standIns = StandInServers(accessTokenLifetimeMillis = 1000)

    @After
    fun stop() = standIns.close()

    @Test
    fun anExpiredAccessTokenIsRefreshedAndABadRefreshTokenFails() {
        signUpMember()
        val first = ProfileManager.getInstance().accessToken
        // Sleeps past the 1000 ms lifetime set above, so the token has expired both locally and on
        // the server.
        Thread.sleep(1100)

        val renewed = SessionManager.getInstance().getValidAccessToken()

        assertNotEquals(first, renewed)
        assertTrue(ProfileManager.getInstance().mToken.mExpires > System.currentTimeMillis())
        assertEquals("the stored refresh token stays", ProfileManager.getInstance().refreshToken,
            TokenPersisterManager(TokenDecrypter(), TokenPersister()).getToken().mRefreshToken)

        // An expiry of 0 forces a refresh, and the test expects the server to refuse the unknown
        // refresh token.
        ProfileManager.getInstance().mToken.mExpires = 0
        ProfileManager.getInstance().mToken.mRefreshToken = "unknown"
        try {
            SessionManager.getInstance().getValidAccessToken()
            fail("a refused refresh token gives no access token")
        } catch (expected: Exception) {
        }
    }

    @Test
    fun aRequestThatMetAnExpiredTokenIsQueuedAndReplayed() {
        signUpMember()
        // the token still looks valid here while the server has let it expire
        ProfileManager.getInstance().mToken.mExpires = Long.MAX_VALUE
        Thread.sleep(1100)
        val headers = JSONArray().put(JSONObject().put("key", "Authorization").put("value", ""))
        val body = JSONObject().put("expertID", "4101").put("addToFavoriteList", true)

        NewNetworkManager.getInstance().postData(standIns.api.url() + "Experts/Experts/AddToFavoriteList",
            headers, null, body, null)

        // The favourite is recorded only when a request gets through, so its arrival shows that
        // the replay succeeded after the new token.
        waitUntil("the replayed request") { standIns.api.favourites.isNotEmpty() }
        assertEquals("4101", standIns.api.favourites.single().get("expertID").asString)
        assertFalse(ProfileManager.getInstance().mToken.mAccessToken.isEmpty())
        assertTrue(SessionManager.getInstance().requests.isEmpty())
    }
}
