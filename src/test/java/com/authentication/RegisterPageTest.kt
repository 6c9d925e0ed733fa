/*
 * Robolectric tests that drive the register page through its views, against local servers from
 * StandInServers. submit and text are the two helpers: submit fills and sends the form, and text
 * reads a view's label. One test signs a new member up and expects the funnel screen, an encrypted
 * stored access token, the member id and email in preferences, and one success callback. One flips
 * the form to log an existing member in. One sends bad emails and passwords and expects a message
 * under each field, with nothing stored.
 */
package com.authentication

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.KasambaCallback
import com.StandInServers
import com.authentication.emailAuthentication.EmailAuthRepository
import com.authentication.token.MyCrypt
import com.dortavik.PrefsManager
import com.dortavik.R
import com.dortavik.authentication.ProfileManager
import com.dortavik.nativeChat.view.HybridFunnel
import com.launchSdk
import com.screen
import com.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RegisterPageTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own servers, and
     * stop closes them after each one.
     */
    private val standIns = StandInServers()

    @After
    fun stop() = standIns.close()

    /**
     * Clicks sign_email_button before it fills the fields and before it clicks sign_in. The page
     * must already have a view, or the !! throws.
     */
    private fun submit(page: RegisterPage, email: String, password: String) {
        val view = page.view!!
        view.findViewById<View>(R.id.sign_email_button).performClick()
        view.findViewById<EditText>(R.id.email).setText(email)
        view.findViewById<EditText>(R.id.password).setText(password)
        view.findViewById<Button>(R.id.sign_in).performClick()
    }

    /**
     * Works for the submit button too, because Button extends TextView.
     */
    private fun text(page: RegisterPage, id: Int) = page.view!!.findViewById<TextView>(id).text.toString()

    @Test
    fun aNewMemberSignsUpAndGoesOnToTheChatStart() {
        // Counts onSuccess calls so the test can require exactly one, and onFailure is ignored.
        var successes = 0
        val activity = launchSdk(object : KasambaCallback {
            override fun onSuccess() {
                successes++
            }

            override fun onFailure(code: Int, message: String) {}
        })
        val page = activity.screen() as RegisterPage
        // The page opens in sign-up mode, so the submit button reads Sign up before anything is
        // flipped.
        assertEquals("Sign up", text(page, R.id.sign_in))

        submit(page, "new.member@example.com", "Sunny-7day")
        waitUntil("the payment funnel") { activity.screen() is HybridFunnel }

        // The stored value must differ from the token held in memory yet decrypt to it, so the
        // test checks that accessToken in tokenPrefs is written encrypted.
        val stored = activity.getSharedPreferences("tokenPrefs", Context.MODE_PRIVATE).getString("accessToken", "")!!
        val accessToken = ProfileManager.getInstance().accessToken
        assertNotEquals(accessToken, stored)
        assertEquals(accessToken, MyCrypt.getInstance().decrypt(stored))
        assertEquals("1001", PrefsManager.getInstance(activity).memberId)
        assertEquals("new.member@example.com",
            PrefsManager.getInstance(activity).mSharedPrefs.getString("user_email_ff", ""))
        assertEquals(1, successes)
    }

    @Test
    fun aMemberSignsInThroughTheFlippedForm() {
        // Creates the account through the repository's service before the launch, so the log-in
        // below finds an existing member, and blockingFirst waits for the response.
        EmailAuthRepository().service.emailSignUp(hashMapOf<String, Any>("Email" to "known@example.com", "Password" to "Sunny-7day"))
            .blockingFirst()
        val activity = launchSdk()
        val page = activity.screen() as RegisterPage

        // Clicking clickable_create_account flips the page to log-in mode, and the three checks
        // read the swapped labels.
        page.view!!.findViewById<View>(R.id.clickable_create_account).performClick()
        assertEquals("Log in", text(page, R.id.sign_in))
        assertEquals("Don't have an account?", text(page, R.id.not_member1))
        assertEquals("Sign up", text(page, R.id.create_account))
        submit(page, "known@example.com", "Sunny-7day")

        waitUntil("the payment funnel") { activity.screen() is HybridFunnel }
        assertEquals("1001", PrefsManager.getInstance(activity).memberId)
    }

    @Test
    fun eachBadFieldShowsItsMessageAndNothingIsStored() {
        val activity = launchSdk()
        val page = activity.screen() as RegisterPage

        // After a rejected email the button must show its label again and hide its progress bar,
        // so a failed check leaves no loading state behind.
        submit(page, "not-an-email", "Sunny-7day")
        waitUntil("the email error") { page.view!!.findViewById<View>(R.id.email_invalid).visibility == View.VISIBLE }
        assertEquals("the button is not left spinning", "Sign up", text(page, R.id.sign_in))
        assertEquals(View.GONE, page.view!!.findViewById<View>(R.id.progress_bar_in_button).visibility)

        // Each password is paired with the message expected for it: Sun7 is short, Sunny 7day
        // holds a space, and myPassword7 holds the word Password.
        for ((password, message) in listOf(
            "Sun7" to R.string.Invalid_Password_Message,
            "Sunny 7day" to R.string.Invalid_Chars_Password_Message,
            "myPassword7" to R.string.Signup_InvalidPasswordBadWord)) {
            submit(page, "member@example.com", password)
            // password_invalid is already visible from the previous pass, so only the text match
            // proves that the new message arrived.
            waitUntil("the message for $password") {
                page.view!!.findViewById<View>(R.id.password_invalid).visibility == View.VISIBLE &&
                    text(page, R.id.password_invalid) == activity.getString(message)
            }
        }
        // No bad submission may log the member in or store a member id, and an empty string is the
        // expected empty value.
        assertFalse(ProfileManager.getInstance().isLogged)
        assertEquals("", PrefsManager.getInstance(activity).memberId)
    }
}
