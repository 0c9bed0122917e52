/*
 * Draws the source bitmap and one reflection of it on either side of a center line: a vertical
 * line for the left and right sides, a horizontal one for top and bottom. The constructor builds
 * the reflection with the given strength and surface, then the half-view clips and the rectangles
 * that meet at the line. Single-finger drags slide the two destination rectangles in opposite
 * directions along the one axis the side uses, and draw paints each bitmap through its own half.
 */
package com.km.funphotoeffects.photomirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

public class TwoMirrorEffect implements MirrorEffect {

    /**
     * Strength and surface feed createBitmaps only in the constructor. The setters store new
     * values that take effect when MirrorController builds the next TwoMirrorEffect from them.
     */
    private SurfaceType surface = SurfaceType.NORMAL;
    private int strength = -1;

    public enum MirrorSide {
        LEFT_MIRROR, RIGHT_MIRROR, TOP_MIRROR, BOTTOM_MIRROR
    }

    /**
     * Names the half that holds the reflection: for LEFT_MIRROR the reflection fills the left half
     * and the source the right.
     */
    private MirrorSide side = MirrorSide.LEFT_MIRROR;
    private Bitmap sourceBitmap;
    private Context context;
    private int width, height;
    private int halfWidth, halfHeight;
    private int lastX, lastY;
    private int deltaY;
    private int deltaX;
    private Rect sourceClip;
    private Rect warpedClip;
    private Rect destWarped;
    private Rect destSource;
    private Rect sourceRect;
    private Rect warpedRect;
    private Bitmap warpedBitmap;

    public TwoMirrorEffect(Context context, Bitmap sourceBitmap, int width, int height, MirrorSide side, int strength, SurfaceType surface) {
        super();
        this.surface = surface;
        this.strength = strength;
        this.context = context;
        this.side = side;
        this.sourceBitmap = sourceBitmap;
        this.width = width;
        this.height = height;
        halfWidth = this.width / 2;
        halfHeight = this.height / 2;
        // createBitmaps must come before createSourceRects and createDestRects, which read the
        // reflected bitmap's size; the clips need only the half sizes.
        createBitmaps();
        createClipRects();
        createSourceRects();
        createDestRects();

    }

    private void trackTouch(MotionEvent event) {
        switch (event.getAction()) {

            // The press records its position, through the update after the switch, so the first
            // move measures from the press point; the deltas set here are overwritten before any
            // offset uses them.
            case MotionEvent.ACTION_DOWN:
                deltaX = (int) event.getX();
                deltaY = (int) event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                // Only the axis the side uses is made outward-positive. For a left or right mirror
                // with halfWidth 200, moving from lastX 150 to 140 gives deltaX 10. The other axis
                // keeps the plain difference, which that side's offsets never read.
                if ((side == MirrorSide.LEFT_MIRROR || side == MirrorSide.RIGHT_MIRROR) && halfWidth >= event.getX()) {
                    deltaX = (int) (lastX - event.getX());
                } else {
                    deltaX = (int) (event.getX() - lastX);
                }
                if ((side == MirrorSide.TOP_MIRROR || side == MirrorSide.BOTTOM_MIRROR) && halfHeight >= event.getY()) {
                    deltaY = (int) (lastY - event.getY());
                } else {
                    deltaY = (int) (event.getY() - lastY);
                }

                switch (side) {
                    case LEFT_MIRROR:
                        applyLeftMirrorOffsets();
                        break;
                    case RIGHT_MIRROR:
                        applyRightMirrorOffsets();
                        break;
                    case TOP_MIRROR:
                        applyTopMirrorOffsets();
                        break;
                    case BOTTOM_MIRROR:
                        applyBottomMirrorOffsets();
                        break;
                }

                break;
            // Other actions return before lastX and lastY are updated.
            default:
                return;
        }

        lastX = (int) event.getX();
        lastY = (int) event.getY();
    }

    private void createDestRects() {

        // Every destination keeps its bitmap's size, touches the center line with one edge and is
        // centered on the other axis using integer halves. For an 800x600 view with LEFT_MIRROR
        // and a 300x200 source, destSource is (400, 200, 700, 400).
        switch (side) {
            case LEFT_MIRROR:
                // source on destination on right
                destSource = new Rect(halfWidth, halfHeight
                        - (sourceBitmap.getHeight() / 2), halfWidth + sourceBitmap.getWidth(), halfHeight
                        + (sourceBitmap.getHeight() / 2));

                // warped on left, offset to touch in the middle
                destWarped = new Rect(halfWidth - warpedBitmap.getWidth(), halfHeight
                        - (warpedBitmap.getHeight() / 2), halfWidth, (halfHeight + (warpedBitmap.getHeight() / 2)));
                break;
            case RIGHT_MIRROR:

                destSource = new Rect(halfWidth - sourceBitmap.getWidth(), halfHeight - (sourceBitmap.getHeight() / 2), halfWidth, halfHeight
                        + (sourceBitmap.getHeight() / 2));
                destWarped = new Rect(halfWidth, halfHeight - (warpedBitmap.getHeight() / 2), halfWidth + warpedBitmap.getWidth(), halfHeight + (warpedBitmap.getHeight() / 2));

                break;
            case TOP_MIRROR:

                destSource = new Rect(halfWidth - sourceBitmap.getWidth() / 2, halfHeight, halfWidth + (sourceBitmap.getWidth() / 2), halfHeight
                        + sourceBitmap.getHeight());
                destWarped = new Rect(halfWidth - warpedBitmap.getWidth() / 2, halfHeight - warpedBitmap.getHeight(), halfWidth + (warpedBitmap.getWidth() / 2), halfHeight);
                break;
            case BOTTOM_MIRROR:
                destSource = new Rect(halfWidth - (sourceBitmap.getWidth() / 2), halfHeight - sourceBitmap.getHeight(), halfWidth + (sourceBitmap.getWidth() / 2), halfHeight);

                destWarped = new Rect(halfWidth - (warpedBitmap.getWidth() / 2), halfHeight, halfWidth + (warpedBitmap.getWidth() / 2),
                        halfHeight + warpedBitmap.getHeight());
                break;
        }
    }

