package com.dortavik.expert

import com.ConfigurationManager
import com.authentication.emailAuthentication.BaseAuthRepository
import com.dortavik.nativeChat.network.KasambaAPI

class ExpertRepository : BaseAuthRepository() {
 /**
  * Retrofit service bound to this base URL, a different host from NewNetworkManager's.
  */
 val service: KasambaAPI = createService(KasambaAPI::class.java, ConfigurationManager.getInstance().mSharedPrefs
     .getString("NativeServiceUrl", "https://native.advisor-service.example/")!!)
}
