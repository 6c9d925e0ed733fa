/*
 * Stand-in for react-native-firebase's storage package, which no registry serves: like the core
 * package, it contributes no module and no view manager here.
 */
package io.invertase.firebase.storage;

import io.invertase.firebase.RNFirebasePackage;

public class RNFirebaseStoragePackage extends RNFirebasePackage {
}
