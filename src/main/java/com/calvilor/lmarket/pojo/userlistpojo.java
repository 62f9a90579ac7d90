/*
 * Mutable text holder for one listed user; nothing is checked and unset fields stay null.
 */
package com.calvilor.lmarket.pojo;

/**
 * A listed user and whether the business subscribed to them.
 */
public class userlistpojo {
    /**
     * subsribe is kept as text, so whatever marker the server sends must be compared as a string,
     * not read as a boolean.
     */
    private String name, subsribe, userid, image;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubsribe() {
        return subsribe;
    }

    public void setSubsribe(String subsribe) {
        this.subsribe = subsribe;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
