/*
 * Mutable text holder for one referred user's name, id and refer code; values are stored as given
 * and unset ones stay null.
 */
package com.calvilor.lmarket.pojo;

/**
 * A referred user.
 */
public class userrow {
    private String username, id, refercode;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRefercode() {
        return refercode;
    }

    public void setRefercode(String refercode) {
        this.refercode = refercode;
    }
}
