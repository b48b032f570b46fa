// Stand-in for the Firebase SDK (not served here): the result of a sign-in or sign-up, the user it
// signed in.
package com.google.firebase.auth;

/**
 * A class here; the SDK's AuthResult is an interface.
 */
public class AuthResult {
    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
