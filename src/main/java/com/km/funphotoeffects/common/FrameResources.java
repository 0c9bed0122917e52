/*
 * Holds eight frame thumbnail drawable ids in the strip's order, so an index into the array is a
 * strip position.
 */
package com.km.funphotoeffects.common;

import com.km.funphotoeffects.R;

/**
 * Thumbnails of the puzzle screen's frame strip: the first two show the bundled frames, the others
 * download more frames.
 */
public class FrameResources {
    public static final int[] textureThumbIds = { R.drawable.ic_frame_1, R.drawable.ic_frame_2,
            R.drawable.ic_frame_3, R.drawable.ic_frame_4, R.drawable.ic_frame_5, R.drawable.ic_frame_6,
            R.drawable.ic_frame_7, R.drawable.ic_frame_8 };
}
