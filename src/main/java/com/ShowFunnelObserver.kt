/*
 * Reacts to the startChat event by building the funnel fragment for the member's banId. It then
 * shows the fragment in MainActivity, passing the advisor fetched by the view model as its
 * arguments.
 */
package com

import android.os.Bundle
import androidx.lifecycle.Observer
import com.authentication.token.TokenDecrypter
import com.authentication.token.TokenPersister
import com.authentication.token.TokenPersisterManager
import com.dortavik.nativeChat.view.HybridFunnel
import com.ui.KasambaData
import kotlin.Lazy
import kotlin.reflect.KProperty

class ShowFunnelObserver<T>(val activity: MainActivity, val vm: Lazy<MainSdkViewModel>,
                         val vmMetadata: KProperty<*>, val kasambaData: KasambaData) : Observer<T> {
    override fun onChanged(advisor: T) {
        val bundle = Bundle()
        // The advisor is passed as its string form, so an unset advisorParam yields the text
        // "null"; the event value itself is ignored.
        bundle.putString("advisor", "${vm.value.advisorParam.value}")
        val funnelFragment =
            HybridFunnel.newInstance(
                TokenPersisterManager(
                    TokenDecrypter(),
                    TokenPersister()
                ), kasambaData.banId
            )
        // Clears the back stack so the funnel replaces every earlier screen.
        activity.switchFragment(funnelFragment, bundle, true)
    }
}
