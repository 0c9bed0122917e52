/*
 * Wraps a progress dialog that cannot be cancelled and shows the app's wait text. Constructing it
 * shows it at once, so it is created on the UI thread when the wait begins.
 */
package com.km.funphotoeffects.util;

import android.app.Activity;
import android.app.ProgressDialog;

import com.km.funphotoeffects.R;

/**
 * A "please wait" spinner that shows as soon as it is created and goes away with dismiss().
 */
public class LoadingDialog {
    private final ProgressDialog dialog;

    public LoadingDialog(Activity activity) {
        dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.text_please_wait));
        dialog.setCancelable(false);
        dialog.show();
    }

    public void dismiss() {
        // The isShowing check lets dismiss be called again, or after the dialog has already gone,
        // without effect.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
