/*
 * Tests the face screens under Robolectric. FaceDetectionActivity places eye and mouth markers on
 * a photo, and on done it cuts out an oval face for the fruit-face or sun-and-moon screen, chosen
 * by the "activity" extra. The next screens receive the face file under "inputpath" and the eye
 * and mouth strips as Rects under "array", then place the face as a sticker on a picture and save
 * it. Helpers build these intents, send touches, and check sticker placement in view pixels
 * against FaceRegions areas given in picture pixels. PickedImages answers the gallery pick's Uri
 * with a file path.
 */
package com.km.funphotoeffects.fruitface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.km.funphotoeffects.Launch;
import com.km.funphotoeffects.R;
import com.km.funphotoeffects.screens.sunmoon.StickerActivityMoon;
import com.km.funphotoeffects.screens.sunmoon.StickerViewMoon;
import com.km.funphotoeffects.sticker.StickerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Face detection, fruit face and sunny face on a 540x960 px phone, with the sample photo (480x640). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launch.PHONE)
public class FruitFaceTest {

    /**
     * The boolean goes in as the "activity" extra: true leads to the fruit-face screen and false
     * to the sun-and-moon screen.
     */
    private static FaceDetectionActivity detect(boolean fruit) throws Exception {
        Intent intent = new Intent().putExtra("inputpath", Launch.copyPhoto(null).getAbsolutePath()).putExtra("activity", fruit);
        // setup runs the full lifecycle, and settle lets detection answer before the view is
        // drawn.
        FaceDetectionActivity activity = Robolectric.buildActivity(FaceDetectionActivity.class, intent).setup().get();
        Launch.settle();
        // drawn once, as on a phone before any touch: the view keeps where it drew the photo
        View view = activity.findViewById(R.id.sticker);
        Launch.draw(view);
        return activity;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down and event times are 0 and there is no meta state; every step of a gesture goes to
        // the same view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void noFaceFoundPlacesTheFallbackMarkersAndADragMovesOnlyTheOneUnderTheFinger() throws Exception {
        FaceDetectionView view = detect(true).findViewById(R.id.sticker);
        // eyes 20% of the width apart at 30% of the height, mouth that far below, each box that wide
        List<RectF> expected = new ArrayList<>(Arrays.asList(new RectF(162, 234, 270, 342),
                new RectF(270, 234, 378, 342), new RectF(216, 342, 324, 450)));
        // The boxes are 108 px square. The eye centres sit at x 216 and 324 with y 288, and the
        // mouth centre is at 270, 396.
        assertEquals(expected, view.getDrawRects());

        // The press lands at 216,288, the centre of the left eye box, then moves by 20,10 before
        // lifting.
        touch(view, MotionEvent.ACTION_DOWN, 216, 288);
        touch(view, MotionEvent.ACTION_MOVE, 236, 298);
        touch(view, MotionEvent.ACTION_UP, 236, 298);
        // Only the pressed box shifts, by the same 20,10; the other two stay put.
        expected.get(0).offset(20, 10);
        assertEquals(expected, view.getDrawRects());
    }

    @Test
    public void aTouchWhileDetectionStillRunsPicksNothing() throws Exception {
        Intent intent = new Intent().putExtra("inputpath", Launch.copyPhoto(null).getAbsolutePath()).putExtra("activity", true);
        // created, its detection not yet answered
        FaceDetectionActivity activity = Robolectric.buildActivity(FaceDetectionActivity.class, intent).create().get();
        FaceDetectionView view = activity.findViewById(R.id.sticker);
        // The touch arrives before detection has answered. After settling, all three markers must
        // still be there.
        touch(view, MotionEvent.ACTION_DOWN, 216, 288);
        touch(view, MotionEvent.ACTION_UP, 216, 288);
        Launch.settle();
        assertEquals(3, view.getDrawRects().size());
    }

