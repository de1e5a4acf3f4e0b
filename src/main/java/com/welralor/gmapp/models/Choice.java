package com.welralor.gmapp.models;

/**
 * An id and label for the spinners; the spinner shows toString(), the label.
 */
public class Choice {

    private int id;
    private String label;

    public Choice(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return label;
    }
}
