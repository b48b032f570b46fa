/*
 * Help form prefilled from FirebaseHandler.userObj, whose fields must be loaded before onCreate
 * and before Send. Send builds an HTML message from the form and percent-encodes it into the query
 * string of "email.php". It then hands that URL to the inherited sendServerRequest. When a
 * response arrives, onResponseReceived shows a success dialog.
 */
package com.ralvabex.ethioproperties.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvabex.ethioproperties.Firebase.FirebaseHandler;
import com.ralvabex.ethioproperties.R;

public class HelpActivity extends BaseActivityWithDrawer {
    EditText nameEditText, emailEditText, phoneEdtiText, descEdittext;
    TextView sendTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setCustomTitleBar("Help");
        setIds();
        setListeners();
        initFields();
    }

    void setIds() {
        nameEditText = findViewById(R.id.name_edittext_HelpActivity);
        emailEditText = findViewById(R.id.email_edittext_HelpActivity);
        phoneEdtiText = findViewById(R.id.phone_edittext_HelpActivity);
        descEdittext = findViewById(R.id.description_edittext_helpActivity);
        sendTV = findViewById(R.id.textView_send_HelpActivity);
    }

    void initFields() {
        nameEditText.setText(FirebaseHandler.userObj.getName());
        emailEditText.setText(FirebaseHandler.userObj.getEmail());
        phoneEdtiText.setText(FirebaseHandler.userObj.getPhone());
    }

    void setListeners() {
        sendTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail();
            }
        });
    }

    public void sendEmail() {
        // User input is HTML-escaped because it is embedded in markup. For example "a<b" becomes
        // "a&lt;b".
        String message = "<strong> Name: </strong> "+TextUtils.htmlEncode(nameEditText.getText().toString())+" <br/>" +
                           " <strong> Phone: </strong>"+TextUtils.htmlEncode(phoneEdtiText.getText().toString())+"<br/>" +
                           " <strong> Email: </strong>"+TextUtils.htmlEncode(emailEditText.getText().toString())+"<br/>" +
                           " <strong> User Notes: </strong>"+TextUtils.htmlEncode(descEdittext.getText().toString())+"<br/>";
        // Uri.encode percent-encodes the message and the sender, so characters such as &, = and
        // spaces cannot split the query. For example, "a&b" becomes "a%26b". The address is
        // encoded here on its own, because it is not passed through htmlEncode.
        String url = "email.php?message=" + Uri.encode(message) + "&subject=Help&from=" + Uri.encode(FirebaseHandler.userObj.getEmail());
        sendServerRequest(url);
    }

    @Override
    public void onResponseReceived(String result, String url) {
        // The dialog appears for any response; result is not inspected. Dismiss only closes the
        // dialog, and the form stays open.
        super.onResponseReceived(result, url);
        new AlertDialog.Builder(HelpActivity.this)
                .setTitle("Success")
                .setMessage("Email sent")
                .setCancelable(false)
                .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }
}
