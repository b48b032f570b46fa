/*
 * Serializable record of one chat conversation, holding a chat id, a last value, the u1id and u2id
 * user ids and a long date. Callers build it with either constructor and then read or change each
 * field through plain getters and setters, which add no checks or conversions.
 */
package com.ralvabex.ethioproperties.Models;

import java.io.Serializable;

/**
 * Implementing Serializable lets whole instances travel through Java serialization. The fields are
 * package-private, so code in the Models package can also reach them without the accessors.
 */
public class ChatListObj implements Serializable {

    String chatid;
    String last;
    String u1id;
    String u2id;
    long date;

    /**
     * The empty constructor leaves every string null and date at 0, so readers must handle unset
     * fields.
     */
    public ChatListObj(){}

    /**
     * Arguments are taken in field order: chatid, last, u1id, u2id, date.
     */
    public ChatListObj(String chatid, String last, String u1id, String u2id, long date) {
        this.chatid = chatid;
        this.last = last;
        this.u1id = u1id;
        this.u2id = u2id;
        this.date = date;
    }

    public String getChatid() {
        return chatid;
    }

    public void setChatid(String chatid) {
        this.chatid = chatid;
    }

    public String getLast() {
        return last;
    }

    public void setLast(String last) {
        this.last = last;
    }

    public String getU1id() {
        return u1id;
    }

    public void setU1id(String u1id) {
        this.u1id = u1id;
    }

    public String getU2id() {
        return u2id;
    }

    public void setU2id(String u2id) {
        this.u2id = u2id;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }


}
