package com;

import java.io.Serializable;

/**
 * One video of the library. Two items are equal when their paths are, which the delete and scan
 * code relies on through contains and remove.
 */
public class VideoItem implements Serializable {
    public String title;
    public String path;
    public String folderName;
    public String folderPath;
    /**
     * The date as shown in the list.
     */
    public String date;
    /**
     * The file's last-modified time in milliseconds, used for sorting by date.
     */
    public long dateModified;
    /**
     * The byte count as text.
     */
    public String size;
    public String extension;
    public String thumbnail;
    public int duration;
    public int width;
    public int height;
    public String mimeType;
    public String bucketId;

    @Override
    public boolean equals(Object o) {
        return o instanceof VideoItem && path != null && path.equals(((VideoItem) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
