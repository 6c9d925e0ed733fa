/*
 * Koin factory for MainSdkViewModel that takes the shared ExpertRepository and the parser bound to
 * ExpertParserInterface from the scope and passes both to the constructor.
 */
package com

import com.dortavik.expert.ExpertParserInterface
import com.dortavik.expert.ExpertRepository

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MainSdkViewModelDefinition : (Scope, DefinitionParameters) -> MainSdkViewModel {

    override fun invoke(receiver: Scope, it: DefinitionParameters): MainSdkViewModel {
        return MainSdkViewModel(receiver.get<ExpertRepository>(), receiver.get<ExpertParserInterface>())
    }
}
