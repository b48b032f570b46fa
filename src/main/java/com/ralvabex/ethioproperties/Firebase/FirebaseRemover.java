/*
 * Deletes the value at a database reference, with all its children, without waiting.
 */
package com.ralvabex.ethioproperties.Firebase;

import com.google.firebase.database.DatabaseReference;

public class FirebaseRemover {

    public static void removeFromDatabase(DatabaseReference databaseReference) {
        databaseReference.removeValue();
    }
}
