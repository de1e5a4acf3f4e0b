/*
 * Holds one division card's name, image resource id and rank, all set once in the constructor with
 * no setters and read back through the getters.
 */
package com.welralor.gmapp.models;

/**
 * A division card with its image resource.
 */
public class ProgressItem {

    private String name;
    private int count;
    private int imageRes;
    /**
     * Stored as the caller gives it; nothing here sorts or compares cards by rank.
     */
    private int rank;

    public ProgressItem(String name, int count, int imageRes, int rank) {
        this.name = name;
        this.count = count;
        this.imageRes = imageRes;
        this.rank = rank;
    }

    public String getName() {
        return name;
    }

    public int getImageRes() {
        return imageRes;
    }

    public int getRank() {
        return rank;
    }
}
