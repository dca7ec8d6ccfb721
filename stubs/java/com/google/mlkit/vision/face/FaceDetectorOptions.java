// Stands in for ML Kit face detection here (ML Kit is not served): the detector's settings.
package com.google.mlkit.vision.face;

public class FaceDetectorOptions {

    public static final int PERFORMANCE_MODE_FAST = 1;
    public static final int PERFORMANCE_MODE_ACCURATE = 2;

    private final float minFaceSize;

    private FaceDetectorOptions(float minFaceSize) {
        this.minFaceSize = minFaceSize;
    }

    /** Smallest face width, as a share of the image width, that counts as a face. */
    float getMinFaceSize() {
        return minFaceSize;
    }

    public static class Builder {
        // ML Kit's default.
        private float minFaceSize = 0.1f;

        /** Both modes run the same search here. */
        public Builder setPerformanceMode(int performanceMode) {
            return this;
        }

        public Builder setMinFaceSize(float minFaceSize) {
            this.minFaceSize = minFaceSize;
            return this;
        }

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions(minFaceSize);
        }
    }
}
