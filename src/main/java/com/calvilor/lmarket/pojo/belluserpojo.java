/*
 * Mutable text holder for one visiting user; no value is checked and unset fields stay null.
 */
package com.calvilor.lmarket.pojo;

/**
 * A user who visited the business.
 */
public class belluserpojo {
    /**
     * usercount and visit are strings, not numbers, so anything that sorts or totals visitors must
     * parse them first and cope with non-numeric text.
     */
    private String city, userid, usercount, visit, image, name;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsercount() {
        return usercount;
    }

    public void setUsercount(String usercount) {
        this.usercount = usercount;
    }

    public void setVisit(String visit) {
        this.visit = visit;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
