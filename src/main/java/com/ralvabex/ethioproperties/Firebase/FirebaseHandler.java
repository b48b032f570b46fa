package com.ralvabex.ethioproperties.Firebase;

import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ralvabex.ethioproperties.Intefaces.FirebaseCallbacks;
import com.ralvabex.ethioproperties.Models.UserObj;

/**
 * Keeps the signed-in user's profile, users/<uid>, in userObj.
 */
public class FirebaseHandler {
    /**
     * Shared by all screens. It is null until the first load, and null when users/<uid> does not
     * exist.
     */
    public static UserObj userObj;
    /**
     * The one profile listener that is live. A listener that is no longer held here, after a
     * later getMyProfile or a logout, removes itself on its next call.
     */
    public static ValueEventListener profilevalueEventListener;
    public FirebaseCallbacks firebaseCallbacks;
    Context context;

    public FirebaseHandler(Context context) {
        this.context = context;
    }

    /**
     * Loads the profile into userObj and reports it to firebaseCallbacks, then again after every
     * change to it.
     */
    public void getMyProfile() {
        // Needs a signed-in user; with none, getCurrentUser() returns null and this line throws.
        final DatabaseReference reference = FirebaseDatabase.getInstance()
                .getReference("users/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
        // The field is replaced before the listener is attached, so any older listener detaches
        // itself on its next event.
        profilevalueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Compared by identity: only the listener currently held in the field may update
                // userObj.
                if (profilevalueEventListener != this) {
                    reference.removeEventListener(this);
                    return;
                }
                userObj = dataSnapshot.getValue(UserObj.class);
                // With firebaseCallbacks cleared, userObj keeps updating but nobody is told.
                if (firebaseCallbacks != null) {
                    firebaseCallbacks.onMyProfileReceived(userObj);
                }
            }

            // On a cancelled read, userObj keeps its last value.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        reference.addValueEventListener(profilevalueEventListener);
    }
}
