/*
 * Koin factory that builds an ExpertParser with no arguments, which MainModule registers under
 * ExpertParserInterface.
 */
package com

import com.dortavik.expert.ExpertParser

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ExpertParserDefinition : (Scope, DefinitionParameters) -> ExpertParser {

    override fun invoke(receiver: Scope, it: DefinitionParameters): ExpertParser {
        return ExpertParser()
    }
}
