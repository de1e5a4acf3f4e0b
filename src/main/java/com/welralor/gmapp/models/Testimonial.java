/*
 * Holds one testimonial's author name, text and image URL, set once in the constructor and read
 * back through getters; nothing here checks or loads the URL.
 */
package com.welralor.gmapp.models;

/**
 * A testimonial; image is an image URL.
 */
public class Testimonial {

    private String name;
    private String text;
    private String image;

    public Testimonial(String name, String text, String image) {
        this.name = name;
        this.text = text;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }
}
