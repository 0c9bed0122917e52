/*
 * A custom View that draws a shared background bitmap, scaled to fit and centred, then draws a
 * list of items over it, clipped to the image area, and, if enabled, an overlay of the current
 * touch points. Touch events go to a GestureHandler, which calls back through TouchCallback.
 * findItemAt picks the topmost item under the finger, selectItem moves that item to the top,
 * getItemInfo reports its transform, and applyItemAction applies the new one. Each callback copies
 * the touch state, which the overlay then reads. getTextureBitmap renders the whole view into a
 * new bitmap.
 */
package com.km.funphotoeffects.textart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.km.funphotoeffects.sticker.GestureHandler;
import com.km.funphotoeffects.sticker.GestureHandler.TouchPoints;
import com.km.funphotoeffects.sticker.GestureHandler.TouchCallback;
import com.km.funphotoeffects.sticker.LayerItem;
import com.km.funphotoeffects.sticker.StickerItem;
import com.km.funphotoeffects.sticker.StickerItem.ItemAction;

import java.util.ArrayList;

public class TextArtView extends View implements TouchCallback {

    public interface OnActionListener {
    }

    /**
     * Static, so every instance draws the same bitmap; onDraw skips the background while it is
     * null.
     */
    public static Bitmap sourceBitmap;
    public Rect imageRect;
    /**
     * List order is the drawing order: the last element is drawn on top, and findItemAt searches
     * from the end.
     */
    private ArrayList<Object> images = new ArrayList();
    private OnActionListener actionListener;
    private GestureHandler touchHandler = new GestureHandler(this);
    private TouchPoints touchState = new TouchPoints();
    private int touchX;
    private int touchY;
    private boolean showOverlay = true;
    /**
     * Bit flags read only by getItemInfo; nothing in this class changes them after initialisation.
     */
    private int alignFlags = 1;
    private Paint paint = new Paint();
    public RectF imageBounds = new RectF();

    /**
     * The one-argument constructor chains through the two- and three-argument ones, so
     * configureLayer runs three times; only this form sets a black background.
     */
    public TextArtView(Context context) {
        this(context, null);
        setBackgroundColor(Color.BLACK);
        configureLayer();

    }

