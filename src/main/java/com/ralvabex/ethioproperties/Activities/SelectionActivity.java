/*
 * Records the role the user taps, buyer or seller, with the account's email under the user's node
 * in the realtime database. It then loads the profile through FirebaseHandler and opens the seller
 * note screen or the house search. The choice is kept in a field between saveSelection and the
 * profile callback, because the callback itself carries no role.
 */
package com.ralvabex.ethioproperties.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.ralvabex.ethioproperties.Activities.Seller.SellerNoteActivity;
import com.ralvabex.ethioproperties.Firebase.FirebaseHandler;
import com.ralvabex.ethioproperties.Models.UserObj;
import com.ralvabex.ethioproperties.R;

/**
 * Shown once a new address is verified: the user picks the buyer or the seller role, which is
 * stored in users/<uid>/seller.
 */
public class SelectionActivity extends BaseActivity {
    Button buyerBtn, sellerBtn;
    /**
     * Role from the last tap, read by onMyProfileReceived to pick the next screen.
     */
    boolean seller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection);
        buyerBtn = findViewById(R.id.button_buyer_SelectionActivity);
        sellerBtn = findViewById(R.id.button_seller_SelectionActivity);
        buyerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSelection(false);
            }
        });
        sellerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSelection(true);
            }
        });
    }

    /**
     * Both writes are issued before the profile listener is attached. The activity registers
     * itself as the callback, so onMyProfileReceived runs when the profile arrives.
     */
    void saveSelection(boolean seller) {
        this.seller = seller;
        showProgressDialog(this);
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference("users/" + getUid());
        reference.child("email").setValue(FirebaseAuth.getInstance().getCurrentUser().getEmail());
        reference.child("seller").setValue(seller);
        firebaseHandler = new FirebaseHandler(this);
        firebaseHandler.firebaseCallbacks = this;
        firebaseHandler.getMyProfile();
    }

    /**
     * The next screens read the profile from FirebaseHandler.userObj, so they open once it is
     * loaded.
     */
    @Override
    public void onMyProfileReceived(UserObj userObj) {
        // Cleared first because FirebaseHandler's listener stays attached and keeps calling a
        // non-null callback on each profile change, which would otherwise start the next screen
        // again.
        firebaseHandler.firebaseCallbacks = null;
        hideProgressDialog();
        startActivity(new Intent(this, seller ? SellerNoteActivity.class : SearchHomeActivity.class));
        finish();
    }
}
