/*
 * Caches the widgets of one region entry in a filter list: a box image, a name label and the
 * enclosing LinearLayout. The views are looked up once at construction, and binding code then
 * updates the public fields for each entry.
 */
package com.ralvabex.ethioproperties.ViewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvabex.ethioproperties.R;

public class FilterRegionViewHolder extends RecyclerView.ViewHolder {

    public ImageView boxImageview;
    public TextView nameTV;
    public LinearLayout linearLayout;

    /**
     * The lookup order does not matter because the three calls are independent. A wrong ID leaves
     * its field null, and the problem surfaces only when the binding code touches that field.
     */
    public FilterRegionViewHolder(View itemView) {
        super(itemView);

        boxImageview = itemView.findViewById(R.id.imageView_region_item_region_filter);
        linearLayout = itemView.findViewById(R.id.linearlayout_item_region_filter);
        nameTV = itemView.findViewById(R.id.textView_region_item_region_filter);

    }
}
