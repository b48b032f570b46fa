/*
 * Holds one chat message for ChatKit. imageHeight, imageWidth and status are stored, but no getter
 * here returns them.
 */
package com.ralvabex.ethioproperties.Models;

import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.util.Date;

/**
 * A chat message, shown by ChatKit as text or, when it has an image url, as a photo.
 */
public class Message implements IMessage, MessageContentType.Image {
    String id;
    String text;
    String imageUrl;
    Author author;
    Date createdAt;
    Boolean status;
    int imageHeight;
    int imageWidth;

    public Message(String id, String text, String imageUrl, Author author, Date createdAt, Boolean status, int imageHeight, int imageWidth) {
        this.id = id;
        this.text = text;
        this.imageUrl = imageUrl;
        this.author = author;
        this.createdAt = createdAt;
        this.status = status;
        this.imageHeight = imageHeight;
        this.imageWidth = imageWidth;
    }

    /**
     * Short form for messages without size or status: status false and both dimensions zero.
     */
    public Message(String id, String text, Author author, Date createdAt, String imageUrl) {
        this(id, text, imageUrl, author, createdAt, false, 0, 0);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public Author getUser() {
        return author;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * The only setter; every other field is fixed at construction.
     */
    public void setStatus(Boolean status) {
        this.status = status;
    }
}
