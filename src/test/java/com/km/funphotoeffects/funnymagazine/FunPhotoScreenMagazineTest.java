/*
 * Checks the magazine screen, which draws a blurred copy of the photo behind a page and the sharp
 * photo as a movable sticker in the page's photo area. setUp builds the activity on a copied photo
 * and waits for three things: the sticker field, read by reflection; the blur file on external
 * storage; and a non-zero pixel at the view's corner. Tests then read pixels from fresh drawings
 * of the view. Helpers read the masthead colour above the photo area, drag the sticker with
 * synthetic touches and recognise grey. Tests cover a failed load, layer filters, switching pages,
 * saving only with the photo inside the area, and a downloaded page.
 */
package com.km.funphotoeffects.funnymagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.frames.server.FrameServer;
import com.km.funphotoeffects.Launch;
import com.km.funphotoeffects.R;
import com.km.funphotoeffects.sticker.StickerItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** The magazine screen opened on a 480x640 photo, as the home screen's gallery pick opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launch.PHONE)
public class FunPhotoScreenMagazineTest {
	/**
	 * Expected colours just above the photo area for the first and second built-in pages, as read
	 * by masthead().
	 */
	private static final int RED_MASTHEAD = 0xFFC62828, BLACK_MASTHEAD = 0xFF212121;
	private File photo;
	private FunPhotoScreenMagazine activity;
	private MagazineView view;
	private LinearLayout strip;
	/**
	 * The photo area of the page shown at setup; it is taken once, so after another page is chosen
	 * it need not match the view's hole.
	 */
	private Rect area;

	@Before
	public void setUp() throws Exception {
		photo = Launch.copyPhoto(null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FunPhotoScreenMagazine.class)
				.putExtra("original_image_path", photo.getPath());
		activity = Robolectric.buildActivity(FunPhotoScreenMagazine.class, intent).setup().get();
		view = activity.findViewById(R.id.collageView);
		strip = activity.findViewById(R.id.texture_layout);
		area = view.getHoleRect();
		// Together the three conditions mean the photo sticker exists, the blur has been written
		// and the page has been drawn.
		Launch.settleUntil(() -> sticker() != null && blurFile().exists() && Launch.draw(view).getPixel(0, 0) != 0);
	}

	@Test
	public void aPhotoThatFailsToLoadClosesTheWaitDialog() throws Exception {
		// Text bytes under a .jpg name cannot be decoded as an image; the wait dialog must still
		// close, both on the start intent and on the gallery result.
		File notAPicture = new File(photo.getParent(), "notes.jpg");
		Files.write(notAPicture.toPath(), "no picture".getBytes());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FunPhotoScreenMagazine.class)
				.putExtra("original_image_path", notAPicture.getPath());
		FunPhotoScreenMagazine screen = Robolectric.buildActivity(FunPhotoScreenMagazine.class, intent).setup().get();
		Launch.settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// the same picture picked from the gallery
		screen.onActivityResult(11, Activity.RESULT_OK, new Intent().putExtra("original_image_path", notAPicture.getPath()));
		Launch.settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private StickerItem sticker() {
		// Reads the private field photoDrawable; it stays null until the photo sticker exists,
		// which setUp waits on.
		return ReflectionHelpers.getField(activity, "photoDrawable");
	}

	private static File blurFile() {
		// The path where the screen writes its blurred background; setUp waits for this file to
		// exist.
		return new File(Environment.getExternalStorageDirectory(), "dexati/temp/blurbg.png");
	}

	/** The colour of the page just above its photo area. */
	private int masthead() {
		return Launch.draw(view).getPixel(area.centerX(), area.top - 5);
	}

