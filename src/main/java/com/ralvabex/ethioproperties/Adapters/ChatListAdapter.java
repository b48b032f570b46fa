/*
 * Lists the user's chats. Each row shows the last message and a formatted date, then reads the
 * other participant's profile from the database to fill in the name and picture. Tapping a row
 * opens ChatActivity with the chat object. A long press offers a delete menu, which reports the
 * chat through chatListAdapterCallback and then removes it from this adapter's own copy.
 * partnerObj is a single field shared by all rows, and each profile reply overwrites it.
 */
package com.ralvabex.ethioproperties.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ralvabex.ethioproperties.Activities.ChatActivity;
import com.ralvabex.ethioproperties.Classes.CustomProgressDialog;
import com.ralvabex.ethioproperties.Classes.GlideApp;
import com.ralvabex.ethioproperties.Classes.TimeManager;
import com.ralvabex.ethioproperties.Models.ChatListObj;
import com.ralvabex.ethioproperties.Models.UserObj;
import com.ralvabex.ethioproperties.R;
import com.ralvabex.ethioproperties.ViewHolders.ChatListViewHolder;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListViewHolder> {
    private static String TAG = "ChatListAdapter";
    /**
     * Must be set by the owner before a delete is chosen, because the menu handler calls it
     * without a null check.
     */
    public ChatListAdapterCallback chatListAdapterCallback;
    Context context;
    List<ChatListObj> chatsObjList;
    /**
     * Holds only the most recently loaded partner and does not belong to any particular row.
     */
    UserObj partnerObj;

    public ChatListAdapter(Context context, List<ChatListObj> myData) {
        this.context = context;
        // The chats are copied, so removing a row here does not change the caller's list.
        chatsObjList = new ArrayList<>();
        chatsObjList.addAll(myData);
    }

    public interface ChatListAdapterCallback {
        void onChatStatusChange(ChatListObj chatListObj, int position);

        void onChatDeleteCallback(ChatListObj chatListObj);
    }

    @Override
    public ChatListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chatlist, parent, false);
        return new ChatListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChatListViewHolder holder, final int position) {
        Log.d(TAG, "onBindViewHolder: position:" + position);
        holder.messageTV.setText(chatsObjList.get(position).getLast());
        holder.dateTV.setText(TimeManager.getDateFromTimeStamp(chatsObjList.get(position).getDate(), context));
        Log.d(TAG, "onBindViewHolder: message at pos " + position + ":" + chatsObjList.get(position).getLast());
        // Each bind, including a rebind while scrolling, starts a new profile read for that row.
        getPartnerProfile(holder, chatsObjList.get(position));
        holder.constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChatActivity.class);
                // The whole chat object travels in the extra under the key "obj", so ChatActivity
                // must read it with that key.
                intent.putExtra("obj", chatsObjList.get(position));
                context.startActivity(intent);

            }
        });
        holder.constraintLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.d(TAG, "onLongClick: ");
                PopupMenu popupMenu = new PopupMenu(context, v);
                MenuInflater inflater = popupMenu.getMenuInflater();
                inflater.inflate(R.menu.delete_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.delete_item) {
                            // The callback receives the chat before it is removed, using the
                            // position captured when the row was bound.
                            chatListAdapterCallback.onChatDeleteCallback(chatsObjList.get(position));
                            chatsObjList.remove(position);
                            // A full refresh rebinds every row, so each click handler captures its
                            // row's new position after the removal.
                            notifyDataSetChanged();
                        }
                        return false;
                    }
                });
                popupMenu.show();
                return false;
            }
        });
    }


    @Override
    public int getItemCount() {
        return chatsObjList.size();
    }


    /**
     * Picks whichever of u1id/u2id is not the signed-in user, so a user must be signed in.
     * The profile is read once per bind, so no listener is left behind to write an earlier
     * partner into a row that was rebound to another chat.
     */
    public void getPartnerProfile(final ChatListViewHolder holder, ChatListObj obj) {
        // One progress dialog is shown for each bound row; the first snapshot or error that arrives
        // cancels it.
        CustomProgressDialog.showProgressDialog(context);
        Log.d(TAG, "getAgentProfile:");
        DatabaseReference databaseReference;
        // If the current user is u2 the partner is u1; in every other case, including when neither
        // ID matches, u2 is read. For example, with u1id "a", u2id "b" and current user "b",
        // users/a is read.
        if (obj.getU2id().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
            databaseReference = FirebaseDatabase.getInstance().getReference("users/" + obj.getU1id());
        } else {
            databaseReference = FirebaseDatabase.getInstance().getReference("users/" + obj.getU2id());
        }
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                CustomProgressDialog.cancelProgressDialog();
                HashMap<String, Object> userDataHashmap;
                // The user node is read as a map of field names to values; a missing node gives
                // null, which leaves every field null and seller false.
                userDataHashmap = (HashMap<String, Object>) dataSnapshot.getValue();
                Log.d(TAG, "onDataChange: userDataHashmap:" + userDataHashmap);
                String about = null, agency = null, email = null, fburl = null, name = null,
                        phone = null, token = null, url = null;
                Boolean seller = false;
                if (userDataHashmap != null) {
                    for (String key : userDataHashmap.keySet()) {
                        // Every value is turned into text with toString, so numbers such as a
                        // phone number stored as a number still arrive as strings.
                        String value = userDataHashmap.get(key).toString();
                        if (key.equals("about")) {
                            about = value;
                        } else if (key.equals("agency")) {
                            agency = value;
                        } else if (key.equals("email")) {
                            email = value;
                        } else if (key.equals("fburl")) {
                            fburl = value;
                        } else if (key.equals("name")) {
                            name = value;
                        } else if (key.equals("phone")) {
                            phone = value;
                        } else if (key.equals("token")) {
                            token = value;
                        } else if (key.equals("url")) {
                            url = value;
                        } else if (key.equals("seller")) {
                            // parseBoolean gives true only for "true" in any letter case, so a
                            // stored true becomes true and anything else becomes false.
                            seller = Boolean.parseBoolean(value);
                        }
                    }
                }

                // A UserObj is built even when the profile is missing, and in that case the row
                // shows a null name.
                partnerObj = new UserObj(about, agency, email, fburl, name, phone, token, url, seller);

                if (partnerObj != null) {
                    setAgentData(holder, partnerObj);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a cancelled read the row keeps whatever name and picture it already showed.
                CustomProgressDialog.cancelProgressDialog();
            }
        });
    }

    void setAgentData(ChatListViewHolder holder, UserObj partnerObj) {
        holder.nameTV.setText(partnerObj.getName());
        // Any exception while starting the image load is printed and ignored, and the row keeps
        // its previous picture.
        try {
            GlideApp.with(context)
                    .load(partnerObj.getUrl())
                    .into(holder.picCircleImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
