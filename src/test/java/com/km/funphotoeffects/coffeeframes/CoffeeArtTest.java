/*
 * Checks the coffee cup screen. start opens the sticker screen on a sample photo and waits for the
 * photo to appear in the cup as a FrameItem. scale and assertOverHole convert the cup's hole from
 * frame pixels to screen positions through the view's fitRect. The tests cover placement and
 * dragging, the saved result, refitting a wide cup, the dark-to-coffee and light-to-foam pixel
 * mapping of CoffeeFilter, and swapping between bundled and downloaded cups.
 */
package com.km.funphotoeffects.coffeeframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.frames.server.FrameServer;
import com.km.funphotoeffects.Launch;
import com.km.funphotoeffects.R;
import com.km.funphotoeffects.screens.StickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launch.PHONE)
public class CoffeeArtTest {
    private StickerActivity activity;
    private CoffeeFrameView view;

    private void start() throws Exception {
        // The generated sample photo, whose face features sit at known fractions, which the eye
        // and foam checks rely on.
        File photo = Launch.copyPhoto(null);
        Intent intent = new Intent().putExtra("original_image_path", photo.getPath()).putExtra("isGallery", true);
        activity = Robolectric.buildActivity(StickerActivity.class, intent).setup().get();
        view = (CoffeeFrameView) activity.findViewById(R.id.stickerView);
        awaitPhoto(null);
    }

    /** Settles until a new photo is in the cup (the image loader runs on its own threads). */
    private FrameItem awaitPhoto(FrameItem old) {
        // Waits until the view holds exactly one image and that image is a different object from
        // the old one. old is null on the first wait.
        Launch.settleUntil(() -> view.getImages().size() == 1 && view.getImages().get(0) != old);
        assertEquals(1, view.getImages().size());
        assertNotEquals(old, view.getImages().get(0));
        return (FrameItem) view.getImages().get(0);
    }

    /** Screen pixels per frame pixel. */
    private float scale() {
        // The side margin is counted twice, so the frame is taken as centred across. For example,
        // a 300 px frame shown 540 px wide with no margin gives 1.8.
        return (view.getWidth() - 2 * view.fitRect.left) / view.getBitmap().getWidth();
    }

    /** The item covers the hole (left, top, right, bottom in frame pixels) of the frame on screen. */
    private void assertOverHole(FrameItem item, float left, float top, float right, float bottom) {
        float s = scale();
        // The hole's centre in screen coordinates, within 1 px. For the bundled cup's hole of
        // 45–255 this is frame x 150, scaled and shifted by the margin.
        assertEquals(view.fitRect.left + s * (left + right) / 2, item.getCenterX(), 1);
        assertEquals(view.fitRect.top + s * (top + bottom) / 2, item.getCenterY(), 1);
        // The item must reach at least to each edge of the hole, with 1 px of slack, and may
        // extend beyond it.
        assertTrue(item.getMinX() <= view.fitRect.left + s * left + 1 && item.getMaxX() >= view.fitRect.left + s * right - 1);
        assertTrue(item.getMinY() <= view.fitRect.top + s * top + 1 && item.getMaxY() >= view.fitRect.top + s * bottom - 1);
    }

    private void touch(int action, float x, float y) {
        // The down time is 0 and the event time is the current uptime, so the touches arrive in
        // time order.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void photoGoesIntoTheCupAsCoffeeArtAndIsSavedMoved() throws Exception {
        start();
        FrameItem item = (FrameItem) view.getImages().get(0);
        // the cup's hole: centre 150,195, 210x280
        assertOverHole(item, 45, 55, 255, 335);
        int[] pixels = new int[item.getBitmap().getWidth() * item.getBitmap().getHeight()];
        item.getBitmap().getPixels(pixels, 0, item.getBitmap().getWidth(), 0, 0, item.getBitmap().getWidth(), item.getBitmap().getHeight());
        int clear = 0;
        for (int p : pixels) {
            // No pixel of the photo equals the plain coffee colour. Some must be fully transparent
            // (value 0), so part of the cup shows through.
            assertNotEquals(CoffeeFilter.COFFEE, p);
            clear += p == 0 ? 1 : 0;
        }
        assertTrue(clear > 0);

        // drag the photo 20 frame pixels right and 30 down, then save
        float s = scale(), x = item.getCenterX(), y = item.getCenterY();
        touch(MotionEvent.ACTION_DOWN, x, y);
        // The drag arrives in two moves, half of the distance and then all of it.
        touch(MotionEvent.ACTION_MOVE, x + 10 * s, y + 15 * s);
        touch(MotionEvent.ACTION_MOVE, x + 20 * s, y + 30 * s);
        touch(MotionEvent.ACTION_UP, x + 20 * s, y + 30 * s);
        assertEquals(x + 20 * s, item.getCenterX(), 1);
        activity.findViewById(R.id.buttonSave).performClick();
        Launch.settle();

        File[] saved = Launch.saved();
        Bitmap result = BitmapFactory.decodeFile(saved[0].getPath());
        // The saved picture has the frame's size, 300×400, not the screen's size.
        assertEquals(300, result.getWidth());
        assertEquals(400, result.getHeight());
        // the photo's left eye (at 42%, 48% of it) shows the cup's coffee, the face around it is foam
        float eyeX = 45 + 0.42f * 210 + 20, eyeY = 55 + 0.48f * 280 + 30;
        assertEquals(view.getBitmap().getPixel(150, 195), result.getPixel((int) eyeX, (int) eyeY));
        // Fifteen pixels right of and below the eye lies light skin, which must be cream foam with
        // red above 180.
        assertTrue(Color.red(result.getPixel((int) eyeX + 15, (int) eyeY + 15)) > 180);
        // the cup's rim on the left stays white
        assertEquals(Color.WHITE, result.getPixel(35, 200));
    }

