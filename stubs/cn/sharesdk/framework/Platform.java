/*
 * Stand-in for ShareSDK's Platform (ShareSDK is not served): a share target by name, and the
 * parameters that a share hands to it.
 */
package cn.sharesdk.framework;

import android.graphics.Bitmap;

/**
 * Holds a share target's name, set once by subclasses, and ShareParams, whose setters only store
 * values; only text, image path and file path can be read back.
 */
public abstract class Platform {
    private final String name;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static class ShareParams {
        private int shareType;
        private String title;
        private String text;
        private String imagePath;
        private String filePath;
        private Bitmap imageData;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }
    }
}
