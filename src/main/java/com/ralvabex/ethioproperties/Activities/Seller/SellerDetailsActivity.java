/*
 * Shows the current user's profile from FirebaseHandler.userObj in editable fields and saves edits
 * under users/<uid>. FirebaseHandler.userObj must already be loaded, because initialize reads it
 * without a check. Pressing continue validates the name, email and Facebook fields, writes all
 * five fields, then opens SearchHomeActivity and finishes this screen.
 */
package com.ralvabex.ethioproperties.Activities.Seller;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvabex.ethioproperties.Activities.BaseActivity;
import com.ralvabex.ethioproperties.Activities.SearchHomeActivity;
import com.ralvabex.ethioproperties.Classes.GlideApp;
import com.ralvabex.ethioproperties.Firebase.FirebaseHandler;
import com.ralvabex.ethioproperties.R;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

public class SellerDetailsActivity extends BaseActivity {
    CircleImageView circleImageView;
    TextView nameTv, continueTv;
    EditText nameField, emailField, phoneField, facebookLinkField, agencyField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_details);
        setIds();
        setListeners();
        initialize();
    }

    void setIds() {
        circleImageView = findViewById(R.id.circleImageView);
        nameTv = findViewById(R.id.textView_name_SellerDetailsActivity);
        continueTv = findViewById(R.id.textview_continue_SellerDetailsActivity);
        nameField = findViewById(R.id.edittext_name_SellerDetailsActivity);
        emailField = findViewById(R.id.edittext_email_SellerDetailsActivity);
        phoneField = findViewById(R.id.edittext_phone_SellerDetailsActivity);
        facebookLinkField = findViewById(R.id.edittext_facebooklink_SellerDetailsActivity);
        agencyField = findViewById(R.id.edittext_agency_SellerDetailsActivity);
    }

    void setListeners() {
        continueTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any empty required field stops the save, and its error is already shown on the
                // field.
                if (!validateForm()) {
                    return;
                }

                // Each field is written with a separate setValue that is not awaited. Navigation
                // happens right away, whether or not the writes succeed. Phone and agency are
                // written even when empty, since they are not validated.
                DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("users/" + getUid());
                databaseReference.child("name").setValue(nameField.getText().toString());
                databaseReference.child("email").setValue(emailField.getText().toString());
                databaseReference.child("phone").setValue(phoneField.getText().toString());
                databaseReference.child("fburl").setValue(facebookLinkField.getText().toString());
                databaseReference.child("agency").setValue(agencyField.getText().toString());

                startActivity(new Intent(SellerDetailsActivity.this, SearchHomeActivity.class));
                finish();

            }
        });
    }

    void initialize() {

        // The profile picture is loaded by Glide from the stored URL. The name label and every
        // field are prefilled from the same user object.
        GlideApp.with(this).load(FirebaseHandler.userObj.getUrl()).into(circleImageView);
        nameTv.setText(FirebaseHandler.userObj.getName());

        nameField.setText(FirebaseHandler.userObj.getName());
        emailField.setText(FirebaseHandler.userObj.getEmail());
        phoneField.setText(FirebaseHandler.userObj.getPhone());
        facebookLinkField.setText(FirebaseHandler.userObj.getFburl());
        agencyField.setText(FirebaseHandler.userObj.getAgency());
    }

    private boolean validateForm() {

        // Every field is checked before returning, so all missing fields get an error at once. A
        // filled field has its old error cleared. TextUtils.isEmpty only rejects empty text, so a
        // value of only spaces passes. Phone and agency are optional.
        boolean valid = true;

        if (TextUtils.isEmpty(nameField.getText().toString())) {
            nameField.setError("Required");
            valid = false;
        } else {
            nameField.setError(null);
        }

        if (TextUtils.isEmpty(emailField.getText().toString())) {
            emailField.setError("Required");
            valid = false;
        } else {
            emailField.setError(null);
        }

        if (TextUtils.isEmpty(facebookLinkField.getText().toString())) {
            facebookLinkField.setError("Required");
            valid = false;
        } else {
            facebookLinkField.setError(null);
        }


        return valid;


    }

}
