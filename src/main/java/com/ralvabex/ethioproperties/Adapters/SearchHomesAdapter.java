/*
 * Binds a list of property listings to RecyclerView rows: text fields, a media pager backed by
 * CustomPagerAdapter, a favorite toggle and an options menu. setData fills the text and decides
 * which controls show from the signed-in user's email, the seller flag on FirebaseHandler.userObj
 * and the class name in the Context's string. onBindViewHolder then attaches click and touch
 * handlers that open HomeDetailsActivity or EditPropertyActivty with the listing as the "obj"
 * extra, or report delete and favorite taps through searchHomeAdapterCallback, which must be set
 * before those taps.
 */
package com.ralvabex.ethioproperties.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ralvabex.ethioproperties.Activities.HomeDetailsActivity;
import com.ralvabex.ethioproperties.Activities.Seller.EditPropertyActivty;
import com.ralvabex.ethioproperties.Classes.StaticVariables;
import com.ralvabex.ethioproperties.Firebase.FirebaseHandler;
import com.ralvabex.ethioproperties.Models.SearchHomeObj;
import com.ralvabex.ethioproperties.R;
import com.ralvabex.ethioproperties.ViewHolders.SearchHomesViewHolder;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

public class SearchHomesAdapter extends RecyclerView.Adapter<SearchHomesViewHolder> {
    public static String TAG="SearchHomesAdapter";
    List<SearchHomeObj> searchHomeObjArrayList;
    Context c;
    public SearchHomeAdapterCallback searchHomeAdapterCallback;

    public SearchHomesAdapter(final Context c, List<SearchHomeObj> searchHomeObjArrayList) {
        this.c=c;
        // Copies the caller's list, so later changes to that list do not reach the rows.
        this.searchHomeObjArrayList = new ArrayList<>();
        this.searchHomeObjArrayList.addAll(searchHomeObjArrayList);
        Log.d(TAG, "SearchHomesAdapter: searchHomeObjArrayList.size():"+searchHomeObjArrayList.size());
    }

