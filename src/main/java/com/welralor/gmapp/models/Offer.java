/*
 * An offer row of title, location and year strings, each set once by the constructor and read back
 * through its getter.
 */
package com.welralor.gmapp.models;

public class Offer {

    private String title;
    private String location;
    private String year;

    public Offer(String title, String location, String year) {
        this.title = title;
        this.location = location;
        this.year = year;
    }

    public String getTitle() {
        return title;
    }

    public String getLocation() {
        return location;
    }

    public String getYear() {
        return year;
    }
}
