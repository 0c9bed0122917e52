/*
 * Saves a bitmap off the UI thread as an AsyncTask. onPreExecute shows a LoadingDialog, and
 * doInBackground writes the file and returns its path, or null on failure. onPostExecute runs back
 * on the UI thread, dismisses the dialog and toasts the outcome. The activity and the bitmap are
 * held for the whole life of the task.
 */
package com.km.funphotoeffects.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.km.funphotoeffects.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a bitmap as a PNG into the app's folder under the public Pictures directory, lets the
 * media scanner know of it and tells the user where it went.
 */
public class SaveImageTask extends AsyncTask<Void, Void, String> {
    private final Activity activity;
    private final Bitmap bitmap;
    private LoadingDialog dialog;

    public SaveImageTask(Activity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    protected void onPreExecute() {
        dialog = new LoadingDialog(activity);
    }

    @Override
    protected String doInBackground(Void... params) {
        // The folder under Pictures is named after the app_name string.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getString(R.string.app_name));
        dir.mkdirs();
        // The millisecond timestamp gives each save a different file name.
        File file = new File(dir, "Photo_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // null is the only failure signal that onPostExecute checks.
            return null;
        }
        // The media scanner is told of the new file so gallery apps can list it; no completion
        // callback is used.
        MediaScannerConnection.scanFile(activity, new String[] { file.getAbsolutePath() }, null, null);
        return file.getAbsolutePath();
    }

    @Override
    protected void onPostExecute(String path) {
        // dialog is always set, because onPreExecute runs before this.
        dialog.dismiss();
        Toast.makeText(activity, path != null ? activity.getString(R.string.text_saved_to, path)
                : activity.getString(R.string.unable_save_alert), Toast.LENGTH_LONG).show();
    }
}
