package com.renrira.ssms.model;

import java.util.Date;

/**
 * A video gallery of the school: id is the YouTube id of the video that gives its thumbnail, count
 * the number of its videos.
 */
public class VideoGallery {
    private long pk;
    private String id;
    private String title;
    private int count;
    private Date date;

    public long getPk() {
        return pk;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    public Date getDate() {
        return date;
    }
}