    @Test
    public void aWideCupAfterATallOneIsFittedToTheWidth() throws Exception {
        start();
        // The view's own setBitmap receives both pictures, and red at x = 2 halfway down shows the
        // wide cup reaches the left edge.
        Bitmap shown = Launch.drawTallThenWide(view, view::setBitmap);
        assertEquals(Color.RED, shown.getPixel(2, shown.getHeight() / 2));
    }

    @Test
    public void darkBecomesCoffeeAndLightBecomesFoam() {
        int[] in = {Color.BLACK, Color.rgb(90, 60, 50), Color.GRAY, Color.rgb(200, 200, 200), Color.WHITE};
        // Two leading slots plus two rows of six: 12 ints. Only one row is written.
        int[] out = new int[2 + 2 * in.length];
        // one row of five pixels into rows of six, starting at 2
        new CoffeeFilter(5, 1, 6).apply(new PixelBuffer(in, 0), new PixelBuffer(out, 2));
        assertEquals(CoffeeFilter.COFFEE, out[2]);
        assertEquals(CoffeeFilter.COFFEE, out[3]);
        // Grey, light grey and white must come out opaque and grow lighter in order, with red
        // above green above blue.
        for (int i = 4; i < 7; i++) {
            // opaque, lighter than the one before, brown to cream (red over green over blue)
            assertEquals(0xFF, Color.alpha(out[i]));
            assertTrue(Color.red(out[i]) > Color.red(out[i - 1]) && Color.blue(out[i]) > Color.blue(out[i - 1]));
            assertTrue(Color.red(out[i]) > Color.green(out[i]) && Color.green(out[i]) > Color.blue(out[i]));
        }
        assertTrue(Color.blue(out[6]) > 200);
        // Index 7 is the row's sixth slot, beyond the five pixels, and must stay untouched.
        assertEquals(0, out[7]);
    }

    @Test
    public void downloadedCupReplacesTheFrameAndTakesThePhoto() throws Exception {
        FrameServer server = new FrameServer();
        // Set before start so the screen sees the server. The finally block clears it so later
        // tests are not affected.
        System.setProperty("frames.server", server.getUrl());
        try {
            start();
            int cupCorner = view.getBitmap().getPixel(5, 5);
            activity.findViewById(R.id.buttonDownload).performClick();
            Launch.settle();
            LinearLayout strip = (LinearLayout) activity.findViewById(R.id.texture_layout);
            // The downloads fill the texture strip with three buttons, and the second one is
            // chosen.
            assertEquals(3, strip.getChildCount());
            FrameItem bundled = (FrameItem) view.getImages().get(0);
            strip.getChildAt(1).performClick();
            FrameItem item = awaitPhoto(bundled);
            // The downloaded cup has a different hole, 40–260 by 40–360 frame pixels, and the
            // photo is refitted to it.
            assertOverHole(item, 40, 40, 260, 360);
            // A changed corner pixel shows the frame bitmap itself was replaced.
            assertNotEquals(cupCorner, view.getBitmap().getPixel(5, 5));
            int downloadedCorner = view.getBitmap().getPixel(5, 5);

            // the second built-in button reloads the cup last chosen, here the downloaded one
            activity.findViewById(R.id.buttonCup).performClick();
            activity.findViewById(R.id.imageButtonTemplate2).performClick();
            item = awaitPhoto(item);
            assertOverHole(item, 40, 40, 260, 360);
            assertEquals(downloadedCorner, view.getBitmap().getPixel(5, 5));

            // back to the bundled cup through the cup chooser
            activity.findViewById(R.id.buttonCup).performClick();
            activity.findViewById(R.id.imageButtonTemplate1).performClick();
            assertOverHole(awaitPhoto(item), 45, 55, 255, 335);
            assertEquals(cupCorner, view.getBitmap().getPixel(5, 5));
        } finally {
            // Stopping the server in finally frees it even when an assertion fails.
            server.stop();
            System.clearProperty("frames.server");
        }
    }
}
