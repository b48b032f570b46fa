/*
 * Gate screen for a signed-in user whose email address is not yet verified. On open it refreshes
 * the current user in the background and shows an informational dialog. It offers three actions:
 * sign out and go to SignInActivity; reload the user and, if verified, go on to SelectionActivity;
 * or resend the verification email. onCreate and the reload action call getCurrentUser() without a
 * null check, so a signed-in user is a precondition; only sendEmailVerification returns early on
 * null.
 */
package com.ralvabex.ethioproperties.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvabex.ethioproperties.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class EmailNotVerifiedActivity extends AppCompatActivity{
    private static final String TAG = "EmailNotVerifiActivity";
    TextView logoutTv, reloadTv;
    Button resendEmailBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_not_verified);

        setIds();
        setListeners();
        // The returned task is not observed. The reload just refreshes the cached user state in
        // the background.
        FirebaseAuth.getInstance().getCurrentUser().reload();

        new AlertDialog.Builder(this)
                .setTitle("Verify email address")
                .setMessage("Verification email sent to your email")
                .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
    }

    void setIds() {
        logoutTv = findViewById(R.id.logout_textview_email_not_varified);
        reloadTv = findViewById(R.id.already_verified_textview_email_not_verified);
        resendEmailBtn = findViewById(R.id.resend_email_btn_email_not_verified);
    }

    void setListeners() {
        logoutTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAuth.getInstance().signOut();
                startActivity(new Intent(EmailNotVerifiedActivity.this, SignInActivity.class));
                // finish() removes this screen from the back stack, so Back from sign-in does not
                // return here.
                finish();
            }
        });

        reloadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                // isEmailVerified reads the cached user, which changes only after a reload. The
                // check therefore runs in the success listener. If the reload fails, no listener
                // runs and the screen stays as it is.
                user.reload()
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                checkIfEmailVerified();
                            }
                        });
            }
        });

        resendEmailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEmailVerification();
            }
        });
    }

    /**
     * Reads the user that was just reloaded. On success it replaces this screen with
     * SelectionActivity; otherwise it shows a toast and stays.
     */
    private void checkIfEmailVerified() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if (user.isEmailVerified()) {

            startActivity(new Intent(EmailNotVerifiedActivity.this, SelectionActivity.class));
            finish();
        } else {
            Toast.makeText(EmailNotVerifiedActivity.this, "Email not verified", Toast.LENGTH_SHORT).show();

        }
    }

    void sendEmailVerification() {
        // Declared final so the completion listener can read the address for its toast.
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }

        user.sendEmailVerification()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Toast.makeText(EmailNotVerifiedActivity.this,
                                    "Verification email sent to " + user.getEmail(),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Log.e(TAG, "sendEmailVerification", task.getException());
                            Toast.makeText(EmailNotVerifiedActivity.this,
                                    "Failed to send verification email.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
