/*
 * Lets a seller build a property listing by choosing bedroom and bathroom counts, sale or rent,
 * and a region and category from popup menus, entering price, size and description, and attaching
 * up to 10 images or videos. Media chosen through ImageInputHelper returns via the listener
 * callbacks, is appended to one shared URI list, and is shown in a horizontal RecyclerView and the
 * header image. Posting reads and validates the form, then uploads every URI to Firebase Storage
 * under a freshly pushed key. When the uploader reports the download URLs, the listing is written
 * to the Realtime Database and an addHouse.php query string is passed to sendServerRequest. The
 * response to that request shows a success dialog that opens SearchHomeActivity and closes this
 * screen.
 */
package com.ralvabex.ethioproperties.Activities.Seller;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvabex.ethioproperties.Activities.BaseActivityWithDrawer;
import com.ralvabex.ethioproperties.Activities.SearchHomeActivity;
import com.ralvabex.ethioproperties.Adapters.AddImagesAdapter;
import com.ralvabex.ethioproperties.Classes.GlideApp;
import com.ralvabex.ethioproperties.Classes.ImageInputHelper;
import com.ralvabex.ethioproperties.Classes.StaticVariables;
import com.ralvabex.ethioproperties.Firebase.FirebaseStorageUploader;
import com.ralvabex.ethioproperties.R;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the listener for three collaborators: ImageInputHelper hands back picked media,
 * AddImagesAdapter reports taps on its add tile, and FirebaseStorageUploader reports finished
 * uploads, so the upload-to-save chain runs through this activity's callbacks.
 */
public class AddNewPropertyActivity extends BaseActivityWithDrawer implements ImageInputHelper.ImageActionListener, AddImagesAdapter.AddImageAdapterCallback, FirebaseStorageUploader.FirebaseStorageCallback {
    private static final String TAG = "AddNewPropertyActivity";
    ImageView headerImageView,forSaleBoxImageView,forRentoxImageView;
    EditText priceField,sizeOfHouseField,descriptionField;
    TextView regionTV,categoryTV,postTV;
    RecyclerView addImageRecyclerView;
    /**
     * Holds the images and the videos in the order they were picked, and is capped at 10 by the
     * two limit checks. The same list is handed to the adapter and the uploader, and its index i
     * becomes the storage name suffix "-i".
     */
    ArrayList<Uri> imagesUriArrayList=new ArrayList<>();
    ArrayList<Uri> videosUriArrayList=new ArrayList<>();
    private ImageInputHelper imageInputHelper;
    Uri selectedImageUri;
    AddImagesAdapter addImagesAdapter;
    FirebaseStorageUploader firebaseStorageUploader;
    String price,region,sizeOfHouse,description,category;
    /**
     * 3 marks that neither sale nor rent has been tapped yet; validateForm rejects this value, and
     * the two checkbox listeners overwrite it with StaticVariables.FOR_SALE or FOR_RENT.
     */
    int typeSelected=3;
    CardView bedCardView1,bedCardView2,bedCardView3,bedCardView4,bedCardView5;
    CardView bathCardView1,bathCardView2,bathCardView3,bathCardView4,bathCardView5;
    /**
     * Stored as the strings "1" to "5" by the card listeners; null means no card has been tapped,
     * which validateForm reports with a toast.
     */
    String bedroomSize=null,bathroomSize=null;
    /**
     * Both are assigned in uploadImages and then read in createNewProperty after the upload
     * callback, so the listing is saved under the same key that named the storage folder.
     */
    DatabaseReference dbRefHouse;
    String pushKey;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setIds must run before setListeners because the listeners are attached to the views it
        // looks up; initilize registers this activity as the uploader callback before any upload
        // can start.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_property);
        setCustomTitleBar("Add New");

        setIds();
        setListeners();
        initilize();

