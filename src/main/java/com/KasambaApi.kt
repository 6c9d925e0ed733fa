package com

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import com.authentication.AuthenticationActivity
import com.ui.KasambaData
import org.koin.dsl.koinApplication
import org.koin.dsl.module

@Keep
object KasambaApi {
    internal var callback: KasambaCallback? = null

    fun initKasamba(
        context: Context,
        kasambaData: KasambaData,
        kasambaCallback: KasambaCallback
    ) {
        // Keeps the application context, not the caller's context, so a passed activity is not
        // held after this call.
        com.SdkApplication.appContext = context.applicationContext

        // All three modules are registered: the email view model resolves its validators and
        // repository from EmailAuthModule, and its token manager from FaceBookModule.
        val emailAuthModule = module(moduleDeclaration = EmailAuthModule)
        val mainModule = module(moduleDeclaration = MainModule)
        val faceBookModule = module(moduleDeclaration = FaceBookModule)
        // Activities resolve dependencies through this instance via getKoin. It is rebuilt on
        // every call to initKasamba.
        com.SdkApplication.koinInstance = koinApplication(InitKoinLambda(mainModule, faceBookModule, emailAuthModule))
        // AuthenticationActivity reports the member's sign-in through it.
        callback = kasambaCallback
        // Both ids must be non-zero, and banId is compared with the string "0". Otherwise no
        // activity starts and onFailure gets code 0.
        if (kasambaData.expertId != 0 && kasambaData.banId != "0") {
            context.startActivity(Intent(
                context,
                AuthenticationActivity::class.java
            ).apply {
                putExtra("expertId", kasambaData.expertId)
                putExtra("banId", kasambaData.banId)
                // A context that is not an activity can start one only in a new task.
                if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
            return
        }
        kasambaCallback.onFailure(0, "ExpertId or BanId should not be equal 0")
    }
}
