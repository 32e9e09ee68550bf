// Replacement for the Firebase Realtime Database: Query, read from the local JSON file.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONTokener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class Query {
    final Path path;

    Query(Path path) {
        this.path = path;
    }

    /**
     * Children come sorted by key (a snapshot always lists them in key order).
     */
    public Query orderByKey() {
        return new Query(path);
    }

    /**
     * Reads the data at this location once and hands it to the listener on the main thread,
     * posted like the real SDK's callbacks. An unreadable file is reported to onCancelled.
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Object value;
            try {
                value = readTree();
                for (String key : path.keys) {
                    value = DataSnapshot.childValue(value, key);
                }
            } catch (IOException | JSONException e) {
                listener.onCancelled(DatabaseError.fromException(e));
                return;
            }
            listener.onDataChange(new DataSnapshot(path.lastKey(), value));
        });
    }

    private static Object readTree() throws IOException, JSONException {
        String fileName = System.getProperty(FirebaseDatabase.DATABASE_FILE_PROPERTY);
        if (fileName == null || !new File(fileName).isFile()) {
            return null;
        }
        String text = new String(Files.readAllBytes(new File(fileName).toPath()), StandardCharsets.UTF_8);
        return new JSONTokener(text).nextValue();
    }
}
