/*
 * Tests the puzzle screen, which places the photo as a single movable sticker under a frame drawn
 * around frameRect. setUp only builds the gallery-style intent on a copied photo. Each test calls
 * start() itself, so one test can instead stop at create() and save before the photo is placed.
 * border() reads the frame colour 5 px inside the top-left corner of frameRect, and tests compare
 * it with built-in and downloaded frame colours. Touches go straight to the view with time 0.
 */
package com.km.funphotoeffects.puzzleframes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The puzzle screen started on a 480x640 photo, as the gallery starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launch.PHONE)
public class PuzzleFrameActivityTest {
    /**
     * Expected border colours of the first and second built-in frames.
     */
    private static final int PURPLE = 0xFF6A1B9A, ORANGE = 0xFFEF6C00;
    private Intent intent;
    private PuzzleFrameActivity activity;
    private PuzzleView view;
    private LinearLayout strip;

    @Before
    public void setUp() throws Exception {
        // Kept in a field so start() and the save-before-placement test can build the activity
        // from the same intent.
        intent = new Intent(RuntimeEnvironment.getApplication(), PuzzleFrameActivity.class)
                .putExtra("original_image_path", Launch.copyPhoto(null).getPath()).putExtra("isGallery", true);
    }

    private void start() {
        activity = Robolectric.buildActivity(PuzzleFrameActivity.class, intent).setup().get();
        Launch.settle();
        view = activity.findViewById(R.id.photoView);
        strip = activity.findViewById(R.id.texture_layout);
    }

    private int border() {
        return Launch.draw(view).getPixel(view.frameRect.left + 5, view.frameRect.top + 5);
    }

    private void touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void photoStartsCentredUnderTheFrameATapLeavesItAndADragMovesIt() {
        start();
        assertEquals(1, view.getImages().size());
        StickerItem photo = (StickerItem) view.getImages().get(0);
        float x = photo.getCenterX(), y = photo.getCenterY();
        // The photo's centre must match the frame's centre within one pixel.
        assertArrayEquals(new float[] { view.frameRect.exactCenterX(), view.frameRect.exactCenterY() },
                new float[] { x, y }, 1);
        // (240, 320) is the centre of the 480x640 photo bitmap, and the view must draw that pixel
        // at the sticker's centre.
        int middle = photo.getBitmap().getPixel(240, 320);
        assertEquals(middle, Launch.draw(view).getPixel((int) x, (int) y));
        assertEquals(PURPLE, border());

        // DOWN then UP at the same point is a tap and must not move the photo at all, with
        // tolerance 0.
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        assertArrayEquals(new float[] { x, y }, new float[] { photo.getCenterX(), photo.getCenterY() }, 0);

        // A drag ending 40 px right and 30 px down must move the centre by exactly that, within
        // 0.01, and the photo's middle pixel must follow it.
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + 20, y + 10);
        touch(MotionEvent.ACTION_MOVE, x + 40, y + 30);
        touch(MotionEvent.ACTION_UP, x + 40, y + 30);
        assertArrayEquals(new float[] { x + 40, y + 30 }, new float[] { photo.getCenterX(), photo.getCenterY() }, 0.01f);
        assertEquals(middle, Launch.draw(view).getPixel((int) x + 40, (int) y + 30));
    }

    @Test
    public void theSecondThumbnailSwapsTheFrame() {
        start();
        // Eight thumbnails: child 1 is the second frame and child 2 is the download entry.
        assertEquals(8, strip.getChildCount());
        strip.getChildAt(1).performClick();
        assertEquals(ORANGE, border());
    }

    @Test
    public void aDownloadThumbnailFetchesTheServersFramesAndPickingOneShowsIt() throws Exception {
        FrameServer server = new FrameServer();
        System.setProperty("frames.server", server.getUrl());
        try {
            start();
            strip.getChildAt(2).performClick();
            // Waits until the strip no longer holds the eight built-in thumbnails, then expects
            // the server's three frames.
            Launch.settleUntil(() -> strip.getChildCount() != 8);
            assertEquals(3, strip.getChildCount());
            for (int i = 0; i < 3; i++) {
                ImageView thumb = (ImageView) strip.getChildAt(i);
                thumb.performClick();
                // After each downloaded thumbnail is picked, its pixel (1, 1) must be the border
                // colour.
                assertEquals(((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(1, 1), border());
            }
        } finally {
            server.stop();
            System.clearProperty("frames.server");
        }
    }

    @Test
    public void saveBeforeThePhotoIsPlacedAlertsAndWritesNothing() {
        // Only create() runs, so the photo is not yet placed; saving must then show save_alert and
        // write nothing.
        activity = Robolectric.buildActivity(PuzzleFrameActivity.class, intent).create().get();
        activity.findViewById(R.id.imgViewSave1).performClick();
        Launch.settle();
        assertEquals(activity.getString(R.string.save_alert), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Launch.saved().length);
    }

    @Test
    public void saveWritesThePngOfTheView() {
        start();
        activity.findViewById(R.id.imgViewSave1).performClick();
        Launch.settle();
        File[] saved = Launch.saved();
        assertEquals(1, saved.length);
        // The saved PNG must equal a fresh drawing of the view.
        assertTrue(Launch.draw(view).sameAs(BitmapFactory.decodeFile(saved[0].getPath())));
    }
}
