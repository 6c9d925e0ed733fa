/*
 * Stand-in for react-native-firebase's config package, which no registry serves: like the core
 * package, it contributes no module and no view manager here.
 */
package io.invertase.firebase.config;

import io.invertase.firebase.RNFirebasePackage;

public class RNFirebaseRemoteConfigPackage extends RNFirebasePackage {
}