        setAdapterNewImage();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Navigating up behaves like the back button, and super's result is still returned to the
        // toolbar.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    void setIds(){
        headerImageView=findViewById(R.id.imageview_add_image_AddNewPropertyActivity);
        forSaleBoxImageView=findViewById(R.id.imageView_check_for_sale_AddNewPropertyActivity);
        forRentoxImageView=findViewById(R.id.imageView_check_for_rent_AddNewPropertyActivity);
        priceField=findViewById(R.id.edittext_price_AddNewPropertyActivity);
        sizeOfHouseField=findViewById(R.id.edittext_size_AddNewPropertyActivity);
        descriptionField=findViewById(R.id.edittext_description_AddNewPropertyActivity);
        regionTV=findViewById(R.id.textView_region_AddNewPropertyActivity);
        categoryTV=findViewById(R.id.textView_category_AddNewPropertyActivity);
        addImageRecyclerView=findViewById(R.id.recyclerView_add_new_property);
        postTV=findViewById(R.id.textView_post_AddNewPropertyActivity);
        bedCardView1=findViewById(R.id.cardview_bedroom_size_1_plus_AddNewPropertyActivity);
        bedCardView2=findViewById(R.id.cardview_bedroom_size_2_plus_AddNewPropertyActivity);
        bedCardView3=findViewById(R.id.cardview_bedroom_size_3_plus_AddNewPropertyActivity);
        bedCardView4=findViewById(R.id.cardview_bedroom_size_4_plus_AddNewPropertyActivity);
        bedCardView5=findViewById(R.id.cardview_bedroom_size_5_plus_AddNewPropertyActivity);
        bathCardView1=findViewById(R.id.cardview_bathroom_size_1_plus_AddNewPropertyActivity);
        bathCardView2=findViewById(R.id.cardview_bathroom_size_2_plus_AddNewPropertyActivity);
        bathCardView3=findViewById(R.id.cardview_bathroom_size_3_plus_AddNewPropertyActivity);
        bathCardView4=findViewById(R.id.cardview_bathroom_size_4_plus_AddNewPropertyActivity);
        bathCardView5=findViewById(R.id.cardview_bathroom_size_5_plus_AddNewPropertyActivity);

    }

    void initilize(){
        // The uploader reports results through its public firebaseStorageCallback field, so that
        // field has to be set here or the upload callbacks below would not reach this activity.
        firebaseStorageUploader=new FirebaseStorageUploader();
        firebaseStorageUploader.firebaseStorageCallback=this;

    }

    void setListeners(){
        bedCardView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each bedroom card clears all five highlights first so that only one is shaded at
                // a time, then shades itself and records its count. The next four listeners repeat
                // this pattern for counts 2 to 5.
                deselectAllBed();
                bedCardView1.setCardBackgroundColor(getResources().getColor(R.color.greyMedium));
                bedroomSize="1";
            }
        });
        bedCardView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deselectAllBed();
                bedCardView2.setCardBackgroundColor(getResources().getColor(R.color.greyMedium));
                bedroomSize="2";
            }
        });
        bedCardView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deselectAllBed();
                bedCardView3.setCardBackgroundColor(getResources().getColor(R.color.greyMedium));
                bedroomSize="3";
            }
        });
        bedCardView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deselectAllBed();
                bedCardView4.setCardBackgroundColor(getResources().getColor(R.color.greyMedium));
                bedroomSize="4";
            }
        });
        bedCardView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deselectAllBed();
                bedCardView5.setCardBackgroundColor(getResources().getColor(R.color.greyMedium));
                bedroomSize="5";
            }
        });
        bathCardView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bathroom cards follow the same single-selection pattern through
                // deselectAllBaths, writing bathroomSize.
                deselectAllBaths();
                bathCardView1.setCardBackgroundColor(getResources().getColor(R.color.greyMedium));
                bathroomSize="1";
            }
        });
        bathCardView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deselectAllBaths();
                bathCardView2.setCardBackgroundColor(getResources().getColor(R.color.greyMedium));
                bathroomSize="2";
            }
        });
        bathCardView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deselectAllBaths();
                bathCardView3.setCardBackgroundColor(getResources().getColor(R.color.greyMedium));
                bathroomSize="3";
            }
        });
        bathCardView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deselectAllBaths();
                bathCardView4.setCardBackgroundColor(getResources().getColor(R.color.greyMedium));
                bathroomSize="4";
            }
        });
        bathCardView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deselectAllBaths();
                bathCardView5.setCardBackgroundColor(getResources().getColor(R.color.greyMedium));
                bathroomSize="5";
            }
        });

        forSaleBoxImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two checkbox images act as a radio pair: tapping one unchecks the other and
                // records the matching type constant.
                forRentoxImageView.setImageResource(R.drawable.box);
                forSaleBoxImageView.setImageResource(R.drawable.box_checked);
                typeSelected= StaticVariables.FOR_SALE;
            }
        });
        forRentoxImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forSaleBoxImageView.setImageResource(R.drawable.box);
                forRentoxImageView.setImageResource(R.drawable.box_checked);
                typeSelected=StaticVariables.FOR_RENT;
            }
        });

        headerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Images and videos share one list, so the limit of 10 counts both kinds together;
                // at 10 entries the picker dialog is not opened.
                if (imagesUriArrayList.size()>=10){
                    // show an alert dialog showing that limit has been reached.
                    AlertDialog.Builder adb=new AlertDialog.Builder(AddNewPropertyActivity.this);
                    adb.setTitle("Limit Reached");
                    adb.setMessage("Maximum 10 images or videos can be uploaded");
                    adb.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    adb.show();
                }else {
                    addPictureDialog();
                }
            }
        });

        regionTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu=new PopupMenu(AddNewPropertyActivity.this,v);
                // Each menu item's id is its index in the shared region list, and the chosen title
                // is copied into the TextView, whose text is what validateForm and the post
                // handler read.
                for (int i= 0; i<StaticVariables.regionsNamesList.size(); i++){
                    popupMenu.getMenu().add(Menu.NONE, i, Menu.NONE,StaticVariables.regionsNamesList.get(i));
                }
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        regionTV.setText(item.getTitle());
                        return false;
                    }
                });
                popupMenu.show();
            }
        });

        categoryTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PopupMenu popupMenu=new PopupMenu(AddNewPropertyActivity.this,v);
                // Built the same way as the region menu, from StaticVariables.categoryList.
                for (int i= 0; i<StaticVariables.categoryList.size(); i++){
                    popupMenu.getMenu().add(Menu.NONE, i, Menu.NONE,StaticVariables.categoryList.get(i));
                }
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        categoryTV.setText(item.getTitle());
                        return false;
                    }
                });
                popupMenu.show();

            }
        });

        postTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The field values are captured into fields here because createNewProperty runs
                // later, from the upload callback, and reads these copies rather than the views.
                // Ampersands in the description are swapped for the shared replacement string
                // before storage.
                price=priceField.getText().toString();
                region=regionTV.getText().toString();
                sizeOfHouse=sizeOfHouseField.getText().toString();
                category=categoryTV.getText().toString();
                description=descriptionField.getText().toString().replace("&",StaticVariables.replaceAndInString);

                if (!validateForm()){
                    return;
                }

                if (imagesUriArrayList.size()==0){
                    new AlertDialog.Builder(AddNewPropertyActivity.this)
                            .setMessage("Please add an image.")
                            .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }else {
                    // Upload is the only step started here; the database write and the server
                    // request follow only once the uploader calls onSuccessfulMutipleUpload.
                    uploadImages();
                }



            }
        });
    }


    /**
     * Every check runs even after one fails, so all missing fields are flagged at once, and
     * setError(null) clears a mark left over from an earlier attempt. For example, an empty price
     * and no bathroom choice leave the price field flagged and show one toast, and the method
     * returns false.
     */
    private boolean validateForm() {
        boolean valid = true;

        if (TextUtils.isEmpty(priceField.getText().toString())) {
            priceField.setError("Required");
            valid = false;
        } else {
            priceField.setError(null);
        }

        if (TextUtils.isEmpty(regionTV.getText().toString())) {
            regionTV.setError("Required");
            valid = false;
        } else {
            regionTV.setError(null);
        }

        if (TextUtils.isEmpty(sizeOfHouseField.getText().toString())) {
            sizeOfHouseField.setError("Required");
            valid = false;
        } else {
            sizeOfHouseField.setError(null);
        }

        if (TextUtils.isEmpty(categoryTV.getText().toString())) {
            categoryTV.setError("Required");
            valid = false;
        } else {
            categoryTV.setError(null);
        }

        if (TextUtils.isEmpty(descriptionField.getText().toString())) {
            descriptionField.setError("Required");
            valid = false;
        } else {
            descriptionField.setError(null);
        }

        if (bedroomSize==null){
            Toast.makeText(this, "Select Bedroom Size", Toast.LENGTH_SHORT).show();
            valid=false;
        }
        if (bathroomSize==null){
            Toast.makeText(this, "Select Bathroom Size", Toast.LENGTH_SHORT).show();
            valid=false;
        }
        if (imagesUriArrayList.size()==0){
            Toast.makeText(this, "Select Image or Video", Toast.LENGTH_SHORT).show();
            valid=false;
        }

        if (typeSelected==3){
            Toast.makeText(this, "Select Rent or Sale", Toast.LENGTH_SHORT).show();
            valid=false;
        }

        return valid;
    }

    void setAdapterNewImage(){
        // A new adapter is built over the same list on each call, and every pick callback calls
        // this method again so the strip shows the added entry; the adapter reports back through
        // addImageAdapterCallback.
        addImagesAdapter=new AddImagesAdapter(this,imagesUriArrayList);
        addImagesAdapter.addImageAdapterCallback=this;
        addImageRecyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        addImageRecyclerView.setHasFixedSize(true);
        addImageRecyclerView.setItemViewCacheSize(50);
        addImageRecyclerView.setDrawingCacheEnabled(true);
        addImageRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        addImageRecyclerView.setAdapter(addImagesAdapter);
    }

    void addPictureDialog(){
        // The order of the items fixes the meaning of which in the click handler: 0 opens the
        // camera, 1 picks an image and 2 picks a video.
        final CharSequence[] items = { "Take Photo", "Upload Image","Upload Video"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Log.d(TAG, "onClick: Selected:"+which);
                if (which==0){

                    // A new helper is created for each choice and kept in the field, so
                    // onActivityResult can forward the result to the helper that started the
                    // request, which then calls one of the listener methods below.
                    imageInputHelper = new ImageInputHelper(AddNewPropertyActivity.this);
                    imageInputHelper.setImageActionListener(AddNewPropertyActivity.this);
                    imageInputHelper.takePhotoWithCamera();
                }else if (which ==1){

                    imageInputHelper = new ImageInputHelper(AddNewPropertyActivity.this);
                    imageInputHelper.setImageActionListener(AddNewPropertyActivity.this);
                    imageInputHelper.selectImageFromGallery();
                }else if (which ==2){

                    imageInputHelper = new ImageInputHelper(AddNewPropertyActivity.this);
                    imageInputHelper.setImageActionListener(AddNewPropertyActivity.this);
                    imageInputHelper.selectVideoFromGallery();
                }


            }
        });
        builder.show();


    }

    void uploadImages(){
        // push() creates the key on the client without a round trip. The database path nests the
        // key under the user id, while the storage folder uses only the key.
        dbRefHouse= FirebaseDatabase.getInstance().getReference("Houses/"+getUid());
        pushKey=dbRefHouse.push().getKey();
        ArrayList<String> nameList=new ArrayList<>();
        // Names follow list order, so with key K and three entries the files are K-0, K-1 and K-2.
        for (int i=0; i<imagesUriArrayList.size(); i++){
            nameList.add(pushKey+"-"+String.valueOf(i));
        }

        StorageReference storageReference= FirebaseStorage.getInstance().getReference("Houses/"+pushKey);
        firebaseStorageUploader.uploadMultipleImage(this,storageReference,nameList,imagesUriArrayList);
    }

    /**
     * Builds the listing record from the captured form fields and the uploaded URLs and writes it
     * to Houses/<uid>/<pushKey>. It then sends the same data to addHouse.php with ten image slots
     * and ten video slots.
     */
    void createNewProperty(ArrayList<String> allUrlArrayList){
        HashMap<String,Object> map=new HashMap<>();
        map.put("bath",bathroomSize);
        map.put("bed",bedroomSize);
        map.put("category",category);
        map.put("desription",description);
        map.put("forsale",typeSelected);
        map.put("id",pushKey);
        map.put("owner",getUid());
        map.put("price",price);
        map.put("region",region);
        map.put("size",sizeOfHouse);

        ArrayList<String> imageArrayList=new ArrayList<>();
        ArrayList<String> videoArrayList=new ArrayList<>();

        // URLs are split by substring: one containing ".png" counts as an image, one containing
        // ".mov" (and not ".png") counts as a video, and a URL with neither is dropped from both
        // lists.
        for (String url:allUrlArrayList){
            if (url.contains(".png")){
                imageArrayList.add(url);
            }else if (url.contains(".mov")){
                videoArrayList.add(url);
            }
        }

        // pad both lists to 10 entries with the "url" placeholder and mask the token part of real urls
        for (int i=0; i<10; i++){
            // Each slot below the list's current size is rewritten with the replace call, and
            // every slot at or past that size gets "url" appended, so the list ends with exactly
            // 10 entries. For example, with 3 images the loop rewrites indices 0 to 2 and appends
            // 7 placeholders, giving a size of 10.
            if (i<imageArrayList.size()){
                imageArrayList.set(i,imageArrayList.get(i).replace("?alt=media&token=","estat_user0001"));

            }else {
                imageArrayList.add("url");
            }

        }

        // The video list is padded to 10 by the same rule, so the fixed get(0) to get(9) calls in
        // the request below always have an entry.
        for (int i=0; i<10; i++){
            if (i<videoArrayList.size()){

                videoArrayList.set(i,videoArrayList.get(i).replace("?alt=media&token=","estat_user0001"));

            }else {
                videoArrayList.add("url");
            }
        }



        // Placeholder slots are skipped, so the database map only gets keys for real uploads. For
        // example, 3 images produce url0, url1 and url2, and one video produces video0.
        for (int i=0; i<imageArrayList.size(); i++){
            // Real entries always sit before the padding, so the keys written are contiguous from
            // url0.
            if (!imageArrayList.get(i).equals("url")){
                map.put("url"+String.valueOf(i),imageArrayList.get(i));
            }

        }

        for (int i=0; i<videoArrayList.size(); i++){
            if (!videoArrayList.get(i).equals("url")){
                map.put("video"+String.valueOf(i),videoArrayList.get(i));
            }

        }

        // The database write is started without a completion listener, and the server request is
        // sent straight after it, so the success dialog depends only on the server response.
        dbRefHouse.child(pushKey).setValue(map);
        // Category, price, region, area and description go through encodeParam; the ids, counts,
        // type and URL slots are concatenated as they stand.
        sendServerRequest("addHouse.php?id="+pushKey+"&bath="+bathroomSize+"&bed="+bedroomSize+"&forsale="+typeSelected+"&owner="+getUid()+"&category="+encodeParam(category)+"&price="+encodeParam(price)+"&region="+encodeParam(region)+"&area="+encodeParam(sizeOfHouse)+"&description="+encodeParam(description)+"&url0="+imageArrayList.get(0)+"&url1="+imageArrayList.get(1)+"&url2="+imageArrayList.get(2)+"&url3="+imageArrayList.get(3)+"&url4="+imageArrayList.get(4)+"&url5="+imageArrayList.get(5)+"&url6="+imageArrayList.get(6)+"&url7="+imageArrayList.get(7)+"&url8="+imageArrayList.get(8)+"&url9="+imageArrayList.get(9)+"&video0="+videoArrayList.get(0)+"&video1="+videoArrayList.get(1)+"&video2="+videoArrayList.get(2)+"&video3="+videoArrayList.get(3)+"&video4="+videoArrayList.get(4)+"&video5="+videoArrayList.get(5)+"&video6="+videoArrayList.get(6)+"&video7="+videoArrayList.get(7)+"&video8="+videoArrayList.get(8)+"&video9="+videoArrayList.get(9));
    }


    private static String encodeParam(String value) {
        try {
            // Encodes the value in application/x-www-form-urlencoded form, so "2 bed, 1 bath"
            // becomes "2+bed%2C+1+bath". UTF-8 is a charset every Java runtime must support, so
            // the checked exception is rethrown unchecked.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No helper exists before a pick was started or after the screen was recreated.
        if (imageInputHelper != null) imageInputHelper.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onImageSelectedFromGallery(Uri uri, File imageFile) {
        selectedImageUri=uri;
        // The picked URI is appended to the shared list, the strip is rebuilt, and the header is
        // replaced with a center-cropped preview of the newest pick.
        imagesUriArrayList.add(uri);
        setAdapterNewImage();
        GlideApp.with(this).load(uri).centerCrop().into(headerImageView);
    }

    @Override
    public void onImageTakenFromCamera(Uri uri, File imageFile) {

        selectedImageUri=uri;
        // Camera photos take the same path as gallery images.
        imagesUriArrayList.add(uri);
        setAdapterNewImage();
        GlideApp.with(this).load(uri).centerCrop().into(headerImageView);
    }

    @Override
    public void onImageCropped(Uri uri, File imageFile) {

    }

    @Override
    public void onVideoSelectedFromGallery(Uri uri) {
        // Videos go into the same list as images, so they count toward the limit of 10 and are
        // uploaded by the same call.
        Log.d(TAG, "onVideoSelectedFromGallery: video uri:"+uri.toString());

        selectedImageUri=uri;
        imagesUriArrayList.add(uri);
        setAdapterNewImage();
        GlideApp.with(this).load(uri).centerCrop().into(headerImageView);
    }

    @Override
    public void onAddNewImageClicked() {
        // Applies the same limit of 10 as the header image tap, for taps on the adapter's add
        // tile.
        if (imagesUriArrayList.size()>=10){
            // show an alert dialog showing that limit has been reached.
            AlertDialog.Builder adb=new AlertDialog.Builder(AddNewPropertyActivity.this);
            adb.setTitle("Limit Reached");
            adb.setMessage("Maximum 10 images or videos can be uploaded");
            adb.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            adb.show();
        }else {
            addPictureDialog();
        }
    }

    @Override
    public void onSuccessfulMutipleUpload(ArrayList<String> allUrlArrayList) {
        // This is the step that continues the post flow after uploadImages; createNewProperty
        // relies on dbRefHouse and pushKey set by that call.
        Log.d(TAG, "onSuccessfulMutipleUpload: allUrlArrayList.size():"+String.valueOf(allUrlArrayList.size()));
        createNewProperty(allUrlArrayList);
    }

    @Override
    public void onSuccessfulSingleUpload(final String downloadUrl) {

    }

    @Override
    public void onUploadFailed() {

    }

    @Override
    public void onResponseReceived(String result, String url) {
        // The base activity's handling runs first for every response.
        super.onResponseReceived(result, url);

        // The success dialog is matched on the request url. Other responses are ignored here.
        if (url.contains("addHouse.php")){

            try {

                // Building the dialog sits in a try block, so an exception during it is printed
                // and the screen stays open. Dismissing the dialog opens SearchHomeActivity and
                // finishes this activity, so back navigation does not return to the finished form.
                new AlertDialog.Builder(this)
                        .setMessage("Successfully Added")
                        .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startActivity(new Intent(AddNewPropertyActivity.this,SearchHomeActivity.class));
                                finish();
                            }
                        })
                        .show();
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    void deselectAllBed(){
        // Resets every bedroom card to a transparent background, so the caller can shade just the
        // chosen one.
        bedCardView1.setCardBackgroundColor(Color.TRANSPARENT);
        bedCardView2.setCardBackgroundColor(Color.TRANSPARENT);
        bedCardView3.setCardBackgroundColor(Color.TRANSPARENT);
        bedCardView4.setCardBackgroundColor(Color.TRANSPARENT);
        bedCardView5.setCardBackgroundColor(Color.TRANSPARENT);
    }

    void deselectAllBaths(){
        // Resets every bathroom card to a transparent background, for the same single-selection
        // highlighting.
        bathCardView1.setCardBackgroundColor(Color.TRANSPARENT);
        bathCardView2.setCardBackgroundColor(Color.TRANSPARENT);
        bathCardView3.setCardBackgroundColor(Color.TRANSPARENT);
        bathCardView4.setCardBackgroundColor(Color.TRANSPARENT);
        bathCardView5.setCardBackgroundColor(Color.TRANSPARENT);
    }
}
