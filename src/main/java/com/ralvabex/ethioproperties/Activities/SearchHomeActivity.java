/*
 * Lists houses in a RecyclerView, marks the current user's favorites, and handles favorite toggles
 * and deletes reported by the list adapter. Startup chains two server requests: the
 * "allHouses.php" response fills StaticVariables.searchHomesList and triggers "getFavorites.php",
 * whose response flags matching houses and rebuilds StaticVariables.favoritesArrayList before the
 * adapter is set. Shared state lives in StaticVariables lists used by other screens, and
 * setAdapter rebuilds the list on each resume so changes made elsewhere appear. Permissions are
 * checked at creation, and the three permission callbacks are left empty.
 */
package com.ralvabex.ethioproperties.Activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.android.volley.VolleyError;
import com.ralvabex.ethioproperties.Adapters.SearchHomesAdapter;
import com.ralvabex.ethioproperties.Classes.PermissionClass;
import com.ralvabex.ethioproperties.Classes.StaticVariables;
import com.ralvabex.ethioproperties.Intefaces.PermisionsCallBack;
import com.ralvabex.ethioproperties.Models.FavoriteObj;
import com.ralvabex.ethioproperties.Models.SearchHomeObj;
import com.ralvabex.ethioproperties.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

import java.util.ArrayList;
import java.util.Arrays;

public class SearchHomeActivity extends BaseActivityWithDrawer implements SearchHomesAdapter.SearchHomeAdapterCallback,PermisionsCallBack {

