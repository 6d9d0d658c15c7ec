package com.pelvavex.photosuit.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.pelvavex.photosuit.R;

/**
 * The app's alerts. One dialog at a time is kept in {@link #dialog}; showing another closes it.
 */
public class AlertHelper {
    public AlertDialog dialog;

    /** A titled message with an OK button. */
    public void showAlert(Activity activity, String title, String msg) {
        dismissDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.ok, null);
        dialog = builder.create();
        dialog.show();
    }

    /** A short message (toast). */
    public static void showMessage(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Offers the update at updateUrl. updateApp 2 is a forced update: no "Later" and the dialog
     * cannot be cancelled; otherwise (1) the user may choose "Later".
     */
    public void showUpdateDialog(final Activity activity, int updateApp, final String updateUrl) {
        dismissDialog();
        boolean forced = updateApp == 2;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.update_message);
        builder.setCancelable(!forced);
        builder.setPositiveButton(R.string.btn_update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
                } catch (Exception e) {
                }
            }
        });
        if (!forced) {
            builder.setNegativeButton(R.string.later, null);
        }
        dialog = builder.create();
        dialog.show();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        dismissDialog();
    }
}
