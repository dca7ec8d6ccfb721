/*
 * Captures what a view currently shows as a bitmap and reports the result through the PostTake
 * callback. On Android 8.0 and later it asks PixelCopy to copy the view's area out of the activity
 * window; older versions redraw the view onto a canvas. Exceptions thrown on either path are
 * reported as code 100.
 */
package com.nt.santacall.MakeMeSantaUtils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.PixelCopy;
import android.view.View;

public class ViewScreenshot {

    public void take(View view, Activity activity, PostTake callback) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The bitmap matches the view's size, and the rectangle has that size at the
                // view's window position; for example, a 1080x1920 view at (0, 72) copies from (0,
                // 72) to (1080, 1992).
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                int locations[] = new int[2];
                view.getLocationInWindow(locations);
                Rect rect = new Rect(
                        locations[0],
                        locations[1],
                        view.getWidth() + locations[0],
                        locations[1] + view.getHeight()
                );

                PixelCopy.OnPixelCopyFinishedListener listener = copyResult -> {
                    if (copyResult == PixelCopy.SUCCESS) {
                        callback.onSuccess(bitmap);
                    } else {
                        callback.onFailure(copyResult);
                    }
                };

                PixelCopy.request(
                        activity.getWindow(),
                        rect,
                        bitmap,
                        listener,
                        new Handler());

            } else {
                takeWithCanvas(view, callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(100);
        }
    }

    private void takeWithCanvas(View view, PostTake callback) {
        try {
            // A view with zero width or height makes createBitmap throw, which becomes failure
            // code 100.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            callback.onSuccess(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(100);
        }
    }

    public interface PostTake {
        void onSuccess(Bitmap bitmap);
        /**
         * Receives PixelCopy's own result code, or 100 when an exception was caught.
         */
        void onFailure(int errorCode);  // Pass an errorCode for failure handling
    }
}
