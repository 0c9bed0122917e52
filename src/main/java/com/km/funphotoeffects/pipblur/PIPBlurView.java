/*
 * Draws a layered picture and lets the user move the stickers in it. A blurred bitmap fills the
 * view from its top-left, and non-top-layer stickers are drawn next. The base bitmap is then
 * fitted, centred and clipped to, and top-layer stickers and touch guides are drawn inside that
 * clip. Touches go to a GestureHandler, which calls back through TouchCallback to find the item
 * under a finger, select it, read its geometry and apply its new position. The objects list is
 * shared by drawing and hit testing, and its end is the front. Both bitmap setters recycle the
 * bitmap they replace, and detaching recycles both.
 */
package com.km.funphotoeffects.pipblur;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.km.sticker.touch.StickerEditor;
import com.km.funphotoeffects.sticker.StickerItem.ItemAction;
import com.km.funphotoeffects.sticker.GestureHandler;
import com.km.funphotoeffects.sticker.GestureHandler.TouchPoints;
import com.km.funphotoeffects.sticker.GestureHandler.TouchCallback;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class PIPBlurView extends View implements TouchCallback {
    /**
     * Outside listener for taps, registered with setOnTapListener and called from onTap.
     */
    public interface TapListener {
        /**
         * Called when an object is tapped.
         * 
         * @param touched, the object touched
         * @param state, the TouchPoints that is used
         * @param tapType, the type of tap; this view always passes -1.
         */
        public void onTap(Object touched, TouchPoints state, int tapType);
    }

    /**
     * Draw order follows list order, so later objects paint over earlier ones within their layer;
     * only StickerEditor entries are drawn, hit tested or edited.
     */
    private ArrayList<Object> objects = new ArrayList<Object>();
    private GestureHandler touchHandler = new GestureHandler(this);
    /**
     * Copy of the latest touch state, set in selectItem and applyItemAction and read by
     * drawGuides.
     */
    private TouchPoints guideState = new TouchPoints();
    private boolean showGuides = true;
    private TapListener tapListener;
    // Flag 1 enables rotation, flag 2 selects separate scaleX and scaleY instead of their average.
    private int touchFlags = 1;
    private Paint paint = new Paint();
    private Bitmap baseBitmap;
    private Bitmap blurBitmap;
    /**
     * displayRect keeps only offsets: right equals left and bottom equals top. The fitted size
     * goes into drawRect, which stays null until onDraw first draws a base bitmap.
     */
    public RectF displayRect = new RectF();
    public boolean capturing = false;
    public Rect drawRect;

    public PIPBlurView(Context context) {
        this(context, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public PIPBlurView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * The two shorter constructors chain here, so every constructor sets the software layer on API
     * 11 and up; their own identical calls repeat it.
     */
    public PIPBlurView(Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs, defstyle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Draws up to two touch circles with a radius of 40 times the pressure, so a pressure of 0.5
     * gives 20 px, and joins them with a line when two fingers are down.
     */
    private void drawGuides(Canvas canvas) {
        if (guideState.isDown()) {
            paint.setColor(Color.GREEN);
            paint.setStrokeWidth(1.0f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            float[] x = guideState.getXs();
            float[] y = guideState.getYs();
            float[] pressures = guideState.getPressures();
            int count = Math.min(guideState.getNumTouchPoints(), 2);
            for (int i = 0; i < count; i++) {
                canvas.drawCircle(x[i], y[i], 20f * pressures[i] * 2f, paint);
            }
            if (count == 2) {
                paint.setStrokeWidth(2.0f);
                canvas.drawLine(x[0], y[0], x[1], y[1], paint);
            }
        }
    }

    @Override
    public Object findItemAt(TouchPoints state) {
        // Find the uppermost sticker that contains the touch point,
        // checking top-layer stickers first
        float x = state.getX();
        float y = state.getY();
        // Each pass walks the list from its end, so the most recently raised sticker wins; null
        // means no sticker contains the point.
        for (int i = objects.size() - 1; i >= 0; i--) {
            Object object = objects.get(i);
            if (object instanceof StickerEditor) {
                StickerEditor sticker = (StickerEditor) object;
                if (sticker.isTopLayer() && sticker.containsPoint(x, y)) {
                    return object;
                }
            }
        }
        for (int i = objects.size() - 1; i >= 0; i--) {
            Object object = objects.get(i);
            if (object instanceof StickerEditor) {
                StickerEditor sticker = (StickerEditor) object;
                if (!sticker.isTopLayer() && sticker.containsPoint(x, y)) {
                    return object;
                }
            }
        }
        return null;
    }

    public void clearObjects() {
        if (objects != null) {
            objects.clear();
        }
    }

    /**
     * Refreshes only the most recently added object; with an empty list count-1 is -1 and get
     * throws.
     */
    public void updateLastSticker(Context context, RectF bounds, Path path) {
        // PIPBlurActivity passes both bounds and a path, which takes the middle branch; a null
        // bounds calls the plain load, and bounds without a path call the two-argument load.
        Resources resources = context.getResources();
        int count = objects.size();
        if (bounds == null) {
            if (objects.get(count - 1) instanceof StickerEditor) {
                ((StickerEditor) objects.get(count - 1)).load(resources);
            }
        } else if (path != null) {
            if (objects.get(count - 1) instanceof StickerEditor) {
                ((StickerEditor) objects.get(count - 1)).load(resources, bounds, path);
            }
        } else {
            if (objects.get(count - 1) instanceof StickerEditor) {
                ((StickerEditor) objects.get(count - 1)).load(resources, bounds);
            }
        }

    }

    public void addObject(Object object) {
        objects.add(object);
    }

    /**
     * A null object, as when nothing was hit, still updates the guides and redraws.
     */
    @Override
    public void selectItem(Object object, TouchPoints state) {
        // Keep the touch state for drawing the guides.
        guideState.set(state);

        // Bring the selected object to the front.
        if (object != null) {
            // Remove-then-add moves the object to the end of the list, which draws it last and
            // checks it first in findItemAt.
            objects.remove(object);
            objects.add(object);
        }

        // Redraw the view.
        invalidate();
    }

    /**
     * With touchFlags at 1 the averaged scale is used and rotation is allowed; for example, scaleX
     * 0.8 and scaleY 0.6 pass 0.7 as the single scale.
     */
    @Override
    public void getItemInfo(Object object, ItemAction info) {
        if (object instanceof StickerEditor) {
            StickerEditor sticker = (StickerEditor) object;
            // With flag 2 clear the averaged scale is passed, otherwise scaleX and scaleY separately;
            // flag 1 allows rotation.
            info.set(sticker.getCenterX(), sticker.getCenterY(), (touchFlags & 2) == 0,
                    (sticker.getScaleX() + sticker.getScaleY()) / 2,
                    (touchFlags & 2) != 0, sticker.getScaleX(),
                    sticker.getScaleY(), (touchFlags & 1) != 0, sticker.getAngle());
        }
    }

    /**
     * Returns what setPosition reports; any object that is not a StickerEditor gives false and no
     * redraw.
     */
    @Override
    public boolean applyItemAction(Object object, ItemAction info, TouchPoints state) {
        // Update guidelines
        guideState.set(state);

        // Apply the edit operation to the relevant object.
        boolean success = false;
        if (object instanceof StickerEditor) {
            success = ((StickerEditor) object).setPosition(info);
        }

        // Redraw the view if the edit was applied.
        if (success) {
            invalidate();
        }

        return success;
    }

    public void removeAll() {
        objects.clear();
    }

    /**
     * Forwards the GestureHandler tap to the listener with tap type -1; without a listener the tap
     * is dropped.
     */
    @Override
    public void onTap(Object touched, TouchPoints state) {
        if (tapListener != null) {
            tapListener.onTap(touched, state, -1);
        }
    }

    /**
     * Returns the fitted frame bitmap, or null before setBitmap is called or after the view is
     * detached.
     */
    public Bitmap getBitmap() {
        return baseBitmap;
    }

    /**
     * Returns the live list, not a copy, so changes made through it affect drawing and hit
     * testing.
     */
    public ArrayList<Object> getImages() {
        return objects;
    }

    /**
     * Both bitmaps are recycled on detach, so neither may be drawn again until new ones are set.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (blurBitmap != null) {
            blurBitmap.recycle();
            blurBitmap = null;
        }
        if (baseBitmap != null) {
            baseBitmap.recycle();
            baseBitmap = null;
        }
        System.gc();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = objects.size();
        // The blurred bitmap is drawn unscaled at the origin; BlurTask crops it to the view's
        // size, so it fills the view.
        if (blurBitmap != null) {
            canvas.drawBitmap(blurBitmap, 0f, 0f, null);
        }
        for (int i = 0; i < count; i++) {
            if (objects.get(i) instanceof StickerEditor) {
                if (!((StickerEditor) objects.get(i)).isTopLayer()) {
                    ((StickerEditor) objects.get(i)).draw(canvas);
                }
            }
        }

        if (baseBitmap != null) {
            // The base bitmap is fitted to the width first, and to the height when that result is
            // too tall. Example: a 1080x1600 view and a 1000x1000 bitmap give 1080x1080 at top
            // 260; a 1000x2000 bitmap would need a height of 2160, more than 1600, so it becomes
            // 800x1600 at left 140.
            float aspectRatio = (baseBitmap.getWidth() * 1.0f / baseBitmap.getHeight() * 1.0f);
            float newWidth = 0, newHeight = 0;
            newWidth = getWidth();
            newHeight = getWidth() * 1.0f / aspectRatio;
            displayRect.top = (getHeight() - newHeight) / 2;
            displayRect.bottom = (getHeight() - newHeight) / 2;
            displayRect.left = 0;
            displayRect.right = 0;
            if (newHeight > getHeight() * 1.0f) {
                newHeight = getHeight();
                newWidth = getHeight() * 1.0f * aspectRatio;
                displayRect.left = (getWidth() - newWidth) / 2;
                displayRect.right = (getWidth() - newWidth) / 2;
                displayRect.top = 0;
                displayRect.bottom = 0;
                Log.e("View", getHeight() + " height : newHeight" + newHeight);
            }
            drawRect = new Rect((int) displayRect.left, (int) displayRect.top,
                    (int) (displayRect.left + newWidth), (int) (displayRect.top + newHeight));
            // The clip is not restored later in this method, so the top-layer stickers and guides
            // drawn after it are cut to drawRect.
            canvas.clipRect(drawRect);
            canvas.drawBitmap(baseBitmap, null, drawRect, null);
        }

        for (int i = 0; i < count; i++) {
            if (objects.get(i) instanceof StickerEditor) {
                if (((StickerEditor) objects.get(i)).isTopLayer()) {
                    ((StickerEditor) objects.get(i)).draw(canvas);
                }
            }
        }
        if (showGuides) {
            drawGuides(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        // Every touch event goes to the GestureHandler, whose return value decides whether later
        // events of the gesture reach this view.
        return touchHandler.onTouchEvent(ev);
    }

    /**
     * Fills displayRect with the same fit as onDraw, using the view's current size, then takes the
     * new bitmap and recycles the previous one. bitmap must not be null, since its size is read
     * first.
     */
    public void setBitmap(Bitmap bitmap) {
        float aspectRatio = (bitmap.getWidth() * 1.0f / bitmap.getHeight() * 1.0f);
        float newWidth = 0, newHeight = 0;
        newWidth = getWidth();
        newHeight = getWidth() * 1.0f / aspectRatio;
        displayRect.top = (getHeight() - newHeight) / 2;
        displayRect.bottom = (getHeight() - newHeight) / 2;
        displayRect.left = 0;
        displayRect.right = 0;
        if (newHeight > getHeight() * 1.0f) {
            newHeight = getHeight();
            newWidth = getHeight() * 1.0f * aspectRatio;
            displayRect.left = (getWidth() - newWidth) / 2;
            displayRect.right = (getWidth() - newWidth) / 2;
            displayRect.top = 0;
            displayRect.bottom = 0;
            Log.e("View", getHeight() + " height : newHeight" + newHeight);
        }

        if (baseBitmap != null) {
            baseBitmap.recycle();
            baseBitmap = null;
        }
        baseBitmap = bitmap;
    }

    /**
     * Recycles the previous blurred bitmap, keeps the new one and requests a redraw; a null
     * argument simply removes the background.
     */
    public void setBlurImage(Bitmap blurBitmap) {
        if (this.blurBitmap != null) {
            this.blurBitmap.recycle();
            this.blurBitmap = null;
        }
        this.blurBitmap = blurBitmap;
        invalidate();
    }

    public void setOnTapListener(TapListener listener) {
        tapListener = listener;
    }
}
