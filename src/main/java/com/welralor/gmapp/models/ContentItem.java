/*
 * One course row holding name, duration and year as strings, which CoursesActivity fills from the
 * backend's courseName, courseDuration and courseYear fields.
 */
package com.welralor.gmapp.models;

public class ContentItem {

    private String name;
    private String duration;
    private String year;

    public ContentItem() {
    }

    public ContentItem(String name, String duration, String year) {
        this.name = name;
        this.duration = duration;
        this.year = year;
    }

    public String getName() {
        return name;
    }

    public String getDuration() {
        return duration;
    }

    public String getYear() {
        return year;
    }
}
