// Replacement for the Firebase Realtime Database: a location in the tree, as a list of keys.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class Path {
    final List<String> keys;

    private Path(List<String> keys) {
        this.keys = Collections.unmodifiableList(keys);
    }

    static Path parse(String path) {
        return new Path(new ArrayList<>()).child(path == null ? "" : path);
    }

    Path child(String childPath) {
        List<String> list = new ArrayList<>(keys);
        for (String key : childPath.split("/")) {
            if (!key.isEmpty()) {
                list.add(key);
            }
        }
        return new Path(list);
    }

    /** The last key, or null for the root. */
    String lastKey() {
        return keys.isEmpty() ? null : keys.get(keys.size() - 1);
    }

    @Override
    public String toString() {
        return "/" + String.join("/", keys);
    }
}
