/*
 * Gathers search filters into fields and sends them as one query to filterHouses.php. The filters
 * are a maximum price from a seek bar, a listing type from three check boxes, a bedroom and a
 * bathroom count from two rows of five cards, and a region from a two-column grid. onCreate binds
 * views, builds the region grid, sets the first indicator format and wires listeners, in that
 * order, because the later steps use views found by setIds. A matching reply replaces the shared
 * StaticVariables.filteredList and opens SearchHomeActivity. A "No result found" reply clears that
 * list and goes back. The "All" text clears the list and opens SearchHomeActivity without any
 * request.
 */
package com.ralvabex.ethioproperties.Activities.Seller;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralvabex.ethioproperties.Activities.BaseActivity;
import com.ralvabex.ethioproperties.Activities.SearchHomeActivity;
import com.ralvabex.ethioproperties.Adapters.FilterRegionAdapter;
import com.ralvabex.ethioproperties.Classes.StaticVariables;
import com.ralvabex.ethioproperties.Models.SearchHomeObj;
import com.ralvabex.ethioproperties.R;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;
import java.util.Arrays;

public class FilterActivity extends BaseActivity implements FilterRegionAdapter.FilterRegionAdapterCallBack {
    private static final String TAG = "FilterActivity";
    ImageView forSaleBoxImageView, forRentBoxImageView, bothBoxImageView, closeImageview;
    CardView bedCardView1, bedCardView2, bedCardView3, bedCardView4, bedCardView5, bathCardView1,
            bathCardView2, bathCardView3, bathCardView4, bathCardView5;
    TextView allTV, findMyHomeTV;
    RecyclerView recyclerView;

    FilterRegionAdapter filterRegionAdapter;
    IndicatorSeekBar indicatorSeekBar;

    /**
     * Left at the int default 0 until one of the three type boxes is tapped, and sent as-is in the
     * forsale parameter either way.
     */
    int typeSelected;

