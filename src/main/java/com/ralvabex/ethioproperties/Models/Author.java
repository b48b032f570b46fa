/*
 * Adapts a sender id and display name to ChatKit's IUser, which message lists use to group and
 * label messages by author.
 */
package com.ralvabex.ethioproperties.Models;

import com.stfalcon.chatkit.commons.models.IUser;

/**
 * The sender of a chat message.
 */
public class Author implements IUser {
    String id;
    String name;

    public Author(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * No avatar url exists, so every author reports null.
     */
    @Override
    public String getAvatar() {
        return null;
    }
}
