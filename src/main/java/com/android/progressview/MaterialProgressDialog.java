/*
 * Wraps a title-less Dialog whose only content is an indeterminate ProgressBar on a transparent
 * window. run shows it and ClosePD dismisses it, and each does nothing if the dialog is already in
 * that state.
 */
package com.android.progressview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A small borderless dialog holding a spinning progress indicator.
 */
public class MaterialProgressDialog {
    private final Dialog dialog;
    private final ProgressBar progressBar;

    public MaterialProgressDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the spinner do not close it.
        dialog.setCanceledOnTouchOutside(false);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        dialog.setContentView(progressBar);
        // The transparent background leaves only the spinner visible.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setLoaderColor(int color) {
        // SRC_IN tints the spinner's drawable with color and keeps its shape.
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /** Shows the dialog unless it is already showing. */
    public void run() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void ClosePD() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
