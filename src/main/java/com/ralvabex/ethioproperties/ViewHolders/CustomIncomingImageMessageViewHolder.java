/*
 * Incoming image bubble holder for the chatkit message list, typed to the app's Message model. It
 * keeps the library's standard binding and adds only a debug log of the image URL.
 */
package com.ralvabex.ethioproperties.ViewHolders;

import android.util.Log;
import android.view.View;

import com.ralvabex.ethioproperties.Models.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomIncomingImageMessageViewHolder extends MessageHolders.IncomingImageMessageViewHolder<Message> {
    private static final String TAG = "CusIncImMesViewHolder";
    private View onlineIndicator;

    public CustomIncomingImageMessageViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBind(Message message) {
        // The library's binding runs first and fills the bubble. The log line after it does not
        // change what is shown.
        super.onBind(message);
        Log.d(TAG, "onBind: message.getImageUrl():"+message.getImageUrl());

    }
}
