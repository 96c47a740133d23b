/*
 * Holds a serializable record of one folder: its title, path, size text and its videos. Equality
 * and hashing use the title alone. Two folders with the same title but different paths therefore
 * count as one in sets and maps.
 */
package com;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoFolder implements Serializable {
    public String title;
    public String path;
    public String size;
    /**
     * Null until setVideos runs. Serializing a folder also writes this list, which needs VideoItem
     * to be serializable.
     */
    ArrayList<VideoItem> videos;

    public ArrayList<VideoItem> getVideos() {
        return videos;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getVideos.
     */
    public void setVideos(ArrayList<VideoItem> items) {
        videos = items;
    }

    public String getTitle() {
        return title;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getSize() {
        return size;
    }

    @Override
    public boolean equals(Object o) {
        // Compares titles case-sensitively and ignores path and size. A null title on this folder
        // throws NullPointerException.
        return o != null && (o instanceof VideoFolder) && (this.getTitle().equals(((VideoFolder) o).getTitle()));
    }

    @Override
    public int hashCode() {
        // Equal folders share a title, so they hash alike in sets and maps.
        return title == null ? 0 : title.hashCode();
    }

    @Override
    public String toString() {
        // Includes every contained video through the list's own toString, so large folders give
        // long output.
        return "Video_Folder_Data{" +
                "title='" + title + '\'' +
                ", path='" + path + '\'' +
                ", size='" + size + '\'' +
                ", video_datas=" + videos +
                '}';
    }
}
