package com.calvilor.lmarket.pojo;

/**
 * A like or dislike vote stored locally for a product or business id.
 */
public class productlikepojo {
    private String productid, type;

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
