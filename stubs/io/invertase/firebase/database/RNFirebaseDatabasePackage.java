/*
 * Stand-in for react-native-firebase's database package, which no registry serves: like the core
 * package, it contributes no module and no view manager here.
 */
package io.invertase.firebase.database;

import io.invertase.firebase.RNFirebasePackage;

public class RNFirebaseDatabasePackage extends RNFirebasePackage {
}
