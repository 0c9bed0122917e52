/*
 * Displays a photo scaled to fit the view and centered with equal margins on one axis. It draws
 * eye markers over the first two rectangles of drawRects and a mouth marker over the third, each
 * at its drawable's own size. A touch inside one of these rectangles selects it, and later moves
 * shift that very RectF, so the list passed in through setDrawRects changes in place. onDraw
 * records the margins in imageBounds, which the activity reads to convert between view and image
 * coordinates. Items from getImages and the current touch points are drawn on top, and the
 * TouchCallback methods update those items.
 */
package com.km.funphotoeffects.fruitface;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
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

public class FaceDetectionView extends View implements TouchCallback{

	private static final float DETECT_BOX_SIZE = 20;
	private Bitmap bitmap;

	private ArrayList<StickerItem> items = new ArrayList<StickerItem>();

	private GestureHandler gestureHandler=new GestureHandler(this);

	private Object touchAction;

	private float lastx;
	private float lasty;

	/**
	 * Holds margins rather than a rectangle: top equals bottom and left equals right, and the
	 * other pair is 0. It is written only in onDraw.
	 */
	public RectF imageBounds = new RectF();



	private TouchPoints touchPoints = new TouchPoints();

	private boolean showTouchPoints = true;

	/**
	 * With the value 1, getItemInfo reports uniform size and rotation updates and no separate x/y
	 * scaling.
	 */
	private int handleFlags = 1;

	private Paint markerPaint = new Paint();

	private float scaleFactor;

	private boolean hasDragged;


	/**
	 * Determine which part of a selection box a point lies in.
	 * 
	 * @param r
	 * @param x
	 * @param y
	 * @return 32 if the point lies inside the box, otherwise 1
	 */
	public int hitTest(float x, float y, RectF r) {
		if (y >= (r.top - DETECT_BOX_SIZE)) {
			float bottomLimit = r.bottom + DETECT_BOX_SIZE;
			int verticalEdge = y < bottomLimit ? -1 : y == bottomLimit ? 0 : 1;
		}
		if (x >= (r.left - DETECT_BOX_SIZE)) {
			float rightLimit = r.right + DETECT_BOX_SIZE;
			int horizontalEdge = x < rightLimit ? -1 : x == rightLimit ? 0 : 1;
		}
		// Coordinates are truncated to int before the containment test, so a touch at 99.7 is
		// tested as 99.
		if (r.contains((int)x, (int)y))
			return 1 << 5;

		else
			return 1;
	}

	public Object getTouchedItem(TouchPoints touchPoints) {
		return findItemAt(touchPoints);
	}

	/**
	 * Returns 0 for a landscape bitmap and 1 for a portrait or square one. It does not invalidate,
	 * so the caller must redraw.
	 */
	public int loadBitmap(Bitmap bitmap) {
		if(bitmap.getWidth()>bitmap.getHeight()){
			this.bitmap=bitmap;
			return 0;
		}else{
			this.bitmap=bitmap;
			return 1;
		}
	}

	private Context context;
	private Drawable eyeDrawable;
	private Drawable mouthDrawable;
	private boolean editMode;
	private ArrayList<RectF> drawRects;


	/**
	 * init reads context, so each constructor sets it first. init runs once for each constructor
	 * in the chain, and since it only reloads drawables and resets fields, every run leaves the
	 * same state.
	 */
	public FaceDetectionView(Context context) {
		this(context,null);
		this.context=context;
		init();
	}
	public FaceDetectionView(Context context,AttributeSet attrs){
		this(context, attrs, 0);
		this.context=context;
		init();
	}
	public FaceDetectionView(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		this.context=context;
		init();
	}

