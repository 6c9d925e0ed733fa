/*
 * Stand-in for react-native-navigation's NavigationApplication, which no registry serves: the
 * host Application that MainApplication extends, declaring what MainApplication overrides. The
 * real one starts the React host with these packages; this one only declares them.
 */
package com.reactnativenavigation;

import android.app.Application;

import com.facebook.react.ReactPackage;

import java.util.List;

public abstract class NavigationApplication extends Application {
    public abstract List<ReactPackage> createAdditionalReactPackages();

    public abstract String getJSMainModuleName();

    public abstract boolean isDebug();
}
