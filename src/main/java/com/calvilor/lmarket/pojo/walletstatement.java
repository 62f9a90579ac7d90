/*
 * Mutable text holder for one statement entry; values are stored as given and unset ones stay
 * null.
 */
package com.calvilor.lmarket.pojo;

/**
 * A wallet statement entry.
 */
public class walletstatement {
    /**
     * amount and type are text, so a screen that sums amounts or branches on the type must parse
     * or compare strings.
     */
    private String amount, note, times, type;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
