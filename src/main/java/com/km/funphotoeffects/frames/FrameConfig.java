/*
 * Three parallel tables of drawable ids for the picture-in-picture frames. Index i in each table
 * names the same frame, so the three arrays must keep the same length and the same order.
 */
package com.km.funphotoeffects.frames;

import com.km.funphotoeffects.R;

/**
 * The picture-in-picture frames: thumbnails, frames (a border with transparent windows) and their
 * window masks, in the same order.
 */
public class FrameConfig {
    /**
     * A thumbnail's position in this array is the index used to pick its entries in FRAME_IDS and
     * MASK_IDS.
     */
    public static final int[] THUMBNAIL_IDS = { R.drawable.frame1_thumb, R.drawable.frame2_thumb,
            R.drawable.frame3_thumb, R.drawable.frame4_thumb, R.drawable.frame5_thumb };
    public static final int[] FRAME_IDS = { R.drawable.frame1, R.drawable.frame2, R.drawable.frame3,
            R.drawable.frame4, R.drawable.frame5 };
    public static final int[] MASK_IDS = { R.drawable.frame1_mask, R.drawable.frame2_mask,
            R.drawable.frame3_mask, R.drawable.frame4_mask, R.drawable.frame5_mask };
}
