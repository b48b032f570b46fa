// Stand-in for ChatKit (com.stfalcon.chatkit, not served here): the author of a message; its id
// decides whether a message is outgoing.
package com.stfalcon.chatkit.commons.models;

public interface IUser {
    String getId();

    String getName();

    String getAvatar();
}
