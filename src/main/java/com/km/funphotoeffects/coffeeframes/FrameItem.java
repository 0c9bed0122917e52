/*
 * Extends StickerItem with placement data: setters record the frame rect, the photo path and the
 * ellipse flag, and getArcLocation hands the frame rect back as the clip bounds.
 */
package com.km.funphotoeffects.coffeeframes;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.km.funphotoeffects.sticker.StickerItem;

/**
 * A photo placed into a coffee frame: remembers the frame rect (in frame bitmap pixels) and the
 * photo's path, and whether it is drawn within the ellipse inscribed in the frame rect.
 */
public class FrameItem extends StickerItem {
    private RectF frameRect;
    private String imagePath;
    private boolean withinEllipse;

    public FrameItem(Bitmap bitmap, Resources res) {
        super(bitmap, res);
    }

    public void setFrameRect(RectF frameRect) {
        this.frameRect = frameRect;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setWithinEllipse(boolean withinEllipse) {
        this.withinEllipse = withinEllipse;
    }

    public boolean isWithinEllipse() {
        return withinEllipse;
    }

    /**
     * The rect whose inscribed ellipse clips the photo: the frame rect.
     */
    public RectF getArcLocation() {
        // Null until setFrameRect is called; the same RectF object is returned, so changing it
        // moves the clip.
        return frameRect;
    }

    /** Nothing in the app selects a photo. */
    public boolean isSelected() {
        return false;
    }
}
