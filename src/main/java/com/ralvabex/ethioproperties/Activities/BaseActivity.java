/*
 * Base for the app's activities, offering a shared non-cancelable progress dialog, the signed-in
 * Firebase user id, a centered custom action bar title, helpers that format Float timestamps, POST
 * requests through VolleyRequest, and push sends to a token stored in the Firebase database. It
 * implements the Firebase, Volley and image-picker callback interfaces with empty bodies, so
 * subclasses override only those they use. The public gson field stays null until
 * sendServerRequest builds it. Request results reach this activity because sendServerRequest
 * registers it as the request's listener.
 */
package com.ralvabex.ethioproperties.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralvabex.ethioproperties.Classes.ImageInputHelper;
import com.ralvabex.ethioproperties.Classes.StaticVariables;
import com.ralvabex.ethioproperties.Classes.VolleyRequest;
import com.ralvabex.ethioproperties.Firebase.FirebaseHandler;
import com.ralvabex.ethioproperties.Firebase.PushNotificationTask;
import com.ralvabex.ethioproperties.Intefaces.FirebaseCallbacks;
import com.ralvabex.ethioproperties.Models.UserObj;
import com.ralvabex.ethioproperties.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.Date;
import java.util.UUID;

public abstract class BaseActivity extends AppCompatActivity
                                                    implements FirebaseCallbacks,
                                                            VolleyRequest.VolleyResponseListener,
                                                            ImageInputHelper.ImageActionListener

