/*
 * One video entry whose title, description and code are fixed at construction, with no setters.
 * The shorter constructor chains into the full one, so both paths set every field the same way.
 */
package com.welralor.gmapp.models;

/**
 * A learn-hub video; videoCode is its YouTube code.
 */
public class LearnHubItem {

    private int id;
    private String title;
    private String description;
    private String videoCode;

    /**
     * Without a description (it reads "").
     */
    public LearnHubItem(int id, String title, String videoCode) {
        this(id, title, "", videoCode);
    }

    public LearnHubItem(int id, String title, String description, String videoCode) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.videoCode = videoCode;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getVideoCode() {
        return videoCode;
    }
}
