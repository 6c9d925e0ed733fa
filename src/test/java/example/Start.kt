package example

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.facebook.react.bridge.ReactApplicationContext
import com.lanbedor.MainApplication
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.ApiServer
import standin.ChatHub

/**
 * The start: does the hosts' part and no more. It starts the stand-in servers and points the
 * configuration at them, asks MainApplication for its React packages, creates their modules with
 * a host activity current, calls KasambaSdk.initKasamba(expertId, banId) by name as the app's
 * JavaScript does, launches the activity that this started and prints what the screen shows.
 * Run it with: mvn -q test -Dtest=Start -DexpertId=4101 -DbanId=77
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val api = ApiServer(3_600_000L)
        val hub = ChatHub()
        val application = RuntimeEnvironment.getApplication() as MainApplication
        application.getSharedPreferences("configuration", Context.MODE_PRIVATE).edit()
            .putString("NativeServiceUrl", api.url()).putString("ApiServiceUrl", api.url())
            .putString("AppApiUrl", api.url()).putString("TokenUrl", api.url() + "oauth/loginfortoken")
            .commit()
        println("stand-in API at ${api.url()}, chat hub at ${hub.url()}")

        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val reactContext = ReactApplicationContext(application)
        reactContext.onHostResume(host)
        val module = application.createAdditionalReactPackages()
            .flatMap { it.createNativeModules(reactContext) }
            .single { it.name == "KasambaSdk" }
        module.javaClass.getMethod("initKasamba", Int::class.java, String::class.java)
            .invoke(module, System.getProperty("expertId", "4101").toInt(), System.getProperty("banId", "77"))

        val started = shadowOf(host).nextStartedActivity
        if (started == null) {
            println("initKasamba started nothing")
        } else {
            @Suppress("UNCHECKED_CAST")
            val screen = Robolectric.buildActivity(Class.forName(started.component!!.className) as Class<Activity>, started)
                .setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            println("${screen.javaClass.simpleName} shows:")
            show(screen.window.decorView)
        }
        hub.stop()
        api.stop()
    }

    private fun show(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is EditText) println("  [${view.hint ?: ""}: ${view.text}]")
        else if (view is TextView && view.text.isNotEmpty()) println("  ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i))
    }
}
