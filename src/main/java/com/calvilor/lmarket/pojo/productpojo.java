/*
 * Carries one offer's fields, all as strings, and can be written into a Parcel so it can travel
 * inside an Intent or Bundle. writeToParcel and the Parcel constructor form a pair: the
 * constructor reads back exactly the values written, one string per field in one fixed order.
 * CREATOR is how Android finds that constructor when unpacking. Getters and setters only store and
 * return the text; nothing is parsed or checked.
 */
package com.calvilor.lmarket.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A product or professional-service offer as the list endpoints send it.
 */
public class productpojo implements Parcelable {
    /**
     * 25 string fields, prices and every other value kept as the text received, so any numeric or
     * yes/no use needs parsing by the caller. A field added here must also be added to
     * writeToParcel and to the Parcel constructor at the same position.
     */
    private String id, busid, name, productcode, discription, currency, mrp, type, whatsapp, freedelivery, area, freegift, giftdetails, image, businessname, location, off, city, subscribed, category, status, subtitle, call, email, busimage;

    /**
     * Leaves every field null until the setters fill it. It has to be declared, because Java adds
     * no default constructor once another one exists.
     */
    public productpojo() {
    }

    /**
     * Reads the 25 strings back in the order writeToParcel wrote them; Parcel stores no field
     * names, so order is the only link. If writeToParcel put busid before id while this stayed as
     * is, an offer with id "5" and busid "7" would come back with id "7" and busid "5". A null
     * written by writeString reads back as null.
     */
    protected productpojo(Parcel in) {
        id = in.readString();
        busid = in.readString();
        name = in.readString();
        productcode = in.readString();
        discription = in.readString();
        currency = in.readString();
        mrp = in.readString();
        type = in.readString();
        whatsapp = in.readString();
        freedelivery = in.readString();
        area = in.readString();
        freegift = in.readString();
        giftdetails = in.readString();
        image = in.readString();
        businessname = in.readString();
        location = in.readString();
        off = in.readString();
        city = in.readString();
        subscribed = in.readString();
        category = in.readString();
        status = in.readString();
        subtitle = in.readString();
        call = in.readString();
        email = in.readString();
        busimage = in.readString();
    }

    /**
     * Android looks up this public static final field by the name CREATOR to unpack the class.
     * Renaming it or making it non-static makes unparcelling fail at runtime.
     */
    public static final Creator<productpojo> CREATOR = new Creator<productpojo>() {
        @Override
        public productpojo createFromParcel(Parcel in) {
            return new productpojo(in);
        }

        // Lets Parcel build a typed productpojo[] when a whole array is unpacked; the slots start
        // null.
        @Override
        public productpojo[] newArray(int size) {
            return new productpojo[size];
        }
    };

    /**
     * 0 declares no file descriptors among the contents, since every field is a plain string.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is not used. The sequence of writes is the contract with the Parcel constructor, so
     * reorder both or neither.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(busid);
        dest.writeString(name);
        dest.writeString(productcode);
        dest.writeString(discription);
        dest.writeString(currency);
        dest.writeString(mrp);
        dest.writeString(type);
        dest.writeString(whatsapp);
        dest.writeString(freedelivery);
        dest.writeString(area);
        dest.writeString(freegift);
        dest.writeString(giftdetails);
        dest.writeString(image);
        dest.writeString(businessname);
        dest.writeString(location);
        dest.writeString(off);
        dest.writeString(city);
        dest.writeString(subscribed);
        dest.writeString(category);
        dest.writeString(status);
        dest.writeString(subtitle);
        dest.writeString(call);
        dest.writeString(email);
        dest.writeString(busimage);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBusid() {
        return busid;
    }

    public void setBusid(String busid) {
        this.busid = busid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProductcode() {
        return productcode;
    }

    public void setProductcode(String productcode) {
        this.productcode = productcode;
    }

    public String getDiscription() {
        return discription;
    }

    public void setDiscription(String discription) {
        this.discription = discription;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getMrp() {
        return mrp;
    }

    public void setMrp(String mrp) {
        this.mrp = mrp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getWhatsapp() {
        return whatsapp;
    }

    public void setWhatsapp(String whatsapp) {
        this.whatsapp = whatsapp;
    }

    public String getFreedelivery() {
        return freedelivery;
    }

    public void setFreedelivery(String freedelivery) {
        this.freedelivery = freedelivery;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getFreegift() {
        return freegift;
    }

    public void setFreegift(String freegift) {
        this.freegift = freegift;
    }

    public String getGiftdetails() {
        return giftdetails;
    }

    public void setGiftdetails(String giftdetails) {
        this.giftdetails = giftdetails;
    }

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

    public void setLocation(String location) {
        this.location = location;
    }

    public String getOff() {
        return off;
    }

    public void setOff(String off) {
        this.off = off;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSubscribed() {
        return subscribed;
    }

    public void setSubscribed(String subscribed) {
        this.subscribed = subscribed;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getCall() {
        return call;
    }

    public void setCall(String call) {
        this.call = call;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBusimage() {
        return busimage;
    }

    public void setBusimage(String busimage) {
        this.busimage = busimage;
    }
}
