package com.calvilor.lmarket;

/**
 * An offer category: its id and title.
 */
public class pojotwo {
    private String id, title;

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
}
