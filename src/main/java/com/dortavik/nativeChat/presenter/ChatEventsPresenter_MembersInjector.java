/*
 * Dagger members injector for ChatEventsPresenter. injectMembers fills mInteractor and mViewModel
 * from their providers, and the static helpers each assign one of those fields from a value passed
 * in directly.
 */
package com.dortavik.nativeChat.presenter;

import com.dortavik.nativeChat.model.Kserver.KServerInteractor;
import com.dortavik.nativeChat.view.ChatViewModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChatEventsPresenter_MembersInjector implements MembersInjector<ChatEventsPresenter> {
    private Provider<KServerInteractor> mInteractorProvider;
    private Provider<ChatViewModel> mViewModelProvider;

    public ChatEventsPresenter_MembersInjector(Provider<KServerInteractor> mInteractorProvider, Provider<ChatViewModel> mViewModelProvider) {
        this.mInteractorProvider = mInteractorProvider;
        this.mViewModelProvider = mViewModelProvider;
    }

    @Override
    public final void injectMembers(ChatEventsPresenter instance) {
        // The interactor is assigned before the view model, and each provider is asked once per
        // call.
        instance.mInteractor = mInteractorProvider.get();
        instance.mViewModel = mViewModelProvider.get();
    }

    public static void injectMInteractor(ChatEventsPresenter instance, KServerInteractor interactor) {
        instance.mInteractor = interactor;
    }

    public static void injectMViewModel(ChatEventsPresenter instance, ChatViewModel viewModel) {
        instance.mViewModel = viewModel;
    }
}
