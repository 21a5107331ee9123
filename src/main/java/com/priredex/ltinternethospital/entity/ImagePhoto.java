/*
 * Immutable holder for one picked image's file path.
 */
package com.priredex.ltinternethospital.entity;

public class ImagePhoto {
    private final String path;

    public ImagePhoto(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
