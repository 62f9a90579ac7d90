/*
 * Mutable text holder for one business entry: image, names, id and link are stored as given, with
 * no checking, and read back unchanged.
 */
package com.calvilor.lmarket.pojo;

/**
 * A business in a social-media category list.
 */
public class categorybusiness {
    /**
     * link is an unvalidated string, so whoever opens it must handle empty or malformed values.
     * Any field never set stays null.
     */
    private String image, businessname, name, businessid, link;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getBusinessname() {
        return businessname;
    }

    public void setBusinessname(String businessname) {
        this.businessname = businessname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBusinessid() {
        return businessid;
    }

    public void setBusinessid(String businessid) {
        this.businessid = businessid;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
