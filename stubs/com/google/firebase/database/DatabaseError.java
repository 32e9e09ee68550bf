// Replacement for the Firebase Realtime Database: DatabaseError, a failed read.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    /**
     * Any throwable becomes a file-read message, with no error code.
     */
    public static DatabaseError fromException(Throwable e) {
        return new DatabaseError("Error while reading the database file: " + e);
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
