/*
 * Tests the picture-in-picture blur screen on a generated stripe photo whose sharp and blurred
 * forms differ in neighbouring-pixel contrast. start() writes that photo, launches the activity
 * and finds the view. Window paths live in the static PathStore.paths, which clearPaths empties
 * after each test so counts do not carry over. assertFramed checks, for each window path, a
 * covering sticker that draws sharp stripes inside the window, and blurred stripes above the
 * frame. Other tests cover switching thumbnails, fitting a wide frame after a tall one, saving,
 * and mapping the mask's windows to paths at two view sizes.
 */
package com.km.funphotoeffects.pipblur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.ViewGroup;

import com.km.funphotoeffects.Launch;
import com.km.funphotoeffects.R;
import com.km.helpers.ImageUtils;
import com.km.helpers.LayoutHelper;
import com.km.helpers.PathStore;
import com.km.sticker.touch.StickerEditor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts PIPBlurActivity on a photo of 12 px black and white stripes: sharp, they differ a lot between
 * neighbouring pixels; blurred, hardly at all.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launch.PHONE)
public class PIPBlurTest {
    private PIPBlurActivity activity;
    private PIPBlurView view;

    @Before
    public void start() throws Exception {
        Bitmap photo = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        Paint paint = new Paint();
        // Stripes alternate every 12 px: x 0-11 is black and 12-23 white, so x % 24 == 0 marks the
        // start of a black stripe.
        for (int x = 0; x < 480; x += 12) {
            paint.setColor(x % 24 == 0 ? Color.BLACK : Color.WHITE);
            canvas.drawRect(x, 0, x + 12, 640, paint);
        }
        // Written to a file so the screen loads it by path, the way it loads a picked photo.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "stripes.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PIPBlurActivity.class)
                .putExtra("original_image_path", file.getPath());
        activity = (PIPBlurActivity) Launch.start(intent);
        Launch.settle();
        view = (PIPBlurView) activity.findViewById(R.id.sticker);
    }

    @After
    public void clearPaths() {
        // PathStore.paths is static, so without this the next test would see this test's windows.
        PathStore.paths.clear();
    }

    @Test
    public void showsTheSharpPhotoInTheWindowOverTheBlur() {
        RectF window = assertFramed(1);
        // Ten pixels left of the first window, at its middle height, the frame must be this cream
        // colour.
        assertEquals(0xFFF5F0E1, Launch.draw(view).getPixel((int) window.left - 10, (int) window.centerY()));
    }

    @Test
    public void tappingAThumbnailSwapsFrameAndStickers() {
        ((ViewGroup) activity.findViewById(R.id.texture_layout)).getChildAt(1).performClick();
        Launch.settle();
        // Thumbnail 1 is a two-window frame; assertFramed returns the bounds of the first path,
        // the upper window.
        RectF top = assertFramed(2);
        // the crimson bar between the two windows
        assertEquals(0xFFC62828, Launch.draw(view).getPixel((int) top.centerX(), (int) top.bottom + 10));
    }

    @Test
    public void aWideFrameAfterATallOneIsFittedToTheWidth() {
        // The helper passes a tall frame and then a wide one through setBitmap and returns the
        // drawn result; red 2 px from the left at mid height shows that the wide frame spans the
        // view's width.
        Bitmap shown = Launch.drawTallThenWide(view, view::setBitmap);
        assertEquals(Color.RED, shown.getPixel(2, shown.getHeight() / 2));
    }

    @Test
    public void saveWritesWhatTheViewShows() {
        activity.findViewById(R.id.image_view_save).performClick();
        Launch.settle();
        File[] saved = Launch.saved();
        assertEquals(1, saved.length);
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        // The PNG must have the view's size and, at the centre of the first window, the pixel the
        // view draws.
        assertEquals(view.getWidth(), png.getWidth());
        assertEquals(view.getHeight(), png.getHeight());
        RectF window = new RectF();
        PathStore.paths.get(0).computeBounds(window, true);
        assertEquals(Launch.draw(view).getPixel((int) window.centerX(), (int) window.centerY()),
                png.getPixel((int) window.centerX(), (int) window.centerY()));
    }

    @Test
    public void masksGiveOnePathPerWindowFittedToTheView() {
        RectF bounds = new RectF();
        int[][] sizes = { { 600, 1000 }, { 600, 200 } };
        // frame2's mask is 300x400 with windows (30,30)-(270,190) and (30,210)-(270,370):
        // width-fit doubles it and centres it 100 px down; height-fit halves it, 225 px in
        float[][] expected = { { 60, 160, 540, 480 }, { 240, 15, 360, 95 } };
        // Each size reloads the mask into an empty PathStore, so the paths laid out come only from
        // this load.
        for (int i = 0; i < sizes.length; i++) {
            PathStore.paths.clear();
            ImageUtils.loadImage(activity, R.drawable.frame2_mask);
            // frame2_mask has two windows, so loading it adds exactly two paths.
            assertEquals(2, PathStore.paths.size());
            new LayoutHelper(activity).layout(sizes[i][0], sizes[i][1]);
            PathStore.paths.get(0).computeBounds(bounds, true);
            assertEquals(new RectF(expected[i][0], expected[i][1], expected[i][2], expected[i][3]), bounds);
        }
    }

    /**
     * One sticker per window, covering it; inside, the view shows the sticker's sharp stripes, and
     * above the frame the blurred ones. Returns the first window.
     */
    private RectF assertFramed(int windows) {
        Bitmap shown = Launch.draw(view);
        assertEquals(windows, PathStore.paths.size());
        assertEquals(windows, view.getImages().size());
        RectF window = new RectF();
        // Windows are checked from last to first so that the first window's bounds remain in
        // window for the return.
        for (int i = windows - 1; i >= 0; i--) {
            PathStore.paths.get(i).computeBounds(window, true);
            StickerEditor sticker = (StickerEditor) view.getImages().get(i);
            assertTrue(sticker.getMinX() <= window.left && sticker.getMaxX() >= window.right
                    && sticker.getMinY() <= window.top && sticker.getMaxY() >= window.bottom);
            // Drawing the sticker alone on a blank bitmap shows what it puts at the window centre;
            // the full view must show the same pixel there, so nothing covers it.
            Bitmap alone = Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888);
            sticker.draw(new Canvas(alone));
            int x = (int) window.centerX(), y = (int) window.centerY();
            assertEquals(alone.getPixel(x, y), shown.getPixel(x, y));
            // Staying 5 px inside the window's sides, the row must keep a red step above 60, which
            // only sharp stripes give.
            assertTrue(contrast(shown, y, (int) window.left + 5, (int) window.right - 5) > 60);
        }
        // The frame must start more than 20 px down, so row drawRect.top / 2 lies above it; there
        // every red step must stay below 20, as blurred stripes give.
        assertTrue(view.drawRect.top > 20);
        assertTrue(contrast(shown, view.drawRect.top / 2, 0, shown.getWidth()) < 20);
        return window;
    }

    /** The largest difference in red between neighbouring pixels of row y from x0 to x1. */
    private static int contrast(Bitmap bitmap, int y, int x0, int x1) {
        // Compares each pixel with its right neighbour from x0 to x1 - 2; a sharp black-to-white
        // edge gives a step near 255, while a blur spreads it over many pixels.
        int max = 0;
        for (int x = x0; x < x1 - 1; x++) {
            max = Math.max(max, Math.abs(Color.red(bitmap.getPixel(x, y)) - Color.red(bitmap.getPixel(x + 1, y))));
        }
        return max;
    }
}
