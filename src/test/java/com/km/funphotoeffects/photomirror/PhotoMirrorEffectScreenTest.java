/*
 * Tests the mirror screen, which takes its photo from the static
 * PhotoMirrorEffectScreen.sourceBitmap rather than from an intent. start() sets that field, builds
 * the activity and records the view's bitmap, the centre column and the top row of the centred
 * photo for pixel checks. tearDown clears the static field so later tests do not inherit a photo.
 * Helpers send touches, click controls, pick texture menu items and compare drawn pixels with
 * source pixels for the left mirror and the four-way mirror. Further tests cover ratio and frame,
 * a filter, stickers from the picker and from text art, drawing with undo and redo, saving and the
 * back button.
 */
package com.km.funphotoeffects.photomirror;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.km.funphotoeffects.Launch;
import com.km.funphotoeffects.R;
import com.km.funphotoeffects.filters.FilterEffects;
import com.km.funphotoeffects.filters.Filters;
import com.km.textartlib.TextArtLibActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** The mirror screen started on a 480x640 photo, as the home screen starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launch.PHONE)
public class PhotoMirrorEffectScreenTest {
    /**
     * Row of the source bitmap, counted from its top, where the mirror checks sample pixels;
     * adding top gives the same row in the view.
     */
    private static final int EYES_ROW = 346;
    private PhotoMirrorEffectScreen activity;
    private MirrorView view;
    private Bitmap source;
    /**
     * cx is the view's centre column, the mirror line; top is the view row of the source's first
     * row when the source is centred vertically, e.g. a 640-high source in a view 1000 high gives
     * top 180.
     */
    private int cx, top;

    @Before
    public void setUp() {
        start(480, 640);
    }

    private void start(int width, int height) {
        // Set before the activity is built, because the screen reads this static field when it is
        // created.
        PhotoMirrorEffectScreen.sourceBitmap = Launch.samplePhoto(width, height);
        activity = Robolectric.buildActivity(PhotoMirrorEffectScreen.class).setup().get();
        Launch.settle();
        view = activity.findViewById(R.id.mirrorView);
        // The view's bitmap after setup, not the sample photo, is the reference for all pixel
        // checks.
        source = view.getBitmap();
        cx = view.getWidth() / 2;
        top = view.getHeight() / 2 - source.getHeight() / 2;
    }

    @Test
    public void renderTaskShowsTheMirroredSourceAndClosesItsDialog() {
        // The task reads its input from the MirrorBitmapHolder static, so it is set first, and
        // both holder fields are cleared at the end.
        MirrorBitmapHolder.sourceBitmap = source;
        // as the screen starts it
        new MirrorRenderTask(view, activity, DistortionType.LEFT, 204, SurfaceType.NORMAL).execute("");
        Launch.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The task must put its result bitmap into the view, and that result must be a new bitmap,
        // not the source.
        assertEquals(MirrorBitmapHolder.resultBitmap, view.getBitmap());
        assertNotEquals(source, view.getBitmap());
        MirrorBitmapHolder.sourceBitmap = MirrorBitmapHolder.resultBitmap = null;
    }

    @After
    public void tearDown() {
        PhotoMirrorEffectScreen.sourceBitmap = null;
    }

    /**
     * Every event uses time 0; only the action and position vary.
     */
    private void touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * A drag in two equal steps, with UP at the end point.
     */
    private void drag(float x, float y, float dx, float dy) {
        touch(ACTION_DOWN, x, y);
        touch(ACTION_MOVE, x + dx / 2, y + dy / 2);
        touch(ACTION_MOVE, x + dx, y + dy);
        touch(ACTION_UP, x + dx, y + dy);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        Launch.settle();
    }

    private void pickMenuItem(int index) {
        ((ViewGroup) activity.findViewById(R.id.textureLayout)).getChildAt(index).performClick();
        Launch.settle();
    }

    /** Right of the centre line the photo from its left edge (moved left by offset), left of it the same mirrored. */
    private void assertMirrored(int offset) {
        // Samples ten columns d = 0, 23, ..., 207. Right of cx the view must show source column d
        // + offset, and column cx - 1 - d must equal column cx + d; with offset 40, view column cx
        // + 23 shows source column 63.
        Bitmap shot = Launch.draw(view);
        for (int d = 0; d < 230; d += 23) {
            assertEquals(source.getPixel(d + offset, EYES_ROW), shot.getPixel(cx + d, top + EYES_ROW));
            assertEquals(shot.getPixel(cx + d, top + EYES_ROW), shot.getPixel(cx - 1 - d, top + EYES_ROW));
        }
    }

