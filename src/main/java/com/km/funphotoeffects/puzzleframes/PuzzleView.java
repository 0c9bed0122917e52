/*
 * Draws the items in images, then finished freehand strokes, the stroke in progress, touch guides
 * and finally the frame bitmap inside frameRect. Touches go to the stroke builder in freehand
 * mode; otherwise they go to GestureHandler, built with this view as its TouchCallback, whose
 * methods here find, read and update the touched item. The host context must implement
 * PuzzleReadyListener: onSizeChanged fits the frame to the view, centers frameRect on it and then
 * calls onReady.
 */
package com.km.funphotoeffects.puzzleframes;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.funphotoeffects.sticker.GestureHandler;
import com.km.funphotoeffects.sticker.GestureHandler.TouchPoints;
import com.km.funphotoeffects.sticker.GestureHandler.TouchCallback;
import com.km.funphotoeffects.sticker.LayerItem;
import com.km.funphotoeffects.sticker.StickerItem;
import com.km.funphotoeffects.sticker.StickerItem.ItemAction;
import com.km.funphotoeffects.util.BitmapCropper;
import com.km.funphotoeffects.util.BitmapCropper.ScaleType;

import java.util.ArrayList;

public class PuzzleView extends View implements TouchCallback {

	public interface TapListener {
		void onTap(Object item, TouchPoints transform);
	}

	/**
	 * Only held and exposed through the getter and setter; drawing and hit testing use images.
	 */
	private ArrayList<Object> layers = new ArrayList<Object>();

	/**
	 * List order is drawing order, so the last item is on top. Entries are StickerItem or
	 * LayerItem; any other type fails a cast in onDraw.
	 */
	public ArrayList<Object> images = new ArrayList<Object>();

	private TapListener tapListener;

	private boolean freeHandMode;

	private GestureHandler touchHandler = new GestureHandler(this);
	/**
	 * Last touch points passed in by the gesture callbacks; drawGuides reads them.
	 */
	private TouchPoints touchState = new TouchPoints();

	private Bitmap frameBitmap;

	private boolean showGuides = true;
	private int flags = 1;

	private Paint guidePaint = new Paint();

	public void clearImages() {
		images.clear();
	}

	/**
	 * Computes a spot that centers the first item's bitmap in frameRect and moves one item there.
	 * images must not be empty, since get(0) runs before the frameRect check; before onSizeChanged
	 * sets frameRect nothing moves. Example: rect left 40, top 0, 1000x800 with a 600x400 bitmap
	 * gives (240, 200).
	 */
	public void positionSticker(Context c, boolean isTop) {

		Resources resources = c.getResources();

		StickerItem firstItem = (StickerItem) images.get(0);

		int topIndex = images.size();

		if (frameRect == null) {
			return;
		}

		int[] location = new int[] {
				(frameRect.width() / 2 - firstItem.getBitmap().getWidth() / 2)
						+ frameRect.left,
				(frameRect.height() / 2 - firstItem.getBitmap().getHeight() / 2)
						+ frameRect.top };
		if (isTop) {

			if (!(this.images.get(topIndex - 1) instanceof StickerItem)) {
				return;
			}

			StickerItem item = (StickerItem) this.images.get(topIndex - 1);

			item.placeAt(resources, location);

		}

		else {

			// Stops at the first StickerItem that is locked or is the last entry.
			for (int i = 0; i < this.images.size(); i++) {
				if (this.images.get(i) instanceof StickerItem
						&& (((StickerItem) this.images.get(i)).isLocked() || this.images
								.size() == i + 1)) {

					StickerItem item = null;

					// The item moved is the one before the match; at index 0 there is none, so the
					// match itself is used.
					if (i != 0) {
						item = (StickerItem) this.images.get(i - 1);
					} else {
						item = (StickerItem) this.images.get(i);

					}

					item.placeAt(resources, location);
					break;

				}
			}

		}

	}

	public void addImage(Object st) {
		images.add(st);
	}

	/**
	 * Only this constructor sets a black background; the inflation constructors do not.
	 */
	public PuzzleView(Context context) {
		this(context, null);
		this.setBackgroundColor(Color.BLACK);
	}

	public PuzzleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PuzzleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		brushPaint.setStrokeWidth(brushSize);
		brushPaint.setAntiAlias(true);
		brushPaint.setDither(true);
		brushPaint.setStyle(Paint.Style.STROKE);
		brushPaint.setStrokeJoin(Paint.Join.ROUND);
		brushPaint.setStrokeCap(Paint.Cap.ROUND);
		brushPaint.setColor(brushColor);
		currentPath = new Path();

		drawnPaths = new ArrayList<DrawPath>();
		historyPaths = new ArrayList<DrawPath>();

