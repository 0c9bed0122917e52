/*
 * Holds fixed frame geometry and the download folders. getFrameEdges maps a bundled frame's
 * drawable id to its hole array and returns null for anything else.
 */
package com.km.funphotoeffects.coffeeframes;

import android.os.Environment;

import com.km.funphotoeffects.R;

/**
 * The coffee frames' holes, where the photo goes: centre x, centre y, width and height in the
 * frame bitmap's pixels.
 */
public class CoffeeFrameData {
    /**
     * Built once, when the class loads, from the root of external storage.
     */
    public static final String storagePath = Environment.getExternalStorageDirectory().getPath() + "/dexati/coffee";
    public static final String downloadPath = storagePath + "/downloads";

    /** The downloaded frames, by their index in the pack: 300x400 frames with a centred 220x320 hole. */
    public static final float[][] downloadedFrameEdges = {
            {150, 200, 220, 320},
            {150, 200, 220, 320},
            {150, 200, 220, 320}};

    private static final float[] FRAME_1_EDGES = {150, 195, 210, 280};

    public static int getDefaultFrame() {
        return R.drawable.frame_1_coffee;
    }

    /** The hole of a bundled frame, or null for an id that is no bundled frame. */
    public static float[] getFrameEdges(int frameResId) {
        // Returns the shared array itself, so writing into it changes the hole for every later
        // caller; frame 1's hole spans x 45..255 and y 55..335.
        return frameResId == R.drawable.frame_1_coffee ? FRAME_1_EDGES : null;
    }
}
