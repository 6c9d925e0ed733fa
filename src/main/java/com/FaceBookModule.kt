/*
 * Registers the Facebook sign-in types with Koin. The repository and token manager are singles
 * shared by every caller, while the view model is a factory, so each request builds a new one
 * through its definition object.
 */
package com

import com.authentication.facebookAuthentication.FaceBookAuthRepository
import com.authentication.facebookAuthentication.FaceBookAuthenticationViewModel
import com.authentication.token.TokenPersisterManager

import org.koin.androidx.viewmodel.dsl.setIsViewModel
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.Options
import org.koin.core.module.Module

internal object FaceBookModule : (Module) -> Unit {

    override fun invoke(receiver: Module) {
        val beanDefinition = BeanDefinition<FaceBookAuthRepository>(null, null, FaceBookAuthRepository::class)
        beanDefinition.definition = FaceBookAuthRepositoryDefinition
        beanDefinition.kind = Kind.Single
        receiver.declareDefinition(beanDefinition, Options(false, false))
        val beanDefinition2 = BeanDefinition<TokenPersisterManager>(null, null, TokenPersisterManager::class)
        beanDefinition2.definition = TokenPersisterManagerDefinition
        beanDefinition2.kind = Kind.Single
        receiver.declareDefinition(beanDefinition2, Options(false, false))
        val beanDefinition3 = BeanDefinition<FaceBookAuthenticationViewModel>(null, null, FaceBookAuthenticationViewModel::class)
        beanDefinition3.definition = FaceBookAuthViewModelDefinition
        // The factory kind builds a new instance on every request, which fits a view model whose
        // activity comes from each caller.
        beanDefinition3.kind = Kind.Factory
        receiver.declareDefinition(beanDefinition3, Options(false, false))
        // Marks the definition as a view model so the Koin AndroidX extensions resolve it through
        // the Android view model lookup.
        beanDefinition3.setIsViewModel()
    }
}
