/*
 * Registers three email sign-in types with Koin. Each type gets a bean definition keyed by its
 * class, built by its matching definition object, and marked single, so one instance is shared per
 * Koin application.
 */
package com

import com.authentication.emailAuthentication.EmailAuthRepository
import com.authentication.emailAuthentication.EmailValidator
import com.authentication.emailAuthentication.PasswordValidator

import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.Options
import org.koin.core.module.Module

internal object EmailAuthModule : (Module) -> Unit {

    override fun invoke(receiver: Module) {
        val beanDefinition = BeanDefinition<EmailValidator>(null, null, EmailValidator::class)
        beanDefinition.definition = EmailValidatorDefinition
        // Single means the factory runs once, on first request, and every later lookup gets that
        // same instance.
        beanDefinition.kind = Kind.Single
        // With created-at-start and override both false, nothing is built at load time, and a
        // second definition for the same class is rejected.
        receiver.declareDefinition(beanDefinition, Options(false, false))
        val beanDefinition2 = BeanDefinition<PasswordValidator>(null, null, PasswordValidator::class)
        beanDefinition2.definition = PasswordValidatorDefinition
        beanDefinition2.kind = Kind.Single
        receiver.declareDefinition(beanDefinition2, Options(false, false))
        val beanDefinition3 = BeanDefinition<EmailAuthRepository>(null, null, EmailAuthRepository::class)
        beanDefinition3.definition = EmailAuthRepositoryDefinition
        beanDefinition3.kind = Kind.Single
        receiver.declareDefinition(beanDefinition3, Options(false, false))
    }
}
