package example

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.StandInServers
import com.facebook.react.bridge.ReactApplicationContext
import com.lanbedor.MainApplication
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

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
        val servers = StandInServers()
        println("stand-in API at ${servers.api.url()}, chat hub at ${servers.hub.url()}")
        val application = RuntimeEnvironment.getApplication() as MainApplication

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
        servers.close()
    }

    private fun show(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is EditText) println("  [${view.hint ?: ""}: ${view.text}]")
        else if (view is TextView && view.text.isNotEmpty()) println("  ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i))
    }
}
