// Stands in for ML Kit face detection here (ML Kit is not served): one face found by FaceDetector.
package com.google.mlkit.vision.face;

import android.graphics.Rect;

public class Face {

    private final Rect boundingBox;

    Face(Rect boundingBox) {
        this.boundingBox = boundingBox;
    }

    /** The face's box in the coordinates of the bitmap that was searched. */
    public Rect getBoundingBox() {
        return boundingBox;
    }
}
