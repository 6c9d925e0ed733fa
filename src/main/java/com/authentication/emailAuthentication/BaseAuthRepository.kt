package com.authentication.emailAuthentication

import com.dortavik.nativeChat.network.NewNetworkManager

open class BaseAuthRepository {
    /**
     * The service sends the access token that is valid when it is built.
     */
    fun <S> createService(serviceClass: Class<S>, baseUrl: String): S =
        NewNetworkManager.getInstance().createAPIServiceWithheaderRx(serviceClass, baseUrl)
}
