/*
 * Traces a frame mask into outline paths. The mask is decoded unscaled, and its 4-connected opaque
 * areas are labelled by a breadth-first flood fill. Each label's horizontal runs are gathered into
 * a Region, and each Region's boundary path is appended to PathStore. It also records the mask
 * size that LayoutHelper later maps from, and it never clears the path list.
 */
package com.km.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Region;

import java.util.ArrayList;

public class ImageUtils {

    /**
     * Decodes a frame's window mask and adds one Path per window (each 4-connected area of opaque
     * pixels) to PathStore.paths, in the mask's pixels.
     */
    public static void loadImage(Context context, int drawableId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inScaled off keeps the mask at its stored pixel size, so the paths and PathStore's size
        // are in those pixels.
        options.inScaled = false;
        Bitmap mask = BitmapFactory.decodeResource(context.getResources(), drawableId, options);
        int w = mask.getWidth(), h = mask.getHeight();
        int[] pixels = new int[w * h];
        mask.getPixels(pixels, 0, w, 0, 0, w, h);
        // The bitmap can be recycled here because only the pixel array is used from now on.
        mask.recycle();
        PathStore.width = w;
        PathStore.height = h;

        // label each opaque pixel with its window's number by a flood fill from every unlabelled one
        int[] labels = new int[w * h];
        // w * h entries are enough because a pixel is labelled before it is queued, so it is
        // queued at most once.
        int[] queue = new int[w * h];
        ArrayList<Region> windows = new ArrayList<Region>();
        for (int start = 0; start < pixels.length; start++) {
            // Alpha 128 or more counts as opaque; pixels already labelled or transparent start no
            // new window.
            if (labels[start] != 0 || pixels[start] >>> 24 < 128) {
                continue;
            }
            windows.add(new Region());
            // Labels are 1-based indexes into windows, with 0 meaning transparent or not yet
            // reached.
            int label = windows.size();
            int head = 0, tail = 0;
            labels[start] = label;
            queue[tail++] = start;
            while (head < tail) {
                int p = queue[head++];
                int x = p % w;
                // Left and right are -1 at a row's edge so they cannot wrap to the next row; up
                // and down fall out of range at the top and bottom and fail the bounds test.
                int[] next = { x > 0 ? p - 1 : -1, x < w - 1 ? p + 1 : -1, p - w, p + w };
                for (int n : next) {
                    if (n >= 0 && n < pixels.length && labels[n] == 0 && pixels[n] >>> 24 >= 128) {
                        labels[n] = label;
                        queue[tail++] = n;
                    }
                }
            }
        }
        // each row's runs of one label join that window's region
        for (int y = 0; y < h; y++) {
            // x jumps to the end of each run; runs of label 0 are skipped.
            for (int x = 0; x < w; ) {
                int label = labels[y * w + x];
                int end = x + 1;
                while (end < w && labels[y * w + end] == label) {
                    end++;
                }
                if (label != 0) {
                    // Rect's right and bottom are exclusive, so this covers x..end-1 on row y
                    // alone.
                    windows.get(label - 1).op(new Rect(x, y, end, y + 1), Region.Op.UNION);
                }
                x = end;
            }
        }
        for (Region window : windows) {
            PathStore.paths.add(window.getBoundaryPath());
        }
    }
}