	void init(){
		Resources res=context.getResources();
		eyeDrawable=res.getDrawable(R.drawable.eye_detection);
		mouthDrawable=res.getDrawable(R.drawable.mouth_detection);

		scaleFactor=1f;


		hasDragged=false;
		// Pinch gestures are turned off in the gesture handler.
		gestureHandler.pinchEnabled=false;


		path=new Path();
		Resources r = getResources();
		float density = r.getDisplayMetrics().density;

		dashPaint.setStrokeWidth(3 * density);
		dashPaint.setColor(Color.WHITE);
		dashPaint.setStyle(Paint.Style.STROKE);
		// Dashes are 10 pixels on and 5 off.
		DashPathEffect dashPath = new DashPathEffect(new float[] { 10, 5 }, 0);
		dashPaint.setPathEffect(dashPath);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(bitmap!=null){
			
			// The image is first fitted to the view's width: a 1000x1500 bitmap in a 1080x1920
			// view becomes 1080x1620, with 150-pixel top and bottom margins.
			float aspectRatio=bitmap.getWidth()*1.0f/bitmap.getHeight()*1.0f;
			
			float newWidth=getWidth()*1.0f;
			float newHeight=newWidth*1.0f/aspectRatio;
			imageBounds.top=(getHeight()-newHeight)/2;
			imageBounds.bottom=(getHeight()-newHeight)/2;
			imageBounds.left=0;
			imageBounds.right=0;
			
				
			// The fit switches to height when the width-fitted image would overflow, and only
			// then are the horizontal margins other than 0.
			if(newHeight>getHeight()*1){
				// A 1000x500 bitmap in a 1080x400 view would be 540 tall when fitted to width, so
				// it is fitted to height instead, as 800x400 with 140-pixel side margins.
				newHeight=getHeight();
				newWidth=newHeight*1.0f*aspectRatio;
				imageBounds.left=(getWidth()-newWidth)/2;
				imageBounds.right=(getWidth()-newWidth)/2;
				imageBounds.top=0;
				imageBounds.bottom=0;
				Log.e("View", getHeight()+" height : newHeight"+newHeight);
				
			}
			
			Rect destRect=new Rect((int)imageBounds.left, (int)imageBounds.top, (int)(newWidth+imageBounds.left), (int)(newHeight+imageBounds.top));
			canvas.drawBitmap(bitmap, null, destRect, null);
			markerPaint.setColor(Color.BLUE);
			// drawRects must hold at least three rectangles in left eye, right eye, mouth order.
			// Each marker is centered on its rectangle but drawn at the drawable's intrinsic size,
			// whatever the rectangle's size.
			if(drawRects!=null){
				RectF markerRect=drawRects.get(0);
				int eyeHalfWidth=eyeDrawable.getIntrinsicWidth()/2;
				int mouthHalfHeight=mouthDrawable.getIntrinsicHeight()/2;
				int eyeHalfHeight=eyeDrawable.getIntrinsicHeight()/2;
				int mouthHalfWidth = mouthDrawable.getIntrinsicWidth()/2;
				int centerX=(int) (markerRect.left+(markerRect.right-markerRect.left)/2);
				int centerY=(int)(markerRect.top+(markerRect.bottom-markerRect.top)/2);
				eyeDrawable.setBounds(centerX-eyeHalfWidth,centerY-eyeHalfHeight,centerX+eyeHalfWidth,centerY+eyeHalfHeight);
				eyeDrawable.draw(canvas);
				markerRect=drawRects.get(1);
				centerX=(int) (markerRect.left+(markerRect.right-markerRect.left)/2);
				centerY=(int)(markerRect.top+(markerRect.bottom-markerRect.top)/2);
				eyeDrawable.setBounds(centerX-eyeHalfWidth,centerY-eyeHalfHeight,centerX+eyeHalfWidth,centerY+eyeHalfHeight);
				eyeDrawable.draw(canvas);
				markerRect=drawRects.get(2);
				centerX=(int) (markerRect.left+(markerRect.right-markerRect.left)/2);
				centerY=(int)(markerRect.top+(markerRect.bottom-markerRect.top)/2);
				mouthDrawable.setBounds(centerX-mouthHalfWidth,centerY-mouthHalfHeight,centerX+mouthHalfWidth,centerY+mouthHalfHeight);
				mouthDrawable.draw(canvas);

			}

		}
		// Items are drawn in list order, so later items appear on top; findItemAt searches in
		// reverse to match.
		int n = items.size();
		for (int i = 0; i < n; i++) {
			items.get(i).draw(canvas);
		}
		if (showTouchPoints)
			drawTouchPoints(canvas);

	}

