/*
 * A menu entry pairing an int id with a Drawable icon and a title, all set once in the constructor
 * and only read afterwards.
 */
package com.welralor.gmapp.models;

import android.graphics.drawable.Drawable;

public class MenuItem2 {

    private int id;
    private Drawable icon;
    private String title;

    public MenuItem2(int id, Drawable icon, String title) {
        this.id = id;
        this.icon = icon;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
