// Stand-in for the Firebase SDK (not served here): the error handed to onCancelled. The in-memory
// tree never refuses a read, so the stand-in itself never produces one.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
