package com.nt.santacall.loader;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import androidx.annotation.NonNull;

import com.nt.santacall.R;

/**
 * Progress dialog shown while prices, ads or images load. Callers set it not cancelable and give
 * its window a transparent background, so only the spinner shows.
 */
public class loader extends Dialog {

    public loader(@NonNull Activity activity) {
        super(activity);
        // The title feature must be dropped before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loader);
    }
}
