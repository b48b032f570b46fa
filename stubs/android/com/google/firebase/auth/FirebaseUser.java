// Stand-in for the Firebase SDK (not served here): a signed-in account of FirebaseAuth. Like the
// SDK it caches whether the address is verified; only reload() brings in a verification made
// since (by opening a FirebaseAuth.VerificationMail).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    final FirebaseAuth.Account account;
    private volatile boolean emailVerified;

    FirebaseUser(FirebaseAuth.Account account) {
        this.account = account;
        this.emailVerified = account.verified;
    }

    public String getUid() {
        return account.uid;
    }

    public String getEmail() {
        return account.email;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public Task<Void> reload() {
        // The Task always succeeds here, unlike the SDK's reload, which fails once the account is
        // gone.
        emailVerified = account.verified;
        return Tasks.forResult(null);
    }

    /** "Sends" a mail: it is kept in FirebaseAuth.getVerificationMails() until a test opens it. */
    public Task<Void> sendEmailVerification() {
        FirebaseAuth.getInstance().mailVerification(account);
        return Tasks.forResult(null);
    }
}