		// Context must implement PuzzleReadyListener, or this cast throws ClassCastException.
		sizeListener = (PuzzleReadyListener) context;

	}

	@Override
	public void selectItem(Object item, TouchPoints touchPoints) {
		touchState.set(touchPoints);
		invalidate();
	}

	/**
	 * Fills action with the item's centre, scale and angle, and with which of them gestures may
	 * change, as decided by flags.
	 */
	@Override
	public void getItemInfo(Object item, ItemAction action) {
		float x, y, scale, scaleX, scaleY, angle;
		boolean updateScale, updateScaleXY, updateAngle;

		if (item instanceof LayerItem) {
			LayerItem sticker = (LayerItem) item;
			x = sticker.getCenterX();
			y = sticker.getCenterY();
			// Bit 2 of flags switches from one scale to separate x and y scales; bit 1 enables
			// rotation. With flags = 1 an item moves, scales evenly and rotates.
			updateScale = (flags & 2) == 0;
			// Uniform scale is the mean of the two axes, so 1.2 and 0.8 give 1.0.
			scale = (sticker.getScaleX() + sticker.getScaleY()) / 2.0f;
			updateScaleXY = (flags & 2) != 0;
			scaleX = sticker.getScaleX();
			scaleY = sticker.getScaleY();
			updateAngle = (flags & 1) != 0;
			angle = sticker.getAngle();
		} else {
			StickerItem sticker = (StickerItem) item;
			x = sticker.getCenterX();
			y = sticker.getCenterY();
			updateScale = (flags & 2) == 0;
			scale = (sticker.getScaleX() + sticker.getScaleY()) / 2.0f;
			updateScaleXY = (flags & 2) != 0;
			scaleX = sticker.getScaleX();
			scaleY = sticker.getScaleY();
			updateAngle = (flags & 1) != 0;
			angle = sticker.getAngle();
		}

		action.set(x, y, updateScale, scale, updateScaleXY,
				scaleX, scaleY, updateAngle, angle);
	}

	@Override
	public boolean applyItemAction(Object item, ItemAction action,
			TouchPoints touchPoints) {
		touchState.set(touchPoints);

		boolean success = false;

		if (item instanceof StickerItem) {
			success = ((StickerItem) item).setPosition(action);
		} else {
			success = ((LayerItem) item).setPosition(action);
		}

		// Redraws only when the item accepted the new position.
		if (success)
			invalidate();
		return success;
	}

	@Override
	protected void onDetachedFromWindow() {
		// The frame is recycled when the view leaves its window.
		if (frameBitmap != null) {
			frameBitmap.recycle();
		}

		System.gc();

		super.onDetachedFromWindow();

	}

	public void setFrameBitmap(Bitmap frameBitmap) {
		this.frameBitmap = frameBitmap;

	}

	private void drawGuides(Canvas canvas) {
		if (touchState.isDown()) {
			guidePaint.setColor(Color.GREEN);
			guidePaint.setStrokeWidth(1.0f);
			guidePaint.setStyle(Paint.Style.STROKE);
			guidePaint.setAntiAlias(true);

			float[] xs = touchState.getXs();
			float[] ys = touchState.getYs();
			float[] pressures = touchState.getPressures();
			// At most two touch points are drawn.
			int n = Math.min(touchState.getNumTouchPoints(), 2);

			for (int i = 0; i < n; i++) {
				// Circle radius is pressure times 40, so pressure 0.5 draws a 20-pixel circle.
				canvas.drawCircle(xs[i], ys[i], pressures[i] * 20.0f * 2.0f, guidePaint);
			}
			if (n == 2) {
				guidePaint.setStrokeWidth(2.0f);
				canvas.drawLine(xs[0], ys[0], xs[1], ys[1], guidePaint);
			}
		}
	}

	Rect frameRect = null;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int N = images.size();

		for (int i = 0; i < N; i++) {
			if (images.get(i) instanceof LayerItem) {
				((LayerItem) images.get(i)).draw(canvas);
			} else {
				((StickerItem) images.get(i)).draw(canvas, frameRect);

			}
		}

		for (DrawPath drawPath : drawnPaths) {
			canvas.drawPath(drawPath.getPath(), drawPath.getPaint());
		}

		canvas.drawPath(currentPath, brushPaint);

		if (showGuides)
			drawGuides(canvas);

		// Drawn last so the frame covers photo and strokes, scaled into frameRect.
		if (frameBitmap != null) {
			canvas.drawBitmap(frameBitmap, null, frameRect, guidePaint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Zero sizes are skipped. frameRect reads the resized bitmap's size, so a frame must be
		// set before the first layout. Example: a 1080x1080 frame in a 1080x1500 view gives
		// frameRect (0, 210, 1080, 1290).
		if (w > 0 && h > 0) {

			frameBitmap = BitmapCropper.resize(frameBitmap, getWidth(),
					getHeight(), ScaleType.FIT);

			frameRect = new Rect((getWidth() - frameBitmap.getWidth()) / 2,
					(getHeight() - frameBitmap.getHeight()) / 2,
					(getWidth() - frameBitmap.getWidth()) / 2
							+ frameBitmap.getWidth(),
					(getHeight() - frameBitmap.getHeight()) / 2
							+ frameBitmap.getHeight());

			// Fired only after frameRect exists, since positionSticker, called from onReady,
			// relies on it.
			sizeListener.onReady();

		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	private float lastX, lastY;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Freehand mode consumes every event, so the gesture handler sees none and items cannot be
		// moved.
		if (freeHandMode) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startStroke(event);
				break;
			case MotionEvent.ACTION_MOVE:
				continueStroke(event);
				break;
			case MotionEvent.ACTION_UP:
				finishStroke(event);
				break;
			}
			invalidate();
			return true;
		}
		return touchHandler.onTouchEvent(event);
	}

	public ArrayList<Object> getLayers() {
		return layers;
	}

	public Bitmap getBitmap() {
		return frameBitmap;
	}

	public ArrayList<Object> getImages() {
		return images;
	}

	/**
	 * Returns count of layers.
	 * 
	 * @return layers count
	 */
	public int getLayersCount() {
		return this.layers.size();
	}

	/**
	 * Size of the frame bitmap after onSizeChanged fitted it to the view.
	 */
	public int[] getSavedImageDimension() {
		int[] size = new int[] { frameBitmap.getWidth(),
				frameBitmap.getHeight() };

		return size;
	}

	/**
	 * Returns count of added stickers.
	 * 
	 * @return stickers count
	 */
	@Deprecated
	public int getStickersCount() {
		return this.images.size();
	}

	/**
	 * Returns current view dimension.
	 * 
	 * @return view dimension
	 */
	public int[] getViewDimension() {
		int[] maxSize = new int[] { getWidth(), getHeight() };

		return maxSize;
	}

	public void setLayers(ArrayList<Object> layers) {
		this.layers = layers;
	}

	public void setOnTapListener(TapListener listener) {
		this.tapListener = listener;
	}

	@Override
	public void onTap(Object item, TouchPoints touchPoints) {
		// Taps are dropped when no listener is set.
		if (tapListener == null)
			return;
		tapListener.onTap(item, touchPoints);
	}

	public void setFreeHandDrawMode(boolean freeHandMode) {
		this.freeHandMode = freeHandMode;
	}

	private int brushSize = 10;
	private int brushColor = Color.WHITE;
	public Paint brushPaint = new Paint();
	public Path currentPath;
	public ArrayList<DrawPath> drawnPaths;
	private ArrayList<DrawPath> historyPaths;

	public void setBrushSize(int brushSize) {
		this.brushSize = brushSize;
		brushPaint.setStrokeWidth(this.brushSize);
		invalidate();
	}

	public void setDrawColor(int drawColor) {
		this.brushColor = drawColor;
		brushPaint.setColor(this.brushColor);
		invalidate();
	}

	/**
	 * Starts a fresh stroke at the touch point; the previous one was already stored by
	 * finishStroke.
	 */
	private void startStroke(MotionEvent event) {
		currentPath.reset();
		currentPath.moveTo(event.getX(), event.getY());

		lastX = event.getX();
		lastY = event.getY();
	}

	private void continueStroke(MotionEvent event) {

		// Curves toward the midpoint of the previous and current points, using the previous point
		// as control, which smooths the line: last (10,10) and now (30,20) add a curve ending at
		// (20,15).
		currentPath.quadTo(lastX, lastY, (event.getX() + lastX) / 2,
				(event.getY() + lastY) / 2);
		lastX = event.getX();
		lastY = event.getY();
	}

	private void finishStroke(MotionEvent event) {
		// Ends at the last recorded point, not the lift point. The Paint copy keeps later brush
		// changes off finished strokes, and the new Path keeps the stored one from being reset by
		// the next startStroke.
		currentPath.lineTo(lastX, lastY);

		DrawPath drawPath = new DrawPath(currentPath, brushSize, brushColor,
				new Paint(brushPaint));
		drawnPaths.add(drawPath);
		currentPath = new Path();

	}

	@Override
	public Object findItemAt(TouchPoints touchState) {
		// Other item types are skipped; null means no item lies under the point.
		float x = touchState.getX(), y = touchState.getY();

		// topmost item under the point wins
		for (int i = images.size() - 1; i >= 0; i--) {
			Object item = images.get(i);
			if (item instanceof LayerItem) {
				if (((LayerItem) item).containsPoint(x, y)) {
					return item;
				}
			} else if (item instanceof StickerItem) {
				if (((StickerItem) item).containsPoint(x, y)) {
					return item;
				}
			}
		}

		return null;
	}

	/**
	 * Set in the constructor from the host context; onSizeChanged notifies it.
	 */
	private PuzzleReadyListener sizeListener;

}
