/*
 * Supplies the chat graph's bindings from one ChatViewModel. The view model and its presenter are
 * handed out as given. The interactor and the hub connection are created when they are first
 * requested.
 */
package com.dortavik.nativeChat;

import com.dortavik.nativeChat.model.Kserver.KServerInteractor;
import com.dortavik.nativeChat.model.SignalRConnection;
import com.dortavik.nativeChat.presenter.ChatEventsPresenter;
import com.dortavik.nativeChat.view.ChatViewModel;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * Provides the chat's view model and its presenter, and one interactor and one hub connection per
 * component.
 */
@Module
public final class ChatModule {
    private final ChatViewModel chatViewModel;

    public ChatModule(ChatViewModel chatViewModel) {
        this.chatViewModel = chatViewModel;
    }

    @Provides
    ChatViewModel provideChatViewModel() {
        return chatViewModel;
    }

    @Provides
    ChatEventsPresenter provideChatEventsPresenter() {
        // The field is read each time the presenter is requested, so injection gets whatever
        // presenter the view model holds at that moment.
        return chatViewModel.mPresenter;
    }

    @Provides
    @Singleton
    KServerInteractor provideKServerInteractor() {
        // Scoped: it is called at most once per component, so every injected class shares this
        // interactor.
        return new KServerInteractor();
    }

    @Provides
    @Singleton
    SignalRConnection provideSignalRConnection() {
        // Scoped like the interactor, so there is one hub connection per component.
        return new SignalRConnection();
    }
}
