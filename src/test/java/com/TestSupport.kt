package com

import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import androidx.fragment.app.Fragment
import com.authentication.AuthenticationActivity
import com.authentication.emailAuthentication.EmailAuthRepository
import com.authentication.emailAuthentication.EmailAuthenticationEventsHandler
import com.authentication.emailAuthentication.EmailAuthenticationViewModel
import com.authentication.emailAuthentication.EmailValidator
import com.authentication.emailAuthentication.PasswordValidator
import com.authentication.token.TokenDecrypter
import com.authentication.token.TokenPersister
import com.authentication.token.TokenPersisterManager
import com.dortavik.PrefsManager
import com.dortavik.R
import com.dortavik.authentication.ProfileManager
import com.dortavik.nativeChat.model.Kserver.KserverSessionInfo
import com.dortavik.nativeChat.network.SessionManager
import com.ui.KasambaData
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.ApiServer
import standin.ChatHub
import java.io.Closeable

/**
 * The stand-in API and hub on free ports, with the configuration settings pointing at them, and
 * the SDK's process-wide singletons cleared (Robolectric gives each test a new application).
 */
class StandInServers(accessTokenLifetimeMillis: Long = 3_600_000L) : Closeable {
    val api = ApiServer(accessTokenLifetimeMillis)
    val hub = ChatHub()

    init {
        clearSingletons()
        ConfigurationManager.getInstance().mSharedPrefs.edit()
            .putString("NativeServiceUrl", api.url())
            .putString("ApiServiceUrl", api.url())
            .putString("AppApiUrl", api.url())
            .putString("TokenUrl", api.url() + "oauth/loginfortoken")
            .commit()
    }

    override fun close() {
        api.stop()
        hub.stop()
    }
}

const val ADVISOR_ID = 4101

/** Clears the SDK's process-wide singletons, which would keep the previous test's application. */
fun clearSingletons() {
    for (singleton in listOf(ConfigurationManager::class.java, PrefsManager::class.java,
            ProfileManager::class.java, SessionManager::class.java)) {
        singleton.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }
    KserverSessionInfo.sInstance = null
    SdkApplication.appContext = RuntimeEnvironment.getApplication()
}

/** Idles the main looper until the condition holds, while the servers answer on their threads. */
fun waitUntil(what: String, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 15_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for $what")
        Thread.sleep(20)
    }
}

/** Signs a new member up through the email view model; returns the member id. */
fun signUpMember(email: String = "member@example.com", password: String = "Sunny-7day"): String {
    var signedUp = false
    val handler = object : EmailAuthenticationEventsHandler {
        override fun onEmailSignUpSuccess() {
            signedUp = true
        }
    }
    EmailAuthenticationViewModel(handler, EmailValidator(), PasswordValidator(), EmailAuthRepository(),
        TokenPersisterManager(TokenDecrypter(), TokenPersister())).emailSignUp(email, password, "77")
    waitUntil("the sign-up") { signedUp }
    return PrefsManager.getInstance(SdkApplication.appContext).memberId
}

/** Starts the SDK as the app does and launches the activity that it started. */
fun launchSdk(callback: KasambaCallback = object : KasambaCallback {
    override fun onSuccess() {}
    override fun onFailure(code: Int, message: String) {}
}): AuthenticationActivity {
    val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    KasambaApi.initKasamba(host, KasambaData(ADVISOR_ID, "77"), callback)
    return Robolectric.buildActivity(AuthenticationActivity::class.java, shadowOf(host).nextStartedActivity)
        .setup().get()
}

fun AuthenticationActivity.screen(): Fragment? = supportFragmentManager.findFragmentById(R.id.rootFrameLayout)

/** Hands an event to the funnel as its page's script does. */
fun funnelEvent(funnel: Fragment, event: String, data: String = "") {
    val webView = funnel.view!!.findViewById<WebView>(R.id.hybrid_view)
    val page = shadowOf(webView).getJavascriptInterface("interfaceObject")
    page.javaClass.getMethod("handleEvent", String::class.java, String::class.java)
        .apply { isAccessible = true }.invoke(page, event, data)
}

/** The session info that the funnel's page hands over with "startChat". */
fun sessionInfo(hub: ChatHub, memberId: String, guid: String = "5f0c1d2e-member-session"): String =
    JSONObject().put("connectionData", JSONObject().put("HostName", hub.url())
        .put("ApplicationSecureParamsToken", guid))
        .put("ExpertID", ADVISOR_ID.toString()).put("MemberID", memberId).toString()
