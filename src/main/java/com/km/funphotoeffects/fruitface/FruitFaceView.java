/*
 * A custom View that draws a fruit picture, an optional border picture and a stack of
 * StickerItems. On every draw, the border and then the fruit are scaled to fit the view's width,
 * or its height if the width-fitted image would be too tall. This sets faceRect, clips the canvas
 * to the fruit and draws the stickers in list order. Touches go to a GestureHandler, which calls
 * back findItemAt, getItemInfo, applyItemAction, selectItem and onTap. Those callbacks copy the
 * latest TouchPoints into shared state, which the green overlay draws.
 */
package com.km.funphotoeffects.fruitface;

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

/**
 * Shows a fruit picture with movable images drawn over it.
 */
public class FruitFaceView extends View implements TouchCallback {
	/**
	 * List order is draw order: the last item is painted on top and is hit-tested first.
	 */
	private List<StickerItem> images = new ArrayList<StickerItem>();
	private Bitmap fruitBitmap;
	private Bitmap borderBitmap;
	/**
	 * Holds the fitted fruit image's left and top offsets inside the view. onDraw rewrites it from
	 * the view size on every draw.
	 */
	public RectF faceRect = new RectF();
	// //////////////////////////////////////////////////////////////////////
	// INTERACTION STATE
	private GestureHandler touchHandler = new GestureHandler(this);// class to
																	// process
																	// touch
																	// events
	private TouchPoints touchPoints = new TouchPoints();
	// //////////////////////////////////////////////////////////////////////
	// OPTIONS
	private boolean drawTouchPoints = true;
	// bit 1 allows rotation, bit 2 allows separate x/y scaling
	private int alignFlags = 1;
	private Paint paint = new Paint();
	private OnTapListener tapListener;
	private OnButtonClickListener buttonClickListener;

	public interface OnButtonClickListener {

	}

	public void setOnButtonClickListener(OnButtonClickListener listener) {
		buttonClickListener = listener;
	}

	public interface OnTapListener {
		public void onTap(Object item, TouchPoints touchPoints);
	}

	public void setOnTapListener(OnTapListener listener) {
		tapListener = listener;
	}

	/**
	 * Draws a circle with radius pressure × 40 at up to two touch points, so a pressure of 0.5
	 * gives a radius of 20. When two fingers are down, a line joins the two points.
	 */
	private void drawTouchOverlay(Canvas c) {
		if (touchPoints.isDown()) {
			paint.setColor(Color.GREEN);
			paint.setStrokeWidth(1);
			paint.setStyle(Paint.Style.STROKE);
			paint.setAntiAlias(true);

			float fx[] = touchPoints.getXs();
			float fy[] = touchPoints.getYs();
			float fs[] = touchPoints.getPressures();
			int count = Math.min(touchPoints.getNumTouchPoints(), 2);
			int i;
			for (i = 0; i < count; i++) {
				c.drawCircle(fx[i], fy[i], fs[i] * 20 * 2, paint);
			}
			if (count == 2) {
				paint.setStrokeWidth(2);
				c.drawLine(fx[0], fy[0], fx[1], fy[1], paint);
			}
		}
	}

	/**
	 * The one- and two-argument constructors chain to this one, and each also sets the same
	 * background.
	 */
	public FruitFaceView(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
		this.setBackgroundResource(R.drawable.bg_main);
	}

