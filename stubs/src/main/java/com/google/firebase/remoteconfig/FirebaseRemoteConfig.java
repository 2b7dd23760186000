/*
 * Stand-in for Firebase Remote Config, not the real SDK: it has no server, so a fetch activates
 * nothing new and its task completes with false; it counts the fetches.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    public int fetches;

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Boolean> fetchAndActivate() {
        fetches++;
        return new Task<>(false);
    }
}
