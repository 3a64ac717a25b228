package com.global.sdk.model;

import java.io.Serializable;

/**
 * What to share: from the server's share info (share/info) or built by the game's share calls.
 * link_type is "dynamiclink" or "permalink". Passed to the share activities as a Serializable.
 */
public class ShareBean implements Serializable {

    /**
     * Serializable so the bean can travel as an Intent extra. Any field added later must be
     * serializable too; all current fields are String.
     */
    private String link;
    private String title;
    private String photo_url;
    private String message;
    private String link_type;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public void setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * link_type has no setter, so a bean built by the game's share calls keeps it null.
     */
    public String getLink_type() {
        return link_type;
    }
}
