package com.brarara.wcs.entity;

/**
 * One choice of an action sheet: the text shown and the number handed to the click listener.
 */
public class SheetItem {

    private String name;

    private int id;

    public SheetItem(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
