// Stand-in for the Firebase SDK (not served here): listens to one path of the in-memory tree.
// A query made by orderByChild delivers its child events in that child's order.
package com.google.firebase.database;

public class Query {
    final String path;
    final String orderBy;

    Query(String path, String orderBy) {
        this.path = path;
        this.orderBy = orderBy;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    public Query orderByChild(String childPath) {
        // A second orderBy replaces the first here. The SDK throws when one query is ordered
        // twice.
        return new Query(path, childPath);
    }

    /** Called back once soon, then after every change of the value at this path. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        MemoryTree.addValueListener(path, listener, false);
        return listener;
    }

    /** Called back once soon with the value at this path. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        MemoryTree.addValueListener(path, listener, true);
    }

    /** onChildAdded soon for each existing child, then an event for each later child change. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        MemoryTree.addChildListener(path, orderBy, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        MemoryTree.removeListener(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        MemoryTree.removeListener(path, listener);
    }
}