	public FruitFaceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.setBackgroundResource(R.drawable.bg_main);
	}

	public FruitFaceView(Context context) {
		this(context, null);
		this.setBackgroundResource(R.drawable.bg_main);
	}

	/**
	 * Always returns 0. invalidate() schedules a redraw, and that redraw recomputes faceRect for
	 * the new bitmap.
	 */
	public int setFruitBitmap(Bitmap bm) {
		fruitBitmap = bm;
		invalidate();
		return 0;
	}

	/**
	 * Hit test this location to see if an object was hit. Called by the touch
	 * handler class
	 * 
	 * @param touchPoints
	 *            - this contains the current view position and touch
	 *            interaction data
	 * @return - the object hit by the touch event (same type as the applyItemAction
	 *         item parameter
	 */
	@Override
	public Object findItemAt(GestureHandler.TouchPoints touchPoints) {
		// Returns null when nothing is under the touch or the top item hit is locked, so the
		// handler then has no item to move.
		return findImageAt(touchPoints);
	}

	/**
	 * Clear all the images
	 */
	public synchronized void clearImages() {
		// No invalidate() is called here, so removed stickers stay visible until the view next
		// redraws.
		images.clear();
	}

	/**
	 * Loads the last image again, with the given bounds if there are any.
	 * 
	 * @param context
	 *            - for image loading
	 * @param data
	 *            - bounds for the image, or null
	 */
	public void applyToLastImage(Context context, Rect data) {
		// The list must not be empty; otherwise get(size - 1) throws IndexOutOfBoundsException.
		Resources r = context.getResources();
		if (null == data) {
			images.get(images.size() - 1).load(r);
		} else {
			images.get(images.size() - 1).load(r, data);
		}
	}

	/**
	 * Uses the same fit as onDraw, but against a given size. For an 800×600 bitmap on 1080×1920,
	 * the height is 810 and the top offset is (1920-810)/2 = 555. On 1080×700, the height of 810
	 * is too tall, so the image becomes 933.3×700 with a left offset of about 73.3.
	 */
	public void fitFaceRect(Point displaySize) {
		if (null != fruitBitmap) {
			float aspRatioBg = fruitBitmap.getWidth() * 1.0f
					/ fruitBitmap.getHeight() * 1.0f;
			float newHeight = displaySize.x * 1.0f / aspRatioBg;
			float newWidth = displaySize.x;
			faceRect.top = (displaySize.y - newHeight) / 2;
			faceRect.bottom = (displaySize.y - newHeight) / 2;
			faceRect.left = 0;
			faceRect.right = 0;
			if (newHeight > displaySize.y * 1.0f) {
				newHeight = displaySize.y;
				newWidth = displaySize.y * 1.0f * aspRatioBg;
				faceRect.left = (displaySize.x - newWidth) / 2;
				faceRect.right = (displaySize.x - newWidth) / 2;
				faceRect.top = 0;
				faceRect.bottom = 0;
				Log.e("View", displaySize.y + " height : newHeight"
						+ newHeight);
			}
		}
	}

	/**
	 * This adds an image to the image stack
	 * 
	 * @param layer
	 *            - layer to add
	 */
	public void addImage(StickerItem layer) {
		images.add(layer);
	}

	/**
	 * GestureHandler.TouchCallback method
	 */
	@Override
	public void selectItem(Object item, TouchPoints newTouchPoints) {
		touchPoints.set(newTouchPoints);
		invalidate();
	}

	/**
	 * GestureHandler.TouchCallback method
	 */
	@Override
	public void getItemInfo(Object object, ItemAction action) {
		float x, y;
		boolean updateScale, updateScaleXY, updateAngle;
		float scale, scaleX, scaleY, angle;
		// ////////////////////////////////////////////////////
		// get the values from the target object
		if (object instanceof LayerItem) {
			LayerItem c = (LayerItem) object;
			x = c.getCenterX();
			y = c.getCenterY();
			// Bit 2 of alignFlags chooses between a single averaged scale and separate x/y scales;
			// for example, scaleX 1.2 and scaleY 0.8 give 1.0. Bit 1 enables rotation, so the
			// default value 1 means uniform scaling with rotation.
			updateScale = (alignFlags & 2) == 0;
			scale = (c.getScaleX() + c.getScaleY()) / 2;
			updateScaleXY = (alignFlags & 2) != 0;
			scaleX = c.getScaleX();
			scaleY = c.getScaleY();
			updateAngle = (alignFlags & 1) != 0;
			angle = c.getAngle();
		} else {
			StickerItem c = (StickerItem) object;
			x = c.getCenterX();
			y = c.getCenterY();
			updateScale = (alignFlags & 2) == 0;
			scale = (c.getScaleX() + c.getScaleY()) / 2;
			updateScaleXY = (alignFlags & 2) != 0;
			scaleX = c.getScaleX();
			scaleY = c.getScaleY();
			updateAngle = (alignFlags & 1) != 0;
			angle = c.getAngle();
		}
		action.set(x, y, updateScale, scale, updateScaleXY,
				scaleX, scaleY, updateAngle, angle);
	}

	/**
	 * GestureHandler.TouchCallback method
	 */
	@Override
	public boolean applyItemAction(Object item, ItemAction action,
			TouchPoints newTouchPoints) {
		// The touch points are copied first so the overlay follows the fingers even when the item
		// does not move. The view redraws only if setPosition reports a change.
		touchPoints.set(newTouchPoints);
		boolean result = false;
		if (item instanceof StickerItem) {
			StickerItem c = (StickerItem) item;
			result = c.setPosition(action);
		} else {
			LayerItem c = (LayerItem) item;
			result = c.setPosition(action);
		}
		if (result) {
			invalidate();
		}
		return result;
	}

	public StickerItem findImageAt(TouchPoints touchPoints) {
		float x = touchPoints.getX();
		float y = touchPoints.getY();
		// The search runs from the end of the list so the topmost item wins. A locked item returns
		// null at once, which blocks any unlocked item beneath it.
		for (int i = images.size() - 1; i >= 0; i--) {
			StickerItem img = images.get(i);
			if (img.containsPoint(x, y)) {
				if (img.isLocked()) {
					return null;
				}
				return img;
			}
		}
		return null;
	}

	@Override
	public void onTap(Object item, TouchPoints data) {
		// tapListener must be set before any tap lands on an item, since it is called without a
		// null check.
		if (item != null) {
			tapListener.onTap(item, data);
		}
	}

	public Bitmap getBitmap() {
		return fruitBitmap;
	}

	public Bitmap getBorderBg() {
		return borderBitmap;
	}

	public void setBorderBg(Bitmap borderBitmap) {
		this.borderBitmap = borderBitmap;
	}

	/**
	 * This returns the live list, so changes made by the caller alter what is drawn and
	 * hit-tested.
	 */
	public List<StickerItem> getImages() {
		return images;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The overlay is painted before the border and fruit, so those bitmaps cover it where they
		// overlap.
		if (drawTouchPoints) {
			drawTouchOverlay(canvas);

		}

		// The border is fitted the same way as in fitFaceRect, but to the view's own size, and it
		// is drawn under the fruit.
		if (null != borderBitmap) {
			float aspRatioBg = borderBitmap.getWidth() * 1.0f
					/ borderBitmap.getHeight() * 1.0f;
			float newHeight = getWidth() * 1.0f / aspRatioBg;
			float newWidth = getWidth();
			RectF borderRect = new RectF();
			borderRect.top = (getHeight() - newHeight) / 2;
			borderRect.bottom = (getHeight() - newHeight) / 2;
			if (newHeight > getHeight() * 1.0f) {
				newHeight = getHeight();
				newWidth = getHeight() * 1.0f * aspRatioBg;
				borderRect.left = (getWidth() - newWidth) / 2;
				borderRect.right = (getWidth() - newWidth) / 2;
				borderRect.top = 0;
				borderRect.bottom = 0;
				Log.e("View",
						getHeight() + " height : newHeight" + newHeight);

			}
			// The rectangle is the offset plus the fitted size, truncated to whole pixels.
			Rect rect = new Rect((int) borderRect.left, (int) borderRect.top,
					(int) (newWidth + borderRect.left),
					(int) (borderRect.top + newHeight));
			canvas.drawBitmap(borderBitmap, null, rect, null);
		}
		// faceRect is recomputed on every draw, so it always follows the current view size; left
		// and right are 0 unless the height limit applies.
		if (null != fruitBitmap) {
			float aspRatioBg = fruitBitmap.getWidth() * 1.0f
					/ fruitBitmap.getHeight() * 1.0f;
			float newHeight = getWidth() * 1.0f / aspRatioBg;
			float newWidth = getWidth();
			faceRect.top = (getHeight() - newHeight) / 2;
			faceRect.bottom = (getHeight() - newHeight) / 2;
			faceRect.left = 0;
			faceRect.right = 0;
			if (newHeight > getHeight() * 1.0f) {
				newHeight = getHeight();
				newWidth = getHeight() * 1.0f * aspRatioBg;
				faceRect.left = (getWidth() - newWidth) / 2;
				faceRect.right = (getWidth() - newWidth) / 2;
				faceRect.top = 0;
				faceRect.bottom = 0;
				Log.e("View",
						getHeight() + " height : newHeight" + newHeight);

			}
			Rect rect = new Rect((int) faceRect.left, (int) faceRect.top,
					(int) (newWidth + faceRect.left),
					(int) (faceRect.top + newHeight));
			canvas.drawBitmap(fruitBitmap, null, rect, null);

			// The clip stays in force for the rest of this draw, so any part of a sticker outside
			// the fruit picture is not drawn.
			canvas.clipRect(rect);
			int c = images.size();
			for (int i = 0; i < c; i++) {
				StickerItem image = images.get(i);
				if (image instanceof StickerItem) {
					image.draw(canvas);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes through the handler, which drives the TouchCallback methods above.
		return touchHandler.onTouchEvent(event);
	}
}
