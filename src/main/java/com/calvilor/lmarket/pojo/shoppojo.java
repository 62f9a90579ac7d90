/*
 * Holds a shop's card details as eight strings and can be written to a Parcel for passing between
 * screens. writeToParcel and the Parcel constructor must handle the same fields in the same order,
 * and CREATOR is what Android uses to rebuild an instance from a Parcel.
 */
package com.calvilor.lmarket.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The business card details of a shop.
 */
public class shoppojo implements Parcelable {
    /**
     * All eight values are kept as given text; unset ones stay null and survive a parcel round
     * trip as null.
     */
    private String ownername, designation, logo, busname, address, email, website, ccnumber;

    public shoppojo() {
    }

    /**
     * Reads in writeToParcel's order. Swapping two lines in only one of the two methods, say
     * designation and logo, would silently exchange those values after a round trip, with no error
     * raised.
     */
    protected shoppojo(Parcel in) {
        ownername = in.readString();
        designation = in.readString();
        logo = in.readString();
        busname = in.readString();
        address = in.readString();
        email = in.readString();
        website = in.readString();
        ccnumber = in.readString();
    }

    public static final Creator<shoppojo> CREATOR = new Creator<shoppojo>() {
        @Override
        public shoppojo createFromParcel(Parcel in) {
            return new shoppojo(in);
        }

        @Override
        public shoppojo[] newArray(int size) {
            return new shoppojo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is not used; all eight strings are written unconditionally, in the order the Parcel
     * constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ownername);
        dest.writeString(designation);
        dest.writeString(logo);
        dest.writeString(busname);
        dest.writeString(address);
        dest.writeString(email);
        dest.writeString(website);
        dest.writeString(ccnumber);
    }

    public String getOwnername() {
        return ownername;
    }

    public void setOwnername(String ownername) {
        this.ownername = ownername;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getBusname() {
        return busname;
    }

    public void setBusname(String busname) {
        this.busname = busname;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getCcnumber() {
        return ccnumber;
    }

    public void setCcnumber(String ccnumber) {
        this.ccnumber = ccnumber;
    }
}
