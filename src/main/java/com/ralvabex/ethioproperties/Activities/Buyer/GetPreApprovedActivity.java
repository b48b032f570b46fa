/*
 * Lets a user enter a budget, a down payment and a date, then hands them to an email app addressed
 * to StaticVariables.Email_Address. onCreate binds the views, attaches the listeners and loads the
 * profile image from FirebaseHandler.userObj through Glide. The approve button validates all three
 * fields, and sendEmail launches an ACTION_SENDTO intent, preferring a Gmail activity when one
 * resolves. The mail is composed in another app, so success is only inferred. emailSent is set
 * once the activity starts, and the next onResume shows a confirmation dialog and clears the flag.
 */
package com.ralvabex.ethioproperties.Activities.Buyer;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvabex.ethioproperties.Activities.BaseActivityWithDrawer;
import com.ralvabex.ethioproperties.Classes.GlideApp;
import com.ralvabex.ethioproperties.Classes.StaticVariables;
import com.ralvabex.ethioproperties.Firebase.FirebaseHandler;
import com.ralvabex.ethioproperties.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class GetPreApprovedActivity extends BaseActivityWithDrawer {
    private static final String TAG = "GetPreApprovedActivity";

    /**
     * Set by sendEmail and consumed by onResume. It is not saved in instance state, so if the
     * activity is recreated while the mail app is open, the dialog is not shown.
     */
    Boolean emailSent = false;

    EditText
            budgetEditText,
            downpaymentEditText;

    TextView
            dateTV,
            getApproved;

    CircleImageView circleImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ger_pre_approved);
        setCustomTitleBar("Get Pre Approved");
        setIds();
        setListeners();
        initialize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: emailSent:" + emailSent );
        // Resetting the flag before showing the dialog makes it appear once per send; otherwise
        // every later resume would show it again.
        if (emailSent){
            emailSent = false;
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

    void setIds(){
       budgetEditText=findViewById(R.id.budget_edittext_get_pre_approved_Activity);
       downpaymentEditText=findViewById(R.id.downpayment_edittext_get_pre_approved_Activity);

       dateTV=findViewById(R.id.date_textview_get_pre_approved_Activity);
       getApproved=findViewById(R.id.textView_get_approved_get_pre_approved_Actvity);
       circleImageView = findViewById(R.id.circleImageView);

    }

    void setListeners(){
        getApproved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sending stops here if any field is empty; the errors have already been set on
                // the fields.
                if (!validateForm()){
                    return;
                }

                sendEmail();
            }
        });

        dateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogDate();
            }
        });
    }

    void initialize(){
        GlideApp.with(this).load(FirebaseHandler.userObj.getUrl()).into(circleImageView);
    }

    /**
     * The picker opens on today's date, and the chosen day is written into dateTV, which
     * validateForm then treats as filled.
     */
    void showDialogDate(){

        Calendar date = Calendar.getInstance();

        Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                date.set(year,month,day);
                // Formats as a two-digit day, the abbreviated month name in the default locale,
                // and a four-digit year.
                dateTV.setText(new SimpleDateFormat("dd-MMM-yyyy").format(date.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        DatePicker datePicker = datePickerDialog.getDatePicker();
        // The minimum is the current moment, so past days cannot be picked.
        datePicker.setMinDate(calendar.getTimeInMillis());

        datePickerDialog.show();

    }

    public void sendEmail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("text/plain");
        // setData replaces the type set just before it, so resolution depends on the mailto:
        // scheme, which only email handlers accept.
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{StaticVariables.Email_Address});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Get Pre Approved");
        // The body holds three lines separated by newlines, each a label followed by the raw field
        // text.
        intent.putExtra(Intent.EXTRA_TEXT,

                Html.fromHtml("<html><body><b>Budget: </b></body></html>") + budgetEditText.getText().toString() + "\n" +
                        Html.fromHtml("<html><body><b>Downpayment: </b></body></html>") + downpaymentEditText.getText().toString() + "\n" +
                        Html.fromHtml("<html><body><b>Date: </b></body></html>") + dateTV.getText().toString()
        );

        // Find the Gmail App
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent, 0);
        // The loop keeps the last match, found by a package ending in ".gm" or an activity name
        // containing "gmail". If nothing matches, the intent stays implicit and the system picks
        // the handler.
        ResolveInfo gmailInfo = null;
        for (ResolveInfo ri : resInfo) {
            // Prefer Gmail
            if (ri.activityInfo.packageName.endsWith(".gm") || ri.activityInfo.name.toLowerCase().contains("gmail")) {
                gmailInfo = ri;
            }
        }
        if (gmailInfo != null) {
            // Pins the intent to the chosen Gmail component, so no chooser appears.
            intent.setClassName(gmailInfo.activityInfo.packageName, gmailInfo.activityInfo.name);
        }
        // Open the email if possible
        try {
            // If no activity handles the intent, the exception skips the next line, emailSent
            // stays false, and no success dialog follows.
            startActivity(intent);
            emailSent = true;
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "No email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks all three fields instead of stopping at the first failure, so every empty field gets
     * its own error. Filled fields have their earlier errors cleared. It returns false if any
     * field is empty.
     */
    private boolean validateForm() {
        boolean result = true;
        if (TextUtils.isEmpty(budgetEditText.getText().toString())) {
            budgetEditText.setError("Required");
            result = false;
        } else {
            budgetEditText.setError(null);
        }

        if (TextUtils.isEmpty(downpaymentEditText.getText().toString())) {
            downpaymentEditText.setError("Required");
            result = false;
        } else {
            downpaymentEditText.setError(null);
        }

        if (TextUtils.isEmpty(dateTV.getText().toString())) {
            dateTV.setError("Required");
            result = false;
        } else {
            dateTV.setError(null);
        }

        return result;
    }

}
