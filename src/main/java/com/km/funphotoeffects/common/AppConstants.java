/*
 * Holds the coffee screen's four template thumbnail ids in strip order, so a thumbnail's position
 * is its index here.
 */
package com.km.funphotoeffects.common;

import com.km.funphotoeffects.R;

/**
 * The coffee screen's bundled template thumbnails: the first two show the bundled cup, a tap on
 * the others downloads more frames.
 */
public class AppConstants {
    public static final int[] coffeeThumbnails = {R.drawable.ic_template_1, R.drawable.ic_template_2,
            R.drawable.ic_template_3, R.drawable.ic_template_4};
}