	/**
	 * Starts at the sticker's current centre and sends DOWN, MOVE, MOVE, UP, using the loop index
	 * as the event time.
	 */
	private void drag(float dx, float dy) {
		float x = sticker().getCenterX(), y = sticker().getCenterY();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			// t is 0, 0.5, 1, 1, so the two moves land at half and at all of (dx, dy), and UP
			// stays at the end point.
			float t = Math.min(i, 2) / 2f;
			MotionEvent event = MotionEvent.obtain(0, i, actions[i], x + dx * t, y + dy * t, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	/**
	 * True when red, green and blue are equal, which is how greyscale filter output is recognised.
	 */
	private static boolean isGrey(int color) {
		return Color.red(color) == Color.green(color) && Color.green(color) == Color.blue(color);
	}

	@Test
	public void opensWithTheBlurredPhotoBehindAndTheSharpPhotoInThePhotoArea() {
		Bitmap blur = BitmapFactory.decodeFile(blurFile().getPath());
		assertEquals(view.getWidth(), blur.getWidth());
		assertEquals(view.getHeight(), blur.getHeight());
		// The top-centre pixel lies outside the photo area, so there the drawn view must equal the
		// blur file.
		assertEquals(blur.getPixel(view.getWidth() / 2, 0), Launch.draw(view).getPixel(view.getWidth() / 2, 0));
		// The sticker's centre must be within one pixel of the area's centre.
		assertEquals(area.centerX(), sticker().getCenterX(), 1);
		assertEquals(area.centerY(), sticker().getCenterY(), 1);
		assertTrue(view.isPhotoInFrame());
		Bitmap sharp = sticker().getBitmap();
		// The centre of the sharp bitmap must be what the view draws at the area's centre.
		assertEquals(sharp.getPixel(sharp.getWidth() / 2, sharp.getHeight() / 2), Launch.draw(view).getPixel(area.centerX(), area.centerY()));
		assertEquals(RED_MASTHEAD, masthead());
	}

	@Test
	public void filtersChangeOnlyTheChosenLayerAndOriginalRestoresIt() {
		// Taken before any filter, so the check can show that a foreground filter leaves the
		// background untouched.
		int background = Launch.draw(view).getPixel(view.getWidth() / 2, 0);
		activity.findViewById(R.id.imgViewSetting).performClick();
		activity.findViewById(R.id.textView_foreground_filter).performClick();
		// Four tiles: this test expects tile 3 to give sepia, tile 0 the original and tile 1
		// greyscale.
		assertEquals(4, strip.getChildCount());
		// The sticker's bitmap is later read at the same (240, 5), which relies on it keeping the
		// photo's 480x640 size.
		int sky = BitmapFactory.decodeFile(photo.getPath()).getPixel(240, 5);
		strip.getChildAt(3).performClick();
		Launch.settleUntil(() -> {
			// Sepia is recognised by red > green > blue at that pixel rather than by exact values.
			int sepia = sticker().getBitmap().getPixel(240, 5);
			return Color.red(sepia) > Color.green(sepia) && Color.green(sepia) > Color.blue(sepia);
		});
		assertEquals(background, Launch.draw(view).getPixel(view.getWidth() / 2, 0));

		strip.getChildAt(0).performClick();
		// Tile 0 must restore the original pixel exactly.
		Launch.settleUntil(() -> sticker().getBitmap().getPixel(240, 5) == sky);

		StickerItem foreground = sticker();
		activity.findViewById(R.id.imgViewSetting).performClick();
		activity.findViewById(R.id.textView_background_filter).performClick();
		strip.getChildAt(1).performClick();
		Launch.settleUntil(() -> isGrey(Launch.draw(view).getPixel(view.getWidth() / 2, 0)));
		// The background filter must neither replace the sticker object nor change its pixels.
		assertTrue(foreground == sticker() && foreground.getBitmap().getPixel(240, 5) == sky);
	}

	@Test
	public void theSecondPageReplacesTheFirst() {
		// Child 1 of the strip is taken to be the second built-in page.
		strip.getChildAt(1).performClick();
		assertEquals(BLACK_MASTHEAD, masthead());
	}

	@Test
	public void savesThePageOnlyWithThePhotoInTheArea() {
		// Dragging left by the area's width moves the sticker's centre out of the area.
		drag(-area.width(), 0);
		assertFalse(view.isPhotoInFrame());
		activity.findViewById(R.id.imgViewSave).performClick();
		Launch.settle();
		// The save is refused with this toast and no file is written.
		assertEquals(activity.getString(R.string.text_please_add_picture_in_frame), ShadowToast.getTextOfLatestToast());
		assertEquals(0, Launch.saved().length);

		// Dragging back the same distance returns the photo into the area, so this save writes one
		// file equal to the view's bitmap.
		drag(area.width(), 0);
		activity.findViewById(R.id.imgViewSave).performClick();
		Launch.settle();
		assertEquals(1, Launch.saved().length);
		assertTrue(view.getBitmap().sameAs(BitmapFactory.decodeFile(Launch.saved()[0].getPath())));
	}

	@Test
	public void aDownloadedPageCanBeChosen() throws Exception {
		// This server serves only this test; the finally block stops it and clears the property
		// even if an assertion fails.
		FrameServer server = new FrameServer();
		System.setProperty("frames.server", server.getUrl());
		try {
			// Child 2 is the download entry; after the fetch the strip is rebuilt with three
			// thumbnails.
			strip.getChildAt(2).performClick();
			Launch.settleUntil(() -> strip.getChildCount() == 3);
			ImageView thumb = (ImageView) strip.getChildAt(0);
			thumb.performClick();
			Rect hole = view.getHoleRect();
			// Pixel (1, 1) of the thumbnail must be the colour drawn just above the new hole, and
			// the new hole must differ from the first page's area.
			assertEquals(((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(1, 1),
					Launch.draw(view).getPixel(hole.centerX(), hole.top - 5));
			assertNotEquals(area, hole);
		} finally {
			server.stop();
			System.clearProperty("frames.server");
		}
	}
}
