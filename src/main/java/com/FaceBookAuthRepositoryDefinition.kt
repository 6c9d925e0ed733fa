/*
 * Koin factory that builds a FaceBookAuthRepository with no arguments; since FaceBookModule
 * registers it as single, it runs once per Koin application.
 */
package com

import com.authentication.facebookAuthentication.FaceBookAuthRepository

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FaceBookAuthRepositoryDefinition : (Scope, DefinitionParameters) -> FaceBookAuthRepository {

    override fun invoke(receiver: Scope, it: DefinitionParameters): FaceBookAuthRepository {
        return FaceBookAuthRepository()
    }
}
