/*
 * Gives a PagerAdapter the holder reuse of a RecyclerView: subclasses create and bind holders, and
 * pages the pager destroys have their holders queued and rebound for the next position it asks
 * for. The holder itself is the page key the pager stores.
 */
package com.ralvabex.ethioproperties.Adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.Queue;

public abstract class RecycledPagerAdapter<VH extends RecycledPagerAdapter.ViewHolder> extends PagerAdapter {

    public static abstract class ViewHolder {
        final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    abstract public VH onCreateViewHolder(ViewGroup container);

    abstract public void onBindViewHolder(VH holder, final int position);

    Queue<VH> destroyedItems = new LinkedList<>();

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        final VH viewHolder;
        // Reuses the oldest removed holder first; a reused one is added and then bound, a new one
        // is bound and then added.
        viewHolder = destroyedItems.poll();
        if (viewHolder != null) {
            container.addView(viewHolder.itemView);
            onBindViewHolder(viewHolder, position);
        } else {
            final VH holder = onCreateViewHolder(container);
            onBindViewHolder(holder, position);
            container.addView(holder.itemView);
            return holder;
        }
        return viewHolder;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        @SuppressWarnings("unchecked")
        VH holder = (VH) object;
        container.removeView(holder.itemView);
        // The holder keeps its old content until it is rebound.
        destroyedItems.add(holder);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return ((VH) object).itemView == view;
    }
}
