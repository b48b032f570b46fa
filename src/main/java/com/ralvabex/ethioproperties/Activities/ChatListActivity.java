/*
 * Lists the signed-in user's chats from the Realtime Database node "Chats/<uid>" and lets the user
 * delete one. A child listener fills chatListObjList with one ChatListObj per child. A
 * single-value read on the same reference then copies that list in reverse order into
 * sortedChatListObjList and builds the RecyclerView adapter from it. The adapter reports deletions
 * back through onChatDeleteCallback. onCreate attaches the child listener and onDestroy detaches
 * it.
 */
package com.ralvabex.ethioproperties.Activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.ralvabex.ethioproperties.Adapters.ChatListAdapter;
import com.ralvabex.ethioproperties.Firebase.FirebaseRemover;
import com.ralvabex.ethioproperties.Models.ChatListObj;
import com.ralvabex.ethioproperties.R;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class ChatListActivity extends BaseActivityWithDrawer implements ChatListAdapter.ChatListAdapterCallback {
    private static final String TAG = "ChatListActivity";
    /**
     * Chats in the order onChildAdded delivers them. Children added after the single-value read
     * still land here, but they are not copied into sortedChatListObjList.
     */
    List<ChatListObj> chatListObjList = new ArrayList<>();
    /**
     * The list the adapter displays. It is filled once, in onDataChange, before setAdapter runs.
     */
    List<ChatListObj> sortedChatListObjList = new ArrayList<>();
    ChatListAdapter chatListAdapter;
    RecyclerView recyclerView;
    DatabaseReference chatsRef;
    ChildEventListener chatsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatlist);
        setCustomTitleBar("Messages");
        setIds();
        getChatsFromFirebase();
    }

    @Override
    protected void onDestroy() {
        // Depends on getChatsFromFirebase having run in onCreate, which sets both chatsRef and
        // chatsListener.
        chatsRef.removeEventListener(chatsListener);
        super.onDestroy();
    }

    void setIds() {
        recyclerView = findViewById(R.id.recyclerview_ChatListActvity);

    }

    /**
     * Runs once, from onDataChange. The adapter gets the sortedChatListObjList reference itself,
     * so later edits to that list appear only after the adapter is notified. Calling this again
     * would add a second divider decoration.
     */
    void setAdapter() {
        chatListAdapter = new ChatListAdapter(this, sortedChatListObjList);
        chatListAdapter.chatListAdapterCallback = this;
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(50);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setAdapter(chatListAdapter);
    }

    void getChatsFromFirebase() {
        // Each child under this path is one chat that deserializes into ChatListObj. For example,
        // children A, B, C give chatListObjList [A, B, C].
        chatsRef = FirebaseDatabase.getInstance().getReference("Chats/" + getUid());
        // Added before the single-value listener, so the initial child events are delivered first.
        // Later changes, removals and moves are ignored, and the view is never refreshed for them.
        // onDestroy detaches it.
        chatsListener = chatsRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                Log.d(TAG, "onChildAdded: datasnapshot:" + dataSnapshot);
                chatListObjList.add(dataSnapshot.getValue(ChatListObj.class));

            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        chatsRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // child events arrive first, so the list is complete here; show newest first
                for (int i = chatListObjList.size() - 1; i >= 0; i--) {
                    sortedChatListObjList.add(chatListObjList.get(i));
                }
                setAdapter();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onChatDeleteCallback(ChatListObj chatListObj) {
        // The chat id keys both the message thread and this user's chat entry. The other user's id
        // keys the MyChats entry.
        String chatId = chatListObj.getChatid();
        String u2ID = chatListObj.getU2id();

        // Three separate removals are issued, with nothing awaited in between, so a failure in one
        // does not stop the others. Only paths under the current uid, plus the Messages thread,
        // are touched; nothing under the other user's uid is removed here.
        FirebaseRemover.removeFromDatabase(FirebaseDatabase.getInstance().getReference("Messages/" + chatId));

        FirebaseRemover.removeFromDatabase(FirebaseDatabase.getInstance().getReference("Chats/" + getUid() + "/" + chatId));
        FirebaseRemover.removeFromDatabase(FirebaseDatabase.getInstance().getReference("MyChats/" + getUid() + "/" + u2ID));
    }

    @Override
    public void onChatStatusChange(ChatListObj chatListObj, int messagesRecieved) {

    }
}
