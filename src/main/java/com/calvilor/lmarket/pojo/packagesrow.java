/*
 * Mutable text holder for one package: id, title, details and note are kept exactly as set, and
 * unset ones return null.
 */
package com.calvilor.lmarket.pojo;

/**
 * A redeem package row.
 */
public class packagesrow {
    /**
     * id is kept as text, so matching it against another id needs equals rather than ==.
     */
    private String id, title, details, note;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
