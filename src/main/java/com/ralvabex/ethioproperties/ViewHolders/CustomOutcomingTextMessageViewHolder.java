/*
 * Outgoing text bubble holder for the chatkit message list, typed to Message. It keeps the
 * library's binding and logs the text with the sender name.
 */
package com.ralvabex.ethioproperties.ViewHolders;

import android.util.Log;
import android.view.View;

import com.ralvabex.ethioproperties.Models.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomOutcomingTextMessageViewHolder extends MessageHolders.OutcomingTextMessageViewHolder<Message> {
    private static String TAG = "CusInTextMessViewHolder";
    private View onlineIndicator;

    public CustomOutcomingTextMessageViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);
        // A Message whose getUser() returns null makes this line throw, even though the library
        // already bound the bubble.
        Log.d(TAG, "onBind: "+message.getText()+"|"+message.getUser().getName());


    }
}
