/*
 * Stand-in for react-native-firebase's analytics package, which no registry serves: like the core
 * package, it contributes no module and no view manager here.
 */
package io.invertase.firebase.analytics;

import io.invertase.firebase.RNFirebasePackage;

public class RNFirebaseAnalyticsPackage extends RNFirebasePackage {
}
