/*
 * Signs users in or up with email and password through Firebase Auth, then routes them. onCreate
 * skips the form when a session already exists. Otherwise each button runs submit, which validates
 * the fields, calls Auth and, on success, passes the user to openNextScreen. That method checks
 * email verification, then reads the user's seller flag once from the database. It either opens
 * the role choice or loads the profile through FirebaseHandler, whose callback opens the search
 * screen. The progress dialog covers only the Auth call.
 */
package com.ralvabex.ethioproperties.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ralvabex.ethioproperties.Firebase.FirebaseHandler;
import com.ralvabex.ethioproperties.Models.UserObj;
import com.ralvabex.ethioproperties.R;

/**
 * The launcher: signs a user in or creates an account, then sends the user on to the screen that
 * the account's state calls for.
 */
public class SignInActivity extends BaseActivity {
    EditText emailField, passwordField;
    Button signInBtn, createAccountBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        setIds();
        setListeners();
        // A session kept from an earlier launch skips the form and is routed at once.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            openNextScreen(FirebaseAuth.getInstance().getCurrentUser());
        }
    }

    void setIds() {
        emailField = findViewById(R.id.edittext_email_SignInActivity);
        passwordField = findViewById(R.id.edittext_password_SignInActivity);
        signInBtn = findViewById(R.id.button_sign_in_SignInActivity);
        createAccountBtn = findViewById(R.id.button_create_account_SignInActivity);
    }

    void setListeners() {
        signInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(false);
            }
        });
        createAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(true);
            }
        });
    }

    /**
     * Signs in, or creates the account and sends its verification mail; a failure is shown as a
     * toast and the screen stays.
     */
    void submit(final boolean newAccount) {
        // Empty fields stop here, each with a "Required" error. No dialog is shown and no request
        // is made.
        if (!validateForm()) {
            return;
        }
        showProgressDialog(this);
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();
        // One completion handler serves both Auth calls, so newAccount decides which call is made
        // and whether a verification mail follows.
        FirebaseAuth auth = FirebaseAuth.getInstance();
        (newAccount ? auth.createUserWithEmailAndPassword(email, password) : auth.signInWithEmailAndPassword(email, password))
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // Hidden before either branch, so a failed attempt leaves the form usable
                        // for another try.
                        hideProgressDialog();
                        if (!task.isSuccessful()) {
                            // The exception's message from Auth is shown as is.
                            Toast.makeText(SignInActivity.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        FirebaseUser user = task.getResult().getUser();
                        if (newAccount) {
                            // The mail is requested without waiting for it to be sent.
                            // openNextScreen then checks isEmailVerified on this same user object.
                            user.sendEmailVerification();
                        }
                        openNextScreen(user);
                    }
                });
    }

    /**
     * An unverified address goes to the verification gate, an account without a role to the role
     * choice, and any other to the houses once its profile is loaded.
     */
    void openNextScreen(FirebaseUser user) {
        // Each branch calls finish() after startActivity, which removes the sign-in screen from
        // the back stack, so Back from the next screen does not return here.
        if (!user.isEmailVerified()) {
            startActivity(new Intent(this, EmailNotVerifiedActivity.class));
            finish();
            return;
        }
        // Only the seller child is read, and only once. Its absence is taken to mean no role was
        // chosen, since SelectionActivity is where it is written.
        FirebaseDatabase.getInstance().getReference("users/" + user.getUid() + "/seller")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (!dataSnapshot.exists()) {
                            startActivity(new Intent(SignInActivity.this, SelectionActivity.class));
                            finish();
                            return;
                        }
                        // This activity becomes the callback. onMyProfileReceived opens the search
                        // screen once the profile lands in FirebaseHandler.userObj.
                        firebaseHandler = new FirebaseHandler(SignInActivity.this);
                        firebaseHandler.firebaseCallbacks = SignInActivity.this;
                        firebaseHandler.getMyProfile();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }

    /**
     * Opens the search screen for both buyers and sellers. Only SelectionActivity sends a newly
     * chosen seller to the note screen.
     */
    @Override
    public void onMyProfileReceived(UserObj userObj) {
        // Later profile changes only refresh FirebaseHandler.userObj.
        firebaseHandler.firebaseCallbacks = null;
        startActivity(new Intent(this, SearchHomeActivity.class));
        finish();
    }

    /**
     * Checks both fields so each empty one gets its own error in the same pass, clearing any error
     * left from an earlier attempt. Whitespace-only text counts as filled.
     */
    private boolean validateForm() {
        boolean valid = true;
        if (TextUtils.isEmpty(emailField.getText().toString())) {
            emailField.setError("Required");
            valid = false;
        } else {
            emailField.setError(null);
        }
        if (TextUtils.isEmpty(passwordField.getText().toString())) {
            passwordField.setError("Required");
            valid = false;
        } else {
            passwordField.setError(null);
        }
        return valid;
    }
}
