/*
 * Lets a seller edit an existing property listing: it fills a form from the listing object passed
 * in the intent, lets the user change the fields, choose bedroom and bathroom counts and sale or
 * rent, and add media up to ten items in total. onCreate calls getIntentData, setIds,
 * setListeners, initilize and setAdapterNewImage in that order, because initilize needs both the
 * listing and the views. On post the form is validated. Newly picked media are uploaded to
 * Firebase Storage first, and the upload callback continues the save; with no new media the stored
 * list is reused. editProperty then writes the listing to Firebase Realtime Database and sends the
 * same values as a query string to an edit endpoint, whose response leads back to the seller's
 * property list.
 */
package com.ralvabex.ethioproperties.Activities.Seller;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvabex.ethioproperties.Activities.BaseActivityWithDrawer;
import com.ralvabex.ethioproperties.Adapters.AddImagesAdapter;
import com.ralvabex.ethioproperties.Classes.GlideApp;
import com.ralvabex.ethioproperties.Classes.ImageInputHelper;
import com.ralvabex.ethioproperties.Classes.StaticVariables;
import com.ralvabex.ethioproperties.Firebase.FirebaseStorageUploader;
import com.ralvabex.ethioproperties.Models.SearchHomeObj;
import com.ralvabex.ethioproperties.R;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as listener for three sources: the image input helper reports picked media, the image
 * adapter reports taps on its add button, and the storage uploader reports finished uploads.
 */
public class EditPropertyActivty extends BaseActivityWithDrawer implements ImageInputHelper.ImageActionListener, AddImagesAdapter.AddImageAdapterCallback, FirebaseStorageUploader.FirebaseStorageCallback {

    private static final String TAG = "AddNewPropertyActivity";
    ImageView headerImageView,forSaleBoxImageView,forRentoxImageView;
    /**
     * Holds the last picked media item; it is only assigned here, never read.
     */
    Uri selectedImageUri;
    EditText priceField,sizeOfHouseField,descriptionField;
    TextView regionTV,categoryTV,postTV;
    RecyclerView addImageRecyclerView;
    /**
     * Every media item shown in the strip, the existing stored ones first and then the ones picked
     * in this session; the ten-item limit is checked against this list.
     */
    ArrayList<Uri> imagesUriArrayList=new ArrayList<>();
    /**
     * Only the media picked in this session; a non-empty list is what makes posting upload before
     * saving.
     */
    ArrayList<Uri> newImagesUriArrayList=new ArrayList<>();
    /**
     * Stored URLs of the existing media, later combined with the URLs of the new uploads.
     */
    ArrayList<String> currentUrlArrayList= new ArrayList<>();
    AddImagesAdapter addImagesAdapter;
    /**
     * 3 means neither sale nor rent is chosen yet; validateForm rejects a post while it is still
     * 3.
     */
    int typeSelected=3;
    String price,region,sizeOfHouse,description,category;

    CardView bedCardView1,bedCardView2,bedCardView3,bedCardView4,bedCardView5,bathCardView1,bathCardView2,bathCardView3,bathCardView4,bathCardView5;

    /**
     * Null until a card is chosen or the listing supplies a value of "1" to "5"; validateForm
     * rejects a post while either is null.
     */
    String bedroomSize=null,bathroomSize=null;
    DatabaseReference dbRefHouse;
    String pushKey;
    SearchHomeObj searchHomeObj=null;
    /**
     * Number of existing media, captured in onCreate before the user can add more; new uploads are
     * numbered from here.
     */
    int currentImagesArrayListSize=0;
    FirebaseStorageUploader firebaseStorageUploader;

