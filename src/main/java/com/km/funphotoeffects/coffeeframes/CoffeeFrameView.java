/*
 * Shows a photo scaled to fit the view, with movable FrameItem overlays, and acts as the
 * GestureHandler's callback for touch. The handler calls findItemAt to pick an item under a touch,
 * selectItem to raise it, getItemInfo to read its current position, scale and angle, and
 * applyItemAction to write the gesture result back. Each of these calls invalidate, which leads to
 * onDraw. onDraw refits the bitmap into fitRect and then draws the items in list order. The items
 * list order is the stacking order, so later entries sit on top and are hit-tested first.
 */
package com.km.funphotoeffects.coffeeframes;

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
import android.view.MotionEvent;
import android.view.View;

import com.km.funphotoeffects.R;
import com.km.funphotoeffects.sticker.GestureHandler;
import com.km.funphotoeffects.sticker.StickerItem;

import java.util.ArrayList;

/**
 * View that draws a photo with movable frame items on top of it.
 */
public class CoffeeFrameView extends View implements GestureHandler.TouchCallback {
    /**
     * Holds Objects, but only FrameItem entries are hit-tested, styled or drawn; others are
     * skipped. The last entry is the topmost item.
     */
    private ArrayList<Object> images = new ArrayList();
    private Bitmap bitmap;
    private Bitmap frame;
    private Bitmap texture;

    private GestureHandler touchHandler = new GestureHandler(this);
    /**
     * A copy of the latest touch state, refreshed in selectItem and applyItemAction;
     * drawTouchPoints reads it.
     */
    private GestureHandler.TouchPoints touchState = new GestureHandler.TouchPoints();
    private boolean debugDraw = true;
    /**
     * Bit 1 sets the flag before the angle in getItemInfo. Bit 2 sets the flag after the averaged
     * scale and clears the one before it. With the value 1, those three flags are true, false,
     * true.
     */
    private int touchFlags = 1;
    private Paint paint = new Paint();
    /**
     * Rewritten by fitBitmapToView and on every onDraw with a bitmap. onDraw uses only left and
     * top, as the offset for centring the photo.
     */
    public RectF fitRect = new RectF();

    /**
     * Constructor. This version is only needed if you will be instantiating
     * the object manually (not from a layout XML file).
     */
    public CoffeeFrameView(Context context) {
        this(context, null);
        this.setBackgroundResource(R.drawable.bg_main_icon);
    }

