/*
 * Outgoing image bubble holder for the chatkit message list, typed to Message. It relies on the
 * library's binding and adds a debug log of each bound image URL.
 */
package com.ralvabex.ethioproperties.ViewHolders;

import android.util.Log;
import android.view.View;

import com.ralvabex.ethioproperties.Models.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomOutcomingImageMessageViewHolder extends MessageHolders.OutcomingImageMessageViewHolder<Message> {
    private static final String TAG = "CusIncImMesViewHolder";
    private View onlineIndicator;

    public CustomOutcomingImageMessageViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);
        // This runs after super.onBind, so the log reflects a message that has already been drawn.
        // A null image URL just logs as "null".
        Log.d(TAG, "onBind: message.getImageUrl():" + message.getImageUrl());


    }
}
