// Stand-in for the Firebase SDK (not served here): email/password accounts kept in memory for the
// process. Signing up signs in; nothing verifies an address by itself: each verification mail
// "sent" is kept in getVerificationMails(), and opening one verifies its address.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final Map<String, Account> accounts = new HashMap<>();
    private final List<VerificationMail> mails = new ArrayList<>();
    private FirebaseUser currentUser;

    static final class Account {
        final String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
        final String email;
        final String password;
        volatile boolean verified;

        Account(String email, String password) {
            this.email = email;
            this.password = password;
        }
    }

    /** A verification mail as it would sit in the user's inbox. */
    public static final class VerificationMail {
        private final Account account;

        VerificationMail(Account account) {
            this.account = account;
        }

        public String getEmail() {
            return account.email;
        }

        /** Follows the link in the mail: the address is verified from now on. */
        public void open() {
            account.verified = true;
        }

        @Override
        public String toString() {
            return "Verification mail to " + account.email;
        }
    }

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        String problem = checkEmail(email, password);
        if (problem == null && accounts.containsKey(keyOf(email))) {
            problem = "The email address is already in use by another account.";
        }
        if (problem == null && password.length() < 6) {
            problem = "The given password is invalid. [ Password should be at least 6 characters ]";
        }
        // Tasks returned here are already complete. The SDK completes them only after the server
        // answers.
        if (problem != null) return Tasks.forException(new Exception(problem));
        Account account = new Account(email.trim(), password);
        accounts.put(keyOf(email), account);
        currentUser = new FirebaseUser(account);
        return Tasks.forResult(new AuthResult(currentUser));
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String problem = checkEmail(email, password);
        Account account = accounts.get(keyOf(email));
        if (problem == null && account == null) {
            problem = "There is no user record corresponding to this email. The user may have been deleted.";
        }
        if (problem == null && !account.password.equals(password)) {
            problem = "The password is invalid or the user does not have a password.";
        }
        if (problem != null) return Tasks.forException(new Exception(problem));
        currentUser = new FirebaseUser(account);
        return Tasks.forResult(new AuthResult(currentUser));
    }

    /** Every verification mail sent so far, oldest first. */
    public synchronized List<VerificationMail> getVerificationMails() {
        return new ArrayList<>(mails);
    }

    synchronized void mailVerification(Account account) {
        mails.add(new VerificationMail(account));
    }

    /** Empty arguments are refused at once, as the SDK does; a malformed address fails the task. */
    private static String checkEmail(String email, String password) {
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? null : "The email address is badly formatted.";
    }

    private static String keyOf(String email) {
        // A null email maps to the empty key, though checkEmail throws on null before it is used.
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }
}
