package com.welralor.gmapp.models;

import com.welralor.gmapp.support.StringUtils;

/**
 * A job opening. JobsFragment builds it from (jobId, jobDesignation, jobVacancy, jobDescription,
 * jobLocation, jobLink), so url holds the vacancy, author the job description, thumbnail the
 * location and description the apply link.
 */
public class VideoEntry {

    private String id;
    private String title;
    private String url;
    private String author;
    private String thumbnail;
    private String description;

    public VideoEntry(String id, String title, String url, String author, String thumbnail, String description) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.author = author;
        this.thumbnail = thumbnail;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getAuthor() {
        return author;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getDescription() {
        return description;
    }

    /**
     * True when the entry has an apply link.
     */
    public boolean isCompleted() {
        return !StringUtils.isEmpty(description);
    }
}
