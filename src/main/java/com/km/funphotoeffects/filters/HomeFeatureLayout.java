/*
 * Builds a row of tiles inside one LinearLayout, the single child a HorizontalScrollView may hold.
 * loadFilters clears the row and gives the loader the thumbnail once. It then adds a tile for each
 * type and asks the loader to fill that tile's image and spinner; each tile's click reports its
 * index in types.
 */
package com.km.funphotoeffects.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A horizontal strip of filter tiles: each shows the filter's title, its render of the thumbnail
 * and a spinner while that renders. A tap on a tile hands its position to the listener.
 */
public class HomeFeatureLayout extends HorizontalScrollView {

    public interface OnFilterSelectedListener {
        void onFilterSelected(int position);
    }

    private final LinearLayout strip;
    /**
     * Must be set before the user taps a tile; the click handlers call it without checking.
     */
    private OnFilterSelectedListener listener;

    public HomeFeatureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        strip = new LinearLayout(context);
        addView(strip);
    }

    public void setOnFilterSelectedListener(OnFilterSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the tiles with one per type, a fifth of the screen wide, each drawn from thumb through
     * the loader and showing placeholder until then. The tiles take this view's own context, since
     * the loader posts its renders through their Activity.
     */
    public void loadFilters(Context context, FilterBitmapLoader loader, Bitmap thumb, Bitmap placeholder,
            ArrayList<String> titles, Point screenSize, Filters.FilterType[] types) {
        strip.removeAllViews();
        loader.setSource(thumb);
        // On a screen 1080 pixels wide, each image is 216 square, the spinner 108 and the padding
        // 10.
        int size = screenSize.x / 5;
        // titles needs at least types.length entries, since each tile reads titles.get(i).
        for (int i = 0; i < types.length; i++) {
            // Copied into a final variable so each click handler keeps its own index.
            final int position = i;
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageBitmap(placeholder);
            image.setTag(types[i]);
            ProgressBar loading = new ProgressBar(getContext());
            FrameLayout frame = new FrameLayout(getContext());
            frame.addView(image, new FrameLayout.LayoutParams(size, size));
            frame.addView(loading, new FrameLayout.LayoutParams(size / 2, size / 2, Gravity.CENTER));
            TextView title = new TextView(getContext());
            title.setText(titles.get(i));
            title.setGravity(Gravity.CENTER);
            title.setSingleLine();
            LinearLayout tile = new LinearLayout(getContext());
            tile.setOrientation(LinearLayout.VERTICAL);
            tile.setPadding(size / 20, size / 20, size / 20, size / 20);
            tile.addView(frame);
            tile.addView(title, new LinearLayout.LayoutParams(size, LinearLayout.LayoutParams.WRAP_CONTENT));
            tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onFilterSelected(position);
                }
            });
            strip.addView(tile);
            // Called after the tile is added, so the image and spinner handed over are already on
            // screen, showing the placeholder.
            loader.display(types[i], titles.get(i), context, image, loading);
        }
    }
}
