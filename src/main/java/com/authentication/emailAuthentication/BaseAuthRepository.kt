package com.authentication.emailAuthentication

import com.ConfigurationManager
import com.dortavik.nativeChat.network.NewNetworkManager

open class BaseAuthRepository {
    /**
     * The "NativeServiceUrl" setting, with today's host as the default.
     */
    protected val nativeServiceUrl: String
        get() = ConfigurationManager.getInstance().mSharedPrefs.getString("NativeServiceUrl",
            "https://native.advisor-service.example/")!!

    /**
     * The service sends the access token that is valid when it is built.
     */
    fun <S> createService(serviceClass: Class<S>, baseUrl: String): S =
        NewNetworkManager.getInstance().createAPIServiceWithHeaderRx(serviceClass, baseUrl)
}