    /** Each quadrant shows the photo turned about the centre point, the same in all four. */
    private void assertFourWay(boolean inverted) {
        Bitmap shot = Launch.draw(view);
        // cy is the view's centre row; w and h are used to turn the source by 180 degrees in the
        // default case.
        int cy = view.getHeight() / 2, w = source.getWidth(), h = source.getHeight();
        // Samples a and b from 0 to 200 in steps of 40, at equal distance from the centre point in
        // all four quadrants. In the default case the expected pixel is (w-1-a, h-1-b); for a
        // 480x640 source with a = 40 and b = 0 that is (439, 639).
        for (int a = 0; a < 240; a += 40) {
            for (int b = 0; b < 240; b += 40) { // inside the square area
                int expected = inverted ? source.getPixel(a, b) : source.getPixel(w - 1 - a, h - 1 - b);
                assertEquals(expected, shot.getPixel(cx + a, cy + b));
                assertEquals(expected, shot.getPixel(cx - 1 - a, cy + b));
                assertEquals(expected, shot.getPixel(cx + a, cy - 1 - b));
                assertEquals(expected, shot.getPixel(cx - 1 - a, cy - 1 - b));
            }
        }
    }

    /** The bounds of what the view drew, along its middle row and column. */
    private static Rect drawnRect(Bitmap shot) {
        // Starts from the full bitmap and moves each edge inward while the pixel on the middle row
        // or middle column is fully transparent, so only shapes that cross the middle are
        // measured.
        Rect rect = new Rect(0, 0, shot.getWidth(), shot.getHeight());
        while (Color.alpha(shot.getPixel(rect.left, shot.getHeight() / 2)) == 0) rect.left++;
        while (Color.alpha(shot.getPixel(rect.right - 1, shot.getHeight() / 2)) == 0) rect.right--;
        while (Color.alpha(shot.getPixel(shot.getWidth() / 2, rect.top)) == 0) rect.top++;
        while (Color.alpha(shot.getPixel(shot.getWidth() / 2, rect.bottom - 1)) == 0) rect.bottom--;
        return rect;
    }

    /** A sticker of this colour and height was just added centred across, a third down. */
    private void assertStickerDragsAndATapDeletesIt(int color, int height) {
        // y is the sticker's vertical centre when its top sits a third of the way down, less a
        // third of its height; for height 80 in a view 900 high, y = 300 - 26 + 40 = 314.
        int x = cx, y = view.getHeight() / 3 - height / 3 + height / 2;
        assertEquals(color, Launch.draw(view).getPixel(x, y));
        drag(x, y, 40, 30);
        assertEquals(color, Launch.draw(view).getPixel(x + 40, y + 30));
        // DOWN then UP at the same point is a tap; it opens an alert, and clicking its first item
        // deletes the sticker.
        touch(ACTION_DOWN, x + 40, y + 30);
        touch(ACTION_UP, x + 40, y + 30);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertNotEquals(color, Launch.draw(view).getPixel(x + 40, y + 30));
    }

    @Test
    public void leftMirrorReflectsThePhotoAtTheCentreLineAndADragSlidesIt() {
        assertMirrored(0);
        // Dragging from 100 px right of the line to 40 px left of that point shifts the shown
        // photo by 40 source columns, which assertMirrored(40) expects.
        drag(cx + 100, top + EYES_ROW, -40, 0);
        assertMirrored(40);
    }

    @Test
    public void m5AndM8GiveTheDefaultAndTheInvertedFourWayMirror() {
        // Menu items 4 and 5 are the M5 and M8 mirrors named in the test.
        pickMenuItem(4);
        assertFourWay(false);
        pickMenuItem(5);
        assertFourWay(true);
    }

    @Test
    public void theMirrorOpensSquareRatio2Draws4To3AndAFrameIconDrawsThatFrame() {
        start(640, 480); // not 3:4, so the area's shape can't come from the photo's
        Rect drawn = drawnRect(Launch.draw(view));
        assertEquals(1f, drawn.width() / (float) drawn.height(), 0.01);
        // The side of the square equals the source height within one pixel.
        assertEquals(source.getHeight(), drawn.height(), 1);
        click(R.id.imageView_Ratio);
        // Ratio item 1 gives 4:3; drawn is then kept for the frame check.
        pickMenuItem(1);
        drawn = drawnRect(Launch.draw(view));
        assertEquals(4 / 3f, drawn.width() / (float) drawn.height(), 0.01);

        click(R.id.imagrView_Frame);
        pickMenuItem(0);
        // Frame item 0 must draw this red 5 px inside the left edge of the drawn area.
        assertEquals(0xFFE53935, Launch.draw(view).getPixel(drawn.left + 5, drawn.centerY()));
    }