    /**
     * Construct object, initializing with any attributes we understand from a
     * layout file.
     *
     * @see android.view.View#View(android.content.Context, android.util.AttributeSet)
     */
    public CoffeeFrameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.setBackgroundResource(R.drawable.bg_main_icon);
    }

    /**
     * Perform inflation from XML and apply a class-specific base style.
     *
     * @see android.view.View#View(android.content.Context, android.util.AttributeSet,
     * int)
     */
    public CoffeeFrameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setBackgroundResource(R.drawable.bg_main_icon);
    }

    /**
     * Draw the touch points for debugging reasons
     */
    private void drawTouchPoints(Canvas canvas) {
        if (touchState.isDown()) {
            paint.setColor(Color.GREEN);
            paint.setStrokeWidth(1);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);

            float[] xs = touchState.getXs();
            float[] ys = touchState.getYs();
            float[] pressures = touchState.getPressures();

            // Draw the touch circles for debug
            int n = Math.min(touchState.getNumTouchPoints(), 2);
            // At most two points are drawn, each with a radius of 40 times its pressure; a
            // pressure of 0.5 gives a radius of 20.
            for (int i = 0; i < n; i++)
                canvas.drawCircle(xs[i], ys[i], 2 * 20 * pressures[i], paint);

            if (n == 2) {
                paint.setStrokeWidth(2);
                canvas.drawLine(xs[0], ys[0], xs[1], ys[1], paint);
            }
        }
    }

    /**
     * Always returns 0. The invalidate makes onDraw refit the new bitmap to the current view size.
     */
    public int setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
        return 0;
    }

    @Override
    public Object findItemAt(GestureHandler.TouchPoints touchState) {
        // Selected items win over unselected ones, even when they sit lower in the list. Within
        // each pass the scan runs from the end of the list, so the topmost match is returned; null
        // means no FrameItem contains the point.
        float x = touchState.getX();
        float y = touchState.getY();
        // Pass 1. Look for the top-est selected one
        for (int i = images.size() - 1; i >= 0; --i) {
            Object obj = images.get(i);
            if (!(obj instanceof FrameItem))
                continue;
            FrameItem item = (FrameItem) obj;
            if (item.isSelected() && item.containsPoint(x, y))
                return obj;
        }

        // Pass 2. Look for the top-est one
        for (int i = images.size() - 1; i >= 0; --i) {
            Object obj = images.get(i);
            if (!(obj instanceof FrameItem))
                continue;
            FrameItem item = (FrameItem) obj;
            if (item.containsPoint(x, y))
                return obj;
        }

        return null;
    }

    public void applyItemStyle(Context context, RectF targetRect) {
        Resources resources = context.getResources();
        // Styles only the last entry, which is the newest one added or the one selectItem last
        // raised. The list must not be empty, because get(-1) throws IndexOutOfBoundsException.
        int n = images.size();
        if (targetRect == null) {
            if (images.get(n - 1) instanceof FrameItem) {
                FrameItem item = (FrameItem) images.get(n - 1);
                item.load(resources);
            }
        } else {
            if (images.get(n - 1) instanceof FrameItem) {
                FrameItem item = (FrameItem) images.get(n - 1);
                item.load(resources, targetRect);
            }
        }
    }

    public void fitBitmapToView(Point dimen) {
        // Fits by width first, then by height if that overflows. A 400x300 bitmap has a ratio of
        // 1.333. With dimen 800x1000 the height is 600 and top is (1000-600)/2 = 200. With dimen
        // 800x400 the height 600 overflows, so the height becomes 400, the width 533.3 and left
        // (800-533.3)/2 = 133.3. A bitmap must be set first.
        float ratio = ((float) bitmap.getWidth()) * 1.0f / (bitmap.getHeight() * 1.0f);
        float height = ((float) dimen.x) * 1.0f / ratio;
        float width = dimen.x;
        fitRect.top = ((dimen.y - height) / 2);
        fitRect.bottom = ((dimen.y - height) / 2);
        fitRect.left = 0;
        fitRect.right = 0;
        if (height > (((float) dimen.y) * 1.0f)) {
            height = dimen.y;
            width = ((float) dimen.y) * 1.0f * ratio;
            fitRect.left = ((dimen.x - width) / 2);
            fitRect.right = ((dimen.x - width) / 2);
            fitRect.top = 0;
            fitRect.bottom = 0;
        }

    }

    public void addItem(Object item) {
        // New items go on top, and applyItemStyle then acts on them.
        images.add(item);
    }

    /******************   TouchCallback   *******************/
    @Override
    public void selectItem(Object item, GestureHandler.TouchPoints touchState) {
        this.touchState.set(touchState);
        // Removing the item and adding it back moves it to the end of the list. That puts it on
        // top for drawing and hit-testing and makes it the target of applyItemStyle.
        if (item != null) {
            images.remove(item);
            images.add(item);
        }
        invalidate();
    }

    @Override
    public void onTap(Object item, GestureHandler.TouchPoints touchState) {
    }

    @Override
    public void getItemInfo(Object item, StickerItem.ItemAction action) {
        FrameItem fitem = (FrameItem) item;

        action.set(
                fitem.getCenterX(),
                fitem.getCenterY(),
                (touchFlags & 2) == 0,
                (fitem.getScaleX() + fitem.getScaleY()) / 2,
                (touchFlags & 2) != 0,
                fitem.getScaleX(),
                fitem.getScaleY(),
                (touchFlags & 1) != 0,
                fitem.getAngle());
    }

    @Override
    public boolean applyItemAction(Object item, StickerItem.ItemAction action, GestureHandler.TouchPoints touchState) {
        // Returns what setPosition reports; the view redraws only when that is true.
        this.touchState.set(touchState);
        boolean ret = false;
        if (item instanceof FrameItem) {
            FrameItem fitem = (FrameItem) item;
            ret = fitem.setPosition(action);
        }

        if (ret)
            invalidate();

        return ret;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Bitmap getFrame() {
        return frame;
    }

    public ArrayList<Object> getImages() {
        return images;
    }

    public Bitmap getTexture() {
        return texture;
    }

    /**
     * Called when the view should render its content.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // clear the canvas to transparent
        canvas.drawColor(Color.TRANSPARENT);

        if (debugDraw)
            drawTouchPoints(canvas);

        if (bitmap != null) {
            // Uses the same fitting as fitBitmapToView, but against the view's own size. The
            // destination rect is then built from left and top plus the fitted width and height,
            // and truncated to ints.
            float ratio = ((float) bitmap.getWidth()) * 1.0f / (bitmap.getHeight() * 1.0f);
            float height = ((float) getWidth()) * 1.0f / ratio;
            float width = getWidth();
            fitRect.top = ((getHeight() - height) / 2);
            fitRect.bottom = ((getHeight() - height) / 2);
            fitRect.left = 0;
            fitRect.right = 0;
            if (height > (((float) getHeight()) * 1.0f)) {
                height = getHeight();
                width = (((float) getHeight()) * 1.0f * ratio);
                fitRect.left = ((getWidth() - width) / 2);
                fitRect.right = ((getWidth() - width) / 2);
                fitRect.top = 0;
                fitRect.bottom = 0;
            }
            Rect destRect = new Rect((int) fitRect.left, (int) fitRect.top, (int) (fitRect.left + width), (int) (fitRect.top + height));
            canvas.drawBitmap(bitmap, null, destRect, null);
        }
        int n = images.size();
        // Draws in list order, so later items cover earlier ones. Selected items are not drawn by
        // this loop.
        for (int i = 0; i < n; i++) {
            if (!(images.get(i) instanceof FrameItem)) {
                continue;
            } else if (!((FrameItem) images.get(i)).isSelected()) {
                FrameItem item = (FrameItem) images.get(i);
                item.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Just redirect to touch handler
        return touchHandler.onTouchEvent(event);
    }

    /**
     * frame and texture are only stored here for their getters; onDraw does not draw them.
     */
    public void setFrame(Bitmap frame) {
        this.frame = frame;
    }

    public void setTexture(Bitmap texture) {
        this.texture = texture;
    }
}
