/*
 * Plain mutable holder of an ad's fields as text; nothing is parsed or checked, and any field
 * never set stays null.
 */
package com.calvilor.lmarket.pojo;

/**
 * An ad as fetchad.php or getmyoffers.php sends it.
 */
public class Adspojo {
    /**
     * Every value stays the string the server sent, coins included, so a caller that compares or
     * adds coin amounts must parse them and handle text that is not a number.
     */
    private String adid, bustitle, coins, title, image, businesslogo, city, status;

    public String getAdid() {
        return adid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public String getBustitle() {
        return bustitle;
    }

    public void setBustitle(String bustitle) {
        this.bustitle = bustitle;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getBusinesslogo() {
        return businesslogo;
    }

    public void setBusinesslogo(String businesslogo) {
        this.businesslogo = businesslogo;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
