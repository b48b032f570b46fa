/*
 * Shows the picked image URIs as tiles, followed by one extra tile that asks to add another image.
 * The item count is the list size plus one, and the last position uses the add-tile layout. A
 * click on that tile is forwarded to addImageAdapterCallback, which the owner must set before the
 * tile can be tapped. Layout resource IDs are used directly as view types, so onCreateViewHolder
 * chooses the layout by comparing the type with R.layout IDs.
 */
package com.ralvabex.ethioproperties.Adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvabex.ethioproperties.Classes.GlideApp;
import com.ralvabex.ethioproperties.R;
import com.ralvabex.ethioproperties.ViewHolders.AddImagesViewHolder;

import java.util.ArrayList;

public class AddImagesAdapter extends RecyclerView.Adapter<AddImagesViewHolder> {

    public static String TAG = "AddImagesAdapter";
    public AddImageAdapterCallback addImageAdapterCallback;
    Context context;
    ArrayList<Uri> myImagesUriArrayList;
    private final int CARD = 0;
    private final int ADD_CARD = 1;
    private boolean hasLoadButton = true;

    public interface AddImageAdapterCallback {
        void onAddNewImageClicked();
    }

    public AddImagesAdapter(Context context, ArrayList<Uri> uriArrayList) {
        this.context = context;
        // The URIs are copied into a new list, so later changes to the caller's list are not
        // shown.
        myImagesUriArrayList = new ArrayList<>();
        myImagesUriArrayList.addAll(uriArrayList);
    }

    @Override
    public AddImagesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == R.layout.item_image_added) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_added, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_new_image, parent, false);
        }
        return new AddImagesViewHolder(view);

    }

    @Override
    public void onBindViewHolder(AddImagesViewHolder myViewHolder, final int position) {
        Log.d(TAG, "onBindViewHolder: ");
        // With 3 images, positions 0 to 2 load pictures and position 3 is the add tile.
        if (position == myImagesUriArrayList.size()) {
            myViewHolder.addNewImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addImageAdapterCallback.onAddNewImageClicked();
                }
            });
        } else {
            Log.d(TAG, "onBindViewHolder: image loaded");
            GlideApp.with(context)
                    .load(myImagesUriArrayList.get(position))
                    .centerCrop()
                    .into(myViewHolder.imageView);
        }

    }

    @Override
    public int getItemCount() {
        // The extra 1 is the add tile, so an empty list still shows one tile.
        return myImagesUriArrayList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // This must agree with the check in onBindViewHolder so the add-tile view holder only ever
        // receives the add-tile binding.
        if (position == myImagesUriArrayList.size()) {
            return R.layout.item_add_new_image;
        }
        return R.layout.item_image_added;
    }
}
