/*
 * Hosts the SDK's screens in one container and swaps fragments into it. startChat registers an
 * observer on the view model's startChat event before asking it to fetch the advisor, so the
 * funnel appears when the fetch completes. The view model is created lazily through Koin, which
 * resolves from SdkApplication.koinInstance, so initKasamba must have set that up first.
 */
package com

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.authentication.emailAuthentication.EmailAuthenticationEventsHandler
import com.dortavik.R
import com.ui.KasambaData
import org.koin.core.Koin
import org.koin.core.KoinComponent

abstract class MainActivity : AppCompatActivity(),
    EmailAuthenticationEventsHandler, KoinComponent {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.container_main)
    }

    fun switchFragment(
        fragment: Fragment, bundle: Bundle? = null,
        clearBackStack: Boolean = false) {
        val transaction = this.supportFragmentManager.beginTransaction()

        // Pops each entry synchronously before the replace is committed, so the new fragment ends
        // up as the only back-stack entry.
        if (clearBackStack) {
            while (this.supportFragmentManager.backStackEntryCount > 0) {
                this.supportFragmentManager
                    .popBackStackImmediate()
            }
        }

        bundle?.let { fragment.arguments = it }
        transaction.replace(R.id.rootFrameLayout, fragment)
        transaction.addToBackStack(fragment.tag)
        transaction.commit()
    }

    /**
     * The Lazy itself is kept so ShowFunnelObserver can read the same view model instance that
     * startChat uses.
     */
    private val mainSdkViewModelLazy = lazy(MainSdkViewModelInitializer(this))
    private val mainSdkViewModel by mainSdkViewModelLazy

    /**
     * Fetches the advisor, then shows the payment funnel for it with the back stack cleared.
     */
    fun startChat(kasambaData: KasambaData) {
        // Observing before the request starts means the event cannot fire unobserved; each call
        // registers another observer on this activity's lifecycle.
        mainSdkViewModel.startChat.observe(this,
            ShowFunnelObserver<Boolean>(this, mainSdkViewModelLazy, ::mainSdkViewModel, kasambaData))
        mainSdkViewModel.startChat(kasambaData.expertId)
    }

    /**
     * Resolves dependencies from the instance initKasamba stores in SdkApplication, so any lookup
     * must come after that call.
     */
    override fun getKoin(): Koin {
        return SdkApplication.koinInstance.koin
    }
}
