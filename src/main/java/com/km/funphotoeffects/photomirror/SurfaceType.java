/*
 * Surface kinds passed with a strength when a reflected bitmap is built.
 */
package com.km.funphotoeffects.photomirror;

public enum SurfaceType {
    NORMAL, WATER, GLASS
}
