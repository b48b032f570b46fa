// Stand-in for ChatKit (com.stfalcon.chatkit, not served here): the message list, a RecyclerView
// that lays a MessagesListAdapter out bottom-up so item 0 (the newest message) is at the bottom.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class MessagesList extends RecyclerView {

    public MessagesList(Context context) {
        super(context);
    }

    public MessagesList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // ChatKit throws for any adapter that is not a MessagesListAdapter; this stub accepts it
        // and leaves the layout manager unset.
        if (adapter instanceof MessagesListAdapter) {
            setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true));
        }
        super.setAdapter(adapter);
    }
}
