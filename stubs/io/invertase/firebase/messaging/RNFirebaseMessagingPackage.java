/*
 * Stand-in for react-native-firebase's messaging package, which no registry serves: like the core
 * package, it contributes no module and no view manager here.
 */
package io.invertase.firebase.messaging;

import io.invertase.firebase.RNFirebasePackage;

public class RNFirebaseMessagingPackage extends RNFirebasePackage {
}
