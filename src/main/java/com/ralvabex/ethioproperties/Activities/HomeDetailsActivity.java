/*
 * Shows one property listing passed in the launching intent, and lets the user favorite it,
 * contact its owner, open its media full-screen and record a view. onCreate runs a fixed sequence:
 * bind views, read the serialized listing, fill the views, attach listeners, load the owner's
 * profile from Firebase Realtime Database, then count a view. Favorite and view changes alter the
 * listing object, send a request through the inherited sendServerRequest, and write that object
 * back into the shared StaticVariables.searchHomesList so other screens show the new counts. The
 * profile listener added in getAgentProfile is removed in onDestroy.
 */
package com.ralvabex.ethioproperties.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvabex.ethioproperties.Adapters.CustomPagerAdapter;
import com.ralvabex.ethioproperties.Classes.CustomProgressDialog;
import com.ralvabex.ethioproperties.Classes.GlideApp;
import com.ralvabex.ethioproperties.Classes.StaticVariables;
import com.ralvabex.ethioproperties.Firebase.FirebaseHandler;
import com.ralvabex.ethioproperties.Models.SearchHomeObj;
import com.ralvabex.ethioproperties.Models.UserObj;
import com.ralvabex.ethioproperties.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

public class HomeDetailsActivity extends BaseActivity {

    private static final String TAG = "HomeDetailsActivity";

    /**
     * The listing on screen, set by getIntentData from the "obj" extra; initialize, setListeners,
     * getAgentProfile and increaseViewCount all read it.
     */
    SearchHomeObj searchHomeObj;

    public ViewPager viewPager;

    public ImageView favoriteImageView, forSaleImageView, viewsImageView, likesImageView, closeImageview;

    public TextView likesTV, viewsTV, priceTV, bedRoomsTV, bathRoomsTV, areaTV, locationTV,
            descriptionTV, agentNameTV, forSaleTv;

