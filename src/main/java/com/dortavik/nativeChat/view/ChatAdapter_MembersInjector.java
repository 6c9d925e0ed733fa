/*
 * Dagger members injector for ChatAdapter: injectMembers pulls a view model and a presenter from
 * the two providers held since construction and writes them into the adapter's package-private
 * fields.
 */
package com.dortavik.nativeChat.view;

import com.dortavik.nativeChat.presenter.ChatEventsPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets both injected fields.
 */
public final class ChatAdapter_MembersInjector implements MembersInjector<ChatAdapter> {

    private Provider<ChatEventsPresenter> mPresenterProvider;
    private Provider<ChatViewModel> mViewModelProvider;

    public ChatAdapter_MembersInjector(Provider<ChatEventsPresenter> mPresenterProvider, Provider<ChatViewModel> mViewModelProvider) {
        this.mPresenterProvider = mPresenterProvider;
        this.mViewModelProvider = mViewModelProvider;
    }

    /**
     * Each call asks the providers again, so the binding scopes decide whether adapters share
     * instances.
     */
    @Override
    public final void injectMembers(ChatAdapter instance) {
        instance.mViewModel = this.mViewModelProvider.get();
        instance.mPresenter = this.mPresenterProvider.get();

    }


    public static void injectMViewModel(ChatAdapter instance, ChatViewModel mViewModel) {
        instance.mViewModel = mViewModel;
    }

    public static void injectMPresenter(ChatAdapter instance, ChatEventsPresenter mPresenter) {
        instance.mPresenter = mPresenter;
    }
}