	private RectF cropRect = new RectF();
	private int boxEdge;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			int edge = 1;

			// Before drawRects is set, for example while detection is still running, a touch
			// picks nothing. The last box hit wins only when containment is found; otherwise edge
			// keeps the result from the final box.
			if (drawRects == null)
				break;
			for (RectF rect : drawRects) {
				edge = hitTest(event.getX(), event.getY(), rect);
				if (edge != 1) {
					if (edge == (1 << 5)) {
						// cropRect now refers to the RectF inside drawRects itself, not a copy, so
						// moving it edits the list the activity reads.
						cropRect = rect;
						break;
					}
				}
			}

			if (edge != 1) {
				boxEdge = edge;
				lastx = event.getX();
				lasty = event.getY();
				touchAction = (edge == (1 << 5)) ? TouchAction.Move
						: TouchAction.Grow;

			}

			break;

		case MotionEvent.ACTION_UP:
			touchAction = TouchAction.None;
			break;

		case MotionEvent.ACTION_MOVE:
			if (touchAction != TouchAction.None) {

				// Deltas are taken since the previous event, and lastx and lasty are updated after
				// each move, so the rectangle follows the finger step by step.
				float deltaX = event.getX() - lastx;
				float deltaY = event.getY() - lasty;
				resizeCropRect(boxEdge, deltaX, deltaY);
				lastx = event.getX();
				lasty = event.getY();
			}