    private void createSourceRects() {
        sourceRect = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        warpedRect = new Rect(0, 0, warpedBitmap.getWidth(), warpedBitmap.getHeight());

    }

    /**
     * Each clip is one half of the view split at the integer center; sourceClip is the half
     * opposite the side's name.
     */
    private void createClipRects() {

        switch (side) {
            case LEFT_MIRROR:
                sourceClip = new Rect(halfWidth, 0, width, height);
                warpedClip = new Rect(0, 0, (width / 2), height);
                break;
            case RIGHT_MIRROR:
                warpedClip = new Rect(halfWidth, 0, width, height);
                sourceClip = new Rect(0, 0, halfWidth, height);
                break;
            case TOP_MIRROR:
                sourceClip = new Rect(0, halfHeight, width, height);
                warpedClip = new Rect(0, 0, width, halfHeight);
                break;
            case BOTTOM_MIRROR:
                warpedClip = new Rect(0, halfHeight, width, height);
                sourceClip = new Rect(0, 0, width, halfHeight);
                break;
        }
    }

    /**
     * Left and right sides use createHorizontalReflection, top and bottom
     * createVerticalReflection, both with the constructor's strength and surface.
     */
    private void createBitmaps() {
        switch (side) {
            case LEFT_MIRROR:
            case RIGHT_MIRROR:
                warpedBitmap = BitmapMirrorUtils.createHorizontalReflection(context.getResources(), sourceBitmap, strength, surface);
                break;
            case TOP_MIRROR:
            case BOTTOM_MIRROR:
                warpedBitmap = BitmapMirrorUtils.createVerticalReflection(context.getResources(), sourceBitmap, strength, surface);
                break;


        }


    }

    /**
     * The source sits below the seam at halfHeight. A downward drag in the lower half gives a
     * positive deltaY and would open a gap between the seam and the source's top edge; that move,
     * and any move taking its bottom above the seam, is undone for both rectangles. With the seam
     * at 300, deltaY 12 moves the top to 312, so both go back.
     */
    private void applyTopMirrorOffsets() {
        destSource.offset(0, deltaY);
        destWarped.offset(0, -deltaY);

        if (destSource.bottom < sourceClip.top
                || destSource.top > sourceClip.top) {
            destSource.offset(0, -deltaY);
            destWarped.offset(0, deltaY);
        }
    }

    /**
     * The source sits above the seam and moves opposite to deltaY. The move is undone when its
     * bottom edge rises above the seam at sourceClip.bottom or its top edge drops below it.
     */
    private void applyBottomMirrorOffsets() {
        destSource.offset(0, -deltaY);
        destWarped.offset(0, deltaY);

        if (destSource.top > sourceClip.bottom
                || destSource.bottom < sourceClip.bottom) {
            destSource.offset(0, deltaY);
            destWarped.offset(0, -deltaY);
        }
    }

    /**
     * The source sits right of the seam at sourceClip.left. The move is undone when its left edge
     * passes right of the seam or its right edge passes left of it, so the source keeps covering
     * the seam. With the seam at 400, deltaX -15 moves the source's left edge to 385 and the
     * reflection 15 pixels right, and the move stays.
     */
    private void applyLeftMirrorOffsets() {
        destSource.offset(deltaX, 0);
        destWarped.offset(-deltaX, 0);

        if (destSource.left > sourceClip.left
                || destSource.right < sourceClip.left) {
            destSource.offset(-deltaX, 0);
            destWarped.offset(deltaX, 0);
        }
    }

    /**
     * The source sits left of the seam at sourceClip.right and moves opposite to deltaX; the move
     * is undone under the mirrored conditions.
     */
    private void applyRightMirrorOffsets() {
        destSource.offset(-deltaX, 0);
        destWarped.offset(deltaX, 0);

        if (destSource.right < sourceClip.right
                || destSource.left > sourceClip.right) {
            destSource.offset(deltaX, 0);
            destWarped.offset(-deltaX, 0);
        }
    }

    @Override
    public void release() {

    }

    @Override
    public void setStrength(int strength) {
        this.strength = strength;

    }

    @Override
    public void draw(Canvas c) {
        // The source is painted before the reflection, each inside its own half. The restore stops
        // the first clip from intersecting the second, which would leave an empty area.
        c.save();
        c.clipRect(sourceClip);
        c.drawBitmap(sourceBitmap, sourceRect, destSource, null);
        c.restore();

        c.save();
        c.clipRect(warpedClip);
        c.drawBitmap(warpedBitmap, warpedRect, destWarped, null);
        c.restore();

    }

    /**
     * Two-pointer events are ignored; only single-pointer events reach trackTouch.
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

    @Override
    public void setSurface(SurfaceType surface) {
        this.surface = surface;
    }

    @Override
    public SurfaceType getSurface() {
        return surface;
    }

    @Override
    public int getStrength() {
        return strength;
    }
}
