// Stand-in for Firebase Remote Config 19.x's FirebaseRemoteConfigSettings (firebase-config is not served); developer mode only eases fetch throttling, and there is no server here.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    public static class Builder {
        public Builder setDeveloperModeEnabled(boolean enabled) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
