/*
 * Serializable media file on the device, either a photo or a video with a duration string.
 * toString shows the path and duration but not isPhoto.
 */
package com.zenlavik.skycam.bean;

import java.io.Serializable;

public class LocalFile implements Serializable{

    public String filePath;
    public boolean isPhoto;
    public String duration;

    @Override
    public String toString() {
        return "LocalFile{" +
                "filePath='" + filePath + '\'' +
                ", duration='" + duration + '\'' +
                '}';
    }
}
