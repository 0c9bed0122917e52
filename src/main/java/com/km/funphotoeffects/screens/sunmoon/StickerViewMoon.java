/*
 * A custom View that draws a border image and a base bitmap, each fitted to the view's aspect,
 * then clips to the base and draws the sticker list on top in insertion order. Touches go to
 * GestureHandler, which calls back findItemAt, getItemInfo, applyItemAction and selectItem to pick
 * the top-most unlocked sticker and move, scale or rotate it. imageBounds is shared with the
 * activity and recomputed on every draw, and flags decides which transforms the gestures may
 * apply.
 */
package com.km.funphotoeffects.screens.sunmoon;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.km.funphotoeffects.R;
import com.km.funphotoeffects.sticker.GestureHandler;
import com.km.funphotoeffects.sticker.GestureHandler.TouchPoints;
import com.km.funphotoeffects.sticker.GestureHandler.TouchCallback;
import com.km.funphotoeffects.sticker.LayerItem;
import com.km.funphotoeffects.sticker.StickerItem;
import com.km.funphotoeffects.sticker.StickerItem.ItemAction;

import java.util.ArrayList;
import java.util.List;

public class StickerViewMoon extends View implements TouchCallback {

    /**
     * Holds letterbox margins, not a rectangle: top equals bottom (vertical margin) and left
     * equals right (horizontal margin). Written by fitToScreen and onDraw, read by the activity.
     */
    public RectF imageBounds = new RectF();
    /**
     * List order is drawing order, so the last item is on top; findImageAt searches from the end
     * for that reason.
     */
    private List<StickerItem> images = new ArrayList<StickerItem>();
    private Bitmap baseBitmap;
    private Bitmap borderBitmap;
    /**
     * Paint used to draw touch guides
     */
    private Paint paint;
    /**
     * Controller for touch transformations to the view.
     */
    private GestureHandler touchController = new GestureHandler(this);
    /**
     * Info about the current touches, used to draw guides. Set by the touch
     * controller in response to touches.
     */
    private TouchPoints touchInfo = new TouchPoints();
    private boolean drawGuides = true;
    private StickerViewMoon.OnTapListener onTapListener;
    private StickerViewMoon.OnButtonClickListener onButtonClickListener;
    /**
     * Bit 1 enables rotation updates. Bit 2 switches from uniform scale to separate X and Y scale.
     * The value 1 means rotation is on and scale is uniform.
     */
    private int flags = 1;

    public StickerViewMoon(final Context pContext) {
        this(pContext, null);
        setBackgroundResource(R.drawable.bg_main);
    }

    public StickerViewMoon(final Context pContext, final AttributeSet pAttrs) {
        this(pContext, pAttrs, 0);
        setBackgroundResource(R.drawable.bg_main);
    }

    /**
     * All constructors end here, so paint is always created before drawTouchGuides uses it.
     */
    public StickerViewMoon(final Context pContext, final AttributeSet pAttrs, final int pDefStyle) {
        super(pContext, pAttrs, pDefStyle);
        paint = new Paint();
        setBackgroundResource(R.drawable.bg_main);
    }

    /**
     * Render the start touch guides.
     *
     * @param canvas - canvas on which to render the guides
     */
    private void drawTouchGuides(Canvas canvas) {
        // only while touches are down
        if (touchInfo.isDown()) {
            // setup for drawing the guides
            paint.setColor(Color.GREEN);
            paint.setStrokeWidth(1f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);

            float[] x = touchInfo.getXs();
            float[] y = touchInfo.getYs();
            float[] pressures = touchInfo.getPressures();

            // how many touches?
            int touches = Math.min(touchInfo.getNumTouchPoints(), 2);

            // draw circles at multitouch locations
            float addSize = 20f;
            for (int i = 0; i < touches; ++i) {
                // The circle radius is pressure times 40. For example, pressure 0.5 draws a
                // 20-pixel circle; at most the first two touches are drawn.
                canvas.drawCircle(x[i], y[i], pressures[i] * addSize * 2, paint);
            }

            // draw line between two fingers
            if (touches == 2) {
                paint.setStrokeWidth(2f); // a bit wider
                canvas.drawLine(x[0], y[0], x[1], y[1], paint);
            }
        }
    }

    /**
     * Stores the caller's bitmap itself and asks for a redraw; the return value is always 0.
     */
    public int setBaseBitmap(Bitmap pBitmap) {
        // var pBitmap is a reference to the bitmap passed into setBaseBitmap
        // by the calling code
        baseBitmap = pBitmap;
        invalidate();

        return 0;
    }

    @Override
    public Object findItemAt(TouchPoints touchInfo) {
        return findImageAt(touchInfo);
    }

