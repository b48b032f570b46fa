/*
 * Caches the widgets of one row in a chat list, holding a circular picture, name, last-message and
 * date text views, and a ConstraintLayout. Each lookup runs once in the constructor, and binding
 * code then fills the public fields for each row.
 */
package com.ralvabex.ethioproperties.ViewHolders;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralvabex.ethioproperties.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ChatListViewHolder extends RecyclerView.ViewHolder {

    public CircleImageView picCircleImageView;
    public TextView nameTV,messageTV,dateTV;
    public ConstraintLayout constraintLayout;

    public ChatListViewHolder(View itemView) {
        super(itemView);

        // The field types must match the widget types in the item layout, or binding fails with a
        // ClassCastException.
        nameTV= itemView.findViewById(R.id.name_textview_ChatList_item);
        // RecyclerView reuses this holder for many rows, so the binding code must overwrite every
        // field's content on each bind. Otherwise values from an earlier chat stay visible.
        messageTV = itemView.findViewById(R.id.last_message_textview_ChatList_item);
        picCircleImageView = itemView.findViewById(R.id.circleImageView_ChatList_item);
        constraintLayout = itemView.findViewById(R.id.constraint_layout_ChatList_item);
        dateTV = itemView.findViewById(R.id.textView_date_chatlist_item);
    }
}
