/*
 * Koin factory for EmailAuthRepository that ignores the scope and parameters and builds a new
 * instance with no arguments each time Koin calls it.
 */
package com

import com.authentication.emailAuthentication.EmailAuthRepository

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object EmailAuthRepositoryDefinition : (Scope, DefinitionParameters) -> EmailAuthRepository {

    override fun invoke(receiver: Scope, it: DefinitionParameters): EmailAuthRepository {
        return EmailAuthRepository()
    }
}
