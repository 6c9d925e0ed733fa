package com

import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import com.authentication.AuthenticationActivity
import com.dortavik.expert.ExpertParser
import com.dortavik.expert.ExpertParserInterface
import com.dortavik.expert.ExpertRepository
import com.ui.KasambaData
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.koinApplication
import org.koin.dsl.module

@Keep
object KasambaApi {
    fun initKasamba(
        context: Context,
        kasambaData: KasambaData,
        kasambaCallback: KasambaCallback
    ) {
        // Keeps the application context, not the caller's context, so a passed activity is not
        // held after this call.
        com.SdkApplication.appContext = context.applicationContext

        // Built but not registered with the Koin application below
        val emailAuthModule = module {
            factory {
                EmailAuthenticationService()
            }

        }
        val mainModule = module {
            single {
                ExpertRepository()
            }
            viewModel { MainSdkViewModel(get(), get()) }
            factory<ExpertParserInterface> { ExpertParser() }

        }
        val faceBookModule = module {

            factory {
                FacebookAuthentication()
            }

        }
        // Activities resolve dependencies through this instance via getKoin. It is rebuilt on
        // every call to initKasamba.
        com.SdkApplication.koinInstance = koinApplication {
            modules(mainModule, faceBookModule)
        }
        // Both ids must be non-zero, and banId is compared with the string "0". Otherwise no
        // activity starts and onFailure gets code 0.
        if (kasambaData.expertId != 0 && kasambaData.banId != "0") {
            context.startActivity(Intent(
                context,
                AuthenticationActivity::class.java
            ).apply {
                putExtra("expertId", kasambaData.expertId)
                putExtra("banId", kasambaData.banId)
            })
            return
        }
        kasambaCallback.onFailure(0, "ExpertId or BanId should not be equal 0")
    }
}
