/*
 * Koin factory that builds a PasswordValidator with no arguments, which EmailAuthModule registers
 * as one shared instance.
 */
package com

import com.authentication.emailAuthentication.PasswordValidator

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PasswordValidatorDefinition : (Scope, DefinitionParameters) -> PasswordValidator {

    override fun invoke(receiver: Scope, it: DefinitionParameters): PasswordValidator {
        return PasswordValidator()
    }
}