    @Test
    public void aFilterTileFiltersTheSourceAndRebuildsTheMirror() {
        click(R.id.imageView_Filter);
        // The tile index comes from the filter's position in FILTER_TYPES, which the strip
        // follows.
        int invert = Arrays.asList(Filters.FILTER_TYPES).indexOf(Filters.FilterType.Invert);
        ViewGroup tiles = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.scrlView)).getChildAt(0);
        tiles.getChildAt(invert).performClick();
        Launch.settle();
        // The view must now hold the inverted source, which then becomes the reference, so the
        // mirror check runs against the filtered photo.
        assertTrue(FilterEffects.invert(source).sameAs(view.getBitmap()));
        source = view.getBitmap();
        assertMirrored(0);
    }

    @Test
    public void aStickerFromThePickerIsAddedAndMoves() throws Exception {
        click(R.id.imagrView_Stickers);
        // The sticker screen is started for a result; the test starts it itself, picks the first
        // sticker and Done, then passes the picker's result back to the mirror screen.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Activity picker = Launch.start(request.intent);
        ((ViewGroup) picker.findViewById(R.id.stickerGrid)).getChildAt(0).performClick();
        picker.findViewById(R.id.stickerDone).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        Launch.settle();
        // The expected colour is the centre pixel of the picked sticker file, and its height tells
        // assertStickerDragsAndATapDeletesIt where to look.
        Bitmap sticker = BitmapFactory.decodeFile(result.getStringArrayListExtra("StickerpathList").get(0));
        assertStickerDragsAndATapDeletesIt(sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2),
                sticker.getHeight());
    }

    @Test
    public void textArtFromTheTextScreenIsAddedAndMoves() throws Exception {
        click(R.id.imagrView_Text);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TextArtLibActivity.class.getName(), request.intent.getComponent().getClassName());
        // the text screen shows the background the mirror asks for
        TextArtLibActivity.backgroundBitmap = null;
        // The static background is cleared first, so the background shown must come from the
        // request rather than from an earlier value; here it is thumb_txtart.
        ImageView background = Launch.start(request.intent).findViewById(R.id.imageview_photo);
        assertEquals(BitmapFactory.decodeResource(activity.getResources(), R.drawable.thumb_txtart).getPixel(0, 0),
                ((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(0, 0));
        // A solid blue 200x80 PNG is returned as the text image through the textimgurl extra, and
        // 80 is passed as the sticker height.
        Bitmap text = Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888);
        text.eraseColor(Color.BLUE);
        File file = new File(activity.getCacheDir(), "text.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            text.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("textimgurl", file.getPath()));
        assertStickerDragsAndATapDeletesIt(Color.BLUE, 80);
    }

    @Test
    public void drawModePaintsEveryStrokeWithThePickedBrushAndUndoRedoTakeTheLastOne() {
        click(R.id.buttonDraw);
        View picker = activity.findViewById(R.id.colorRelative);
        // the second brush of the first row is the ink brush; the colour starts red
        ((ViewGroup) picker.findViewById(R.id.linearLayout_natural1)).getChildAt(1).performClick();
        // imageYes closes the picker with the chosen brush.
        picker.findViewById(R.id.imageYes).performClick();
        // Two horizontal strokes, along rows 100 and 200, each from x 100 to x 400, so x 250 lies
        // on both.
        drag(100, 100, 300, 0);
        drag(100, 200, 300, 0);
        assertEquals(Color.RED, Launch.draw(view).getPixel(250, 100));
        assertEquals(Color.RED, Launch.draw(view).getPixel(250, 200));

        // Undo removes only the later stroke at row 200; redo puts it back.
        click(R.id.imageViewUndoClick);
        assertNotEquals(Color.RED, Launch.draw(view).getPixel(250, 200));
        assertEquals(Color.RED, Launch.draw(view).getPixel(250, 100));
        click(R.id.imageViewRedoClick);
        assertEquals(Color.RED, Launch.draw(view).getPixel(250, 200));
    }

    @Test
    public void saveWritesThePngOfTheWholeView() {
        click(R.id.imageview_photomirrorsave);
        File[] saved = Launch.saved();
        assertEquals(1, saved.length);
        // The saved PNG must equal a fresh drawing of the whole view.
        assertTrue(Launch.draw(view).sameAs(BitmapFactory.decodeFile(saved[0].getPath())));
    }

    @Test
    public void backClosesTheOpenMenuFirstAndLeavesOnlyWhenNoneIsOpen() {
        // The first back hides the open menu layout and keeps the activity running; the second
        // back finishes it.
        click(R.id.imageview_back);
        assertEquals(View.GONE, activity.findViewById(R.id.mirrorEffectMenuLayout).getVisibility());
        assertFalse(activity.isFinishing());
        click(R.id.imageview_back);
        assertTrue(activity.isFinishing());
    }
}
