/*
 * Builds the Facebook sign-in view model for Koin from the activity the caller passes as the first
 * definition parameter and three collaborators looked up in the scope.
 */
package com

import androidx.appcompat.app.AppCompatActivity

import com.authentication.facebookAuthentication.FaceBookAuthRepository
import com.authentication.facebookAuthentication.FaceBookAuthenticationViewModel
import com.authentication.facebookAuthentication.ThirdPartyAuthenticationEventsHandler
import com.authentication.token.TokenPersisterManager

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FaceBookAuthViewModelDefinition : (Scope, DefinitionParameters) -> FaceBookAuthenticationViewModel {

    override fun invoke(receiver: Scope, it: DefinitionParameters): FaceBookAuthenticationViewModel {
        // The first parameter is cast to AppCompatActivity, so callers must pass the activity
        // first when they request this view model.
        val activity = it.component1<AppCompatActivity>()
        it.component2<Any?>()
        return FaceBookAuthenticationViewModel(activity, receiver.get<ThirdPartyAuthenticationEventsHandler>(), receiver.get<FaceBookAuthRepository>(), receiver.get<TokenPersisterManager>())
    }
}