{
    private static final String TAG = "BaseActivity";
    /**
     * Created on the first showProgressDialog call and reused afterwards, so a later call with a
     * different Context still shows the dialog built with the first one.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Rebuilt on every sendServerRequest call with the "M/d/yy hh:mm a" date pattern, so
     * subclasses can parse dates in responses in that form.
     */
    public Gson gson;
    VolleyRequest volleyRequest;
    FirebaseHandler firebaseHandler;

    public void showProgressDialog(Context context) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("Loading...");
        }
        // Any exception from show(), such as one thrown when the window can no longer be attached,
        // is printed and swallowed, leaving the dialog hidden.
        try {
            mProgressDialog.show();
        }
        catch (Exception e)
        {e.printStackTrace();}
    }

    public void hideProgressDialog() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Requires a signed-in user: getCurrentUser() is null otherwise, and each of the three calls
     * below would throw NullPointerException.
     */
    public String getUid()
    {
        Log.d(TAG, "getUid: "+FirebaseAuth.getInstance().getCurrentUser().getUid());
        Log.d(TAG, "getUid: get email:"+FirebaseAuth.getInstance().getCurrentUser().getEmail());
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }
    /**
     * Empty default callbacks, so subclasses that send requests override only the ones they need.
     */
    @Override
    public void onResponseReceived(String result, String requestType) {

    }
    @Override
    public void requestStarted() {

    }
    @Override
    public void requestEndedWithError(VolleyError error) {

    }
    /**
     * Replaces the standard title with an inflated layout whose myTitle text view shows the given
     * title, centered in the full bar height. Turning the plain title off keeps it from showing
     * beside the custom view.
     */
    public void setCustomTitleBar(String title)
    {
        ActionBar aBar = getSupportActionBar();
        aBar.setBackgroundDrawable(getResources().getDrawable(R.color.colorPrimary));
        View viewActionBar = getLayoutInflater().inflate(R.layout.custom_title_actionbar,null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        TextView textviewTitle = viewActionBar.findViewById(R.id.myTitle);
        textviewTitle.setText(title);
        aBar.setCustomView(viewActionBar,params);
        aBar.setDisplayShowCustomEnabled(true);
        aBar.setDisplayShowTitleEnabled(false);

    }


    @Override
    public void onMyProfileReceived(UserObj userObj) {

    }

    /**
     * Returns whole seconds: the long division truncates before the value becomes
     * a float. Near 1.7e9 a float only resolves steps of 128, so the result is rounded to that
     * grain.
     */
    public static float getCurrentTimeStampSeconds()
    {
        float timeStamp= (System.currentTimeMillis()/1000);
        Log.d(TAG, "getCurrentTimeStamp: "+System.currentTimeMillis()/1000);
        return timeStamp;
    }
    public String getDateFromTimeStamp(Float timestamp)
    {
        if (timestamp!=null)
        {
            // isNegative tests the sign bit, so -0.0 also counts as negative. A stored value such
            // as -1.7e12 is flipped to 1.7e12 before formatting.
            if (isNegative(timestamp))
            {
                timestamp=timestamp*-1;
            }
            // formatDateTime takes milliseconds, so a value in seconds from
            // getCurrentTimeStampSeconds would print as a date in January 1970.
            String timeString= DateUtils.formatDateTime(this, timestamp.longValue(),DateUtils.FORMAT_SHOW_DATE);
            Log.d(TAG, "getTimeFromTimeStamp: time returned:"+timeString);
            return timeString;
        }
        return null;
    }
    public String getTimeFromTimeStamp(Float timestamp)
    {
        if (timestamp!=null)
        {
            if (isNegative(timestamp))
            {
                timestamp=timestamp*-1;
            }
            // Same millisecond input as getDateFromTimeStamp, but only the time of day is
            // rendered, in the device's locale and 12/24-hour setting.
            String timeString= DateUtils.formatDateTime(this, timestamp.longValue(),DateUtils.FORMAT_SHOW_TIME);
            Log.d(TAG, "getTimeFromTimeStamp: time returned:"+timeString);
            return timeString;
        }
        return null;
    }
    public void getCompleteTime(Float timeStamp)
    {
        Log.d(TAG, "getCompleteTime: ");
        if (timeStamp!=null)
        {
            if (isNegative(timeStamp))
            {
                timeStamp=timeStamp*-1;
            }
            // A Float holding milliseconds near 1.7e12 lies between 2^40 and 2^41, so it only
            // resolves steps of 2^17 = 131072 ms, and the time here is rounded to roughly
            // two-minute grains.
            long millis = timeStamp.longValue();
            String dateandTimeString = DateFormat.format("MM-dd-yyyy hh:mm:ss a", new Date(millis)).toString();
            // For the pattern "MM-dd-yyyy hh:mm:ss a", characters 0 to 9 hold the date, 11 to 18
            // the time, and 20 onward the AM/PM marker. Index 11 to the end therefore keeps the
            // time plus the marker.
            String timeString=dateandTimeString.substring(11);
            String dateString=dateandTimeString.substring(0,10);
            // Takes only the first letter of the marker, for example "A" or "P".
            String AMPM=dateandTimeString.substring(20,21);
            Log.d(TAG, "getCompleteTime: datetimeString:"+dateandTimeString);
        }
    }
    public void calculateRemainingTrialTime(Float timeStampCreated)
    {
        Log.d(TAG, "calculateRemainingTrialTime: ");
        float timeStampLong=timeStampCreated;
        long currentTime=System.nanoTime();
    }
    /**
     * Always asks VolleyRequest to show its progress indicator. The two-argument overload lets the
     * caller choose.
     */
    public void sendServerRequest(String suffixUrl) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
        gson = gsonBuilder.create();
        volleyRequest = new VolleyRequest();
        // Registers this activity so VolleyRequest can report through onResponseReceived,
        // requestStarted and requestEndedWithError.
        volleyRequest.mVolleyResponse =this;
        // Only literal spaces become '+'; no other character is encoded. For example
        // "search?city=Addis Ababa" is sent as "search?city=Addis+Ababa".
        suffixUrl = suffixUrl.replaceAll(" ", "+");
        volleyRequest.postRequest(this, StaticVariables.Base_URL + suffixUrl, true);
        Log.d(TAG, "sendServerRequest: complete url:"+StaticVariables.Base_URL + suffixUrl);
    }
    public void sendServerRequest(String suffixUrl,Boolean showProgressDialog) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
        gson = gsonBuilder.create();
        volleyRequest = new VolleyRequest();
        volleyRequest.mVolleyResponse =this;
        suffixUrl = suffixUrl.replaceAll(" ", "+");
        // A null showProgressDialog would fail on unboxing if postRequest takes a primitive
        // boolean.
        volleyRequest.postRequest(this, StaticVariables.Base_URL + suffixUrl, showProgressDialog);
        Log.d(TAG, "sendServerRequest: complete url:"+StaticVariables.Base_URL + suffixUrl);
    }
    public static boolean isNegative(double d) {
        // Bit 63 of an IEEE 754 double is the sign bit. -2.0 gives true, 2.0 gives false, and -0.0
        // gives true even though -0.0 < 0 is false. A Float argument widens to double with its
        // sign kept.
        return (Double.doubleToRawLongBits(d) & (1L << 63)) != 0;
    }

    public String getRandomUUID()
    {
        // A random version 4 UUID rendered as 36 characters, with hyphens.
        return   UUID.randomUUID().toString();
    }
    /**
     * Empty image-picker callbacks; subclasses override the ones matching the picker actions they
     * start.
     */
    @Override
    public void onImageTakenFromCamera(Uri imageUri, File f) {}

    @Override
    public void onImageSelectedFromGallery(Uri imageUri, File f) {}

    @Override
    public void onVideoSelectedFromGallery(Uri imageUri) {}

    @Override
    public void onImageCropped(Uri imageUri, File f) {}
    /**
     * Reads the stored token at users/<uid>/token once and sends the push only when a token
     * exists. A missing token or a cancelled read does nothing.
     */
    public void sendPushToId(final String uid, final String title, final String message)
    {
        FirebaseDatabase.getInstance().getReference("users/"+uid+"/token")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                      Log.d(TAG, "sendPushToId onDataChange: token="+dataSnapshot.getValue());
                      if (dataSnapshot.getValue()!=null)
                      {
                          String token=dataSnapshot.getValue().toString();
                          // The stored value is turned into a string with toString() and passed
                          // along with this activity as the task's context.
                          new PushNotificationTask(BaseActivity.this,token,title,message).execute();
                      }
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {}
                });
    }
}
