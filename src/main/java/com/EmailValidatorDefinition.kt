/*
 * Koin factory that builds a fresh EmailValidator with no dependencies and does not use the scope
 * or parameters.
 */
package com

import com.authentication.emailAuthentication.EmailValidator

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object EmailValidatorDefinition : (Scope, DefinitionParameters) -> EmailValidator {

    override fun invoke(receiver: Scope, it: DefinitionParameters): EmailValidator {
        return EmailValidator()
    }
}
