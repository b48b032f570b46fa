// Stand-in for ChatKit (com.stfalcon.chatkit, not served here): a chat message as the list adapter
// sees it.
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

public interface IMessage {
    String getId();

    String getText();

    IUser getUser();

    Date getCreatedAt();
}
