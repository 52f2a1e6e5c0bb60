/*
 * Stand-in for TakePhoto (org.devio.takephoto, not served by any registry): picking options (kept
 * by TakePhotoImpl, not applied).
 */
package org.devio.takephoto.model;

public class TakePhotoOptions {
    private boolean correctImage;

    public static class Builder {
        private final TakePhotoOptions options = new TakePhotoOptions();

        public Builder setCorrectImage(boolean correctImage) {
            options.correctImage = correctImage;
            return this;
        }

        public TakePhotoOptions create() {
            return options;
        }
    }
}
