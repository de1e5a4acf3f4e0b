package com.welralor.gmapp.models;

/**
 * A selectable row of the course recommender; count 0 means not selected.
 */
public class Progress {

    private String name;
    private int count;

    public Progress(String name, int count) {
        this.name = name;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
