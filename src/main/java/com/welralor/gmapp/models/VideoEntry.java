/*
 * Holds one job opening as six strings, set once in the constructor in the order id, title,
 * vacancy, description, location and apply link, and read back through getters.
 */
package com.welralor.gmapp.models;

import com.welralor.gmapp.support.StringUtils;

/**
 * A job opening. JobsFragment builds it from (jobId, jobDesignation, jobVacancy, jobDescription,
 * jobLocation, jobLink).
 */
public class VideoEntry {

    private String id;
    private String title;
    private String vacancy;
    private String description;
    private String location;
    private String applyLink;

    public VideoEntry(String id, String title, String vacancy, String description, String location, String applyLink) {
        this.id = id;
        this.title = title;
        this.vacancy = vacancy;
        this.description = description;
        this.location = location;
        this.applyLink = applyLink;
    }

    public String getTitle() {
        return title;
    }

    public String getVacancy() {
        return vacancy;
    }

    public String getDescription() {
        return description;
    }

    public String getLocation() {
        return location;
    }

    public String getApplyLink() {
        return applyLink;
    }

    /**
     * False only when the apply link is null or ""; a link of only spaces counts as present,
     * because StringUtils.isEmpty does not trim.
     */
    public boolean hasApplyLink() {
        return !StringUtils.isEmpty(applyLink);
    }
}
