// Replacement for Firebase Remote Config: reads the config values from a local properties file, contacts no host.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

/**
 * The values are the {@code key=value} lines of the file named by the system property
 * {@value #CONFIG_FILE_PROPERTY}. No property, or no file that can be read: the fetch fails.
 */
public class FirebaseRemoteConfig {
    public static final String CONFIG_FILE_PROPERTY = "firebase.remoteconfig.file";
    public static final long DEFAULT_VALUE_FOR_LONG = 0L;

    private static FirebaseRemoteConfig instance;

    private volatile Properties values = new Properties();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Reads the file again on every fetch; the interval is not kept, the file is local. */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        String file = System.getProperty(CONFIG_FILE_PROPERTY, "");
        if (file.isEmpty()) {
            return Tasks.forException(new FirebaseException("No remote config file set: fetch failed"));
        }
        Properties read = new Properties();
        try (Reader in = new FileReader(file)) {
            read.load(in);
        } catch (IOException e) {
            return Tasks.forException(new FirebaseException("Remote config file not read: " + file, e));
        }
        values = read;
        return Tasks.forResult(null);
    }

    /** The fetched value; an absent key or a value that is not a number gives the static default. */
    public long getLong(String key) {
        String value = values.getProperty(key);
        if (value == null) {
            return DEFAULT_VALUE_FOR_LONG;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return DEFAULT_VALUE_FOR_LONG;
        }
    }
}
