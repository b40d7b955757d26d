package com.google.firebase.remoteconfig;

/**
 * Stand-in for firebase-config's FirebaseRemoteConfigSettings, old API (not served in that
 * form): the settings a Remote Config is given; the app sets none, so it holds nothing.
 */
public class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
