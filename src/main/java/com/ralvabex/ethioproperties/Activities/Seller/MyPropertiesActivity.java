/*
 * Lists the signed-in user's properties and lets them delete one. onCreate sets up the views and
 * an adapter over an empty list, then requests myhouses.php with getUid(). The reply replaces
 * myPropertiesObjArrayList, and setAdapter runs again so a new adapter wraps the new list. A
 * delete removes the database entry, asks the server to delete only once that succeeds, removes
 * stored media, and drops the item from the local list at once.
 */
package com.ralvabex.ethioproperties.Activities.Seller;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.View;

import com.android.volley.VolleyError;
import com.ralvabex.ethioproperties.Activities.BaseActivityWithDrawer;
import com.ralvabex.ethioproperties.Adapters.SearchHomesAdapter;
import com.ralvabex.ethioproperties.Models.SearchHomeObj;
import com.ralvabex.ethioproperties.R;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyPropertiesActivity extends BaseActivityWithDrawer implements SearchHomesAdapter.SearchHomeAdapterCallback {
    private static final String TAG = "MyPropertiesActivity";
    RecyclerView recyclerView;

    /**
     * Starts empty so the first setAdapter has a list to show. It is reassigned, not refilled,
     * when the reply arrives, which is why setAdapter is called again afterwards.
     */
    List<SearchHomeObj> myPropertiesObjArrayList = new ArrayList<>();
    SearchHomesAdapter searchHomesAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_properties);
        setCustomTitleBar("My Properties");
        setIds();
        setAdapter();
        initialize();

        // Sent after setAdapter, so the reply always finds an adapter and RecyclerView to rebuild.
        sendServerRequest("myhouses.php?id=" + getUid());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_new_property_menu, menu);
        return true;
    }


    void setIds() {
        recyclerView = findViewById(R.id.recyclerView);
    }

    void setAdapter() {
        // A fresh adapter is bound to whatever list the field holds at call time. Without the
        // second call, the old adapter would keep showing the earlier list.
        searchHomesAdapter = new SearchHomesAdapter(this, myPropertiesObjArrayList);
        searchHomesAdapter.searchHomeAdapterCallback = this;
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(2);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        recyclerView.setAdapter(searchHomesAdapter);

    }

    void initialize() {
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
    public void onResponseReceived(String response, String tag) {
        super.onResponseReceived(response, tag);

        if (tag.contains("myhouses.php")) {
            Log.d(TAG, "onResponseReceived: response:" + response);
            try {
                // The ArrayList wrapper makes the list resizable, which the remove call in
                // onDeleteClicked needs.
                myPropertiesObjArrayList = new ArrayList<>(Arrays.asList(gson.fromJson(response, SearchHomeObj[].class)));
                Log.d(TAG, "onResponseReceived: myPropertiesObjArrayList.size():" + myPropertiesObjArrayList.size());
                setAdapter();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Favorites do nothing on this screen.
     */
    @Override
    public void onFavoriteClick(SearchHomeObj homeObj) {

    }

    @Override
    public void onDeleteClicked(final SearchHomeObj searchHomeObj) {
        // The database node is at Houses/<owner>/<id>. deleteHouse.php is only sent from the
        // success listener, so a failed database removal never reaches the server.
        FirebaseDatabase.getInstance().getReference("Houses/" + searchHomeObj.getOwner()).child(searchHomeObj.getId()).removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

                sendServerRequest("deleteHouse.php?id=" + searchHomeObj.getId());
            }
        });

        // Media are removed from the base path and from the house's folder, as "<id>-0" through
        // "<id>-9" with the .png or .mov each was stored with. Deleting paths that do not exist is
        // not checked here.
        FirebaseStorage.getInstance().getReference("Houses/" + searchHomeObj.getId()).delete();

        for (int i = 0; i < 10; i++) {
            FirebaseStorage.getInstance().getReference("Houses/" + searchHomeObj.getId() + "/" + searchHomeObj.getId() + "-" + i + ".png").delete();
            FirebaseStorage.getInstance().getReference("Houses/" + searchHomeObj.getId() + "/" + searchHomeObj.getId() + "-" + i + ".mov").delete();
        }

        // The local list is updated immediately, without waiting for the database, storage or
        // server calls. setAdapter then redraws it.
        myPropertiesObjArrayList.remove(searchHomeObj);

        setAdapter();
    }
}
