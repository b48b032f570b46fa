/*
 * Caches two image views of one item in an image-adding list so binding can reuse them without
 * repeated lookups.
 */
package com.ralvabex.ethioproperties.ViewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.ralvabex.ethioproperties.R;

public class AddImagesViewHolder extends RecyclerView.ViewHolder {

    public ImageView imageView;
    public ImageView addNewImageView;

    /**
     * Both lookups run once per holder, and either field is null if the item layout lacks that ID.
     */
    public AddImagesViewHolder(View itemView) {
        super(itemView);

        imageView = itemView.findViewById(R.id.imageView_item_image_added);
        addNewImageView = itemView.findViewById(R.id.imageview_item_add_new_image);
    }
}
