// Replacement for the Firebase Realtime Database: reads the tree from a local JSON file, contacts no host.
package com.google.firebase.database;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * The tree is the JSON object in the file named by the system property
 * {@value #DATABASE_FILE_PROPERTY}. No property, or no such file, gives an empty tree. The file
 * is read again for every listener, so a changed file shows in the next read.
 */
public class FirebaseDatabase {
    public static final String DATABASE_FILE_PROPERTY = "firebase.database.file";

    private static FirebaseDatabase instance;

    private boolean used;
    private boolean persistenceEnabled;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /**
     * Only the URL's path counts: scheme and host are ignored.
     */
    public DatabaseReference getReferenceFromUrl(String url) {
        used = true;
        try {
            return new DatabaseReference(Path.parse(new URI(url).getPath()));
        } catch (URISyntaxException e) {
            throw new DatabaseException("Invalid Firebase Database url: " + url, e);
        }
    }

    /**
     * The data lives in a local file already; the setting is kept and, as in the real SDK,
     * may only be changed before the instance is first used.
     */
    public synchronized void setPersistenceEnabled(boolean enabled) {
        if (used) {
            throw new DatabaseException("Calls to setPersistenceEnabled() must be made before any other usage of FirebaseDatabase instance.");
        }
        persistenceEnabled = enabled;
    }
}
