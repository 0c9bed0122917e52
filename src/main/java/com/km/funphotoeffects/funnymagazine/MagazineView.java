/*
 * Composes a magazine cover in three layers. A blurred backdrop is stretched to the whole view,
 * the user's photos are drawn as StickerItem layers, and the page bitmap goes last so that only
 * its transparent area shows the photos. setPage scans the page once to find that area, and
 * layoutPage maps the page and the area into view pixels whenever the page or the view size
 * changes. Touches go through a GestureHandler, which calls back into the TouchCallback methods to
 * pick, move, scale and rotate photos. getBitmap draws the same layers into a bitmap the size of
 * the fitted page.
 */
package com.km.funphotoeffects.funnymagazine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.funphotoeffects.R;
import com.km.funphotoeffects.sticker.GestureHandler;
import com.km.funphotoeffects.sticker.GestureHandler.TouchPoints;
import com.km.funphotoeffects.sticker.GestureHandler.TouchCallback;
import com.km.funphotoeffects.sticker.LayerItem;
import com.km.funphotoeffects.sticker.StickerItem;
import com.km.funphotoeffects.sticker.StickerItem.ItemAction;

import java.io.File;
import java.util.ArrayList;

/**
 * A magazine page: the blurred background fills the view, the movable photos lie on it, and the
 * page, fitted and centred in the view, lies on top. The page's transparent pixels are its photo
 * area.
 */
public class MagazineView extends View implements TouchCallback {

	private static final int[] PAGES = { R.drawable.frame_1_magazine,
			R.drawable.frame_2_magazine };

	/**
	 * isPhotoInFrame answers false until the owner sets this to true; nothing in this view sets
	 * it.
	 */
	public boolean photoLoaded;

	/**
	 * Photos are drawn in list order, so later ones lie above earlier ones. findItemAt walks the
	 * list backwards to match.
	 */
	private ArrayList<StickerItem> photos = new ArrayList<StickerItem>();
	private GestureHandler touchHandler = new GestureHandler(this);
	private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	private Bitmap blurImage;
	private Bitmap pageBitmap;
	// the page's photo area in page pixels; the page and that area in view pixels
	private Rect pageHole;
	private Rect pageRect;
	private Rect holeRect;

