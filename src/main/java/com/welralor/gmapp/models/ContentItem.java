package com.welralor.gmapp.models;

public class ContentItem {

    private String id;
    private String title;
    private String subtitle;

    public ContentItem() {
    }

    public ContentItem(String id, String title, String subtitle) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