    CircleImageView circleImageView;
    FrameLayout frameLayoutContactAgent;
    /**
     * Rebuilt on every profile snapshot; until the first one arrives it is null, and that is what
     * the contact button passes as the "agent" extra.
     */
    UserObj agentObj;
    DatabaseReference agentRef;
    ValueEventListener agentListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_details);
        // Order matters: views must be bound and the listing read before the later steps
        // dereference them.
        setids();
        getIntentData();
        initialize();
        setListeners();
        getAgentProfile();
        increaseViewCount();
    }

    @Override
    protected void onDestroy() {
        // Stops further onDataChange calls after the screen is gone; agentRef is assigned by
        // getAgentProfile during onCreate.
        agentRef.removeEventListener(agentListener);
        super.onDestroy();
    }

    void setids() {
        viewPager = findViewById(R.id.images_container);
        favoriteImageView = findViewById(R.id.addfavorite_ImageView_HomeDetailsActivity);
        forSaleImageView = findViewById(R.id.status_ImageView_HomeDetailsActivity);
        viewsImageView = findViewById(R.id.views_ImageView_HomeDetailsActivity);
        likesImageView = findViewById(R.id.favorites_ImageView_HomeDetailsActivity);
        viewsTV = findViewById(R.id.views_textview_HomeDetailsActivity);
        likesTV = findViewById(R.id.favorites_textview_HomeDetailsActivity);
        priceTV = findViewById(R.id.textview_price_HomeDetailsActivity);
        bedRoomsTV = findViewById(R.id.textview_beds_HomeDetailsActivity);
        bathRoomsTV = findViewById(R.id.textview_baths_HomeDetailsActivity);
        areaTV = findViewById(R.id.textview_area_HomeDetailsActivity);
        locationTV = findViewById(R.id.textview_location_HomeDetailsActivity);
        descriptionTV = findViewById(R.id.textview_description_HomeDetailsActivity);
        agentNameTV = findViewById(R.id.textview_agent_name_HomeDetailsActivity);
        circleImageView = findViewById(R.id.circleImageView);
        frameLayoutContactAgent = findViewById(R.id.frameLayout_contact_agent_HomeDetailsActivity);
        closeImageview = findViewById(R.id.imageview_close_HomeDetailsActivity);
        forSaleTv = findViewById(R.id.textview_for_sale);
    }

    void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        // The launcher must put a SearchHomeObj under "obj"; the cast takes whatever is stored
        // there.
        searchHomeObj = (SearchHomeObj) bundle.getSerializable("obj");
    }

    void initialize() {
        // Lets the description scroll inside its own TextView.
        descriptionTV.setMovementMethod(new ScrollingMovementMethod());
        CustomPagerAdapter adapter = new CustomPagerAdapter(
                this,
                SearchHomeObj.getImagesAndVideosList(searchHomeObj),
                searchHomeObj.getId());
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        // The second argument makes the tabs rebuild when the adapter's contents change, so they
        // keep following the pager's pages.
        tabLayout.setupWithViewPager(viewPager, true);

        // Views and favorites are held as text, so they go straight to setText.
        viewsTV.setText(searchHomeObj.getViews());
        likesTV.setText(searchHomeObj.getFav());
        priceTV.setText("$" + searchHomeObj.getPrice());
        bedRoomsTV.setText("- " + searchHomeObj.getBed() + " beds");
        bathRoomsTV.setText("- " + searchHomeObj.getBath() + " baths");
        areaTV.setText("- " + searchHomeObj.getArea() + " sq meter");
        // Every occurrence of StaticVariables.replaceAndInString in the stored description is
        // shown as "&".
        descriptionTV.setText(searchHomeObj.getDescription().replace(StaticVariables.replaceAndInString, "&"));

        locationTV.setText(searchHomeObj.getRegion());
        Log.d(TAG, "initialize:searchHomeObj.isFavorite():" + searchHomeObj.isFavorite());
        // The heart reflects the favorite flag carried in the serialized listing.
        if (!searchHomeObj.isFavorite()) {
            favoriteImageView.setImageResource(R.drawable.heart_hollow_white);
        } else {
            favoriteImageView.setImageResource(R.drawable.heart_fill_white);
        }
        // Sellers get no favorite button; the click listener is still attached, but the view is
        // gone.
        if(FirebaseHandler.userObj.getSeller()){
            favoriteImageView.setVisibility(View.GONE);
        }
// The for-sale code is a string, so each constant is turned into text before comparing; if none
// matches, the icon and label keep their layout defaults.
if(searchHomeObj.getForsale().equals(""+StaticVariables.FOR_SALE)){
    forSaleImageView.setImageResource(R.drawable.circle_fill_green);
    forSaleTv.setText("For Sale");
}else if(searchHomeObj.getForsale().equals(""+StaticVariables.FOR_RENT)){
    forSaleImageView.setImageResource(R.drawable.circle_fill_blue_rent);
    forSaleTv.setText("For Rent");
}else if(searchHomeObj.getForsale().equals(""+StaticVariables.FOR_BOTH)){
    forSaleImageView.setImageResource(R.drawable.circle_fill_black);
    forSaleTv.setText("Both");
}

// A user viewing their own listing gets no contact button.
if(searchHomeObj.getOwner().equals(getUid())){
    frameLayoutContactAgent.setVisibility(View.GONE);
}else{
    frameLayoutContactAgent.setVisibility(View.VISIBLE);
}

        viewPager.setOnTouchListener(new View.OnTouchListener() {

            // Horizontal slop in pixels between down and up; for example, down at x=100 and up at
            // x=103 gives 3 < 5, a tap, while up at x=140 gives 40, a swipe.
            float sens = 5;
            float oldX = 0, newX = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        oldX = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        newX = event.getX();
                        // A touch that barely moved counts as a tap and opens the full-screen viewer
                        if (Math.abs(oldX - newX) < sens) {
                            Intent i = new Intent(HomeDetailsActivity.this,FullImageActivity.class);
                            i.putExtra("obj",searchHomeObj);
                            i.putExtra("position",viewPager.getCurrentItem());
                            startActivity(i);
                            // Consuming the up event stops the pager from acting on the tap as
                            // well.
                            return true;
                        }
                        oldX = 0;
                        newX = 0;
                        break;
                }
                // Returning false for down, move and swipe-up events leaves paging to the
                // ViewPager.
                return false;
            }

        });

    }

    void setListeners() {
        closeImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing behaves exactly like the back button.
                HomeDetailsActivity.this.onBackPressed();
            }
        });
        favoriteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag on the listing is flipped first, then addFavorite or removeFavorite
                // updates the count and the shared lists.
                if (!searchHomeObj.isFavorite()) {
                    favoriteImageView.setImageResource(R.drawable.heart_fill_white);
                    searchHomeObj.setFavorite(true);
                    addFavorite(searchHomeObj);
                } else {
                    favoriteImageView.setImageResource(R.drawable.heart_hollow_white);
                    searchHomeObj.setFavorite(false);
                    removeFavorite(searchHomeObj);
                }
            }
        });
        frameLayoutContactAgent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(HomeDetailsActivity.this, ChatActivity.class);
                i.putExtra("id",searchHomeObj.getOwner());
                i.putExtra("agent",agentObj);
                startActivity(i);
            }
        });
    }


    /**
     * Sends the add request with house, user and house owner, raises the local count, adds the
     * listing to favoritesArrayList and replaces any searchHomesList entry with the same id by
     * this instance.
     */
    public void addFavorite(SearchHomeObj searchHomeObj) {
        Log.d(TAG, "addFavorite: ");
        sendServerRequest("addFavorite.php?house=" + searchHomeObj.getId() + "&owner=" + getUid() + "&houseowner=" + searchHomeObj.getOwner());
        // The count is text, so it is parsed, incremented and turned back into text: "7" becomes
        // "8".
        searchHomeObj.setFav(Integer.parseInt(searchHomeObj.getFav()) + 1 + "");
        Log.d(TAG, "addFavorite: searchHomeObj.getFav():" + searchHomeObj.getFav());
        likesTV.setText(searchHomeObj.getFav());
        StaticVariables.favoritesArrayList.add(searchHomeObj);
        for (int i = 0; i < StaticVariables.searchHomesList.size(); i++) {
            if (StaticVariables.searchHomesList.get(i).getId().equals(searchHomeObj.getId())) {
                StaticVariables.searchHomesList.set(i, searchHomeObj);
                Log.d(TAG, "favorite increased in StaticVariables.searchHomesList");
            }
        }
    }

    public void removeFavorite(SearchHomeObj searchHomeObj) {
        Log.d(TAG, "removeFavorite: Before Remove StaticVariables.favoritesArrayList.size():" + StaticVariables.favoritesArrayList.size());
        // Mirrors addFavorite: the count drops by one, for example "8" to "7", and searchHomesList
        // entries with the same id are replaced.
        sendServerRequest("removeFavorite.php?houseid=" + searchHomeObj.getId() + "&owner=" + getUid());
        searchHomeObj.setFav(Integer.parseInt(searchHomeObj.getFav()) - 1 + "");
        likesTV.setText(searchHomeObj.getFav());
        // remove(Object) drops the first element for which equals returns true.
        StaticVariables.favoritesArrayList.remove(searchHomeObj);
        Log.d(TAG, "removeFavorite: After Remove StaticVariables.favoritesArrayList.size():" + StaticVariables.favoritesArrayList.size());

        for (int i = 0; i < StaticVariables.searchHomesList.size(); i++) {
            if (StaticVariables.searchHomesList.get(i).getId().equals(searchHomeObj.getId())) {
                StaticVariables.searchHomesList.set(i, searchHomeObj);
                Log.d(TAG, "onDataChange: favorite decreased in StaticVariables.searchHomesList");
            }
        }

    }

    public void getAgentProfile() {
        // Both listener callbacks cancel this dialog, whether the read succeeds or is refused.
        CustomProgressDialog.showProgressDialog(this);
        Log.d(TAG, "getAgentProfile:");
        // addValueEventListener stays registered until onDestroy, so any later change to the
        // owner's record runs onDataChange again and rebuilds agentObj.
        agentRef = FirebaseDatabase.getInstance().getReference("users/" + searchHomeObj.getOwner());
        agentListener = agentRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                CustomProgressDialog.cancelProgressDialog();
                Boolean seller = false;
                String about=null,agency=null,email=null,fburl=null,name=null,phone=null,token=null,url=null;

                // A node's value arrives as a map of field to value, or null when the user node
                // does not exist; every field then stays null and seller false.
                HashMap userDataHashmap = (HashMap) dataSnapshot.getValue();
                Log.d(TAG, "onDataChange: userDataHashmap:" + userDataHashmap);
                if(userDataHashmap != null) {
                for (Object key : userDataHashmap.keySet()) {

                    // Each value is turned to text with toString; keys outside the nine handled
                    // ones are ignored.
                    String data = userDataHashmap.get(key).toString();
                    if (key.equals("about")) {
                        about = data;
                    } else if (key.equals("agency")) {
                        agency = data;
                    } else if (key.equals("email")) {
                        email = data;
                    } else if (key.equals("fburl")) {
                        fburl = data;
                    } else if (key.equals("name")) {
                        name = data;
                    } else if (key.equals("phone")) {
                        phone = data;
                    } else if (key.equals("token")) {
                        token = data;
                    } else if (key.equals("url")) {
                        url = data;
                    } else if (key.equals("seller")) {
                        // Boolean.parseBoolean gives true only for "true" in any letter case, so
                        // any other value counts as not a seller.
                        seller = Boolean.parseBoolean(data);
                    }

                }}

                // The profile is built even from an empty snapshot, with null fields.
                agentObj = new UserObj(about, agency, email, fburl, name, phone, token, url, seller);
                if (agentObj != null){
                    setAgentData();
                }

            }

            @Override
            public void onCancelled(DatabaseError error) {
                CustomProgressDialog.cancelProgressDialog();
            }

        });
    }

    void setAgentData(){
        agentNameTV.setText(agentObj.getName());
        try {
            // Any exception while starting the image load is printed and ignored, leaving the
            // avatar as it was.
            GlideApp.with(this).load(agentObj.getUrl()).into(circleImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Counts a view at most once per user and house: Viewed/<uid>/<houseId> is read once, and only
     * when it is absent is it marked viewed, the server told, and the local count raised.
     */
    void increaseViewCount(){
        final DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference("Viewed/"+getUid());
        dbRef.child(searchHomeObj.getId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(!dataSnapshot.exists()){
                    dbRef.child(searchHomeObj.getId()).child("viewed").setValue(true);
                sendServerRequest("viewhouse.php?house=" + searchHomeObj.getId());
                // For example, a view count of "12" becomes 13 and is stored and shown as "13".
                int newCount = Integer.parseInt(searchHomeObj.getViews()) + 1;
                searchHomeObj.setViews(newCount + "");
                viewsTV.setText(searchHomeObj.getViews());
                // Entries with this id in the shared list are replaced so the list shows the new
                // count.
                for (int i = 0; i < StaticVariables.searchHomesList.size(); i++) {
                    if (StaticVariables.searchHomesList.get(i).getId().equals(searchHomeObj.getId())) {
                        StaticVariables.searchHomesList.set(i, searchHomeObj);
                        Log.d(TAG, "onDataChange: view increased in StaticVariables.searchHomesList");
                    }
                }

            }}

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }


}