    /**
     * Each filter is kept as text so it can be concatenated straight into the query. A filter the
     * user never touched stays empty, so its parameter goes out with no value, e.g. "&bed=&bath=".
     */
    String price = "", region = "", bedroomSize = "", bathroomSize = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        // setIds must run first: setAdapter, initialize and setListeners all dereference the views
        // it assigns.
        setIds();
        setAdapter();
        initialize();
        setListeners();
    }

    void setIds() {
        recyclerView = findViewById(R.id.recyclerView);
        indicatorSeekBar = findViewById(R.id.indicator_seekbar_FilterActivity);
        forSaleBoxImageView = findViewById(R.id.imageView_check_for_sale_FilterActivity);
        forRentBoxImageView = findViewById(R.id.imageView_check_for_rent_FilterActivity);
        bothBoxImageView = findViewById(R.id.imageView_check_both_FilterActivity);
        closeImageview = findViewById(R.id.imageview_close_FilterActivity);
        allTV = findViewById(R.id.textView_all_FilterActivity);
        findMyHomeTV = findViewById(R.id.textView_find_my_home_FilterActivity);

        bedCardView1 = findViewById(R.id.cardview_bedroom_size_1_plus_FilterActivity);
        bedCardView2 = findViewById(R.id.cardview_bedroom_size_2_plus_FilterActivity);
        bedCardView3 = findViewById(R.id.cardview_bedroom_size_3_plus_FilterActivity);
        bedCardView4 = findViewById(R.id.cardview_bedroom_size_4_plus_FilterActivity);
        bedCardView5 = findViewById(R.id.cardview_bedroom_size_5_plus_FilterActivity);
        bathCardView1 = findViewById(R.id.cardview_bathroom_size_1_plus_FilterActivity);
        bathCardView2 = findViewById(R.id.cardview_bathroom_size_2_plus_FilterActivity);
        bathCardView3 = findViewById(R.id.cardview_bathroom_size_3_plus_FilterActivity);
        bathCardView4 = findViewById(R.id.cardview_bathroom_size_4_plus_FilterActivity);
        bathCardView5 = findViewById(R.id.cardview_bathroom_size_5_plus_FilterActivity);
    }

    void initialize() {

        // Sets the label shown before the user first drags; onSeeking replaces it on every move.
        indicatorSeekBar.setIndicatorTextFormat("0.0k");

    }

    void setListeners() {

        indicatorSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // These log lines only trace the seek parameters and have no effect on the filter.
                Log.i(TAG, seekParams.seekBar+"");
                Log.i(TAG, seekParams.progress+"");
                Log.i(TAG, seekParams.progressFloat+"");
                Log.i(TAG, seekParams.fromUser+"");
                Log.i(TAG, seekParams.thumbPosition+"");
                Log.i(TAG, seekParams.tickText+"");




                // price keeps the raw progress value, while only the indicator label is shortened
                // below.
                price = "" + seekParams.progress;
                // Integer division drops the remainder. 250000 shows "250k", 999 shows "0k", and
                // 1500000 shows "1m", while price still holds "1500000".
                if (seekParams.progress < 1000000) {
                    indicatorSeekBar.setIndicatorTextFormat(seekParams.progress / 1000 + "k");
                } else {
                    indicatorSeekBar.setIndicatorTextFormat(seekParams.progress / 1000000 + "m");
                }

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }

        });

        // Each bedroom card clears all five highlights before marking itself, so at most one card
        // looks selected. bedroomSize then holds that card's number. Tapping the same card again
        // leaves it selected; no card clears the value.
        bedCardView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deselectAllBed();
                bedCardView1.setCardBackgroundColor(getResources().getColor(R.color.greyMedium));
                bedroomSize = "1";

            }

        });

        bedCardView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deselectAllBed();
                bedCardView2.setCardBackgroundColor(getResources().getColor(R.color.greyMedium));
                bedroomSize = "2";

            }
        });

        bedCardView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deselectAllBed();
                bedCardView3.setCardBackgroundColor(getResources().getColor(R.color.greyMedium));
                bedroomSize = "3";

            }
        });

        bedCardView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deselectAllBed();
                bedCardView4.setCardBackgroundColor(getResources().getColor(R.color.greyMedium));
                bedroomSize = "4";

            }
        });

        bedCardView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deselectAllBed();
                bedCardView5.setCardBackgroundColor(getResources().getColor(R.color.greyMedium));
                bedroomSize = "5";

            }
        });

        // Bathroom cards follow the same single-choice rule as the bedroom cards, using
        // deselectAllBaths and bathroomSize.
        bathCardView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deselectAllBaths();
                bathCardView1.setCardBackgroundColor(getResources().getColor(R.color.greyMedium));
                bathroomSize = "1";

            }

        });

        bathCardView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deselectAllBaths();
                bathCardView2.setCardBackgroundColor(getResources().getColor(R.color.greyMedium));
                bathroomSize = "2";

            }
        });

        bathCardView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deselectAllBaths();
                bathCardView3.setCardBackgroundColor(getResources().getColor(R.color.greyMedium));
                bathroomSize = "3";

            }
        });

        bathCardView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deselectAllBaths();
                bathCardView4.setCardBackgroundColor(getResources().getColor(R.color.greyMedium));
                bathroomSize = "4";

            }
        });

        bathCardView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deselectAllBaths();
                bathCardView5.setCardBackgroundColor(getResources().getColor(R.color.greyMedium));
                bathroomSize = "5";

            }
        });

        // The three type boxes behave as a radio group. Each click resets the other two to the
        // plain box drawable, checks itself, and stores its StaticVariables constant in
        // typeSelected.
        forSaleBoxImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                forRentBoxImageView.setImageResource(R.drawable.box);
                bothBoxImageView.setImageResource(R.drawable.box);
                forSaleBoxImageView.setImageResource(R.drawable.box_checked);
                typeSelected = StaticVariables.FOR_SALE;
            }
        });

        forRentBoxImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                forSaleBoxImageView.setImageResource(R.drawable.box);
                bothBoxImageView.setImageResource(R.drawable.box);
                forRentBoxImageView.setImageResource(R.drawable.box_checked);
                typeSelected = StaticVariables.FOR_RENT;

            }
        });

        bothBoxImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                forSaleBoxImageView.setImageResource(R.drawable.box);
                forRentBoxImageView.setImageResource(R.drawable.box);
                bothBoxImageView.setImageResource(R.drawable.box_checked);
                typeSelected = StaticVariables.FOR_BOTH;

            }
        });

        closeImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes back without sending a request or changing filteredList.
                onBackPressed();


            }
        });

        allTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared list is emptied before SearchHomeActivity starts, and this screen
                // finishes so back does not return here.
                StaticVariables.filteredList.clear();
                startActivity(new Intent(FilterActivity.this, SearchHomeActivity.class));
                finish();

            }
        });

        findMyHomeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // min is fixed at 0 and area at 1. For example, price 500000, 3 bedrooms, 2
                // bathrooms and a region chosen from the grid give
                // "...min=0&max=500000&forsale=<typeSelected>&bed=3&bath=2&region=<name>&area=1".
                // onResponseReceived acts only on tags containing "filterHouses.php?".
                sendServerRequest("filterHouses.php?min="+ 0 + "&max="+ price + "&forsale=" + typeSelected +
                       "&bed=" + bedroomSize + "&bath=" + bathroomSize + "&region=" + region + "&area=" + 1);

            }
        });

    }

    void setAdapter() {
        // The adapter is built over StaticVariables.regionsNamesList, the same list onCheckClicked
        // indexes by position. Setting the callback is what lets region taps reach this activity.
        filterRegionAdapter = new FilterRegionAdapter(this, StaticVariables.regionsNamesList);
        filterRegionAdapter.filterRegionAdapterCallBack = this;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(50);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        recyclerView.setAdapter(filterRegionAdapter);
    }


    @Override
    public void requestStarted() {
        // requestStarted and requestEndedWithError only defer to BaseActivity, so any progress or
        // error handling lives there.
        super.requestStarted();
    }

    @Override
    public void requestEndedWithError(VolleyError error) {
        super.requestEndedWithError(error);
    }

    @Override
    public void onResponseReceived(String response, String tag) {
        // The base handling runs first for every reply; only filterHouses replies are processed
        // here.
        super.onResponseReceived(response, tag);


        if (tag.contains("filterHouses.php?")) {
            Log.d(TAG, "onResponseReceived: response:" + response);
            try {
                // The plain-text "No result found" reply is checked before parsing, because it is
                // not a JSON array. Otherwise gson builds a SearchHomeObj array. Wrapping
                // Arrays.asList in an ArrayList makes the shared list resizable, so later clear()
                // calls work.
                if (!response.contains("No result found")) {
                    StaticVariables.filteredList = new ArrayList<>(Arrays.asList(gson.fromJson(response, SearchHomeObj[].class)));
                    Log.d(TAG, "onResponseReceived: StaticVariables.searchHomesList.size():" + StaticVariables.filteredList.size());
                    startActivity(new Intent(this, SearchHomeActivity.class));
                    finish();
                }
                else {
                    // The shared list is emptied so no earlier results remain, then a toast is
                    // shown and the screen goes back.
                    StaticVariables.filteredList.clear();
                    Toast.makeText(this, "No Result Found", Toast.LENGTH_SHORT).show();
                    onBackPressed();

                }

            } catch (Exception e) {

                // A parse failure is only printed: the screen stays open and filteredList keeps
                // its previous contents.
                e.printStackTrace();
            }
        }


    }

    @Override
    public void onCheckClicked(int position) {
        // The latest tap replaces the region; position must be a valid index into
        // regionsNamesList.
        region = StaticVariables.regionsNamesList.get(position);
    }


    /**
     * Called before a bedroom card is highlighted, so the previous choice is cleared.
     */
    void deselectAllBed() {
        // A transparent background clears the highlight.
        bedCardView1.setCardBackgroundColor(Color.TRANSPARENT);
        bedCardView2.setCardBackgroundColor(Color.TRANSPARENT);
        bedCardView3.setCardBackgroundColor(Color.TRANSPARENT);
        bedCardView4.setCardBackgroundColor(Color.TRANSPARENT);
        bedCardView5.setCardBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Counterpart of deselectAllBed for the five bathroom cards, called before one is highlighted.
     */
    void deselectAllBaths() {
        bathCardView1.setCardBackgroundColor(Color.TRANSPARENT);
        bathCardView2.setCardBackgroundColor(Color.TRANSPARENT);
        bathCardView3.setCardBackgroundColor(Color.TRANSPARENT);
        bathCardView4.setCardBackgroundColor(Color.TRANSPARENT);
        bathCardView5.setCardBackgroundColor(Color.TRANSPARENT);
    }

}
