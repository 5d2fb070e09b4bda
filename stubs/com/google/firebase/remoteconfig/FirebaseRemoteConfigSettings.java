/* Stand-in for Firebase Remote Config (see FirebaseRemoteConfig): the client's settings. */
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigSettings {
    /**
     * FirebaseRemoteConfig here never reads this, unlike Firebase, whose fetch() applies it.
     */
    final long minimumFetchIntervalInSeconds;

    private FirebaseRemoteConfigSettings(long minimumFetchIntervalInSeconds) {
        this.minimumFetchIntervalInSeconds = minimumFetchIntervalInSeconds;
    }

    public static final class Builder {
        private long minimumFetchIntervalInSeconds = 12 * 3600;

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            minimumFetchIntervalInSeconds = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds);
        }
    }
}