	public MagazineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The view has no size yet, so layoutPage returns early here and onSizeChanged does the
		// first layout.
		setBundledPage(0);
	}

	/** Shows the bundled page 0 or 1. */
	public void setBundledPage(int index) {
		setPage(BitmapFactory.decodeResource(getResources(), PAGES[index]));
	}

	/** Shows a downloaded page. */
	public void setDownloadedPage(File file, int index) {
		setPage(BitmapFactory.decodeFile(file.getPath()));
	}

	private void setPage(Bitmap page) {
		if (page == null) {
			return;
		}
		pageBitmap = page;
		int w = page.getWidth(), h = page.getHeight();
		// One int per page pixel; a 1000 by 1500 page needs 1.5 million entries for this scan.
		int[] pixels = new int[w * h];
		page.getPixels(pixels, 0, w, 0, 0, w, h);
		int left = w, top = h, right = 0, bottom = 0;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Alpha is the top byte. The unsigned shift leaves only that byte, so only fully
				// transparent pixels compare equal to 0.
				if (pixels[y * w + x] >>> 24 == 0) {
					left = Math.min(left, x);
					top = Math.min(top, y);
					// right and bottom are kept exclusive, as Rect expects: a hole that covers
					// only column 10 gives left 10 and right 11.
					right = Math.max(right, x + 1);
					bottom = Math.max(bottom, y + 1);
				}
			}
		}
		// If no pixel is fully transparent, left stays w and right stays 0, so the whole page is
		// taken as the photo area.
		pageHole = left < right ? new Rect(left, top, right, bottom) : new Rect(0, 0, w, h);
		layoutPage();
		invalidate();
	}

	private void layoutPage() {
		if (pageBitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// The smaller ratio fits the whole page inside the view. Example: a 1080 by 1920 view and
		// an 800 by 1200 page give min(1.35, 1.6) = 1.35, so the page is drawn at 1080 by 1620,
		// centred with its top at 150.
		float scale = Math.min((float) getWidth() / pageBitmap.getWidth(),
				(float) getHeight() / pageBitmap.getHeight());
		int w = Math.round(pageBitmap.getWidth() * scale);
		int h = Math.round(pageBitmap.getHeight() * scale);
		pageRect = new Rect((getWidth() - w) / 2, (getHeight() - h) / 2,
				(getWidth() + w) / 2, (getHeight() + h) / 2);
		// The hole is scaled by the same factor and offset by the page's top-left, so it stays
		// aligned with the drawn page. In the example above, a hole left of 100 page pixels
		// becomes view x 135.
		holeRect = new Rect(pageRect.left + Math.round(pageHole.left * scale),
				pageRect.top + Math.round(pageHole.top * scale),
				pageRect.left + Math.round(pageHole.right * scale),
				pageRect.top + Math.round(pageHole.bottom * scale));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Needed because the constructor's setPage ran before the view had a size.
		layoutPage();
	}

	/** The page's photo area in view pixels. */
	public Rect getHoleRect() {
		// Null until the view has been laid out with a page.
		return holeRect;
	}

	public void addPhoto(StickerItem photo) {
		photos.add(photo);
		invalidate();
	}

	public void clearPhotos() {
		photos.clear();
		invalidate();
	}

	/**
	 * Places the last added photo: fitted to the rect when one is given, else at natural size
	 * with its top-left at (x, y).
	 */
	public void positionPhoto(Context context, int x, int y, Rect rect) {
		// Works on the last element, so addPhoto must come first; on an empty list this throws.
		StickerItem photo = photos.get(photos.size() - 1);
		if (rect != null) {
			photo.load(context.getResources(), rect);
		} else {
			photo.placeAt(context.getResources(), new int[] { x, y });
		}
		invalidate();
	}

	public void setBlurImage(Bitmap bitmap) {
		blurImage = bitmap;
		invalidate();
	}

	/** Whether the photo's centre lies in the page's photo area. */
	public boolean isPhotoInFrame() {
		if (!photoLoaded || photos.isEmpty() || holeRect == null) {
			return false;
		}
		StickerItem photo = photos.get(photos.size() - 1);
		// The centre is truncated to int first. Rect.contains treats the right and bottom edges as
		// outside.
		return holeRect.contains((int) photo.getCenterX(), (int) photo.getCenterY());
	}

	/** The composed page, at its size in the view. */
	public Bitmap getBitmap() {
		// Layout must have run, because pageRect is null before then. The translate moves the
		// page's top-left to the bitmap's origin, which crops away the backdrop outside the page.
		Bitmap bitmap = Bitmap.createBitmap(pageRect.width(), pageRect.height(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(-pageRect.left, -pageRect.top);
		drawLayers(canvas);
		return bitmap;
	}

	/**
	 * After this drawLayers draws nothing, since the backdrop and page are both cleared, until a
	 * new page and backdrop are set.
	 */
	public void release() {
		photos.clear();
		if (pageBitmap != null) {
			pageBitmap.recycle();
			pageBitmap = null;
		}
		blurImage = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawLayers(canvas);
	}

	private void drawLayers(Canvas canvas) {
		// A recycled backdrop is skipped, because drawing a recycled bitmap throws.
		if (blurImage != null && !blurImage.isRecycled()) {
			canvas.drawBitmap(blurImage, null, new Rect(0, 0, getWidth(), getHeight()), paint);
		}
		if (pageRect == null || pageBitmap == null) {
			return;
		}
		for (StickerItem photo : photos) {
			// Photos are drawn before the page, so its opaque parts cover them and only the hole
			// shows them.
			photo.draw(canvas, pageRect);
		}
		canvas.drawBitmap(pageBitmap, null, pageRect, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return touchHandler.onTouchEvent(event);
	}

	@Override
	public Object findItemAt(TouchPoints touch) {
		// Checks the topmost photo first, matching the draw order, so among overlapping photos the
		// visible one is picked.
		for (int i = photos.size() - 1; i >= 0; i--) {
			if (photos.get(i).containsPoint(touch.getX(), touch.getY())) {
				return photos.get(i);
			}
		}
		return null;
	}

	@Override
	public void getItemInfo(Object item, ItemAction action) {
		LayerItem photo = (LayerItem) item;
		// Reports the centre, a uniform scale averaged from the two axes, the per-axis scales and
		// the angle. The flags allow scale and angle changes but not per-axis ones. Example:
		// scaleX 1.2 and scaleY 0.8 give a scale of 1.0.
		action.set(photo.getCenterX(), photo.getCenterY(), true,
				(photo.getScaleX() + photo.getScaleY()) / 2, false, photo.getScaleX(),
				photo.getScaleY(), true, photo.getAngle());
	}

	@Override
	public boolean applyItemAction(Object item, ItemAction action, TouchPoints touch) {
		// setPosition may refuse the new state. Only an accepted change triggers a redraw, and the
		// result goes back to GestureHandler.
		boolean moved = ((LayerItem) item).setPosition(action);
		if (moved) {
			invalidate();
		}
		return moved;
	}

	@Override
	public void selectItem(Object item, TouchPoints touch) {
		// Only redraws; this view keeps no record of a selected item.
		invalidate();
	}

	@Override
	public void onTap(Object item, TouchPoints touch) {
	}
}
