/*
 * Lists the distortion styles a mirror render can be asked to produce.
 */
package com.km.funphotoeffects.photomirror;

public enum DistortionType {
    LEFT,
    TOP,
    BOTTOM,
    RIGHT,
    FOUR_D,
    INVERT_4_D,
    LEFT_HALF,
    RIGHT_HALF,
    SWIRL,
    SPHERE,
    WAVE,
    WARP


}
