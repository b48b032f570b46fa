/*
 * Lists region names as rows with a check box, where selectedIndex marks the checked row. Row
 * count and names come from StaticVariables.regionsNamesList. A click marks the row, asks for a
 * full rebind so the previous row is unchecked, and reports the index through
 * filterRegionAdapterCallBack.
 */
package com.ralvabex.ethioproperties.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvabex.ethioproperties.Classes.StaticVariables;
import com.ralvabex.ethioproperties.R;
import com.ralvabex.ethioproperties.ViewHolders.FilterRegionViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FilterRegionAdapter extends RecyclerView.Adapter<FilterRegionViewHolder> {
    public static String TAG = "FilterRegionAdapter";
    Context c;
    List<String> filterRegionObjList;
    public FilterRegionAdapterCallBack filterRegionAdapterCallBack;
    /**
     * Starts at 100, so no row shows checked until a click unless the list has more than 100
     * names.
     */
    int selectedIndex=100;
    public FilterRegionAdapter(final Context c, List<String> filterRegionObjList) {
        this.c = c;
        this.filterRegionObjList = new ArrayList<>();
        this.filterRegionObjList.addAll(filterRegionObjList);
    }

    @Override
    public FilterRegionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view
                = LayoutInflater
                .from(parent.getContext())
                .inflate(
                        R.layout.item_region_filter,
                        parent, false);
        return new FilterRegionViewHolder(view);
    }

    @Override
    public void onBindViewHolder( final FilterRegionViewHolder holder, final int position) {
        Log.d(TAG, "onBindViewHolder: ");

        if(selectedIndex==position) {
            Log.d(TAG, "onBindViewHolder: selectedIndex:");
            holder.boxImageview.setImageResource(R.drawable.box_checked);
        }
        else {
            holder.boxImageview.setImageResource(R.drawable.box);
        }

        holder.nameTV.setText(StaticVariables.regionsNamesList.get(position));
        // The listener keeps the position from this bind.
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // notifyDataSetChanged only schedules the rebind, so it runs after selectedIndex
                // is set below and each row is redrawn against the new choice.
                clearOtherBoxes();
                selectedIndex=position;
                // Checks this row at once, before the rebind happens.
                holder.boxImageview.setImageResource(R.drawable.box_checked);
                // filterRegionAdapterCallBack must be assigned before a row is clicked.
                filterRegionAdapterCallBack.onCheckClicked(selectedIndex);
            }
        });
    }

    @Override
    public int getItemCount() {
        return StaticVariables.regionsNamesList.size();
    }

    void clearOtherBoxes(){

        notifyDataSetChanged();
    }

    public interface FilterRegionAdapterCallBack {
        void onCheckClicked(int position);
    }
}