    @Test
    public void doneCutsAFadedOvalFaceAndOpensTheFruitOrTheSunMoonScreen() throws Exception {
        // Both flags go through the same cut; only the next screen differs.
        for (boolean fruit : new boolean[] { true, false }) {
            FaceDetectionActivity activity = detect(fruit);
            // Done must finish this screen and start the next one.
            activity.findViewById(R.id.imageButtonDone).performClick();
            assertTrue(activity.isFinishing());

            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals((fruit ? AddFruitFaceScreen.class : StickerActivityMoon.class).getName(), next.getComponent().getClassName());
            // the oval around the eyes (photo pixels 144,77 - 336,293); the eye strip and the mouth strip inside it
            Bitmap face = BitmapFactory.decodeFile(next.getStringExtra("inputpath"));
            // The size is 192 = 336 - 144 by 216 = 293 - 77. The eye boxes' span of 162..378 view
            // pixels, divided by the width scale 540/480 = 1.125, gives those columns 144..336.
            assertEquals(192, face.getWidth());
            assertEquals(216, face.getHeight());
            // The oval leaves the corners fully transparent and the centre opaque.
            assertEquals(0, Color.alpha(face.getPixel(0, 0)));
            assertEquals(0, Color.alpha(face.getPixel(191, 215)));
            assertEquals(255, Color.alpha(face.getPixel(96, 108)));
            // The strip rects are in the face picture's own pixels.
            assertEquals(Arrays.asList(new Rect(0, 48, 192, 96), new Rect(48, 120, 144, 216)),
                    next.getParcelableArrayListExtra("array"));
        }
    }