			break;
		}

		// The view redraws after every touch event and always reports the event as consumed.
		invalidate();

		return true;
	}

	public enum TouchAction {
		None, Move, Grow;
	}
	/**
	 * Offsets the selected rectangle in place by the finger's movement.
	 */
	void moveCropRect(float delta_x, float delta_y) {

		RectF cr = new RectF(cropRect);

		cropRect.offset(delta_x, delta_y);

		cr.union(cropRect);
		cr.inset(-10, -10);

	}

	/**
	 * An edge value of 1 means no box was hit, so nothing changes. A value of 32 means the touch
	 * began inside a box, which is then moved.
	 */
	public void resizeCropRect(int edge, float deltaX, float deltaY) {

		RectF vcr = cropRect;

		if (edge == 1)
			return;

		if (edge == (1 << 5)) {

			moveCropRect(deltaX, deltaY);
		} else {
			int v = edge & ((1 << 1) | (1 << 2));
			int h = edge & ((1 << 3) | (1 << 4));

		}

	}

	public Bitmap getBitmap() {
		return bitmap;
	}
	/**
	 * Fills itemAction with the item's current center, scale and angle, reading LayerItem and
	 * StickerItem the same way. Bit 2 of handleFlags selects separate x/y scaling over uniform
	 * size, and bit 1 enables rotation.
	 */
	@Override
	public void getItemInfo(Object itemObj, ItemAction itemAction) {
		float centerX, centerY, size, xSize, ySize, rotation;
		boolean updateSize, updateXYSize, updateRotation;
		if (itemObj instanceof LayerItem) {
			LayerItem layerItem = (LayerItem) itemObj;
			centerX = layerItem.getCenterX();
			centerY = layerItem.getCenterY();
			updateSize = (handleFlags & 2) == 0;
			size = (layerItem.getScaleX() + layerItem.getScaleY()) / 2;
			updateXYSize = (handleFlags & 2) != 0;
			xSize = layerItem.getScaleX();
			ySize = layerItem.getScaleY();
			updateRotation = (handleFlags & 1) != 0;
			rotation = layerItem.getAngle();

		} else {
			StickerItem item = (StickerItem) itemObj;
			centerX = item.getCenterX();
			centerY = item.getCenterY();
			updateSize = (handleFlags & 2) == 0;
			size = (item.getScaleX() + item.getScaleY()) / 2;
			updateXYSize = (handleFlags & 2) != 0;
			xSize = item.getScaleX();
			ySize = item.getScaleY();
			updateRotation = (handleFlags & 1) != 0;
			rotation = item.getAngle();
		}
		itemAction.set(centerX, centerY, updateSize, size, updateXYSize, xSize, ySize, updateRotation, rotation);
	}
	/**
	 * Stores the touch points for drawTouchPoints and asks the item to take the new position,
	 * treating any item that is not a StickerItem as a LayerItem. The view redraws only when the
	 * item reports that it applied the position.
	 */
	@Override
	public boolean applyItemAction(Object itemObj, ItemAction itemAction,
			TouchPoints touchPoints) {
		this.touchPoints.set(touchPoints);
		boolean applied;
		if (itemObj instanceof StickerItem) {
			StickerItem item = (StickerItem) itemObj;
			applied = item.setPosition(itemAction);
		} else {
			LayerItem layerItem = (LayerItem) itemObj;
			applied = layerItem.setPosition(itemAction);
		}
		if (applied)
			invalidate();
		return applied;
	}
	/**
	 * Walks from the last item to the first, so the topmost item under the point wins. If that
	 * item is locked, the result is null rather than an item beneath it.
	 */
	public StickerItem findItemAt(TouchPoints touchPoints) {
		float mx = touchPoints.getX();
		float my = touchPoints.getY();
		for (int iItem = items.size();;) {
			if (--iItem < 0)
				break;
			StickerItem item = items.get(iItem);

			if (item.containsPoint(mx, my)) {
				if (item.isLocked())
					return null;
				return item;
			}
		}

		return null;
	}
	@Override
	public void selectItem(Object currentItemObj, TouchPoints touchPoints) {

		this.touchPoints.set(touchPoints);

		invalidate();

	}
	public ArrayList<StickerItem> getImages() {

		return items;
	}


	@Override
	public void onTap(Object currentItemObj, TouchPoints touchPoints) {
	}


	private Path path;

	private Paint dashPaint = new Paint();
	private ArrayList<PointF> pathPoints = new ArrayList<PointF>();

	public void setOnActionListener(OnActionListener listener) {

		actionListener = listener;
	}

	private OnActionListener actionListener;
	public interface OnActionListener {
	}
	PointF pointA = new PointF();
	PointF pointB = new PointF();


	private void drawTouchPoints(Canvas canvas) {
		if (touchPoints.isDown()) {
			markerPaint.setColor(Color.GREEN);
			markerPaint.setStrokeWidth(1);
			markerPaint.setStyle(Paint.Style.STROKE);
			markerPaint.setAntiAlias(true);
			float xs[] = touchPoints.getXs();
			float ys[] = touchPoints.getYs();
			float pressures[] = touchPoints.getPressures();
			// At most two touch points are drawn, and they are joined by a line only when there are
			// exactly two.
			int nDrawn = Math.min(touchPoints.getNumTouchPoints(), 2);
			for (int i = 0; i < nDrawn; i++) {
				// The value passed as the radius is twice radius, so a pressure of 0.5 draws a
				// circle of radius 20.
				float radius = 20 * pressures[i];
				float size = radius * 2;
				canvas.drawCircle(xs[i], ys[i], size,
						markerPaint);
			}
			if (nDrawn == 2) {
				markerPaint.setStrokeWidth(2);
				canvas.drawLine(xs[0], ys[0], xs[1], ys[1],
						markerPaint);
			}
		}
	}

	/**
	 * The list is kept by reference, not copied, so edits made by dragging are visible to whoever
	 * passed it in.
	 */
	public void setDrawRects(ArrayList<RectF> rects) {

		drawRects=rects;
	}

	public ArrayList<RectF> getDrawRects(){
		return drawRects;
	}

	public void setMode(boolean mode) {
		editMode = mode;

	}
}
