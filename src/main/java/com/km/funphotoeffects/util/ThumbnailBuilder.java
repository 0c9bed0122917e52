/*
 * Builds clickable square thumbnails into a strip. addThumbnail makes each view at a fixed
 * density-scaled size with margins and adds it to the layout. The two public methods differ in
 * where images come from: drawable ids are shown directly, while files are decoded sampled to the
 * thumbnail size on the calling thread. They also differ in which listener callback a click fires.
 */
package com.km.funphotoeffects.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.km.funphotoeffects.common.EffectSelectListener;
import com.km.funphotoeffects.fruitface.SampledBitmapLoader;

import java.io.File;

/**
 * Fills a thumbnail strip, replacing what it showed: bundled thumbnails hand their drawable id to
 * onEffectSelected, downloaded ones their index to onFrameSelected.
 */
public class ThumbnailBuilder {

    public static void addResourceThumbnails(Activity activity, LinearLayout layout,
            final EffectSelectListener listener, int[] resIds) {
        // The strip is cleared first, so repeated calls replace its thumbnails instead of adding
        // to them.
        layout.removeAllViews();
        for (final int resId : resIds) {
            ImageView view = addThumbnail(activity, layout);
            view.setImageResource(resId);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEffectSelected(resId);
                }
            });
        }
    }

    public static void addFileThumbnails(Activity activity, LinearLayout layout,
            final EffectSelectListener listener, File[] files) {
        layout.removeAllViews();
        // Files are decoded at about the size shown, not at full size.
        int size = thumbnailSize(activity);
        for (int i = 0; i < files.length; i++) {
            // The listener needs a final copy of the index; it is the position in files, so the
            // caller maps it back with the same array.
            final int index = i;
            Bitmap thumb = SampledBitmapLoader.decodeSampled(files[i], size, size);
            ImageView view = addThumbnail(activity, layout);
            view.setImageBitmap(thumb);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onFrameSelected(index);
                }
            });
        }
    }

    private static ImageView addThumbnail(Activity activity, LinearLayout layout) {
        int size = thumbnailSize(activity);
        ImageView view = new ImageView(activity);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        // The margins are a tenth of the side: at density 2 a side is 128 px and each margin 12
        // px.
        params.setMargins(size / 10, size / 10, size / 10, size / 10);
        layout.addView(view, params);
        return view;
    }

    private static int thumbnailSize(Activity activity) {
        // 64 dp in pixels, truncated toward zero.
        return (int) (64 * activity.getResources().getDisplayMetrics().density);
    }
}
