// Stand-in for the Firebase SDK (not served here): a path of the in-memory tree that can be
// written; writes complete at once and their Tasks succeed.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference extends Query {

    DatabaseReference(String path) {
        super(path, null);
    }

    @Override
    public DatabaseReference getRef() {
        return this;
    }

    public DatabaseReference child(String pathString) {
        // Any key characters pass here. The SDK throws for a path holding . # $ [ or ].
        return new DatabaseReference(MemoryTree.child(path, pathString));
    }

    /** A new child whose key sorts (as a string) after every key pushed before it. */
    public DatabaseReference push() {
        return child(MemoryTree.pushKey());
    }

    /** The last segment of the path, or null for the root. */
    public String getKey() {
        return MemoryTree.key(path);
    }

    /** Stores a map, String, number, Boolean or bean (its getters) here; null deletes. */
    public Task<Void> setValue(Object value) {
        MemoryTree.write(path, value);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    @Override
    public String toString() {
        return "DatabaseReference(/" + path + ")";
    }
}
