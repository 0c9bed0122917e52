/*
 * Extends StickerItem with an optional clip path and horizontal mirroring, both applied around the
 * normal draw. The scale setters write the fields directly, without setPosition's size limits.
 */
package com.km.sticker.touch;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import com.km.funphotoeffects.sticker.StickerItem;

/**
 * A sticker that can be mirrored and clipped to a path (a window of a frame), drawn below the frame.
 */
public class StickerEditor extends StickerItem {
    private boolean flipped;
    private String source;
    private Path clipPath;

    public StickerEditor(Bitmap bitmap, Resources res) {
        super(bitmap, res);
    }

    /**
     * Fits it to the bounds and clips its drawing to the path.
     */
    public void load(Resources res, RectF bounds, Path path) {
        // The angle is reset by load; the path is used as given, in the same canvas coordinates as
        // the centre.
        load(res, bounds);
        clipPath = path;
    }

    /** Nothing in the app puts a sticker above the frame. */
    public boolean isTopLayer() {
        return false;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    /**
     * Negative values mirror the layer, as a negative scale does in setPosition.
     */
    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // The clip is applied before the mirror, so the path itself is never flipped.
        if (clipPath != null) {
            canvas.clipPath(clipPath);
        }
        if (flipped) {
            // Mirroring about the centre flips the image and leaves the layer where it was; it
            // runs before super's translate, so it acts on the finished placement.
            canvas.scale(-1, 1, centerX, centerY);
        }
        super.draw(canvas);
        canvas.restore();
    }
}
