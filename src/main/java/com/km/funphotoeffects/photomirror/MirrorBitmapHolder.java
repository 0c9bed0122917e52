/*
 * Static slots: a stored bitmap stays reachable until a caller replaces it.
 */
package com.km.funphotoeffects.photomirror;

import android.graphics.Bitmap;

/**
 * The bitmaps MirrorRenderTask works on: it mirrors sourceBitmap into resultBitmap.
 */
public class MirrorBitmapHolder {
    public static Bitmap sourceBitmap;
    public static Bitmap resultBitmap;
}
