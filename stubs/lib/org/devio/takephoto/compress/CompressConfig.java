/*
 * Stand-in for TakePhoto (org.devio.takephoto, not served by any registry): the compression
 * limits (kept by TakePhotoImpl, not applied).
 */
package org.devio.takephoto.compress;

public class CompressConfig {
    private int maxSize;
    private int maxPixel;

    public static class Builder {
        private final CompressConfig config = new CompressConfig();

        /** @param maxSize bytes */
        public Builder setMaxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        /** @param maxPixel the longer side */
        public Builder setMaxPixel(int maxPixel) {
            config.maxPixel = maxPixel;
            return this;
        }

        public CompressConfig create() {
            return config;
        }
    }
}
