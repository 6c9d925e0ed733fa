/*
 * Supplies the lazy that MainActivity uses: on first access it resolves MainSdkViewModel through
 * Koin's getViewModel, scoped to the owner, with no qualifier or parameters.
 */
package com

import androidx.lifecycle.LifecycleOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class MainSdkViewModelInitializer(val owner : LifecycleOwner) : Function0<MainSdkViewModel> {
    val qualifier: Qualifier? get() = null
    val parameters: ParametersDefinition? get() = null
    override fun invoke() : MainSdkViewModel = owner.getViewModel(MainSdkViewModel::class, qualifier,
        parameters)
}
