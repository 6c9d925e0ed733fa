/*
 * Implements AppComponent from a single ChatModule. Unscoped bindings are method references that
 * call the module on every request. The interactor and the hub connection are wrapped in
 * DoubleCheck, so each is created on first use and then reused. Each inject builds the target
 * class's MembersInjector from the providers it needs and fills the object's fields. A component
 * can only be had through Builder, which rejects a null or missing module.
 */
package com.dortavik.nativeChat;

import com.dortavik.nativeChat.model.Kserver.KServerInteractor;
import com.dortavik.nativeChat.model.Kserver.KServerInteractor_MembersInjector;
import com.dortavik.nativeChat.model.SignalRConnection;
import com.dortavik.nativeChat.model.SignalRConnection_MembersInjector;
import com.dortavik.nativeChat.presenter.CharByCharPresenter;
import com.dortavik.nativeChat.presenter.CharByCharPresenter_MembersInjector;
import com.dortavik.nativeChat.presenter.ChatEventsPresenter;
import com.dortavik.nativeChat.presenter.ChatEventsPresenter_MembersInjector;
import com.dortavik.nativeChat.view.ChatAdapter;
import com.dortavik.nativeChat.view.ChatAdapter_MembersInjector;
import com.dortavik.nativeChat.view.ChatViewModel;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * AppComponent in the shape of the code that Dagger's annotation processor generates (the build
 * runs no processor): scoped bindings are held by DoubleCheck, and each inject goes through the
 * class's MembersInjector.
 */
public final class DaggerAppComponent implements AppComponent {
    private final Provider<ChatViewModel> chatViewModelProvider;
    private final Provider<ChatEventsPresenter> chatEventsPresenterProvider;
    private final Provider<KServerInteractor> kServerInteractorProvider;
    private final Provider<SignalRConnection> signalRConnectionProvider;

    private DaggerAppComponent(ChatModule chatModule) {
        // Unscoped: each get calls the module again, which returns the same view model.
        chatViewModelProvider = chatModule::provideChatViewModel;
        // Unscoped as well, so each get reads the view model's mPresenter field again and picks up
        // any change.
        chatEventsPresenterProvider = chatModule::provideChatEventsPresenter;
        // DoubleCheck calls the module once and caches the result, so the interactor is shared
        // across the whole component.
        kServerInteractorProvider = DoubleCheck.provider((Provider<KServerInteractor>) chatModule::provideKServerInteractor);
        signalRConnectionProvider = DoubleCheck.provider((Provider<SignalRConnection>) chatModule::provideSignalRConnection);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(KServerInteractor interactor) {
        // Gets the component's single cached connection. A new MembersInjector is built on each
        // call, and it holds only providers.
        new KServerInteractor_MembersInjector(chatEventsPresenterProvider, signalRConnectionProvider).injectMembers(interactor);
    }

    @Override
    public void inject(SignalRConnection connection) {
        // Here the connection gets the component's cached interactor and the view model.
        new SignalRConnection_MembersInjector(kServerInteractorProvider, chatViewModelProvider).injectMembers(connection);
    }

    @Override
    public void inject(ChatEventsPresenter presenter) {
        new ChatEventsPresenter_MembersInjector(kServerInteractorProvider, chatViewModelProvider).injectMembers(presenter);
    }

    @Override
    public void inject(CharByCharPresenter presenter) {
        new CharByCharPresenter_MembersInjector(chatViewModelProvider, chatEventsPresenterProvider).injectMembers(presenter);
    }

    @Override
    public void inject(ChatAdapter adapter) {
        new ChatAdapter_MembersInjector(chatEventsPresenterProvider, chatViewModelProvider).injectMembers(adapter);
    }

    public static final class Builder {
        private ChatModule chatModule;

        private Builder() {
        }

        public Builder chatModule(ChatModule chatModule) {
            // A null module fails at once, when it is set, rather than later inside the graph.
            this.chatModule = Preconditions.checkNotNull(chatModule);
            return this;
        }

        public AppComponent build() {
            // Calling build without a chatModule fails here instead of returning a component with
            // no module.
            Preconditions.checkBuilderRequirement(chatModule, ChatModule.class);
            return new DaggerAppComponent(chatModule);
        }
    }
}
