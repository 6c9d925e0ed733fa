package com

import org.koin.core.KoinApplication
import org.koin.core.module.Module

internal class InitKoinLambda(
    private val mainModule: Module,
    private val faceBookModule: Module,
    private val emailAuthModule: Module
) : (KoinApplication) -> Unit {
    override fun invoke(koinApp: KoinApplication) {
        // The modules load into one Koin application and resolve from one shared graph.
        koinApp.modules(listOf(mainModule, faceBookModule, emailAuthModule))

    }
}
