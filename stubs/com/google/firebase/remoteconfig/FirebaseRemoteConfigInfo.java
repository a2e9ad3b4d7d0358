// Stand-in for Firebase Remote Config's info (no config server here).
package com.google.firebase.remoteconfig;

/**
 * No fetch status.
 */
public interface FirebaseRemoteConfigInfo {
    FirebaseRemoteConfigSettings getConfigSettings();
}
