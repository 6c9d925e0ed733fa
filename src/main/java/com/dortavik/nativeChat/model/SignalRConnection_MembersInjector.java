/*
 * Dagger members injector that fills SignalRConnection's mInteractor and mViewModel fields, either
 * from its two providers through injectMembers or directly through the static setters.
 */
package com.dortavik.nativeChat.model;

import com.dortavik.nativeChat.model.Kserver.KServerInteractor;
import com.dortavik.nativeChat.view.ChatViewModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SignalRConnection_MembersInjector implements MembersInjector<SignalRConnection> {
  private Provider<KServerInteractor> mInteractorProvider;

  private Provider<ChatViewModel> mViewModelProvider;

  public SignalRConnection_MembersInjector(Provider<KServerInteractor> mInteractorProvider, Provider<ChatViewModel> mViewModelProvider) {
    this.mInteractorProvider = mInteractorProvider;
    this.mViewModelProvider = mViewModelProvider;
  }

  @Override
  public void injectMembers(SignalRConnection instance) {  
    // Each call asks the providers again, so whether instances are shared depends on how those
    // providers are scoped.
    instance.mInteractor = mInteractorProvider.get();
    instance.mViewModel = mViewModelProvider.get();
  }

  public static void injectMInteractor(SignalRConnection instance, KServerInteractor mInteractor) {
    instance.mInteractor = mInteractor;
  }

  public static void injectMViewModel(SignalRConnection instance, ChatViewModel mViewModel) {
    instance.mViewModel = mViewModel;
  }
}
