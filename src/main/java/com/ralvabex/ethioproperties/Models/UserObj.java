/*
 * Holds a user's profile as eight strings and one Boolean role flag, each read and written through
 * a getter and setter pair with no checks. The tests read the loaded profile back through
 * FirebaseHandler.userObj, for example the name shown in the drawer and the role that decides
 * which drawer entries appear.
 */
package com.ralvabex.ethioproperties.Models;

import java.io.Serializable;

/**
 * A user's profile as stored under users/<uid>; seller tells the seller and buyer roles apart.
 */
public class UserObj implements Serializable {

    String about;
    String agency;
    String email;
    String fburl;
    String name;
    String phone;
    /**
     * AccountsTest expects users/<uid>/token to equal the device's instance-id token while signed
     * in and to be removed on logout, while the name stays.
     */
    String token;
    String url;
    /**
     * Boxed rather than primitive, so a profile with no role stored can hold null here; choosing
     * buyer or seller writes false or true.
     */
    Boolean seller;

    /**
     * The empty constructor is required so Firebase can build the object when reading it back.
     */
    public UserObj() {}

    /**
     * Takes the fields in declaration order and stores each argument as given, nulls included,
     * with no validation.
     */
    public UserObj(String about, String agency, String email, String fburl, String name, String phone, String token, String url, Boolean seller) {
        this.about = about;
        this.agency = agency;
        this.email = email;
        this.fburl = fburl;
        this.name = name;
        this.phone = phone;
        this.token = token;
        this.url = url;
        this.seller = seller;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getAgency() {
        return agency;
    }

    public void setAgency(String agency) {
        this.agency = agency;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFburl() {
        return fburl;
    }

    public void setFburl(String fburl) {
        this.fburl = fburl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Boolean getSeller() {
        return seller;
    }

    public void setSeller(Boolean seller) {
        this.seller = seller;
    }
}
