/*
 * Base Application class whose companion holds process-wide references to the app context, the
 * Koin application and an optional component.
 */
package com

import android.app.Application
import android.content.Context
import com.dortavik.nativeChat.AppComponent
import org.koin.core.KoinApplication

@Suppress("EXPERIMENTAL_FEATURE_WARNING")
open class SdkApplication : Application() {


    companion object {
        /**
         * Reading either lateinit field before it is assigned throws
         * UninitializedPropertyAccessException.
         */
        lateinit var appContext: Context
        lateinit var koinInstance: KoinApplication
        @JvmField
        var appComponent: AppComponent?= null
    }


}
