package com.authentication.emailAuthentication

import com.ConfigurationManager
import com.dortavik.nativeChat.network.KasambaAPI

class EmailAuthRepository : BaseAuthRepository() {
    private val baseUrl = ConfigurationManager.getInstance().mSharedPrefs.getString("NativeServiceUrl",
        "https://native.advisor-service.example/")!!

    val service: KasambaAPI = createService(KasambaAPI::class.java, baseUrl)

    /**
     * Built anew after sign-in, so that its calls carry the new access token.
     */
    fun profileService(): KasambaAPI = createService(KasambaAPI::class.java, baseUrl)
}
