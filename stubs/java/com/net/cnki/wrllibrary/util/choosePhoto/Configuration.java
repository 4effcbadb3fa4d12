// Stand-in for the maker's library com.net.cnki.wrllibrary (not published), written from the app's callers.
package com.net.cnki.wrllibrary.util.choosePhoto;

/**
 * Settings of the photo picker, made with Builder. The preview flag, the album dialog settings
 * (shade, height, mode, title) and the tip are kept, but the app's gallery does not use them.
 */
public class Configuration {

    private boolean hasCamera;
    private boolean hasShade;
    private boolean hasPreview;
    private int spaceSize;
    private int photoMaxWidth;
    private int checkBoxColor;
    private int dialogHeight;
    private int dialogMode;
    private int maximum;
    private String tip;
    private String ablumsTitle;

    private Configuration() {
    }

    /** Whether the grid starts with a camera tile. */
    public boolean hasCamera() {
        return hasCamera;
    }

    /** Grid spacing in dp. */
    public int getSpaceSize() {
        return spaceSize;
    }

    /** Largest tile width in dp. */
    public int getPhotoMaxWidth() {
        return photoMaxWidth;
    }

    /** Colour (ARGB) of a ticked check mark. */
    public int getCheckBoxColor() {
        return checkBoxColor;
    }

    /** Most pictures one pick may hold. */
    public int getMaximum() {
        return maximum;
    }

    public static class Builder {

        private final Configuration configuration = new Configuration();

        public Builder hasCamera(boolean hasCamera) {
            configuration.hasCamera = hasCamera;
            return this;
        }

        public Builder hasShade(boolean hasShade) {
            configuration.hasShade = hasShade;
            return this;
        }

        public Builder hasPreview(boolean hasPreview) {
            configuration.hasPreview = hasPreview;
            return this;
        }

        public Builder setSpaceSize(int spaceSize) {
            configuration.spaceSize = spaceSize;
            return this;
        }

        public Builder setPhotoMaxWidth(int photoMaxWidth) {
            configuration.photoMaxWidth = photoMaxWidth;
            return this;
        }

        public Builder setCheckBoxColor(int checkBoxColor) {
            configuration.checkBoxColor = checkBoxColor;
            return this;
        }

        public Builder setDialogHeight(int dialogHeight) {
            configuration.dialogHeight = dialogHeight;
            return this;
        }

        public Builder setDialogMode(int dialogMode) {
            configuration.dialogMode = dialogMode;
            return this;
        }

        public Builder setMaximum(int maximum) {
            configuration.maximum = maximum;
            return this;
        }

        public Builder setTip(String tip) {
            configuration.tip = tip;
            return this;
        }

        public Builder setAblumsTitle(String ablumsTitle) {
            configuration.ablumsTitle = ablumsTitle;
            return this;
        }

        public Configuration build() {
            return configuration;
        }
    }
}
