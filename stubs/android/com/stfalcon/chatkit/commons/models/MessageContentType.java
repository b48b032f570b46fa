// Stand-in for ChatKit (com.stfalcon.chatkit, not served here): extra message kinds; a message
// implementing Image with a non-null url is shown by the image holders.
package com.stfalcon.chatkit.commons.models;

public interface MessageContentType {

    interface Image extends IMessage {
        String getImageUrl();
    }
}