    private ImageInputHelper imageInputHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before setIds, and getIntentData before initilize, which reads
        // searchHomeObj and fills the views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_property);
        getIntentData();
        setCustomTitleBar("Edit Property");
        setIds();
        setListeners();
        initilize();
        setAdapterNewImage();
        // This runs after initilize has loaded the stored media, so the count covers only what the
        // listing already had.
        currentImagesArrayListSize=imagesUriArrayList.size();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Goes back first and then lets the superclass handle the up navigation as well.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    void getIntentData(){
        if(getIntent()!=null){
            try {
                // If there are no extras or the "obj" entry is not a SearchHomeObj, the exception
                // is caught and searchHomeObj stays null.
                searchHomeObj= (SearchHomeObj) getIntent().getExtras().getSerializable("obj");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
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
        // The node holds the current user's houses under Houses/<uid>; editProperty writes the
        // listing as child pushKey of it.
        dbRefHouse= FirebaseDatabase.getInstance().getReference("Houses/"+getUid());
        // The listing's id is reused as the key for both the database node and the storage folder,
        // so an edit overwrites the same listing.
        pushKey=searchHomeObj.getId();
        firebaseStorageUploader=new FirebaseStorageUploader();
        // Registering this activity lets onSuccessfulMutipleUpload continue the save once uploads
        // finish.
        firebaseStorageUploader.firebaseStorageCallback=this;
        if(searchHomeObj!=null){
            currentUrlArrayList=SearchHomeObj.getImagesAndVideosList(searchHomeObj);
            for(String url:currentUrlArrayList){
                // Percent-encodes the two slashes of the storage path so the stored form matches
                // the encoded object path, e.g. ".../o/Houses/abc/abc-0.png" becomes
                // ".../o/Houses%2Fabc%2Fabc-0.png" for id "abc".
                Uri uri= Uri.parse(url.replace("Houses/","Houses%2F").replace(searchHomeObj.getId()+"/",searchHomeObj.getId()+"%2F"));
                imagesUriArrayList.add(uri);
            }

            // The header shows the last item in the list, i.e. the last stored media item at this
            // point.
            GlideApp.with(this)
                    .load(imagesUriArrayList.get(imagesUriArrayList.size()-1))
                    .into(headerImageView);

            //sales boxes
            if(searchHomeObj.getForsale().equals(""+ StaticVariables.FOR_SALE)){
                forRentoxImageView.setImageResource(R.drawable.box);
                forSaleBoxImageView.setImageResource(R.drawable.box_checked);
                typeSelected=StaticVariables.FOR_SALE;

            }else if(searchHomeObj.getForsale().equals(""+StaticVariables.FOR_RENT)){
                forSaleBoxImageView.setImageResource(R.drawable.box);
                forRentoxImageView.setImageResource(R.drawable.box_checked);
                typeSelected=StaticVariables.FOR_RENT;
            }

            //fields
            priceField.setText(searchHomeObj.getPrice());
            sizeOfHouseField.setText(searchHomeObj.getArea());
            // Reverses the substitution made on post, turning the placeholder back into "&" for
            // editing.
            descriptionField.setText(searchHomeObj.getDescription().replace(StaticVariables.replaceAndInString, "&"));
            regionTV.setText(searchHomeObj.getRegion());
            categoryTV.setText(searchHomeObj.getCategory());

            //beds
            if(searchHomeObj.getBed().equals("1")){
                bedCardView1.setCardBackgroundColor(getResources().getColor(R.color.greyMedium));
                bedroomSize="1";
            }
            if(searchHomeObj.getBed().equals("2")){
                bedCardView2.setCardBackgroundColor(getResources().getColor(R.color.greyMedium));
                bedroomSize="2";
            }
            if(searchHomeObj.getBed().equals("3")){
                bedCardView3.setCardBackgroundColor(getResources().getColor(R.color.greyMedium));
                bedroomSize="3";
            }

            if(searchHomeObj.getBed().equals("4")){
                bedCardView4.setCardBackgroundColor(getResources().getColor(R.color.greyMedium));
                bedroomSize="4";
            }
            if(searchHomeObj.getBed().equals("5")){
                bedCardView5.setCardBackgroundColor(getResources().getColor(R.color.greyMedium));
                bedroomSize="5";
            }

            //baths
            if(searchHomeObj.getBath().equals("1")){
                bathCardView1.setCardBackgroundColor(getResources().getColor(R.color.greyMedium));
                bathroomSize="1";
            }
            if(searchHomeObj.getBath().equals("2")){
                bathCardView2.setCardBackgroundColor(getResources().getColor(R.color.greyMedium));
                bathroomSize="2";
            }
            if(searchHomeObj.getBath().equals("3")){
                bathCardView3.setCardBackgroundColor(getResources().getColor(R.color.greyMedium));
                bathroomSize="3";
            }
            if(searchHomeObj.getBath().equals("4")){
                bathCardView4.setCardBackgroundColor(getResources().getColor(R.color.greyMedium));
                bathroomSize="4";
            }
            if(searchHomeObj.getBath().equals("5")){
                bathCardView5.setCardBackgroundColor(getResources().getColor(R.color.greyMedium));
                bathroomSize="5";
            }
        }
    }

    void setListeners(){

        bedCardView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing all five cards first keeps exactly one card highlighted, matching the
                // single value held in bedroomSize.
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

        //bathrooms
        bathCardView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing all bathroom cards first keeps exactly one highlighted, matching
                // bathroomSize.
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
                // The two boxes act as a radio pair: checking one unchecks the other, and
                // typeSelected follows the checked box.
                forRentoxImageView.setImageResource(R.drawable.box);
                forSaleBoxImageView.setImageResource(R.drawable.box_checked);
                typeSelected=StaticVariables.FOR_SALE;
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
                // The count includes both stored and newly added media, so an edit cannot push the
                // listing past ten items.
                if(imagesUriArrayList.size()>=10){
                    new AlertDialog.Builder(EditPropertyActivty.this)
                            .setTitle("Limit Reached")
                            .setMessage("Maximum 10 images or videos can be uploaded")
                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .show();
                }else {
                    addPictureDialog();
                }
            }
        });

