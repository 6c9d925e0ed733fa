/*
 * Robolectric tests of KasambaApi.initKasamba. Valid ids start AuthenticationActivity and pass the
 * ids as extras. An application context adds FLAG_ACTIVITY_NEW_TASK. A zero advisor id or a "0"
 * ban id reports code 0 and starts nothing. The React module that MainApplication's packages
 * provide reaches the same entry point. The callback records only failure codes.
 */
package com

import android.app.Activity
import android.content.Intent
import com.authentication.AuthenticationActivity
import com.facebook.react.bridge.ReactApplicationContext
import com.lanbedor.KasambaSdk
import com.lanbedor.MainApplication
import com.ui.KasambaData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KasambaApiTest {
    /**
     * A fully set-up activity whose shadow records the intents it starts.
     */
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val failures = mutableListOf<Int>()
    private val callback = object : KasambaCallback {
        override fun onSuccess() {}
        override fun onFailure(code: Int, message: String) {
            failures.add(code)
        }
    }

    @Test
    fun validIdsStartAuthenticationWithThem() {
        KasambaApi.initKasamba(host, KasambaData(4101, "77"), callback)

        val started = shadowOf(host).nextStartedActivity
        assertEquals(AuthenticationActivity::class.java.name, started.component!!.className)
        assertEquals(4101, started.getIntExtra("expertId", 0))
        assertEquals("77", started.getStringExtra("banId"))
        // An empty list shows that valid ids never call onFailure.
        assertEquals(emptyList<Int>(), failures)
    }

    @Test
    fun anApplicationContextStartsAuthenticationInANewTask() {
        val application = RuntimeEnvironment.getApplication()
        KasambaApi.initKasamba(application, KasambaData(4101, "77"), callback)

        val started = shadowOf(application).nextStartedActivity
        assertEquals(AuthenticationActivity::class.java.name, started.component!!.className)
        // Only the NEW_TASK bit is compared, so other flags may also be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    @Test
    fun aZeroIdFailsWithCodeZeroAndStartsNothing() {
        KasambaApi.initKasamba(host, KasambaData(0, "77"), callback)
        // Each rejected call reports once, so two zeros are expected, one for the advisor id and
        // one for the ban id.
        KasambaApi.initKasamba(host, KasambaData(4101, "0"), callback)

        assertEquals(listOf(0, 0), failures)
        assertNull(shadowOf(host).nextStartedActivity)
    }

    @Test
    fun theReactBridgeReachesInitKasambaFromTheAppsPackages() {
        val application = RuntimeEnvironment.getApplication() as MainApplication
        val reactContext = ReactApplicationContext(application)
        // Looks up the module by name among the native modules of all the app's extra packages;
        // single fails if no module, or more than one, is called "KasambaSdk".
        val module = application.createAdditionalReactPackages()
            .flatMap { it.createNativeModules(reactContext) }
            .single { it.name == "KasambaSdk" } as KasambaSdk
        // Makes the host the React context's current activity, which is why the start shows up in
        // the host's shadow below.
        reactContext.onHostResume(host)

        module.initKasamba(4102, "12")

        val started = shadowOf(host).nextStartedActivity
        assertEquals(AuthenticationActivity::class.java.name, started.component!!.className)
        assertEquals(4102, started.getIntExtra("expertId", 0))
    }
}