    /**
     * Removes all sticker images.
     */
    public synchronized void clearImages() {
        images.clear();
    }

    /**
     * Loads the last added image, placed at the given position if there is one.
     */
    public void updateLastImage(Context pContext, Rect targetPos) {
        // Precondition: at least one image was added, since an empty list makes get(-1) throw.
        Resources res = pContext.getResources();
        if (targetPos != null)
            images.get(images.size() - 1).load(res, targetPos);
        else
            images.get(images.size() - 1).load(res);

    }

    /**
     * Fits the base to the screen width; if that is too tall, it fits the height instead. Example
     * on a 1080x1920 screen: a 1000x500 image gives height 540 and top margin 690, while a
     * 500x1000 image needs height 2160, so it switches to width 960 and left margin 60.
     */
    public void fitToScreen(Point screenSize) {
        if (baseBitmap == null) {
            return;
        }

        float aspectRatio = baseBitmap.getWidth() * 1.0f / baseBitmap.getHeight() * 1.0f;
        float newH = screenSize.x * 1.0f / aspectRatio;
        float neww = screenSize.x;

        imageBounds.top = (screenSize.y - newH) / 2;
        imageBounds.bottom = (screenSize.y - newH) / 2;
        imageBounds.left = 0;
        imageBounds.right = 0;

        if (newH > (screenSize.y * 1.0f)) {
            neww = screenSize.y * 1.0f * aspectRatio;
            newH = screenSize.y;
            imageBounds.left = (screenSize.x - neww) / 2;
            imageBounds.right = (screenSize.x - neww) / 2;
            imageBounds.top = 0;
            imageBounds.bottom = 0;

            Log.e("View", screenSize.y + " height : newHeight" + newH);
        }
    }

    public void addImage(final StickerItem pImage) {
        images.add(pImage);
    }

    @Override
    public void selectItem(Object target, TouchPoints touchInfo) {
        this.touchInfo.set(touchInfo);
        invalidate(); // invalidate view to draw new guides
    }

    @Override
    public void getItemInfo(Object target, ItemAction action) {
        // Reports the item's current centre, scale and angle so GestureHandler can apply gesture
        // deltas from there.
        float x, y, scale, scaleX, scaleY, angle;
        boolean updateScale, updateScaleXY, updateAngle;

        if (target instanceof LayerItem) {
            LayerItem layer = (LayerItem) target;

            x = layer.getCenterX();
            y = layer.getCenterY();
            updateScale = (flags & 2) == 0;
            // Uniform scale is the mean of both axes. For example, scaleX 1.2 and scaleY 0.8 give
            // 1.0.
            scale = (layer.getScaleX() + layer.getScaleY()) / 2f;
            updateScaleXY = (flags & 2) != 0;
            scaleX = layer.getScaleX();
            scaleY = layer.getScaleY();
            updateAngle = (flags & 1) != 0;
            angle = layer.getAngle();

        } else {
            // Any target that is not a LayerItem is cast to StickerItem, so another type would
            // throw ClassCastException.
            StickerItem image = (StickerItem) target;

            x = image.getCenterX();
            y = image.getCenterY();
            updateScale = (flags & 2) == 0;
            scale = (image.getScaleX() + image.getScaleY()) / 2f;
            updateScaleXY = (flags & 2) != 0;
            scaleX = image.getScaleX();
            scaleY = image.getScaleY();
            updateAngle = (flags & 1) != 0;
            angle = image.getAngle();

        }

        action.set(x, y, updateScale, scale, updateScaleXY, scaleX, scaleY, updateAngle, angle);
    }

    @Override
    public boolean applyItemAction(Object target, ItemAction action, TouchPoints touchInfo) {
        this.touchInfo.set(touchInfo);

        boolean result = false;
        if (target instanceof StickerItem) {
            StickerItem image = (StickerItem) target;
            result = image.setPosition(action);
        } else {
            LayerItem layer = (LayerItem) target;
            result = layer.setPosition(action);

        }

        // Redraws only when the item actually moved.
        if (result) {
            invalidate(); // invalidate view to draw new guides
        }

        return result;
    }

    public StickerItem findImageAt(TouchPoints touchInfo) {

        final float x = touchInfo.getX();
        final float y = touchInfo.getY();
        final int size = images.size();

        // Find the first sticker that contains this point, starting with the top-most sticker.
        for (int i = size - 1; i >= 0; i--) {
            StickerItem image = images.get(i);
            // The top-most hit decides the result: if it is locked, null is returned and stickers
            // beneath it are not tried.
            if (image.containsPoint(x, y)) {
                // a locked image is not picked
                if (image.isLocked())
                    return null;
                else
                    return image;
            }
        }
        return null;
    }

