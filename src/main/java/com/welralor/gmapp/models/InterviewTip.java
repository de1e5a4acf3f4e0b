/*
 * One interview tip as values set once in the constructor: a numeric id, a title, a description, a
 * type string and a PDF address, with no setters.
 */
package com.welralor.gmapp.models;

public class InterviewTip {

    private int id;
    private String title;
    private String description;
    private String type;
    private String pdfUrl;

    public InterviewTip(int id, String title, String description, String type, String pdfUrl) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.type = type;
        this.pdfUrl = pdfUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    public String getPdfUrl() {
        return pdfUrl;
    }
}
