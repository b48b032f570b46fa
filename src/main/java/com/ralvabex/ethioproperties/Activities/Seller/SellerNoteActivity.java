/*
 * Lets the user edit the "about" note on their profile and then moves on to SellerDetailsActivity.
 * onCreate binds the views, attaches the continue handler, and pre-fills the screen from the
 * cached FirebaseHandler.userObj. Tapping continue checks that the note is not empty, shows a
 * progress dialog, and writes the note to the "about" child of the users node built from getUid().
 * Only a successful write leaves this screen; a failed write just closes the dialog.
 */
package com.ralvabex.ethioproperties.Activities.Seller;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvabex.ethioproperties.Activities.BaseActivity;
import com.ralvabex.ethioproperties.Classes.CustomProgressDialog;
import com.ralvabex.ethioproperties.Classes.GlideApp;
import com.ralvabex.ethioproperties.Firebase.FirebaseHandler;
import com.ralvabex.ethioproperties.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.FirebaseDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

public class SellerNoteActivity extends BaseActivity {

    CircleImageView circleImageView;
    TextView nameTv;
    EditText noteField;
    TextView continueTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_note);

        // setIds must run first, because setListeners and initialize both read the view fields it
        // assigns and would hit null otherwise.
        setIds();
        setListeners();
        initialize();
    }

    void setIds() {
        circleImageView = findViewById(R.id.circleImageView);
        nameTv = findViewById(R.id.textView_name_SellerNoteActivity);
        noteField = findViewById(R.id.editText_note_SellerNoteActivity);
        continueTv = findViewById(R.id.imageview_continue_SellerNoteActivity);
    }

    void setListeners() {
        continueTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!validateForm()) {
                    return;
                }
                CustomProgressDialog.showProgressDialog(SellerNoteActivity.this);
                // The note is written exactly as typed, with no trimming, and it replaces whatever
                // "about" value was stored before.
                FirebaseDatabase.getInstance().getReference("users/" + getUid()).child("about")
                        .setValue(noteField.getText().toString())
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                CustomProgressDialog.cancelProgressDialog();

                                Intent intent = new Intent(SellerNoteActivity.this, SellerDetailsActivity.class);
                                startActivity(intent);
                                // Finishing here removes this screen from the back stack, so
                                // pressing back in SellerDetailsActivity does not return to the
                                // note.
                                finish();
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // On failure the user stays on this screen with their text intact
                                // and can tap continue again.
                                CustomProgressDialog.cancelProgressDialog();
                            }
                        })
                ;
            }
        });
    }

    void initialize() {
        GlideApp.with(this)
                .load(FirebaseHandler.userObj.getUrl())
                .into(circleImageView);

        nameTv.setText(FirebaseHandler.userObj.getName());
        // The field is pre-filled, so tapping continue without editing writes the same note back.
        noteField.setText(FirebaseHandler.userObj.getAbout());
    }

    private boolean validateForm() {
        boolean result = true;
        // Only a zero-length string fails this check; a note of just " " has length 1 and passes.
        if (TextUtils.isEmpty(noteField.getText().toString())) {
            noteField.setError("Required");
            result = false;
        } else {
            // This clears an error left over from an earlier empty attempt once text is present.
            noteField.setError(null);
        }
        return result;
    }
}
