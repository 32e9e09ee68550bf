// Stand-in for Firebase Remote Config: there is no config server, so a fetch fails and no value is ever fetched.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseRemoteConfig {
    public static final long DEFAULT_VALUE_FOR_LONG = 0L;

    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Fails: there is no remote config server to fetch from. */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        return Tasks.forException(new FirebaseException("No remote config server: fetch failed"));
    }

    /** No value was fetched and no defaults are set: the static default, as the real SDK gives. */
    public long getLong(String key) {
        return DEFAULT_VALUE_FOR_LONG;
    }
}
