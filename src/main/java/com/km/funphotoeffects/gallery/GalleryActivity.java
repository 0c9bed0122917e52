/*
 * Walks the public Pictures and DCIM folders recursively, collecting .jpg, .jpeg and .png files in
 * directory-listing order, with each subfolder's files placed where that folder appears in the
 * listing. The files are shown in a three-column grid of square cells built in code. Each cell
 * decodes its bitmap when it is bound.
 */
package com.km.funphotoeffects.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.km.funphotoeffects.fruitface.SampledBitmapLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app's photo picker: a grid of the photos in the public Pictures and DCIM folders. A tap
 * finishes with RESULT_OK and the photo's path in "original_image_path".
 */
public class GalleryActivity extends Activity {
    /**
     * Filled once in onCreate before the adapter reads it; adapter positions index straight into
     * this list.
     */
    private final List<File> photos = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both scans run on the UI thread before the grid is set, so the screen appears only after
        // both folder trees have been walked.
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));

        // Each cell is a third of the screen width: 1080 pixels gives 360 by 360 cells.
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public Object getItem(int position) {
                return photos.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused, but its bitmap is decoded again from the file every
                // time it is bound.
                ImageView view = convertView != null ? (ImageView) convertView : new ImageView(GalleryActivity.this);
                view.setLayoutParams(new GridView.LayoutParams(size, size));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Decoded at cell size, and CENTER_CROP fills the square whatever the photo's
                // shape.
                view.setImageBitmap(SampledBitmapLoader.decodeSampled(photos.get(position), size, size));
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                result.putExtra("original_image_path", photos.get(position).getAbsolutePath());
                setResult(RESULT_OK, result);
                finish();
            }
        });
        setContentView(grid);
    }

    private void collect(File dir) {
        // listFiles returns null for a missing or unreadable directory, which quietly ends that
        // branch.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Lower-cased with Locale.US so the extension test ignores case whatever the device
            // language, e.g. PHOTO.JPG matches.
            String name = file.getName().toLowerCase(Locale.US);
            if (file.isDirectory()) {
                collect(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                photos.add(file);
            }
        }
    }
}
