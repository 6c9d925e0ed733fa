/*
 * Entry screen for chat: reads expertId and banId from the launching intent, then goes straight to
 * the success path if the profile is already logged in, or else shows RegisterPage with banId as
 * its argument.
 */
package com.authentication

import android.os.Bundle

import com.KasambaApi
import com.MainActivity
import com.SdkApplication
import com.dortavik.authentication.ProfileManager
import com.ui.KasambaData

import org.koin.core.Koin
import org.koin.core.KoinComponent

class AuthenticationActivity : MainActivity(), KoinComponent {

    companion object

    private var expertId = 0
    private var banId = "0"

    /**
     * Routes this component's Koin lookups to the application's shared Koin instance.
     */
    override fun getKoin(): Koin {
        return SdkApplication.koinInstance.koin
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing extras or a missing intent fall back to 0 and "0".
        expertId = intent?.extras?.getInt("expertId") ?: 0
        banId = intent?.extras?.getString("banId") ?: "0"

        val profileManager = ProfileManager.getInstance()
        if (profileManager.isLogged) {
            onEmailSignUpSuccess()
        } else {
            val registerPage = RegisterPage()
            val bundle = Bundle()
            bundle.putString("banId", banId)
            registerPage.arguments = bundle
            switchFragment(registerPage)
        }
    }

    /**
     * Calls the success callback only when one is set, then starts chat with the expertId and
     * banId read in onCreate.
     */
    override fun onEmailSignUpSuccess() {
        KasambaApi.callback?.onSuccess()
        startChat(KasambaData(expertId , banId))
    }
}
