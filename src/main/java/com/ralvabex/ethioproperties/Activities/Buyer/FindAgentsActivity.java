/*
 * Collects a user's contact details and notes and sends them as an HTML message through the app's
 * server email endpoint. onCreate binds the views, wires the send button, then prefills name,
 * email and phone from FirebaseHandler.userObj, which must already be loaded. The description
 * field starts empty. Tapping send builds an escaped HTML body and issues the request. Any
 * response delivered to onResponseReceived shows a success dialog that cannot be cancelled.
 */
package com.ralvabex.ethioproperties.Activities.Buyer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvabex.ethioproperties.Activities.BaseActivityWithDrawer;
import com.ralvabex.ethioproperties.Firebase.FirebaseHandler;
import com.ralvabex.ethioproperties.R;

public class FindAgentsActivity extends BaseActivityWithDrawer {

    EditText
            nameEditText,
            emailEditText,
            phoneEdtiText,
            descEdittext;

    TextView
            sendTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_agents);
        setCustomTitleBar("Find Agents");
        setIds();
        setListeners();
        // Runs after setIds, since it writes into the bound fields.
        initFields();
    }

    void setIds(){
        nameEditText=findViewById(R.id.name_edittext_FindAgentActivity);
        emailEditText=findViewById(R.id.email_edittext_FindAgentActivity);
        phoneEdtiText=findViewById(R.id.phone_edittext_FindAgentActivity);
        descEdittext=findViewById(R.id.description_edittext_FindAgentActivity);

        sendTV=findViewById(R.id.textView_send_find_agent_Activity);
    }

    void initFields(){
        nameEditText.setText(FirebaseHandler.userObj.getName());
        emailEditText.setText(FirebaseHandler.userObj.getEmail());
        phoneEdtiText.setText(FirebaseHandler.userObj.getPhone());

    }

    void setListeners(){
        sendTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEmail();
            }
        });
    }

    public void sendEmail(){

        // Each field is HTML-escaped, so user text such as "<b>" shows up literally instead of
        // changing the message markup.
        String messageString =
                "<strong> Name: </strong> " + TextUtils.htmlEncode(nameEditText.getText().toString()) +
                        " <br/> <strong> Phone: </strong>" + TextUtils.htmlEncode(phoneEdtiText.getText().toString()) +
                        "<br/> <strong> Email: </strong>" + TextUtils.htmlEncode(emailEditText.getText().toString()) +
                        "<br/> <strong> User Notes: </strong>" + TextUtils.htmlEncode(descEdittext.getText().toString()) + "<br/>";

        // Uri.encode percent-encodes each value, so characters like &, = or spaces in the body
        // cannot split the query string. The from value is the profile email, not the edited email
        // field.
        sendServerRequest("email.php?message=" + Uri.encode(messageString)
                + "&subject=" + Uri.encode("Need an Agent")
                + "&from=" + Uri.encode(FirebaseHandler.userObj.getEmail()));

    }

    @Override
    public void onResponseReceived(String result, String tag) {
        super.onResponseReceived(result, tag);

        // Shown for every response, whatever its content or tag. Errors go to
        // requestEndedWithError, which this class does not override.
        new AlertDialog.Builder(this)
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
