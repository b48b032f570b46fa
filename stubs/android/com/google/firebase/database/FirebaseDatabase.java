// Stand-in for the Firebase SDK (not served here): hands out references into the one in-memory
// tree (see MemoryTree) that the whole process shares.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    public DatabaseReference getReference(String path) {
        // Any characters pass here. The SDK throws for a path holding . # $ [ or ].
        return new DatabaseReference(MemoryTree.normalize(path));
    }
}
