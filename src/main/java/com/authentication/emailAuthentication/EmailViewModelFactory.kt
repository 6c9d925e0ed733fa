package com.authentication.emailAuthentication

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.MainActivity

/**
 * Builds the email view model with the activity as its events handler and the rest from the
 * activity's Koin instance.
 */
class EmailViewModelFactory(private val activity: MainActivity) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val koin = activity.getKoin()
        return EmailAuthenticationViewModel(activity, koin.get(), koin.get(), koin.get(), koin.get()) as T
    }
}
