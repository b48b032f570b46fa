/*
 * Incoming text bubble holder for the chatkit message list, typed to Message. It defers all
 * binding to the library and then logs the text and the sender name.
 */
package com.ralvabex.ethioproperties.ViewHolders;

import android.util.Log;
import android.view.View;

import com.ralvabex.ethioproperties.Models.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomIncomingTextMessageViewHolder extends MessageHolders.IncomingTextMessageViewHolder<Message> {
    private static String TAG = "CusInTextMessViewHolder";
    private View onlineIndicator;

    public CustomIncomingTextMessageViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);
        // getUser() is dereferenced directly, so a Message without a user throws a
        // NullPointerException here after the bubble is already bound.
        Log.d(TAG, "onBind: "+message.getText()+"|"+message.getUser().getName());

    }
}
