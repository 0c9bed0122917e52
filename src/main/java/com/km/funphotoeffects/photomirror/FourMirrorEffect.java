/*
 * Draws one picture four times around the view's center, one copy per quadrant: the source, its
 * horizontal reflection, its vertical reflection and a copy reflected both ways. The constructor
 * builds the bitmaps and rectangles once. After that, single-finger drags slide the four
 * destination rectangles in mirrored directions, and draw paints each bitmap through its own
 * quadrant clip. In the inverted mode the clips and destinations are swapped diagonally, so the
 * source lands in the bottom-right quadrant.
 */
package com.km.funphotoeffects.photomirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

public class FourMirrorEffect implements MirrorEffect {
    private Bitmap sourceBitmap;
    private Context context;
    private int width, height;
    private int halfWidth, halfHeight;
    /**
     * Chooses the quadrant layout. It is read only while the rectangles are built and when each
     * move picks its offset rule.
     */
    private FourMirrorMode mode = FourMirrorMode.FOUR_MIRROR_DEFAULT;
    /**
     * Touch position from the previous handled press or move; each move's deltas are measured from
     * it.
     */
    private int lastX, lastY;
    /**
     * Per-move drag distance, signed so that a positive value means the finger moved away from the
     * center line on its side of the view.
     */
    private int deltaY;
    private int deltaX;
    private Rect sourceRect, warpedRect, flippedRect, flippedWarpedRect;
    private Bitmap warpedBitmap;
    private Bitmap flippedWarpedBitmap;
    private Bitmap flippedBitmap;
    /**
     * Each bitmap is drawn only inside its clip, so an image shifted past a seam is cut there
     * instead of covering a neighbouring quadrant.
     */
    private Rect topLeftClip, topRightClip, bottomLeftClip, bottomRightClip;
    /**
     * Destinations start with one corner on the center point and are then shifted in place by the
     * offset methods.
     */
    private Rect topRightDest, topLeftDest, bottomRightDest, bottomLeftDest;

    public enum FourMirrorMode {
        FOUR_MIRROR_DEFAULT, FOUR_MIRROR_INVERTED;
    }

    /**
     * Surface and strength are not kept: both setters ignore their argument, the surface getter
     * returns null and the strength getter 0. MirrorController hands these values to the next
     * TwoMirrorEffect when switching back to two mirrors.
     */
    @Override
    public void setSurface(SurfaceType surface) {
    }

    @Override
    public SurfaceType getSurface() {
        return null;
    }

    @Override
    public void setStrength(int strength) {

    }

    @Override
    public int getStrength() {
        return 0;
    }

    public FourMirrorEffect(Context context, Bitmap sourceBitmap, int width, int height, FourMirrorMode mode) {
        super();
        this.context = context;
        this.mode = mode;
        this.sourceBitmap = sourceBitmap;
        this.width = width;
        this.height = height;
        // These integer halves are the seams; for a 601-pixel-wide view halfWidth is 300.
        halfWidth = this.width / 2;
        halfHeight = this.height / 2;
        // createBitmaps must run before createSourceRects, which reads the derived bitmaps' sizes,
        // and createSourceRects before createDestRects, which reads the source rectangles; the
        // clip rectangles need only the half sizes.
        createBitmaps();
        createClipRects();
        createSourceRects();
        createDestRects();
    }

    private void trackTouch(MotionEvent event) {
        switch (event.getAction()) {

            // The press only records its position, through the update after the switch, so the
            // first move measures its delta from the press point; the values put in deltaX and
            // deltaY here are overwritten before any offset uses them.
            case MotionEvent.ACTION_DOWN:
                deltaX = (int) event.getX();
                deltaY = (int) event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                // The touch is compared with the seam, not with lastX. On the left half, moving
                // left gives a positive deltaX; on the right half, moving right does. With
                // halfWidth 200 and lastX 150, a move to 140 gives 10, and with lastX 250 a move
                // to 260 also gives 10.
                deltaX = (int) ((halfWidth >= event.getX()) ? (lastX - event.getX()) : (event.getX() - lastX));
                deltaY = (int) ((halfHeight >= event.getY()) ? (lastY - event.getY()) : (event.getY() - lastY));
                switch (mode) {
                    case FOUR_MIRROR_DEFAULT:
                        applyDefaultOffsets();
                        break;
                    case FOUR_MIRROR_INVERTED:
                        applyInvertedOffsets();
                        break;
                }

                break;
            // Up, cancel and other actions return before the position update, so lastX and lastY
            // keep the last move's values until the next press.
            default:
                return;
        }

        lastX = (int) event.getX();
        lastY = (int) event.getY();
    }