    /**
     * Handler for tap notifications from the controller. Passes taps on an
     * image to the tap listener.
     */
    @Override
    public void onTap(final Object pTarget, final TouchPoints pTouchInfo) {
        // Taps on empty space are ignored. Taps on an item need setOnTapListener to have been
        // called first.
        if (pTarget != null) {
            onTapListener.onTap(pTarget, pTouchInfo);
        }
    }

    public Bitmap getBitmap() {
        return baseBitmap;
    }

    public Bitmap getBorderBg() {
        return borderBitmap;
    }

    /**
     * Returns the live list, so changes by the caller alter what is drawn.
     */
    public List<StickerItem> getImages() {

        return images;
    }

    @Override
    protected void onDraw(final Canvas canvas) {

        super.onDraw(canvas);

        // render touch guides if enabled
        if (drawGuides)
            drawTouchGuides(canvas);

        if (borderBitmap != null) {
            float aspectRatio = borderBitmap.getWidth() * 1.0f / borderBitmap.getHeight() * 1.0f;
            float newH = getWidth() * 1.0f / aspectRatio;
            float neww = getWidth();

            RectF borderImageBounds = new RectF();
            // Left and right stay 0 unless the width-fitted border is taller than the view.
            borderImageBounds.top = (getHeight() - newH) / 2;
            borderImageBounds.bottom = (getHeight() - newH) / 2;

            if (newH > (getHeight() * 1.0f)) {
                neww = getHeight() * 1.0f * aspectRatio;
                newH = getHeight();
                borderImageBounds.left = (getWidth() - neww) / 2;
                borderImageBounds.right = (getWidth() - neww) / 2;
                borderImageBounds.top = 0;
                borderImageBounds.bottom = 0;

                Log.e("View", getHeight() + " height : newHeight" + newH);
            }

            Rect dst = new Rect((int) borderImageBounds.left, (int) borderImageBounds.top, (int) (neww + borderImageBounds.left), (int) (newH + borderImageBounds.top));
            canvas.drawBitmap(borderBitmap, null, dst, null);
        }

        // ensure there is a bitmap to show
        if (baseBitmap != null) {
            float aspectRatio = baseBitmap.getWidth() * 1.0f / baseBitmap.getHeight() * 1.0f;
            float newH = getWidth() * 1.0f / aspectRatio;
            float neww = getWidth();

            // Recomputed on every draw from the view's own size, replacing whatever fitToScreen
            // set.
            imageBounds.top = (getHeight() - newH) / 2;
            imageBounds.bottom = (getHeight() - newH) / 2;
            imageBounds.left = 0;
            imageBounds.right = 0;

            if (newH > (getHeight() * 1.0f)) {
                neww = getHeight() * 1.0f * aspectRatio;
                newH = getHeight();
                imageBounds.left = (getWidth() - neww) / 2;
                imageBounds.right = (getWidth() - neww) / 2;
                imageBounds.top = 0;
                imageBounds.bottom = 0;

                Log.e("View", getHeight() + " height : newHeight" + newH);
            }

            Rect dst = new Rect((int) imageBounds.left, (int) imageBounds.top, (int) (neww + imageBounds.left), (int) (newH + imageBounds.top));

            // draw the base bitmap into its bounds
            canvas.drawBitmap(baseBitmap, null, dst, null);

            // The clip keeps stickers inside the base image area. It is not restored because
            // nothing is drawn after the stickers.
            canvas.clipRect(dst);

            int size = images.size();

            // Stickers are drawn only when a base bitmap exists.
            for (int index = 0; index < size; index++) {

                if (images.get(index) instanceof StickerItem) {
                    images.get(index).draw(canvas);
                }

            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchController.onTouchEvent(event);
    }

    public void setBorderBg(Bitmap borderBg) {

        // No invalidate here, so a new border appears on the next draw.
        this.borderBitmap = borderBg;

    }

    public void setOnButtonClickListener(StickerViewMoon.OnButtonClickListener listener) {
        this.onButtonClickListener = listener;
    }

    public void setOnTapListener(StickerViewMoon.OnTapListener listener) {
        this.onTapListener = listener;
    }

    /**
     * Listener for button clicks.
     */
    public interface OnButtonClickListener {
    }

    /**
     * Interface definition for a callback to be invoked when an image is tapped.
     */
    public interface OnTapListener {

        /**
         * Called when a tap occurs with the initial down event.
         *
         * @param pTarget    - target object of the tap
         * @param pTouchInfo - info about the touch
         */
        void onTap(Object pTarget, TouchPoints pTouchInfo);

    }

}
