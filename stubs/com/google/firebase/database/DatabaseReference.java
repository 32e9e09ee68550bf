// Replacement for the Firebase Realtime Database: DatabaseReference, a location in the local tree.
package com.google.firebase.database;

public class DatabaseReference extends Query {
    DatabaseReference(Path path) {
        super(path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(path.child(pathString));
    }
}
