// Stands in for ML Kit face detection here (ML Kit is not served): the image handed to the
// detector of com.google.mlkit.vision.face.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

/**
 * A bitmap to run detection on. The caller passes rotation 0, so the detector reads the bitmap as
 * it is.
 */
public class InputImage {

    private final Bitmap bitmap;

    private InputImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new InputImage(bitmap);
    }

    public Bitmap getBitmapInternal() {
        return bitmap;
    }
}
