/*
 * Profile screen that shows the cached FirebaseHandler.userObj, or fetches it with getMyProfile
 * when nothing is cached, in fields that start read-only. The first tap on the edit text switches
 * to edit mode. The second tap copies the field text into the name/email/phone/fbLink/agency
 * strings and saves. If a cropped picture is pending in imageUri, it is first uploaded to Storage
 * as "Users/<uid>.png", and onSuccessfulSingleUpload stores the URL in downloadUrl before calling
 * updateUser. Otherwise updateUser runs at once. updateUser writes userObj to "users/<uid>" and
 * shows a dialog that leaves the screen.
 */
package com.ralvabex.ethioproperties.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvabex.ethioproperties.Classes.GlideApp;
import com.ralvabex.ethioproperties.Classes.ImageInputHelper;
import com.ralvabex.ethioproperties.Firebase.FirebaseHandler;
import com.ralvabex.ethioproperties.Firebase.FirebaseStorageUploader;
import com.ralvabex.ethioproperties.Models.UserObj;
import com.ralvabex.ethioproperties.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class EditProfileActivity extends BaseActivity implements ImageInputHelper.ImageActionListener, FirebaseStorageUploader.FirebaseStorageCallback {
    private static final String TAG = "EditProfileActivity";
    CircleImageView circleImageView;
    TextView editTV, nameTV;
    EditText nameField, emailField, phoneField, facebookLinkField, agencyField;
    ImageView backImageView;

    /**
     * Snapshot of the field text taken when Save is tapped. updateUser reads these later, possibly
     * after an asynchronous upload has finished.
     */
    String name, email, phone, fbLink, agency;

    // Firebase declarations
    private DatabaseReference mDatabase;
    FirebaseAuth firebaseAuth;

    private ImageInputHelper imageInputHelper;
    /**
     * Set only by onImageCropped. A non-null value means a new picture is uploaded before the
     * profile is saved.
     */
    Uri imageUri = null;
    /**
     * Set only by a successful upload. While it is null, updateUser keeps the picture URL already
     * stored in userObj.
     */
    String downloadUrl = null;
    /**
     * False means view mode; the first tap sets it to true. Nothing in this class sets it back, so
     * every later tap saves again.
     */
    Boolean editable = false;

    FirebaseStorage storage;
    StorageReference storageRef;

    FirebaseStorageUploader firebaseStorageUploader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        setIds();
        setListeners();
        initialize();
        initializeFirebase();
        initializeFields();
        // Must come after setListeners: setOnClickListener makes circleImageView clickable, and
        // disableFields turns that off again until editing starts.
        disableFields();
    }

    void setIds() {
        circleImageView = findViewById(R.id.circleImageView);
        editTV = findViewById(R.id.textview_edit_EditProfileActivity);
        nameTV = findViewById(R.id.textView_name_EditProfileActivity);
        nameField = findViewById(R.id.edittext_name_EditProfileActivity);
        emailField = findViewById(R.id.edittext_email_EditProfileActivity);
        phoneField = findViewById(R.id.edittext_phone_EditProfileActivity);
        facebookLinkField = findViewById(R.id.edittext_facebooklink_EditProfileActivity);
        agencyField = findViewById(R.id.edittext_agency_EditProfileActivity);

        backImageView = findViewById(R.id.close_imageview_EditProfileActivity);
    }

    void setListeners() {
        circleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPictureDialog();
            }
        });

        editTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editable) {
                    name = nameField.getText().toString();
                    email = emailField.getText().toString();
                    phone = phoneField.getText().toString();
                    fbLink = facebookLinkField.getText().toString();
                    agency = agencyField.getText().toString();

                    if (imageUri != null) {
                        // upload the new picture first; updateUser runs once the upload succeeds
                        StorageReference usersRef = FirebaseStorage.getInstance().getReference("Users/");

                        // The object name depends only on the uid, so every upload by the same
                        // user targets the same Storage path. Success and failure come back
                        // through onSuccessfulSingleUpload and onUploadFailed.
                        firebaseStorageUploader.uploadImage(
                                EditProfileActivity.this,
                                usersRef,
                                ""+getUid()+".png",
                                imageUri);
                    } else {
                        updateUser();
                    }
                } else if (FirebaseHandler.userObj != null) {
                    // Editing starts only once the profile is loaded, as the save writes it back.
                    editable = true;
                    editTV.setText("Save");
                    enableFields();
                }
            }
        });

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    void initialize() {
        firebaseStorageUploader = new FirebaseStorageUploader();
        firebaseStorageUploader.firebaseStorageCallback = this;
    }

    void initializeFirebase() {
        // Firebase instance variables
        firebaseAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();

        storage = FirebaseStorage.getInstance();
        storageRef = storage.getReference();

        // firebaseHandler is inherited from BaseActivity. Setting firebaseCallbacks routes the
        // result of getMyProfile to onMyProfileReceived below.
        firebaseHandler = new FirebaseHandler(this);
        firebaseHandler.firebaseCallbacks = this;

    }

    void initializeFields() {
        // With a cached profile the fields fill at once. Otherwise getMyProfile fetches it, and
        // onMyProfileReceived fills them when it arrives.
        if (FirebaseHandler.userObj != null) {
            setDataInFields();
        } else {
            firebaseHandler.getMyProfile();
        }
    }

    void setDataInFields() {
        GlideApp.with(this)
                .load(FirebaseHandler.userObj.getUrl())
                .into(circleImageView);

        nameField.setText(FirebaseHandler.userObj.getName());
        emailField.setText(FirebaseHandler.userObj.getEmail());
        phoneField.setText(FirebaseHandler.userObj.getPhone());
        facebookLinkField.setText(FirebaseHandler.userObj.getFburl());
        agencyField.setText(FirebaseHandler.userObj.getAgency());
        nameTV.setText(FirebaseHandler.userObj.getName());
    }

    /**
     * Edits the shared FirebaseHandler.userObj in place, so other screens reading it see the new
     * values right away. Email, phone, fbLink and agency are always overwritten, even with "". The
     * name changes only when it is non-empty, and the URL only after an upload. Example: clearing
     * both name and phone keeps the old name but stores an empty phone.
     */
    private void updateUser() {
        Log.d(TAG, "updateUser: downloadUrl:"+downloadUrl);
        FirebaseHandler.userObj.setEmail(email);
        FirebaseHandler.userObj.setPhone(phone);
        FirebaseHandler.userObj.setFburl(fbLink);
        FirebaseHandler.userObj.setAgency(agency);

        if(downloadUrl != null)
            FirebaseHandler.userObj.setUrl(downloadUrl);

        if(name != null && !name.equals(""))
            FirebaseHandler.userObj.setName(name);

        // setValue replaces the whole users/<uid> node with the object. The success dialog below
        // is shown without waiting for the write to complete.
        mDatabase.child("users").child(getUid()).setValue(FirebaseHandler.userObj);

        showSuccessDialog();
    }

    /**
     * Not cancelable, so only Dismiss closes the dialog, and that also leaves the screen through
     * onBackPressed.
     */
    void showSuccessDialog(){
        new AlertDialog.Builder(this)
                .setTitle("Success")
                .setMessage("User Profile Updated")
                .setCancelable(false)
                .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        onBackPressed();
                    }
                })
                .show();
    }

    @Override
    public void onMyProfileReceived(UserObj userObj) {
        super.onMyProfileReceived(userObj);
        setDataInFields();
    }

    void addPictureDialog(){
        // The index of the chosen item arrives as which: 0 is the camera and 1 is the gallery.
        CharSequence items[] = new CharSequence[]{"Take Photo", "Choose Existing"};

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle("Select");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "onClick: Selected:"+which);

                // Camera
                if (which == 0) {
                    // A new helper is created for each choice, with this activity as its listener,
                    // so its selection and crop results come back to the callbacks below.
                    imageInputHelper = new ImageInputHelper(EditProfileActivity.this);
                    imageInputHelper.setImageActionListener(EditProfileActivity.this);
                    imageInputHelper.takePhotoWithCamera();
                }

                // select from gallery
                else if ( which == 1) {
                    imageInputHelper = new ImageInputHelper(EditProfileActivity.this);
                    imageInputHelper.setImageActionListener(EditProfileActivity.this);
                    imageInputHelper.selectImageFromGallery();
                }
            }
        });
        builder.show();
    }

    /**
     * we need to pass the result back to the ImageInputHelper class so that particular result will be used in the helper class
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // imageInputHelper is null until a picture option has been chosen (and again after the
        // screen is recreated); such a result is dropped.
        if (imageInputHelper != null) imageInputHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * image selected callbacks from the ImageInputHelper Class
     */
    @Override
    public void onImageSelectedFromGallery(Uri uri, File imageFile) {
        // Gallery and camera pass the same crop arguments, so both sources are cropped alike. The
        // crop result arrives in onImageCropped.
        imageInputHelper.requestCropImage(uri,450,450,4,4);
    }

    @Override
    public void onImageTakenFromCamera(Uri uri, File imageFile) {

        imageInputHelper.requestCropImage(uri,450,450,4,4);
    }

    @Override
    public void onImageCropped(Uri uri, File imageFile) {
        try {
            // The decoded bitmap is not kept. If reading the uri throws IOException, the preview
            // and imageUri both stay unchanged.
            MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            GlideApp.with(this).load(imageFile).into(circleImageView);
            Log.d(TAG, "onImageCropped: imageFile:"+imageFile);
            Log.d(TAG, "onImageCropped: uri:"+uri);
            imageUri = uri;

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccessfulSingleUpload(String imageUrl) {
        Log.d(TAG, "onSuccessfulUpload: imageUrl:"+imageUrl);
        // imageUri is not cleared here, so another Save in the same session uploads the same
        // picture again.
        downloadUrl = imageUrl;
        updateUser();
    }

    @Override
    public void onSuccessfulMutipleUpload(ArrayList<String> imageUrls) {

    }

    @Override
    public void onUploadFailed() {
        Log.d(TAG, "onUploadFailed: ");
        Toast.makeText(EditProfileActivity.this, "Upload on server failed!", Toast.LENGTH_SHORT).show();
    }

    void enableFields() {
        // setFocusableInTouchMode(true) also makes each view focusable again, undoing the
        // setFocusable(false) applied by disableFields.
        nameField.setFocusableInTouchMode(true);
        emailField.setFocusableInTouchMode(true);
        phoneField.setFocusableInTouchMode(true);
        facebookLinkField.setFocusableInTouchMode(true);
        agencyField.setFocusableInTouchMode(true);
        circleImageView.setClickable(true);
    }

    void disableFields() {
        nameField.setFocusable(false);
        emailField.setFocusable(false);
        phoneField.setFocusable(false);
        facebookLinkField.setFocusable(false);
        agencyField.setFocusable(false);
        circleImageView.setClickable(false);
    }
}
