/*
 * Serializable record linking a favorite entry to a house, holding its own id, the houseid, an
 * owner and a houseowner. Instances are built through either constructor and then read or changed
 * through plain getters and setters that do no validation.
 */
package com.ralvabex.ethioproperties.Models;

import java.io.Serializable;

public class FavoriteObj implements Serializable {

    String id;
    String houseid;
    String owner;
    String houseowner;


    /**
     * The no-argument constructor leaves all four strings null until the setters fill them.
     */
    public FavoriteObj(){}

    /**
     * All four parameters are strings, so swapping owner and houseowner at a call site still
     * compiles.
     */
    public FavoriteObj(String id, String houseid, String owner,String houseowner) {
        this.id = id;
        this.houseid = houseid;
        this.owner = owner;
        this.houseowner = houseowner;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHouseid() {
        return houseid;
    }

    public void setHouseid(String houseid) {
        this.houseid = houseid;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getHouseowner() {
        return houseowner;
    }

    public void setHouseowner(String houseowner) {
        this.houseowner = houseowner;
    }


}
