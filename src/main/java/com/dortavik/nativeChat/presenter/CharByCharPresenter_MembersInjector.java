/*
 * Dagger members injector for CharByCharPresenter. injectMembers assigns mViewModel and mPresenter
 * from their providers, taking each value at injection time, and the two static methods each set
 * one field from a value passed in directly.
 */
package com.dortavik.nativeChat.presenter;

import com.dortavik.nativeChat.view.ChatViewModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CharByCharPresenter_MembersInjector implements MembersInjector<CharByCharPresenter> {
    /**
     * Stored at construction and queried again on every injectMembers call.
     */
    private Provider<ChatViewModel> mViewModelProvider;
    private Provider<ChatEventsPresenter> mPresenterProvider;

    public CharByCharPresenter_MembersInjector(Provider<ChatViewModel> mViewModelProvider, Provider<ChatEventsPresenter> mPresenterProvider) {
        this.mViewModelProvider = mViewModelProvider;
        this.mPresenterProvider = mPresenterProvider;
    }

    @Override
    public final void injectMembers(CharByCharPresenter instance) {
        instance.mViewModel = mViewModelProvider.get();
        instance.mPresenter = mPresenterProvider.get();
    }

    public static void injectMViewModel(CharByCharPresenter instance, ChatViewModel viewModel) {
        instance.mViewModel = viewModel;
    }

    public static void injectMPresenter(CharByCharPresenter instance, ChatEventsPresenter presenter) {
        instance.mPresenter = presenter;
    }
}
