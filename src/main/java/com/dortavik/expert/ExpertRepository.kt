package com.dortavik.expert

import com.authentication.emailAuthentication.BaseAuthRepository
import com.dortavik.nativeChat.network.KasambaAPI

class ExpertRepository : BaseAuthRepository() {
 /**
  * Retrofit service bound to the "NativeServiceUrl" setting, not NewNetworkManager's host.
  */
 val service: KasambaAPI = createService(KasambaAPI::class.java, nativeServiceUrl)
}
