/*
 * Static state handed from ImageUtils to LayoutHelper, shared by every user of the class.
 */
package com.km.helpers;

import android.graphics.Path;

import java.util.ArrayList;

/**
 * The windows of the current frame, one Path each: ImageUtils.loadImage traces them in the mask's
 * pixels, LayoutHelper.layout maps them into the view.
 */
public class PathStore {
    /**
     * loadImage only appends, so paths from an earlier frame stay unless this list is cleared.
     */
    public static ArrayList<Path> paths = new ArrayList<Path>();

    // size of the mask the paths were traced in
    static int width, height;
}
