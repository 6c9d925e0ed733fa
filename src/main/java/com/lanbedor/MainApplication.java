/*
 * Configures the React Native application on top of the navigation library's application class by
 * supplying the extra native packages, the JavaScript entry module and the debug setting.
 */
package com.lanbedor;

import com.facebook.react.ReactPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.reactnativenavigation.NavigationApplication;

import io.invertase.firebase.RNFirebasePackage;
import io.invertase.firebase.analytics.RNFirebaseAnalyticsPackage;
import io.invertase.firebase.config.RNFirebaseRemoteConfigPackage;
import io.invertase.firebase.database.RNFirebaseDatabasePackage;
import io.invertase.firebase.messaging.RNFirebaseMessagingPackage;
import io.invertase.firebase.notifications.RNFirebaseNotificationsPackage;
import io.invertase.firebase.storage.RNFirebaseStoragePackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends NavigationApplication {

    protected List<ReactPackage> getPackages() {
        // Besides the WebView and Firebase packages, the app's own KasambaPackage is added here,
        // and any new native package must be listed here to reach JavaScript.
        return Arrays.asList(
            new RNCWebViewPackage(),
            new RNFirebasePackage(),
            new RNFirebaseAnalyticsPackage(),
            new RNFirebaseMessagingPackage(),
            new RNFirebaseRemoteConfigPackage(),
            new RNFirebaseStoragePackage(),
            new RNFirebaseDatabasePackage(),
            new RNFirebaseNotificationsPackage(),
            new KasambaPackage()
        );
    }

    @Override
    public List<ReactPackage> createAdditionalReactPackages() {
        return getPackages();
    }

    @Override
    public String getJSMainModuleName() {
        // The JavaScript bundle is loaded from the module named index.
        return "index";
    }

    @Override
    public boolean isDebug() {
        // Returns false unconditionally, whatever the build type.
        return false;
    }
}
