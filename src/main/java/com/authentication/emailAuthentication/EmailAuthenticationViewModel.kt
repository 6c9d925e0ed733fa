/*
 * Checks email credentials and, when they pass, sends a sign-up or sign-in request and handles the
 * token it returns. Both entry points use isValid, which posts one SingleLiveEvent for the first
 * rule that fails, and then authenticate. On an IO thread, authenticate saves the token, puts it
 * in ProfileManager and fetches the profile through a newly built service that sends the new
 * token. On the main thread it stores the member id and the email and tells the events handler;
 * errors are only logged. Pending requests live in a CompositeDisposable that onCleared clears.
 */
package com.authentication.emailAuthentication

import android.util.Log
import androidx.lifecycle.ViewModel
import com.ConfigurationManager
import com.SdkApplication
import com.authentication.SingleLiveEvent
import com.authentication.token.Token
import com.authentication.token.TokenPersisterManager
import com.dortavik.PrefsManager
import com.dortavik.authentication.ProfileManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class EmailAuthenticationViewModel(
    private val eventsHandler: EmailAuthenticationEventsHandler,
    private val emailValidator: EmailValidator,
    private val passwordValidator: PasswordValidator,
    private val emailAuthRepository: EmailAuthRepository,
    private val tokenPersisterManager: TokenPersisterManager
) : ViewModel() {
    /**
     * Each of these four only ever receives true, and a rejected attempt posts exactly one of
     * them.
     */
    val invalidEmail = SingleLiveEvent<Boolean>()
    val passwordWrongLength = SingleLiveEvent<Boolean>()
    val passwordInvalidChars = SingleLiveEvent<Boolean>()
    val passwordBadWords = SingleLiveEvent<Boolean>()
    private val disposables = CompositeDisposable()

    /**
     * Invalid input sends no request; the caller hears of it only through the events above.
     */
    fun emailSignUp(email: String, password: String, banId: String) {
        if (isValid(email, password))
            authenticate(emailAuthRepository.service.emailSignUp(credentials(email, password, banId)), email)
    }

    fun emailSignIn(email: String, password: String, banId: String) {
        if (isValid(email, password))
            authenticate(emailAuthRepository.service.emailSignIn(credentials(email, password, banId)), email)
    }

    /**
     * Posts the first failing rule's event: the email, then the password's length, characters and
     * words.
     */
    private fun isValid(email: String, password: String): Boolean {
        // The order decides which event fires: "password" has a valid length and valid characters,
        // so only the banned-word rule fails and passwordBadWords is posted.
        val failure = when {
            !emailValidator.isValid(email) -> invalidEmail
            !passwordValidator.hasValidLength(password) -> passwordWrongLength
            !passwordValidator.hasValidChars(password) -> passwordInvalidChars
            passwordValidator.hasBannedWord(password) -> passwordBadWords
            else -> return true
        }
        failure.value = true
        return false
    }

    /**
     * SiteId is read from ConfigurationManager on every call; it is 7 when no "AndroidSiteId"
     * setting is stored.
     */
    private fun credentials(email: String, password: String, banId: String): Map<String, Any> = hashMapOf(
        "Email" to email, "Password" to password, "BanId" to banId,
        "SiteId" to ConfigurationManager.getInstance().getSiteIdInt())

    private fun authenticate(call: Observable<Token>, email: String) {
        disposables.add(call
            .subscribeOn(Schedulers.io())
            .map { token ->
                // saveToken encrypts what it stores and fills token.mExpires from ".expires".
                tokenPersisterManager.saveToken(token)
                // This must come before profileService() is built, because that service takes the
                // access token that is valid when it is created.
                ProfileManager.getInstance().setToken(token)
                // blockingFirst waits on the IO thread, and anything it throws ends the chain in
                // the error callback, so the handler is not told.
                emailAuthRepository.profileService().getProfile().blockingFirst()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ profile ->
                PrefsManager.getInstance(SdkApplication.appContext).mSharedPrefs.edit()
                    .putString(PrefsManager.MEMBER_ID, profile.MemberID)
                    .putString("user_email_ff", email)
                    .apply()
                // This runs after a sign-in as well as after a sign-up.
                eventsHandler.onEmailSignUpSuccess()
            }, { error -> Log.e("EmailAuthentication", error.toString()) }))
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes pending requests so that no result reaches the handler after the view model is
        // gone.
        disposables.clear()
    }
}
