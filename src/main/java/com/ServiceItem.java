/*
 * Holds one entry shown by ServiceAdapter: the title text, the image URL passed to Glide, and the
 * uri string opened on tap. Each field stays null until its setter runs.
 */
package com;

public class ServiceItem {

    String imageUrl;
    String title;
    String subtitle;
    String uri;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUri() {
        return uri;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
