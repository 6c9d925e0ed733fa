package com.authentication.emailAuthentication

import com.dortavik.nativeChat.network.KasambaAPI

class EmailAuthRepository : BaseAuthRepository() {
    val service: KasambaAPI = createService(KasambaAPI::class.java, nativeServiceUrl)

    /**
     * Built anew after sign-in, so that its calls carry the new access token.
     */
    fun profileService(): KasambaAPI = createService(KasambaAPI::class.java, nativeServiceUrl)
}
