/*
 * Caches every widget of one property card in a search results list, looked up once when the
 * holder is created. The card has a ViewPager with a TabLayout, five image views for status,
 * counts, favorite and options, eight text views for counts, price, room numbers, area, location
 * and sale status, and two container layouts. Binding code reads these public fields for each item
 * and fills them, so the holder itself holds no data and no logic.
 */
package com.ralvabex.ethioproperties.ViewHolders;

import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvabex.ethioproperties.R;

public class SearchHomesViewHolder extends RecyclerView.ViewHolder {

    public ViewPager viewPager;
    public TextView likesTV, priceTV, bedRoomsTV, bathRoomsTV, areaTV, locationTV, forSaleTv, viewsTV;
    public ImageView viewsImageView, forSaleImageView, likesImageView, favoriteImageView, optionsImageView;
    public ConstraintLayout constraintLayout;
    public TabLayout tabLayout;
    public LinearLayout linearLayout;

    public SearchHomesViewHolder(View itemView) {
        super(itemView);
        // Nothing here connects the pager to tabLayout, which is found last. Any linking between
        // them has to be done by the code that binds the card.
        viewPager= itemView.findViewById(R.id.images_container);

        // The icon lookups come before the text views, but each findViewById call is independent,
        // so reordering these lines changes nothing.
        favoriteImageView = itemView.findViewById(R.id.addfavorite_ImageView_searchhome_item);
        forSaleImageView = itemView.findViewById(R.id.forsale_status_ImageView_search_home_item);
        viewsImageView = itemView.findViewById(R.id.views_ImageView_search_home_item);
        likesImageView = itemView.findViewById(R.id.favorites_ImageView_search_home_item);

        // These text views are reused across cards as the list scrolls. Every one of them must be
        // set on each bind, or an earlier listing's price or counts can remain on screen.
        viewsTV= itemView.findViewById(R.id.views_textview_search_home_item);
        likesTV = itemView.findViewById(R.id.favorites_textview_search_home_item);
        priceTV = itemView.findViewById(R.id.textview_price_search_home_item);
        bedRoomsTV = itemView.findViewById(R.id.textview_beds_search_home_item);
        bathRoomsTV = itemView.findViewById(R.id.textview_baths_search_home_item);
        areaTV = itemView.findViewById(R.id.textview_area_search_home_item);
        locationTV= itemView.findViewById(R.id.textview_location_search_home_item);
        // A missing container ID leaves the field null rather than failing here, so a layout
        // mismatch only shows up when a caller uses the field.
        linearLayout = itemView.findViewById(R.id.linearLayout_search_home_item);
        constraintLayout= itemView.findViewById(R.id.constraintlayout_search_home_item);

        // The for-sale text uses an ID without the item suffix, so it must stay unique in the card
        // layout.
        forSaleTv  = itemView.findViewById(R.id.textview_for_sale);
        // tab_layout is a generic ID, so findViewById returns the first match beneath itemView if
        // the card layout ever holds more than one view with it.
        optionsImageView = itemView.findViewById(R.id.options_ImageView_searchhome_item);
        tabLayout = itemView.findViewById(R.id.tab_layout);
    }
}
