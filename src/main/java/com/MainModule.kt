/*
 * Registers the expert data types and the main view model with Koin. The repository and parser are
 * singles, and the view model is a factory whose definition pulls both of them from the graph.
 */
package com

import com.dortavik.expert.ExpertParserInterface
import com.dortavik.expert.ExpertRepository

import org.koin.androidx.viewmodel.dsl.setIsViewModel
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.Options
import org.koin.core.module.Module

internal object MainModule : (Module) -> Unit {

    override fun invoke(receiver: Module) {
        val beanDefinition = BeanDefinition<ExpertRepository>(null, null, ExpertRepository::class)
        beanDefinition.definition = ExpertRepositoryDefinition
        beanDefinition.kind = Kind.Single
        receiver.declareDefinition(beanDefinition, Options(false, false))
        // ExpertParser is registered under its interface type
        val beanDefinition2 = BeanDefinition<ExpertParserInterface>(null, null, ExpertParserInterface::class)
        // A lookup for the concrete ExpertParser class finds no definition here, so callers must
        // ask for ExpertParserInterface.
        beanDefinition2.definition = ExpertParserDefinition
        beanDefinition2.kind = Kind.Single
        receiver.declareDefinition(beanDefinition2, Options(false, false))
        val beanDefinition3 = BeanDefinition<MainSdkViewModel>(null, null, MainSdkViewModel::class)
        beanDefinition3.definition = MainSdkViewModelDefinition
        beanDefinition3.kind = Kind.Factory
        receiver.declareDefinition(beanDefinition3, Options(false, false))
        // Flags this factory as a view model for the Koin AndroidX view model lookup.
        beanDefinition3.setIsViewModel()
    }
}
