/*
 * Koin factory that wires TokenPersisterManager with a new TokenDecrypter and TokenPersister. Both
 * are created directly here rather than looked up in the scope, so neither is shared through Koin.
 */
package com

import com.authentication.token.TokenDecrypter
import com.authentication.token.TokenPersister
import com.authentication.token.TokenPersisterManager

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TokenPersisterManagerDefinition : (Scope, DefinitionParameters) -> TokenPersisterManager {

    override fun invoke(receiver: Scope, it: DefinitionParameters): TokenPersisterManager {
        return TokenPersisterManager(TokenDecrypter(), TokenPersister())
    }
}
