/*
 * Assigns the interactor's presenter and connection fields. It can set both at once from two
 * providers, or set one at a time through the static helpers.
 */
package com.dortavik.nativeChat.model.Kserver;

import com.dortavik.nativeChat.model.SignalRConnection;
import com.dortavik.nativeChat.presenter.ChatEventsPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class KServerInteractor_MembersInjector implements MembersInjector<KServerInteractor> {
    private Provider<SignalRConnection> mConnectionProvider;
    private Provider<ChatEventsPresenter> mPresenterProvider;

    /**
     * The presenter provider comes first here, which is the reverse of the order the fields are
     * declared in.
     */
    public KServerInteractor_MembersInjector(Provider<ChatEventsPresenter> mPresenterProvider, Provider<SignalRConnection> mConnectionProvider) {
        this.mPresenterProvider = mPresenterProvider;
        this.mConnectionProvider = mConnectionProvider;
    }

    @Override
    public final void injectMembers(KServerInteractor kServerInteractor) {
        // Each call asks the providers for values. Whether two interactors share one presenter or
        // connection depends on how those providers are bound, not on this class.
        kServerInteractor.mPresenter = this.mPresenterProvider.get();
        kServerInteractor.mConnection = this.mConnectionProvider.get();
    }

    public static void injectMPresenter(KServerInteractor kServerInteractor, ChatEventsPresenter mPresenter) {
        kServerInteractor.mPresenter = mPresenter;
    }

    public static void injectMConnection(KServerInteractor kServerInteractor, SignalRConnection mConnection) {
        kServerInteractor.mConnection = mConnection;
    }
}