    @Test
    public void edgeFaderRampsAlphaUpFromEachVisibleEdge() {
        // an opaque 200x200 square inside a transparent 10 px margin
        Bitmap src = Bitmap.createBitmap(220, 220, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(src);
        canvas.clipRect(10, 10, 210, 210);
        canvas.drawColor(Color.RED);
        Bitmap faded = BitmapEdgeFader.fadeEdges(src);
        // Each row holds a pixel on one edge of the square followed by the inward step, for the
        // left, right, top and bottom edges.
        int[][] fromEdges = { { 10, 110, 1, 0 }, { 209, 110, -1, 0 }, { 110, 10, 0, 1 }, { 110, 209, 0, -1 } };
        for (int[] e : fromEdges) {
            // The pixel one step outside the square must stay fully transparent.
            assertEquals(0, Color.alpha(faded.getPixel(e[0] - e[2], e[1] - e[3])));
            int[] alphas = new int[5];
            for (int i = 0; i < 5; i++) {
                // Alpha is sampled 0, 8, 16, 24 and 32 pixels inward.
                alphas[i] = Color.alpha(faded.getPixel(e[0] + e[2] * i * 8, e[1] + e[3] * i * 8));
            }
            // 1 a pixel up to 16, then 5 a pixel
            assertEquals(Arrays.toString(new int[] { 0, 8, 16, 56, 96 }), Arrays.toString(alphas));
            // Past 16 px, 16 + 5 × 48 = 256 passes 255 at 64 px, so by 70 px alpha is capped at
            // full.
            assertEquals(255, Color.alpha(faded.getPixel(e[0] + e[2] * 70, e[1] + e[3] * 70)));
        }
    }

    /** A face picture as the detection screen hands it on, and the two rects. */
    private static Intent faceIntent() throws Exception {
        // The picture is 192x216, the size the detection test above cuts, and it comes with the
        // same strip rects.
        File file = new File(Environment.getExternalStorageDirectory(), "face.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Launch.samplePhoto(192, 216).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent().putExtra("inputpath", file.getAbsolutePath()).putParcelableArrayListExtra("array",
                new ArrayList<>(Arrays.asList(new Rect(0, 48, 192, 96), new Rect(48, 120, 144, 216))));
    }

    /** The face sticker is centred on the picture's face area (centre and size in picture pixels) and fills it. */
    private static void assertPlaced(View view, Bitmap picture, float[] area, List<StickerItem> stickers) {
        assertEquals(1, stickers.size());
        StickerItem face = stickers.get(0);
        // The expected placement assumes the picture fills the view's width and is centred
        // vertically.
        float scale = (float) view.getWidth() / picture.getWidth();
        float top = (view.getHeight() - picture.getHeight() * scale) / 2;
        // A 1.5 px tolerance absorbs rounding of the scaled centre.
        assertEquals(area[0] * scale, face.getCenterX(), 1.5f);
        assertEquals(top + area[1] * scale, face.getCenterY(), 1.5f);
        float width = (face.getMaxX() - face.getMinX()) / (area[2] * scale);
        // Taking the smaller ratio means the sticker must cover the area and match it in at least
        // one dimension.
        assertEquals(1, Math.min(width, (face.getMaxY() - face.getMinY()) / (area[3] * scale)), 0.01f);
    }

    /** Done, then the one picture saved to the public Pictures folder, with the face's skin at the face area's centre. */
    private static Bitmap done(Activity activity, float[] area) {
        activity.findViewById(R.id.buttonDone).performClick();
        // Settling runs the posted work before the Pictures folder is read.
        Launch.settle();
        File[] saved = Launch.saved();
        assertEquals(1, saved.length);
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        // area is in picture pixels, so the saved file must be at the picture's own resolution
        // with the face drawn at the area's centre.
        assertEquals(Color.rgb(230, 180, 150), picture.getPixel((int) area[0], (int) area[1]));
        return picture;
    }

    @Test
    public void fruitFaceSitsInTheFruitsFaceAreaFollowsAnotherFruitAndSaves() throws Exception {
        AddFruitFaceScreen screen = Robolectric.buildActivity(AddFruitFaceScreen.class, faceIntent()).setup().get();
        FruitFaceView view = screen.findViewById(R.id.sticker);
        // fruit_1 is the picture shown first.
        assertPlaced(view, view.getBitmap(), FaceRegions.getFruitFacePoints(R.drawable.fruit_1), view.getImages());

        ((ViewGroup) screen.findViewById(R.id.containerCategory)).getChildAt(4).performClick();
        float[] area = FaceRegions.getFruitFacePoints(R.drawable.fruit_5);
        assertPlaced(view, view.getBitmap(), area, view.getImages());

        Bitmap saved = done(screen, area);
        // The file is saved at 750x900, whatever the view's size.
        assertEquals(750, saved.getWidth());
        assertEquals(900, saved.getHeight());
    }

    @Test
    public void sunnyFaceSitsInTheMoonThenInTheSunAndSaves() throws Exception {
        StickerActivityMoon screen = Robolectric.buildActivity(StickerActivityMoon.class, faceIntent()).setup().get();
        StickerViewMoon view = screen.findViewById(R.id.sticker);
        // moon1 is shown first, and the fifth category entry switches to sun1.
        assertPlaced(view, view.getBitmap(), FaceRegions.getMoonSunPoints(R.drawable.moon1), view.getImages());

        ((ViewGroup) screen.findViewById(R.id.containerCategory)).getChildAt(4).performClick();
        float[] area = FaceRegions.getMoonSunPoints(R.drawable.sun1);
        assertPlaced(view, view.getBitmap(), area, view.getImages());

        Bitmap saved = done(screen, area);
        assertEquals(480, saved.getWidth());
        assertEquals(480, saved.getHeight());
    }

    @Test
    public void aWidePictureAfterATallOneIsFittedToTheWidthOnEachFaceScreen() throws Exception {
        FaceDetectionView detection = detect(true).findViewById(R.id.sticker);
        FruitFaceView fruit = Robolectric.buildActivity(AddFruitFaceScreen.class, faceIntent()).setup().get().findViewById(R.id.sticker);
        StickerViewMoon moon = Robolectric.buildActivity(StickerActivityMoon.class, faceIntent()).setup().get().findViewById(R.id.sticker);
        // Each view is drawn with a tall picture and then a wide one, each loaded through that
        // view's own method.
        for (Bitmap shown : new Bitmap[] { Launch.drawTallThenWide(detection, detection::loadBitmap),
                Launch.drawTallThenWide(fruit, fruit::setFruitBitmap), Launch.drawTallThenWide(moon, moon::setBaseBitmap) }) {
            // Each rendering must show red 2 px from the left edge at half height, which is where
            // a picture fitted to the full width reaches.
            assertEquals(Color.RED, shown.getPixel(2, shown.getHeight() / 2));
        }
    }

    /** Answers a picked image's Uri with its file path, as the media store does. */
    public static class PickedImages extends ContentProvider {
        /**
         * The test sets this before the provider is registered, and every query returns this one
         * path.
         */
        static String path;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // There is one DATA row for any Uri, columns or selection.
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
            cursor.addRow(new Object[] { path });
            return cursor;
        }

        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Writes play no part in the pick and do nothing.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void galleryPickOpensDetectionWithThePickedPath() throws Exception {
        PickedImages.path = Launch.copyPhoto(null).getAbsolutePath();
        Robolectric.setupContentProvider(PickedImages.class, "picked");
        Start start = Robolectric.setupActivity(Start.class);
        ((ViewGroup) ((ViewGroup) start.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        ShadowActivity shadow = shadowOf(start);
        // The pick is wrapped in a chooser, so the ACTION_PICK intent is read from EXTRA_INTENT.
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        // The result Uri resolves through PickedImages to the copied photo's path.
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked/1")));
        Intent next = shadow.getNextStartedActivity();
        assertEquals(FaceDetectionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PickedImages.path, next.getStringExtra("inputpath"));
        // Start must finish once it has handed the path to detection.
        assertTrue(start.isFinishing());
    }
}
