/*
 * Shows the shared favorites list in a vertical RecyclerView and lets the user unfavorite entries.
 * onCreate binds the list view and then builds an adapter over StaticVariables.favoritesArrayList,
 * registering the activity as its callback. A favorite tap reaches removeFavorite, which sends a
 * server request, drops the item from the shared favorites list and clears the favorite flag on
 * matching entries of StaticVariables.searchHomesList. The adapter is then rebuilt, and the
 * request callbacks here only defer to the base class.
 */
package com.ralvabex.ethioproperties.Activities.Buyer;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.android.volley.VolleyError;
import com.ralvabex.ethioproperties.Activities.BaseActivityWithDrawer;
import com.ralvabex.ethioproperties.Adapters.SearchHomesAdapter;
import com.ralvabex.ethioproperties.Classes.StaticVariables;
import com.ralvabex.ethioproperties.Models.SearchHomeObj;
import com.ralvabex.ethioproperties.R;

public class FavoritesActivity extends BaseActivityWithDrawer implements SearchHomesAdapter.SearchHomeAdapterCallback{

    private static final String TAG = "FavoritesActivity";
    SearchHomesAdapter searchHomesAdapter;

    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_home_activtiy);
        setCustomTitleBar("Favorites");
        // setIds must run before setAdapter, because setAdapter uses recyclerView.
        setIds();
        setAdapter();
        initialize();

    }

    void setIds(){
        recyclerView = findViewById(R.id.recyclerView);

    }

    void setAdapter(){

        searchHomesAdapter = new SearchHomesAdapter(this, StaticVariables.favoritesArrayList);
        // Without this callback, taps in the list would never reach onFavoriteClick.
        searchHomesAdapter.searchHomeAdapterCallback = this;

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(2);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        recyclerView.setAdapter(searchHomesAdapter);
    }

    void initialize(){

    }

    @Override
    public void requestStarted() {
        super.requestStarted();

    }

    @Override
    public void requestEndedWithError(VolleyError error) {
        super.requestEndedWithError(error);
    }

    @Override
    public void onResponseReceived(String result, String tag) {
        super.onResponseReceived(result, tag);

    }

    public void removeFavorite(SearchHomeObj searchHomeObj){
        Log.d(TAG, "removeFavorite: Before Remove StaticVariables.favoritesArrayList.size():" + StaticVariables.favoritesArrayList.size() );

        // The local list changes right after the request is sent, without waiting for a response,
        // so the item disappears whether or not the server call succeeds.
        sendServerRequest("removeFavorite.php?houseid=" + searchHomeObj.getId() + "&owner=" + getUid());
        // List.remove(Object) removes at most the first element equal to searchHomeObj.
        StaticVariables.favoritesArrayList.remove(searchHomeObj);



        Log.d(TAG, "removeFavorite: After Remove StaticVariables.favoritesArrayList.size():" + StaticVariables.favoritesArrayList.size() );

        // Matches by id rather than by reference, so every search entry sharing the id is cleared;
        // two entries with id "7" would both become non-favorite.
        for(int i = 0; i < StaticVariables.searchHomesList.size(); i++){
            if (StaticVariables.searchHomesList.get(i).getId().equals(searchHomeObj.getId()) ){
                StaticVariables.searchHomesList.get(i).setFavorite(false);
            }
        }

    }

    /**
     * Delete taps from the adapter are ignored on this screen.
     */
    @Override
    public void onDeleteClicked(SearchHomeObj searchHomeObj) {

    }

    @Override
    public void onFavoriteClick(SearchHomeObj searchHomeObj) {
        removeFavorite(searchHomeObj);
        // A new adapter is built over the updated favorites list instead of notifying the old one.
        setAdapter();

    }
}
