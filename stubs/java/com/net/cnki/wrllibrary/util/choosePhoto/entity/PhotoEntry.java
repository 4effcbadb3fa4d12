// Stand-in for the maker's library com.net.cnki.wrllibrary (not published), written from the app's callers.
package com.net.cnki.wrllibrary.util.choosePhoto.entity;

/**
 * A picture on the device, known by its file path. Two entries with the same path are equal, so
 * a selection handed back to the gallery matches the pictures it lists.
 */
public class PhotoEntry {

    private String path;

    public PhotoEntry(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PhotoEntry && path.equals(((PhotoEntry) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