    private void createClipRects() {

        switch (mode) {
            case FOUR_MIRROR_DEFAULT:
                topLeftClip = new Rect(0, 0, halfWidth, height / 2);
                topRightClip = new Rect(halfWidth, 0, width, height / 2);
                bottomLeftClip = new Rect(0, halfHeight, halfWidth, height);
                bottomRightClip = new Rect(halfWidth, halfHeight, width, height);
                break;
            // Each inverted clip is the quadrant diagonally opposite its name, so the bitmap drawn
            // through topLeftClip appears bottom-right.
            case FOUR_MIRROR_INVERTED:
                topLeftClip = new Rect(halfWidth, halfHeight, width, height);
                topRightClip = new Rect(0, halfHeight, halfWidth, height);
                bottomLeftClip = new Rect(halfWidth, 0, width, height / 2);
                bottomRightClip = new Rect(0, 0, halfWidth, height / 2);
                break;
        }
    }

    /**
     * The bitmap reflected both ways comes from reflecting flippedBitmap again, so flippedBitmap
     * must be built first; -1 and null are passed for strength and surface.
     */
    private void createBitmaps() {
        warpedBitmap = BitmapMirrorUtils.createHorizontalReflection(context.getResources(),sourceBitmap, -1, null);
        flippedBitmap = BitmapMirrorUtils.createVerticalReflection(context.getResources(), sourceBitmap, -1, null);
        flippedWarpedBitmap = BitmapMirrorUtils.createHorizontalReflection(context.getResources(),flippedBitmap,-1,null);
    }

    private void createDestRects() {
        switch (mode) {
            // Each destination has a bitmap's full size and one corner on the center. With the
            // center at (400, 300) and a 200x150 source, topLeftDest is (200, 150, 400, 300).
            case FOUR_MIRROR_DEFAULT:
                // top left
                topLeftDest = new Rect(halfWidth - sourceRect.width(), halfHeight
                        - sourceRect.height(), halfWidth, halfHeight);
                // top right
                topRightDest = new Rect(halfWidth, halfHeight - warpedRect.height(),
                        halfWidth + warpedRect.width(), halfHeight);
                // bottom left
                bottomLeftDest = new Rect(halfWidth - flippedRect.width(), halfHeight,
                        halfWidth, halfHeight + flippedRect.height());
                // bottom right
                bottomRightDest = new Rect(halfWidth, halfHeight,
                        halfWidth + sourceRect.width(), halfHeight + sourceRect.height());
                break;
            // The inverted placement swaps the default one diagonally, matching the swapped clips:
            // bottomRightDest takes the spot up and left of the center.
            case FOUR_MIRROR_INVERTED:
                // bottom right dest rect
                bottomRightDest = new Rect(halfWidth - sourceRect.width(), halfHeight
                        - sourceRect.height(), halfWidth, halfHeight);
                // bottom left dest rect
                bottomLeftDest = new Rect(halfWidth, halfHeight - warpedRect.height(),
                        halfWidth + warpedRect.width(), halfHeight);
                // top right dest rect
                topRightDest = new Rect(halfWidth - flippedRect.width(), halfHeight,
                        halfWidth, halfHeight + flippedRect.height());
                // top left dest rect
                topLeftDest = new Rect(halfWidth, halfHeight, halfWidth + sourceRect.width(), halfHeight
                        + sourceRect.height());
                break;
        }
    }

    /**
     * Each source rectangle covers its whole bitmap, so the full image is mapped onto its
     * destination.
     */
    private void createSourceRects() {
        sourceRect = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        flippedRect = new Rect(0, 0, flippedBitmap.getWidth(), flippedBitmap.getHeight());
        flippedWarpedRect = new Rect(0, 0, flippedWarpedBitmap.getWidth(),
                flippedWarpedBitmap.getHeight());
        warpedRect = new Rect(0, 0, warpedBitmap.getWidth(), warpedBitmap.getHeight());
    }

