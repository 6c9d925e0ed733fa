/*
 * Stand-in for react-native-firebase's notifications package, which no registry serves: like the core
 * package, it contributes no module and no view manager here.
 */
package io.invertase.firebase.notifications;

import io.invertase.firebase.RNFirebasePackage;

public class RNFirebaseNotificationsPackage extends RNFirebasePackage {
}
