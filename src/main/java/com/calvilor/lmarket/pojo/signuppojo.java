/*
 * Mutable holder of sign-up entries that checks nothing, so empty or malformed entries are stored
 * exactly as typed.
 */
package com.calvilor.lmarket.pojo;

/**
 * The sign-up form values.
 */
public class signuppojo {
    /**
     * pass holds the password as plain text for the object's lifetime. mobile is a string, so
     * leading zeros and any country-code prefix are kept as typed.
     */
    private String name, username, city, email, mobile, pass, countryname;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getCountryname() {
        return countryname;
    }

    public void setCountryname(String countryname) {
        this.countryname = countryname;
    }
}