    @Override
    public SearchHomesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view
                = LayoutInflater
                .from(parent.getContext())
                .inflate(
                        R.layout.item_search_home,
                        parent, false);
        return new SearchHomesViewHolder(view);

    }

    @Override
    public void onBindViewHolder(final SearchHomesViewHolder holder, final int position) {
        Log.d(TAG, "onBindViewHolder: searchHomeObjArrayList.get(position):"+searchHomeObjArrayList.get(position).getId());
        setData(holder,searchHomeObjArrayList.get(position));
        // A fresh CustomPagerAdapter is built on every bind from the listing's images and videos
        // and its id.
        CustomPagerAdapter pagerAdapter =
                new CustomPagerAdapter
                        (c,SearchHomeObj.getImagesAndVideosList(
                                searchHomeObjArrayList.get(position)),searchHomeObjArrayList.get(position).getId());
        holder.viewPager.setAdapter(pagerAdapter);
        // The true flag lets the tabs refresh when the pager's adapter changes.
        holder.tabLayout.setupWithViewPager(holder.viewPager,true);


        // addOnAttachStateChangeListener and addOnPageChangeListener add rather than replace, so a
        // recycled holder's pager gains one more of these logging listeners each time it is bound.
        holder.viewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                Log.d(TAG, "onViewAttachedToWindow: ");
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                Log.d(TAG, "onViewDetachedFromWindow: ");

            }
        });

        // Only logs page selection; the pager handles paging itself.
        holder.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected: ");

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        holder.favoriteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured at bind time; searchHomeObj and the list element
                // are the same object.
                SearchHomeObj searchHomeObj=searchHomeObjArrayList.get(position);
                Log.d(TAG, "onClick: searchHomeObj.isFavorite():"+searchHomeObj.isFavorite());
                Log.d(TAG, "1onClick: searchHomeObjArrayList.get(position).isFavorite():"+searchHomeObjArrayList.get(position).isFavorite());

                // The toggle reads isFavorite but never sets it here. Only the fav count, the icon
                // and, on removal, the global favorites list change; the callback adds the favorite.
                if (searchHomeObjArrayList.get(position).isFavorite()==false){
                    holder.favoriteImageView.setImageResource(R.drawable.heart_fill_white);
                    // getFav holds the count as text: "4" becomes 5 and is stored back as "5";
                    // text that is not a number throws NumberFormatException here, which is not
                    // caught.
                    int favCount=Integer.parseInt(searchHomeObjArrayList.get(position).getFav())+1;
                    searchHomeObjArrayList.get(position).setFav(""+favCount);
                    Log.d(TAG, "addFavorite: searchHomeObj.getFav():"+searchHomeObj.getFav());
                    holder.likesTV.setText(searchHomeObjArrayList.get(position).getFav());
                }
                else{
                    holder.favoriteImageView.setImageResource(R.drawable.heart_hollow_white);

                    // The removal path lowers the count the same way, "4" to "3".
                    int favCount=Integer.parseInt(searchHomeObjArrayList.get(position).getFav())-1;
                    searchHomeObjArrayList.get(position).setFav(""+favCount);
                    Log.d(TAG, "addFavorite: searchHomeObj.getFav():"+searchHomeObj.getFav());
                    holder.likesTV.setText(searchHomeObjArrayList.get(position).getFav());
                    // List.remove matches by SearchHomeObj.equals.
                    StaticVariables.favoritesArrayList.remove(searchHomeObjArrayList.get(position));
                }
                Log.d(TAG, "2onClick: searchHomeObjArrayList.get(position).isFavorite():"+searchHomeObjArrayList.get(position).isFavorite());
                // The callback gets the listing after its count has changed.
                searchHomeAdapterCallback.onFavoriteClick(searchHomeObj);
                Log.d(TAG, "3onClick: searchHomeObjArrayList.get(position).isFavorite():"+searchHomeObjArrayList.get(position).isFavorite());

            }
        });

        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The listing is passed as an extra, so SearchHomeObj has to be Serializable or
              // Parcelable for this putExtra overload.
              Intent intent=new Intent(c, HomeDetailsActivity.class);
              intent.putExtra("obj",searchHomeObjArrayList.get(position));
              c.startActivity(intent);
            }
        });
        //on touch viewpager as linear layout
        holder.viewPager.setOnTouchListener(new View.OnTouchListener() {
            float oldX = 0;
            float newX = 0;
            float sens = 5; // Smaller than the sensitivity, it's a click else in motion

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Bouton souris enfoncé
                    case MotionEvent.ACTION_DOWN:
                        // Returns false after recording X, so the pager still receives the
                        // gesture.
                        oldX = event.getX();
                        break;

                    // Bouton souris relaché
                    case MotionEvent.ACTION_UP:
                        newX = event.getX();

                        // With down at 100 and up at 103 the gap is 3, under sens, so it counts as
                        // a tap and returns true to consume it; an up at 140 is a swipe.
                        if (Math.abs(oldX - newX) < sens) {
                            Intent intent=new Intent(c, HomeDetailsActivity.class);
                            intent.putExtra("obj",searchHomeObjArrayList.get(position));
                            c.startActivity(intent);
                            return true;
                        } else {
                            // A swipe resets both values and falls through to return false,
                            // leaving the pager to handle it.
                            oldX = 0;
                            newX = 0;
                        }

                        break;

                }
                return false;
            }
        });

        holder.optionsImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(c, v);
                try {

                    // An admin in SearchHomeActivity gets the delete-only menu and everyone else
                    // gets delete and edit. With no signed-in user getCurrentUser() is null, the
                    // catch prints the error and no menu appears.
                    if(FirebaseAuth.getInstance().getCurrentUser().getEmail().equals(StaticVariables.adminEmail)&&c.toString().contains("SearchHomeActivity"))
                    {
                        popup.getMenuInflater().inflate(R.menu.delete_menu, popup.getMenu());

                    }
                    else {
                        popup.getMenuInflater().inflate(R.menu.delete_edit_menu, popup.getMenu());
                    }

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            // Other item ids do nothing, and false is returned for every item.
                            switch (menuItem.getItemId()) {
                                case R.id.edit_item:
                                    Intent intent=new Intent(c, EditPropertyActivty.class);
                                    intent.putExtra("obj",searchHomeObjArrayList.get(position));
                                    c.startActivity(intent);

                                    break;
                                case R.id.delete_item:
                                    // Deleting is left to the callback; the list and rows here are
                                    // not changed.
                                    searchHomeAdapterCallback.onDeleteClicked(searchHomeObjArrayList.get(position));
                                    break;
                                 }
                            return false;
                        }
                    });
                    popup.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // Counts the copied list, not the caller's.
        return searchHomeObjArrayList.size();
    }
    /**
     * Fills text from the listing, then sets the options, favorite and sale badge views inside one
     * try block.
     */
    void setData( SearchHomesViewHolder holder,SearchHomeObj object){
        holder.viewsTV.setText(object.getViews());
        // likesTV is also rewritten by the favorite click, which stores the new count on the
        // listing so a rebind shows the same value.
        holder.likesTV.setText(object.getFav());
        holder.priceTV.setText("$"+object.getPrice());
        holder.bedRoomsTV.setText("- "+object.getBed()+" beds");
        holder.bathRoomsTV.setText("- "+object.getBath()+" baths");
        holder.areaTV.setText("- "+object.getArea()+" sq meter");
        holder.locationTV.setText(object.getRegion());
        Log.d(TAG, "setData: obj.getForsale():"+object.getForsale());
        try {
            // Any exception from here on, such as no signed-in user or a null userObj, skips the
            // remaining visibility and sale-badge steps, so a recycled row keeps what its last
            // listing set.
            if(StaticVariables.adminEmail.equals(FirebaseAuth.getInstance().getCurrentUser().getEmail())){

                // The admin sees the options button only when the Context's string names
                // MyPropertiesActivity or SearchHomeActivity, and the favorite button is hidden.
                if(c.toString().contains("MyPropertiesActivity")||c.toString().contains("SearchHomeActivity"))
                    holder.optionsImageView.setVisibility(View.VISIBLE);
                else
                    holder.optionsImageView.setVisibility(View.GONE);
                holder.favoriteImageView.setVisibility(View.GONE);

            }
            else {

                // Sellers get options only inside MyPropertiesActivity and no favorite button;
                // other users get no options and a heart drawn from isFavorite.
                if(FirebaseHandler.userObj.getSeller()){
                    if(c.toString().contains("MyPropertiesActivity"))
                        holder.optionsImageView.setVisibility(View.VISIBLE);
                    else
                        holder.optionsImageView.setVisibility(View.GONE);
                    holder.favoriteImageView.setVisibility(View.GONE);
                }
                else {
                    holder.optionsImageView.setVisibility(View.GONE);
                    if(object.isFavorite())
                        holder.favoriteImageView.setImageResource(R.drawable.heart_fill_white);
                    else
                        holder.favoriteImageView.setImageResource(R.drawable.heart_hollow_white);
                }

            }

            // Sale type is stored as a string and compared with each constant turned to text; a
            // value matching none leaves the badge and label unchanged.
            if(object.getForsale().equals(""+StaticVariables.FOR_SALE)){
                holder.forSaleImageView.setImageResource(R.drawable.circle_fill_green);
                holder.forSaleTv.setText("For Sale");
            }
            else if(object.getForsale().equals(""+StaticVariables.FOR_RENT)){
                holder.forSaleImageView.setImageResource(R.drawable.circle_fill_blue_rent);
                holder.forSaleTv.setText("For Rent");

            }else if(object.getForsale().equals(""+StaticVariables.FOR_BOTH)){
                holder.forSaleImageView.setImageResource(R.drawable.circle_fill_black);
                holder.forSaleTv.setText("Both");

            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        Log.d(TAG, "setData: end");
    }
    public interface SearchHomeAdapterCallback {
        void onDeleteClicked(SearchHomeObj obj);
        void onFavoriteClick(SearchHomeObj obj);
    }
}
