/*
 * Koin factory that builds an ExpertRepository with no arguments, ignoring the scope and any
 * definition parameters.
 */
package com

import com.dortavik.expert.ExpertRepository

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ExpertRepositoryDefinition : (Scope, DefinitionParameters) -> ExpertRepository {

    override fun invoke(receiver: Scope, it: DefinitionParameters): ExpertRepository {
        return ExpertRepository()
    }
}