    /**
     * Each image moves by the drag distance with its own signs, so an outward drag pulls the four
     * apart and an inward drag pushes them over the seams.
     */
    private void applyDefaultOffsets() {
        // top left
        topLeftDest.offset(-deltaX, -deltaY);
        // top right
        topRightDest.offset(deltaX, -deltaY);
        // bottom left
        bottomLeftDest.offset(-deltaX, deltaY);
        // bottom right
        bottomRightDest.offset(deltaX, deltaY);

        // Each check undoes this move for a pair of images when the named image no longer
        // straddles its seam. With halfHeight 300 and bottomLeftDest.top at 300, a deltaY of 10
        // moves the top to 310, below the clip top, so both left images move back. A deltaY of -10
        // leaves the top at 290, and the move stays.
        if (bottomLeftDest.bottom < bottomLeftClip.top
                || bottomLeftDest.top > bottomLeftClip.top) {
            topLeftDest.offset(deltaX, deltaY);
            bottomLeftDest.offset(deltaX, -deltaY);
        }
        if (bottomRightDest.bottom < bottomRightClip.top
                || bottomRightDest.top > bottomRightClip.top) {
            topRightDest.offset(-deltaX, deltaY);
            bottomRightDest.offset(-deltaX, -deltaY);
        }
        // left sides

        if (topRightDest.left > topRightClip.left
                || topRightDest.right < topRightClip.left) {
            topLeftDest.offset(deltaX, deltaY);
            topRightDest.offset(-deltaX, deltaY);
        }

        if (bottomRightDest.left > bottomRightClip.left
                || bottomRightDest.right < bottomRightClip.left) {
            bottomLeftDest.offset(deltaX, -deltaY);
            bottomRightDest.offset(-deltaX, -deltaY);
        }

    }

    /**
     * Follows the default rule for the swapped layout: every image moves outward with the drag,
     * and a pair moves back when the checked image's edge leaves a seam. The checks use
     * topLeftClip and topRightClip, whose top and left edges lie on the seams in this mode.
     */
    private void applyInvertedOffsets() {
        bottomRightDest.offset(-deltaX, -deltaY);
        bottomLeftDest.offset(deltaX, -deltaY);
        topRightDest.offset(-deltaX, deltaY);
        topLeftDest.offset(deltaX, deltaY);

        if (bottomRightDest.bottom < topLeftClip.top
                || bottomRightDest.top > topLeftClip.top) {
            bottomRightDest.offset(deltaX, deltaY);
            topRightDest.offset(deltaX, -deltaY);
        }
        if (bottomLeftDest.bottom < topRightClip.top
                || bottomLeftDest.top > topRightClip.top) {
            bottomLeftDest.offset(-deltaX, deltaY);
            topLeftDest.offset(-deltaX, -deltaY);
        }
        // right sides
        if (bottomRightDest.left > topLeftClip.left
                || bottomRightDest.right < topLeftClip.left) {
            topRightDest.offset(deltaX, -deltaY);
            bottomRightDest.offset(deltaX, deltaY);
        }
        if (topLeftDest.left > topLeftClip.left
                || topLeftDest.right < topLeftClip.left) {
            topLeftDest.offset(-deltaX, -deltaY);
            bottomLeftDest.offset(-deltaX, deltaY);
        }
    }

    /**
     * Recycles only the three bitmaps this effect created. sourceBitmap belongs to the caller, and
     * MirrorController passes it to later effects, so it is left alone.
     */
    @Override
    public void release() {

        if (warpedBitmap != null) {
            warpedBitmap.recycle();
        }
        if (flippedWarpedBitmap != null) {
            flippedWarpedBitmap.recycle();
        }
        if (flippedBitmap != null) {
            flippedBitmap.recycle();
        }
    }

    /**
     * Each save/restore pair limits one clip to one bitmap. Without the restore the clips would
     * intersect, and since the quadrants are disjoint, later quadrants would draw nothing.
     */
    @Override
    public void draw(Canvas c) {
        // topLeft bitmap

        c.save();
        c.clipRect(topLeftClip);
        c.drawBitmap(sourceBitmap, sourceRect, topLeftDest, null);
        c.restore();

        // topRight bitmap
        c.save();
        c.clipRect(topRightClip);
        c.drawBitmap(warpedBitmap, warpedRect, topRightDest, null);
        c.restore();

        // bottomLeft bitmap
        c.save();
        c.clipRect(bottomLeftClip);
        c.drawBitmap(flippedBitmap, flippedRect, bottomLeftDest, null);
        c.restore();

        // bottomRight bitmap
        c.save();
        c.clipRect(bottomRightClip);
        c.drawBitmap(flippedWarpedBitmap, flippedWarpedRect, bottomRightDest, null);
        c.restore();

    }

    /**
     * Only single-pointer events move the images; two-pointer events are accepted and ignored.
     */
    @Override
    public void handleTouch(MotionEvent event) {
        final int pointcount = event.getPointerCount();
        switch (pointcount) {
            case 1:
                trackTouch(event);
                break;

            case 2:
                break;

        }
    }
}
