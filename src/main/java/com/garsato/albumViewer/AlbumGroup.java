/*
 * Plain holder for one album: its folder name, the number of images in it, and the path of the
 * image used as its cover.
 */
package com.garsato.albumViewer;

public class AlbumGroup {

    private String coverPath;
    private int count;
    private String name;

    public String getCoverPath() {
        return coverPath;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCoverPath(String path) {
        this.coverPath = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return this.count;
    }
}