        //Region
        regionTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu=new PopupMenu(EditPropertyActivty.this,view);
                // Menu item ids are the list indices, but the handler reads only the title text.
                for(int i=0;i<StaticVariables.regionsNamesList.size();i++){
                    popupMenu.getMenu().add(0,i,0,StaticVariables.regionsNamesList.get(i));
                }
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The chosen title becomes the region text, which is what validateForm and
                        // the post handler read.
                        regionTV.setText(item.getTitle());
                        return false;
                    }
                });
                popupMenu.show();
            }
        });

        //Category
        categoryTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu=new PopupMenu(EditPropertyActivty.this,view);
                for(int i=0;i<StaticVariables.categoryList.size();i++){
                    popupMenu.getMenu().add(0,i,0,StaticVariables.categoryList.get(i));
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


        //Post Button
        postTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                price=priceField.getText().toString();
                region=regionTV.getText().toString();
                sizeOfHouse=sizeOfHouseField.getText().toString();
                category=categoryTV.getText().toString();
                // "&" is swapped for a placeholder because the description is placed in a query
                // string where a raw "&" would start a new parameter.
                description=descriptionField.getText().toString().replace("&", StaticVariables.replaceAndInString);

                //if form is complete
                if(!validateForm()) {
                    return;
                }

                // With new media, the save continues in onSuccessfulMutipleUpload once the upload
                // finishes; otherwise it runs straight away with the media list already on the
                // listing.
                if(newImagesUriArrayList.size()>0){
                    uploadImages();
                }else {
                    ArrayList<String> imagesEditArrayList=SearchHomeObj.getImagesAndVideosList(searchHomeObj);
                    editProperty(imagesEditArrayList);
                }

            }
        });

    }

    /**
     * Checks every field rather than stopping at the first failure, so all missing inputs are
     * flagged at once; each valid text field has its old error cleared.
     */
    private boolean validateForm() {
        boolean valid=true;
        if (TextUtils.isEmpty(priceField.getText().toString())) {
            priceField.setError("Required");
            valid=false;
        } else {
            priceField.setError(null);
        }

        if (TextUtils.isEmpty(regionTV.getText().toString())) {
            regionTV.setError("Required");
            valid=false;
        } else {
            regionTV.setError(null);
        }

        if (TextUtils.isEmpty(sizeOfHouseField.getText().toString())) {
            sizeOfHouseField.setError("Required");
            valid=false;
        } else {
            sizeOfHouseField.setError(null);
        }

        if (TextUtils.isEmpty(categoryTV.getText().toString())) {
            categoryTV.setError("Required");
            valid=false;
        } else {
            categoryTV.setError(null);
        }

        if (TextUtils.isEmpty(descriptionField.getText().toString())) {
            descriptionField.setError("Required");
            valid=false;
        } else {
            descriptionField.setError(null);
        }

        if(bedroomSize==null){
            Toast.makeText(this,"Select Bedroom Size",Toast.LENGTH_SHORT).show();
            valid=false;
        }

        if(bathroomSize==null){
            Toast.makeText(this,"Select Bathroom Size",Toast.LENGTH_SHORT).show();
            valid=false;
        }

        if(typeSelected==3){
            Toast.makeText(this,"Select Rent or Sale",Toast.LENGTH_SHORT).show();
            valid=false;
        }
        return valid;
    }

    void setAdapterNewImage(){
        // Builds a new adapter over the shared list each time media is added, which makes the
        // strip redraw with the new item.
        addImagesAdapter=new AddImagesAdapter(this,imagesUriArrayList);
        addImagesAdapter.addImageAdapterCallback=this;
        addImageRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false));
        addImageRecyclerView.setHasFixedSize(true);
        // A large view cache keeps up to fifty item views in memory instead of rebinding them
        // while scrolling.
        addImageRecyclerView.setItemViewCacheSize(50);
        addImageRecyclerView.setDrawingCacheEnabled(true);
        addImageRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        addImageRecyclerView.setAdapter(addImagesAdapter);
    }

    void addPictureDialog(){
        CharSequence[] charSequences = new CharSequence[]{"Take Photo", "Upload Image", "Upload Video"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select");
        builder.setItems(charSequences, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                Log.d(TAG, "onClick: Selected:"+position);
                if (position == 0) {
                    imageInputHelper = new ImageInputHelper(EditPropertyActivty.this);
                    imageInputHelper.setImageActionListener(EditPropertyActivty.this);
                    imageInputHelper.takePhotoWithCamera();
                } else if (position == 1) {
                    imageInputHelper = new ImageInputHelper(EditPropertyActivty.this);
                    imageInputHelper.setImageActionListener(EditPropertyActivty.this);
                    imageInputHelper.selectImageFromGallery();
                } else if (position == 2) {
                    imageInputHelper = new ImageInputHelper(EditPropertyActivty.this);
                    imageInputHelper.setImageActionListener(EditPropertyActivty.this);
                    imageInputHelper.selectVideoFromGallery();
                }
            }
        });
        builder.show();
    }

    void uploadImages(){
        ArrayList<String> urlOfImagesArrayList=new ArrayList<>();

        // new files are numbered after the images the property already has
        for(int j=currentImagesArrayListSize;j<newImagesUriArrayList.size()+currentImagesArrayListSize;j++){
            urlOfImagesArrayList.add(pushKey+"-"+j);

        }
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageReference = storage.getReference("Houses/"+pushKey);
        // The names and URIs are passed in the same order, so the name at each index belongs to
        // the URI at that index.
        firebaseStorageUploader.uploadMultipleImage(this,storageReference, urlOfImagesArrayList,newImagesUriArrayList);
    }

    /**
     * Saves the edited listing twice: once to the Realtime Database as a map and once to the
     * server as query parameters, both from the same field values and media URLs.
     */
    void editProperty(ArrayList<String> imageAndVideoURLsArrayList){
        //DATABASE
        HashMap<String,Object> objectHashMap=new HashMap<>();
        objectHashMap.put("bath",bathroomSize);
        objectHashMap.put("bed",bedroomSize);
        objectHashMap.put("category",category);
        objectHashMap.put("desription",description);
        // typeSelected is stored as an int here, while initilize compares the stored forsale value
        // as a string.
        objectHashMap.put("forsale",typeSelected);
        objectHashMap.put("id",pushKey);
        objectHashMap.put("owner",getUid());
        objectHashMap.put("price",price);
        objectHashMap.put("region",region);
        objectHashMap.put("size",sizeOfHouse);

        ArrayList<String> singleImagesList=new ArrayList<>();
        ArrayList<String> singleVideosList=new ArrayList<>();

        // Media are sorted by extension: URLs containing ".png" count as images and ".mov" as
        // videos; URLs with neither are dropped from both lists.
        for(String mediaUrl:imageAndVideoURLsArrayList){
            if(mediaUrl.contains(".png")){
                singleImagesList.add(mediaUrl);
            }else if(mediaUrl.contains(".mov")){
                singleVideosList.add(mediaUrl);
            }
        }

        // pad both lists to ten entries; "url" marks an empty slot
        for(int j=0;j<10;j++){
            if(j<singleImagesList.size()){
                // Each real URL has its "?alt=media&token=" part replaced by a fixed literal, so
                // the URL holds no "?" or "&" to break the query string built below.
                singleImagesList.set(j,singleImagesList.get(j).replace("?alt=media&token=","estat_member0000"));
            }else {
                singleImagesList.add("url");
            }
        }

        // E.g. with 2 videos, indices 0 and 1 are rewritten and 2 to 9 get "url", leaving exactly
        // ten entries for the video0 to video9 parameters.
        for(int j=0;j<10;j++){
            if(j<singleVideosList.size()){
                singleVideosList.set(j,singleVideosList.get(j).replace("?alt=media&token=","estat_member0000"));
            }else {
                singleVideosList.add("url");
            }
        }

        // Placeholder slots get no key, so the map holds only real media; with more than ten
        // images the extra items also get keys here, but only the first ten reach the server.
        for(int k=0;k<singleImagesList.size();k++){
            if(!singleImagesList.get(k).equals("url")){
                objectHashMap.put("url"+k,singleImagesList.get(k));
            }
        }

        // Videos go under their own "video"+k keys, as on the server.
        for(int k=0;k<singleVideosList.size();k++){
            if(!singleVideosList.get(k).equals("url")){
                objectHashMap.put("video"+k,singleVideosList.get(k));
            }
        }

        // setValue replaces the whole listing node with this map, so media slots left out of the
        // map no longer appear under it.
        dbRefHouse.child(pushKey).setValue(objectHashMap);

        //SERVER
        String url="editHouse.php?id="+pushKey+"&bath="+bathroomSize+"&bed="+bedroomSize
                +"&forsale="+typeSelected+"&owner="+getUid()+"&category="+queryValue(category)+"&price="
                +queryValue(price)+"&region="+queryValue(region)+"&area="+queryValue(sizeOfHouse)+"&description="+queryValue(description)+"&url0="
                +singleImagesList.get(0)+"&url1="+singleImagesList.get(1)+"&url2="
                +singleImagesList.get(2)+"&url3="+singleImagesList.get(3)+"&url4="
                +singleImagesList.get(4)+"&url5="+singleImagesList.get(5)+"&url6="
                +singleImagesList.get(6)+"&url7="+singleImagesList.get(7)+"&url8="
                +singleImagesList.get(8)+"&url9="+singleImagesList.get(9)+"&video0="
                +singleVideosList.get(0)+"&video1="+singleVideosList.get(1)+"&video2="
                +singleVideosList.get(2)+"&video3="+singleVideosList.get(3)+"&video4="
                +singleVideosList.get(4)+"&video5="+singleVideosList.get(5)+"&video6="
                +singleVideosList.get(6)+"&video7="+singleVideosList.get(7)+"&video8="
                +singleVideosList.get(8)+"&video9="+singleVideosList.get(9);
        // The server's reply arrives in onResponseReceived, which matches it by the
        // "editHouse.php" part of the URL.
        sendServerRequest(url);
    }

    /**
     * A null value stays null and is then concatenated as the text "null"; otherwise every "&"
     * becomes the shared placeholder.
     */
    private static String queryValue(String value) {
        return value == null ? null : value.replace("&", StaticVariables.replaceAndInString);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No helper exists before a pick was started or after the screen was recreated.
        if (imageInputHelper != null) imageInputHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onImageSelectedFromGallery(Uri uri, File imageFile) {
        // Picked media go into both lists: the shown strip and the pending uploads; the header
        // then shows the newest item, cropped to fill.
        selectedImageUri=uri;
        imagesUriArrayList.add(uri);
        newImagesUriArrayList.add(uri);
        setAdapterNewImage();
        GlideApp.with(this)
                .load(uri)
                .centerCrop()
                .into(headerImageView);
    }

    @Override
    public void onImageCropped(Uri uri, File imageFile) {

    }

    @Override
    public void onImageTakenFromCamera(Uri uri, File imageFile) {
        // A camera photo is handled the same as a gallery pick: added to both lists, shown in the
        // strip and in the header.
        selectedImageUri=uri;
        imagesUriArrayList.add(uri);
        newImagesUriArrayList.add(uri);
        setAdapterNewImage();
        GlideApp.with(this)
                .load(uri)
                .centerCrop()
                .into(headerImageView);
    }

    @Override
    public void onVideoSelectedFromGallery(Uri uri) {
        // Videos are queued for upload exactly like images; only the stored URL's extension later
        // decides whether they count as a video.
        Log.d(TAG, "onVideoSelectedFromGallery: video uri:"+uri.toString());
        selectedImageUri=uri;
        imagesUriArrayList.add(uri);
        newImagesUriArrayList.add(uri);
        setAdapterNewImage();
        GlideApp.with(this)
                .load(uri)
                .centerCrop()
                .into(headerImageView);
    }

    @Override
    public void onAddNewImageClicked() {
        // Same ten-item limit as the header tap, for the add button inside the image strip.
        if(imagesUriArrayList.size()>=10){
            new AlertDialog.Builder(EditPropertyActivty.this)
                    .setTitle("Limit Reached")
                    .setMessage("Maximum 10 images or videos can be uploaded")
                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .show();
        }else {
            addPictureDialog();
        }
    }

    @Override
    public void onSuccessfulSingleUpload(String downloadUrl) {

    }

    @Override
    public void onSuccessfulMutipleUpload(ArrayList<String> imageAndVideosList) {
        Log.d(TAG, "onSuccessfulMutipleUpload: imageUrlArrayList.size():"+imageAndVideosList.size());
        // A copy of the existing URLs is made and the uploaded ones are appended, so existing
        // media come first, e.g. 3 stored plus 2 uploaded gives five URLs for editProperty.
        ArrayList<String> imagesEditArrayList= new ArrayList<>(currentUrlArrayList);
        imagesEditArrayList.addAll(imageAndVideosList);
        editProperty(imagesEditArrayList);

    }

    @Override
    public void onUploadFailed() {

    }

    @Override
    public void onResponseReceived(String result, String url) {
        // The superclass sees every response; only the edit endpoint's reply gets the success
        // dialog here.
        super.onResponseReceived(result, url);
        if(url.contains("editHouse.php")){
            try {
                // Showing the dialog is wrapped in a try block, so a failure to show it is only
                // logged.
                new AlertDialog.Builder(this)
                        .setMessage("Successfully Edited")
                        .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // Closing the dialog opens the property list and finishes this
                                // screen, so going back does not return to the edit form.
                                startActivity(new Intent(EditPropertyActivty.this,MyPropertiesActivity.class));
                                finish();
                            }
                        })
                        .show();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * A transparent background clears the highlight on every card before one is chosen.
     */
    void deselectAllBed(){
        bedCardView1.setCardBackgroundColor(Color.TRANSPARENT);
        bedCardView2.setCardBackgroundColor(Color.TRANSPARENT);
        bedCardView3.setCardBackgroundColor(Color.TRANSPARENT);
        bedCardView4.setCardBackgroundColor(Color.TRANSPARENT);
        bedCardView5.setCardBackgroundColor(Color.TRANSPARENT);

    }

    /**
     * Clears the highlight on all five bathroom cards, so the card chosen next is the only one
     * left highlighted.
     */
    void deselectAllBaths(){
        bathCardView1.setCardBackgroundColor(Color.TRANSPARENT);
        bathCardView2.setCardBackgroundColor(Color.TRANSPARENT);
        bathCardView3.setCardBackgroundColor(Color.TRANSPARENT);
        bathCardView4.setCardBackgroundColor(Color.TRANSPARENT);
        bathCardView5.setCardBackgroundColor(Color.TRANSPARENT);
    }


}
