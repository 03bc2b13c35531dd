package com.ixdeto.share.database.model;

/**
 * One phone contact: its 10-digit number, its name, and whether the user shows his number to it.
 */
public class ContactModel {

    private String number;
    private String name;
    private boolean show;

    public ContactModel() {
    }

    public ContactModel(String number, String name) {
        this.number = number;
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