    private static final String TAG = "SearchHomeActivity";
    RecyclerView recyclerView;
    SearchHomesAdapter searchHomesAdapter;
    PermissionClass permissionClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_home_activtiy);
        setCustomTitleBar("Houses");
        setIds();
        initialize();
        // The response arrives later in onResponseReceived, which starts the favorites request.
        sendServerRequest("allHouses.php");
        permissionClass =new PermissionClass(this,this);
        // Assigns the callback field explicitly as well as passing this to the constructor.
        permissionClass.permisionsCallBack =this;
        permissionClass.checkPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        // Rebuilding on each resume picks up changes that other screens made to the shared lists,
        // such as counts updated on the details screen.
        setAdapter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.filter_menu, menu);
        return true;
    }

    @Override
    public void requestStarted() {
        super.requestStarted();

    }

    @Override
    public void requestEndedWithError(final VolleyError error) {
        super.requestEndedWithError(error);
    }

    @Override
    public void onResponseReceived(String result, String url) {
        super.onResponseReceived(result, url);
        // Responses are matched by a substring of the request URL; the two checks are independent.
        if (url.contains("allHouses.php")) {
            //allHouses.php returns every house; getFavorites.php is then requested
            //for the houses the current user has marked as favorite
            sendServerRequest("getFavorites.php?id=" + getUid());
            SearchHomeObj[] houses = null;
            Log.d(TAG, "onResponseReceived: response:" + result);
            try {
                houses = gson.fromJson(result, SearchHomeObj[].class);
                StaticVariables.searchHomesList = new ArrayList<>(Arrays.asList(houses));
                Log.d(TAG, "onResponseReceived: StaticVariables.searchHomesList.size():"+StaticVariables.searchHomesList.size());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (url.contains("getFavorites.php")) {
            Log.d(TAG, "onResponseReceived: response:" + result);
            try {
                // A user with no favorites gets the text "No result found" rather than JSON, so
                // the favorites list is just cleared.
                if (!result.contains("No result found")) {
                    ArrayList<FavoriteObj> favoriteArrayList = new ArrayList<>(Arrays.asList(gson.fromJson(result, FavoriteObj[].class)));
                    Log.d(TAG, "onResponseReceived: favorite list size::" + favoriteArrayList.size());
                    setSelfFavoriteAndPrepareFavoriteList(favoriteArrayList);
                } else {
                    StaticVariables.favoritesArrayList.clear();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The list is rebuilt after the favorites response even when parsing failed.
            setAdapter();
        }
    }

    void initialize() {


    }

    void setIds() {
        recyclerView = findViewById(R.id.recyclerView);
    }

    /**
     * Each favorite's house id is compared with every house's id; each match sets the house's flag
     * and adds that same instance to favoritesArrayList. A favorite matching no house is skipped,
     * and a repeated favorite entry adds its house again.
     */
    public static void setSelfFavoriteAndPrepareFavoriteList(ArrayList<FavoriteObj> arrayList) {
        StaticVariables.favoritesArrayList.clear();
        for (int i = 0; i < arrayList.size(); i++) {
            for (int j = 0; j < StaticVariables.searchHomesList.size(); j++) {
                if (arrayList.get(i).getHouseid().equals(StaticVariables.searchHomesList.get(j).getId())) {
                    StaticVariables.searchHomesList.get(j).setFavorite(true);
                    StaticVariables.favoritesArrayList.add(StaticVariables.searchHomesList.get(j));
                }
            }
        }

        Log.d(TAG, "setSelfFavorite: Total Favorites:" + StaticVariables.favoritesArrayList.size());

    }

    /**
     * Unlike the details screen, this only sends the request and sets the flag on matching
     * entries; the favorite count is left unchanged.
     */
    public void addFavorite(SearchHomeObj searchHomeObj) {
        Log.d(TAG, "addFavorite: ");
        sendServerRequest("addFavorite.php?house=" + searchHomeObj.getId() + "&owner=" + getUid() + "&houseowner=" + searchHomeObj.getOwner());
        StaticVariables.favoritesArrayList.add(searchHomeObj);
        for (int i = 0; i < StaticVariables.searchHomesList.size(); i++) {
            if (StaticVariables.searchHomesList.get(i).getId().equals(searchHomeObj.getId())) {
                StaticVariables.searchHomesList.get(i).setFavorite(true);
            }
        }
    }


    public void removeFavorite(SearchHomeObj searchHomeObj) {
        Log.d(TAG, "removeFavorite: Before Remove StaticVariables.favoritesArrayList.size():" + StaticVariables.favoritesArrayList.size());
        sendServerRequest("removeFavorite.php?houseid=" + searchHomeObj.getId() + "&owner=" + getUid());
        StaticVariables.favoritesArrayList.remove(searchHomeObj);
        Log.d(TAG, "removeFavorite: After Remove StaticVariables.favoritesArrayList.size():" + StaticVariables.favoritesArrayList.size());
        for (int i = 0; i < StaticVariables.searchHomesList.size(); i++) {
            if (StaticVariables.searchHomesList.get(i).getId().equals(searchHomeObj.getId())) {
                StaticVariables.searchHomesList.get(i).setFavorite(false);

            }
        }

    }

    void setAdapter() {
        // A non-empty filter list takes precedence; an empty one falls back to all houses. A new
        // adapter and layout manager are made on each call.
        if (StaticVariables.filteredList.size() > 0) {
            searchHomesAdapter = new SearchHomesAdapter(this, StaticVariables.filteredList);
        } else {
            searchHomesAdapter = new SearchHomesAdapter(this, StaticVariables.searchHomesList);
        }
        searchHomesAdapter.searchHomeAdapterCallback = this;
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(2);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);

        recyclerView.setAdapter(searchHomesAdapter);
    }

    @Override
    public void onFavoriteClick(SearchHomeObj searchHomeObj) {
        Log.d(TAG, "onFavoriteClick: searchHomeObj.isFavorite():" + searchHomeObj.isFavorite());
        // Toggles on the current flag, so a favorite is removed and a non-favorite added.
        if (!searchHomeObj.isFavorite()) {
            addFavorite(searchHomeObj);
        } else {
            removeFavorite(searchHomeObj);
        }
    }

    @Override
    public void onDeleteClicked(final SearchHomeObj searchHomeObj) {
        // The database node Houses/<owner>/<id> is removed first, and the server delete is
        // requested only once that removal succeeds.
        FirebaseDatabase.getInstance().getReference("Houses/"+searchHomeObj.getOwner())
                .child(searchHomeObj.getId())
                .removeValue()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                sendServerRequest("deleteHouse.php?id="+searchHomeObj.getId());
            }
        });
        FirebaseStorage.getInstance().getReference("Houses/"+searchHomeObj.getId()).delete();
        // Each media slot is stored as either a .png or a .mov; try the .mov when the .png delete fails
        for (int i=0;i<10;i++) {
            // Copied into a final local so the anonymous failure listener can use the loop index.
            final int finalI = i;
            FirebaseStorage.getInstance().getReference("Houses/"+searchHomeObj.getId()+"/"+searchHomeObj.getId()+"-"+i+".png").delete()
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // For example, if "<id>-3.png" cannot be deleted, "<id>-3.mov" is
                            // tried; slots 0 to 9 are covered.
                            FirebaseStorage.getInstance().getReference("Houses/"+searchHomeObj.getId()+"/"+searchHomeObj.getId()+"-"+ finalI +".mov").delete();
                        }
                    });
        }
        // The house leaves the local lists at once, without waiting for any of the deletes to
        // finish.
        StaticVariables.searchHomesList.remove(searchHomeObj);
        StaticVariables.filteredList.remove(searchHomeObj);
        StaticVariables.favoritesArrayList.remove(searchHomeObj);
        // Rebuilds the list from the shared lists, which no longer hold the deleted house.
        setAdapter();
    }


    @Override
    public void allPermissionsNotGranted() {

    }

    @Override
    public void allPermissionsGranted() {

    }

    @Override
    public void allPermissionsAlreadyGranted() {

    }
}