    public TextArtView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        configureLayer();
    }

    public TextArtView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureLayer();

    }


    /**
     * Drawn only while touchState reports a pointer down. Each circle's radius is 40 times the
     * pressure, so a pressure of 0.5 gives 20 px.
     */
    private void drawTouchOverlay(Canvas canvas) {

        if (touchState.isDown()) {
            paint.setColor(Color.GREEN);
            paint.setStrokeWidth(1);
            paint.setStyle(Style.STROKE);
            paint.setAntiAlias(true);
            float x[] = touchState.getXs();
            float y[] = touchState.getYs();
            float pressures[] = touchState.getPressures();
            int n = touchState.getNumTouchPoints();
            // Only the first two pointers are drawn, even if the arrays hold more.
            n = Math.min(n, 2);
            for (int i = 0; i < n; i++) {
                int radius = 20;
                canvas.drawCircle(x[i], y[i], radius * pressures[i] * 2, paint);
            }

            if (n == 2) {
                paint.setStrokeWidth(2);
                canvas.drawLine(x[0], y[0], x[1], y[1], paint);
            }
        }
    }

    @Override
    public Object findItemAt(TouchPoints touchState) {
        float x = touchState.getX();
        float y = touchState.getY();
        int i;

        // There are two passes, so any LayerItem under the point wins over a StickerItem that is
        // drawn above it.
        for (i = images.size() - 1; i >= 0; i--) {
            Object obj = images.get(i);
            if ((obj instanceof LayerItem) && (((LayerItem) obj).containsPoint(x, y))) {
                return obj;
            }
        }

        for (i = images.size() - 1; i >= 0; i--) {
            Object obj = images.get(i);
            if ((obj instanceof StickerItem) && (((StickerItem) obj).containsPoint(x, y))) {
                return obj;
            }
        }

        // Null means no item contains the point.
        return null;
    }

    @SuppressLint("NewApi")
    void configureLayer() {
        // setLayerType only exists from API 11, so older devices skip it; the SuppressLint
        // annotation silences the lint warning for this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    public void selectItem(Object item, TouchPoints touchState) {
        // The touch state is copied so the overlay shows the latest positions, even when item is
        // null because the touch hit empty space.
        this.touchState.set(touchState);
        if(item != null){
            // Removing and re-adding moves the item to the end of the list, so it is drawn last
            // and found first.
            images.remove(item);
            images.add(item);
        }
        invalidate();
    }

    @Override
    public void onTap(Object currentItem, TouchPoints touchState) {
    }

    @Override
    public void getItemInfo(Object item, ItemAction act) {
        boolean updateScale;
        boolean updateScaleXY;
        boolean updateAngle;
        float x;
        float y;
        float scale;
        float scaleX;
        float scaleY;
        float angle;
        if ((item instanceof LayerItem)) {
            LayerItem image = ((LayerItem)item);
            x = image.getCenterX();
            y = image.getCenterY();
            // updateScale and updateScaleXY are always opposite, both taken from bit 0x2. updateAngle
            // comes from bit 0x1. With the initial alignFlags of 1, updateScale and updateAngle are
            // true and updateScaleXY is false.
            updateScale = (this.alignFlags & 0x2) == 0;
            // Uniform scale is the mean of the two axes; for example, scaleX 1.2 and scaleY 0.8
            // give 1.0.
            scale = (image.getScaleX() + image.getScaleY()) / 2.0F;
            updateScaleXY = (this.alignFlags & 0x2) != 0;
            scaleX = image.getScaleX();
            scaleY = image.getScaleY();
            updateAngle = (this.alignFlags & 0x1) != 0;
            angle = image.getAngle();
        }
        else if ((item instanceof StickerItem)) {
            StickerItem image = ((StickerItem)item);
            x = image.getCenterX();
            y = image.getCenterY();
            updateScale = (this.alignFlags & 0x2) == 0;
            scale = (image.getScaleX() + image.getScaleY()) / 2.0F;
            updateScaleXY = (this.alignFlags & 0x2) != 0;
            scaleX = image.getScaleX();
            scaleY = image.getScaleY();
            updateAngle = (this.alignFlags & 0x1) != 0;
            angle = image.getAngle();
        }
        else {
            // For other item types, act is left unchanged.
            return;
        }
        act.set(x, y, updateScale, scale, updateScaleXY, scaleX, scaleY, updateAngle, angle);
    }

    @Override
    public boolean applyItemAction(Object item, ItemAction action, TouchPoints touchState) {
        this.touchState.set(touchState);

        boolean dirty = false;

        // Only a StickerItem is moved; any other item returns false and causes no redraw.
        if ((item instanceof StickerItem))
            dirty = ((StickerItem)item).setPosition(action);

        if (dirty) {
            invalidate();
        }
        return dirty;
    }

    public Bitmap getBitmap() {
        return sourceBitmap;
    }

    public ArrayList<Object> getImages() {
        return images;
    }

    public Bitmap getTextureBitmap() {
        // Copies the current view size into an ARGB_8888 bitmap. The capture includes the
        // background colour and, while a finger is down, the overlay. createBitmap throws if the
        // view has no width or height yet.
        final Bitmap drawingBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawingBitmap);
        draw(canvas);
        return drawingBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (sourceBitmap != null) {
            // Fit the bitmap into the view, keeping its aspect ratio
            float bmRatio = sourceBitmap.getWidth() * 1.0f / sourceBitmap.getHeight() * 1.0f;
            float newHeight = (getWidth() / bmRatio);
            float newWidth = getWidth();
            imageBounds.top = (getHeight() - newHeight) / 2.0f;
            // bottom and right hold the same offset as top and left, not the far edges; the real
            // rectangle is built into imageRect below.
            imageBounds.bottom = (getHeight() - newHeight) / 2.0f;
            imageBounds.left = 0;
            imageBounds.right = 0;
            if (newHeight > getHeight() * 1.0f) {
                newHeight = getHeight();
                newWidth = getHeight() * 1.0f * bmRatio;
                imageBounds.left = (getWidth() - newWidth) / 2.0f;
                imageBounds.right = (getWidth() - newWidth) / 2.0f;
                imageBounds.top = 0;
                imageBounds.bottom = 0;
                Log.e("View", getHeight() + " height" + " : newHeight" + newHeight);
            }
            // The float bounds are truncated to whole pixels.
            imageRect = new Rect((int) imageBounds.left, (int) imageBounds.top, (int) (newWidth + imageBounds.left), (int) (imageBounds.top + newHeight));
            canvas.drawBitmap(sourceBitmap, null, imageRect, null);
            paint.setColor(Color.BLUE);
        }


        int count = images.size();
        // save and restore keep the clip to the items, so the overlay can draw across the whole
        // view.
        canvas.save();
        // imageRect is null until the first bitmap draw and then keeps its last value; rectangles
        // 10 px wide or less are not clipped.
        if(imageRect != null && imageRect.width() > 10)
            canvas.clipRect(imageRect);
        for (int i = 0; i < count; i++) {
            StickerItem item = (StickerItem) images.get(i);
            item.draw(canvas);
        }
        canvas.restore();
        if (showOverlay) {
            drawTouchOverlay(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The event position is truncated to whole pixels.
        this.touchX = ((int) event.getX());
        this.touchY = ((int) event.getY());
        // The handler's return value decides whether this view keeps receiving the rest of the
        // gesture.
        return this.touchHandler.onTouchEvent(event);
    }

    public void setOnActionListener(OnActionListener listener) {
        this.actionListener = listener;
    }

}
