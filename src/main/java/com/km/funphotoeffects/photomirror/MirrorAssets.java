/*
 * Public static tables of drawable ids for the mirror screen's menus, plus one static bitmap slot
 * that any code can fill and read.
 */
package com.km.funphotoeffects.photomirror;

import android.graphics.Bitmap;

import com.km.funphotoeffects.R;

/**
 * The icons of the mirror screen's menus (each icon's drawable id is what a tap hands on; a frame
 * icon is the frame itself) and the prepared effect bitmap, which nothing sets until an effect is
 * prepared.
 */
public class MirrorAssets {
    /**
     * Menus built by MenuLoader hand back these ids, not positions, so the ids within one menu
     * must be distinct for a tap to be told apart.
     */
    public static int[] mirrorIcons = { R.drawable.m1, R.drawable.m2, R.drawable.m3, R.drawable.m4, R.drawable.m5,
            R.drawable.m8 };
    public static int[] ratioIcons = { R.drawable.ratio1, R.drawable.ratio2, R.drawable.ratio3, R.drawable.ratio4,
            R.drawable.ratio5 };
    public static int[] frameIcons = { R.drawable.frame_1_mirror, R.drawable.frame_2_mirror,
            R.drawable.frame_3_mirror };
    public static Bitmap effectBitmap;
}
