/*
 * A Dagger component that names the chat classes whose fields are filled from ChatModule. Every
 * inject draws on the same graph, so all the objects injected by one component share its
 * interactor and its hub connection.
 */
package com.dortavik.nativeChat;

import com.dortavik.nativeChat.model.Kserver.KServerInteractor;
import com.dortavik.nativeChat.model.SignalRConnection;
import com.dortavik.nativeChat.presenter.CharByCharPresenter;
import com.dortavik.nativeChat.presenter.ChatEventsPresenter;
import com.dortavik.nativeChat.view.ChatAdapter;

import dagger.Component;

import javax.inject.Singleton;

/**
 * One chat's object graph, built by ChatFragment around its view model.
 */
@Singleton
@Component(modules = ChatModule.class)
public interface AppComponent {
    void inject(KServerInteractor interactor);

    void inject(SignalRConnection connection);

    void inject(ChatEventsPresenter presenter);

    void inject(CharByCharPresenter presenter);

    void inject(ChatAdapter adapter);
}
