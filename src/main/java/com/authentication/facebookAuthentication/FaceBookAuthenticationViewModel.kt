/*
 * Holds what a Facebook sign-in screen needs: an optional events handler, the repository, the
 * token manager, and one-shot success and failure events. Koin injections resolve from the
 * SdkApplication instance, and any running job is cancelled when the ViewModel is cleared.
 */
package com.authentication.facebookAuthentication

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import com.SdkApplication
import com.authentication.SingleLiveEvent
import com.authentication.token.TokenPersisterManager
import kotlinx.coroutines.Job
import org.koin.core.Koin
import org.koin.core.KoinComponent

class FaceBookAuthenticationViewModel(
    activity: AppCompatActivity,
    private val thirdPartyAuthenticationEventsHandler: ThirdPartyAuthenticationEventsHandler?,
    private val faceBookAuthRepository: FaceBookAuthRepository,
    private val tokenPersisterManager: TokenPersisterManager
) : ViewModel(), KoinComponent {
    private var job: Job? = null
    private val authenticationSuccess: SingleLiveEvent<Boolean> = SingleLiveEvent()
    private val authenticationFailure: SingleLiveEvent<Boolean> = SingleLiveEvent()

    /**
     * Any dependency this component fetches through Koin comes from the instance held by
     * SdkApplication.
     */
    override fun getKoin(): Koin {
        return SdkApplication.koinInstance.koin
    }

    override fun onCleared() {
        super.onCleared()
        // Cancelling here stops a pending coroutine from outliving this ViewModel; a null job
        // means nothing was started.
        if (job != null) {
            job!!.cancel()
        }
    }
}
