/*
 * Exercises sticker gestures on a PuzzleView by building raw MotionEvents and then checking each
 * sticker's centre, scale, angle and the taps reported. setUp adds red before blue, so blue is
 * drawn over red and is hit first where they overlap. touch sends events to the view, or to a
 * GestureHandler once one is set, and taps collects whatever the tap listener receives.
 */
package com.km.funphotoeffects.sticker;

import static org.junit.Assert.assertEquals;

import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import com.km.funphotoeffects.fruitface.FaceDetectionView;
import com.km.funphotoeffects.puzzleframes.PuzzleReadyListener;
import com.km.funphotoeffects.puzzleframes.PuzzleView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Drags, pinches and taps on a real PuzzleView with two stickers: a red 100x100 one centred at
 * (150,150) and, on top of it, a blue 100x40 one centred at (180,180).
 */
@RunWith(RobolectricTestRunner.class)
public class StickerTouchTest {
    /**
     * Context for PuzzleView that also implements PuzzleReadyListener with an empty onReady, so
     * the view can be built without a screen around it.
     */
    static class Host extends ContextWrapper implements PuzzleReadyListener {
        Host() {
            super(RuntimeEnvironment.getApplication());
        }

        public void onReady() {
        }
    }

    /**
     * The second pointer's index, 1, is shifted into the action's index bits, which is how
     * MotionEvent encodes per-pointer down and up actions.
     */
    private static final int POINTER_2_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int POINTER_2_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private PuzzleView view;
    private StickerItem bottom, top;
    private List<Object> taps = new ArrayList<>();
    private GestureHandler handler; // when set, touches go to it instead of the view's own

    @Before
    public void setUp() {
        view = new PuzzleView(new Host());
        view.setOnTapListener((item, touch) -> taps.add(item));
        bottom = sticker(100, 100, Color.RED, 100, 100);
        top = sticker(100, 40, Color.BLUE, 130, 160);
    }

    private StickerItem sticker(int w, int h, int color, int left, int top) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        StickerItem item = new StickerItem(bitmap, view.getResources());
        // placeAt takes the left and top edges, and the centres follow as edge plus half the size:
        // 130 + 100/2 = 180 and 160 + 40/2 = 180.
        item.placeAt(view.getResources(), new int[] { left, top });
        view.addImage(item);
        return item;
    }

    /** Sends one event with the given pointers (x, y pairs). */
    private void touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        MotionEvent event = MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        if (handler != null) {
            handler.onTouchEvent(event);
        } else {
            view.dispatchTouchEvent(event);
        }
        // The event goes back to the pool right after delivery, so nothing that receives it may
        // keep it.
        event.recycle();
    }

    private void assertState(StickerItem item, float x, float y, float scale, float angle) {
        assertEquals(x, item.getCenterX(), 0.01f);
        assertEquals(y, item.getCenterY(), 0.01f);
        assertEquals(scale, item.getScaleX(), 0.01f);
        assertEquals(scale, item.getScaleY(), 0.01f);
        assertEquals(angle, item.getAngle(), 0.01f);
    }

    @Test
    public void dragMovesTheTopmostStickerByTheDragAndDrawsItThere() {
        // (160,180) lies in both stickers, and the blue one, spanning x 130..230 and y 160..200,
        // must be the one grabbed.
        touch(MotionEvent.ACTION_DOWN, 160, 180);
        touch(MotionEvent.ACTION_MOVE, 180, 195);
        touch(MotionEvent.ACTION_MOVE, 200, 210);
        touch(MotionEvent.ACTION_UP, 200, 210);

        // The drag adds up to +40, +30, so blue's centre moves from (180,180) to (220,210); no tap
        // is reported because the finger moved.
        assertState(top, 220, 210, 1, 0);
        assertState(bottom, 150, 150, 1, 0);
        assertEquals(Arrays.asList(), taps);
        Bitmap shot = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        // Blue now spans x 170..270 and y 190..230, so (260,220) is blue, and (160,180), no longer
        // covered, shows red.
        assertEquals(Color.BLUE, shot.getPixel(260, 220));
        assertEquals(Color.RED, shot.getPixel(160, 180));
    }

    @Test
    public void spreadScalesTwistRotatesAndAVanishingSizeIsRefused() {
        // a face detection view (pinch off) made first leaves other views' pinch alone
        new FaceDetectionView(view.getContext());
        touch(MotionEvent.ACTION_DOWN, 160, 180);
        touch(POINTER_2_DOWN, 160, 180, 200, 180);
        // The gap grows from 40 to 80 px while the midpoint stays at (180,180), giving scale 2
        // with the centre unchanged.
        touch(MotionEvent.ACTION_MOVE, 140, 180, 220, 180);
        assertState(top, 180, 180, 2, 0);
        // The gap stays 80 px but now runs vertically, a quarter turn from the start, so the angle
        // becomes pi/2 while the scale stays 2.
        touch(MotionEvent.ACTION_MOVE, 180, 140, 180, 220);
        assertState(top, 180, 180, 2, (float) Math.PI / 2);
        // 4 px apart is a tenth of the start: 10x4 px would vanish, so the sticker keeps its size
        touch(MotionEvent.ACTION_MOVE, 180, 178, 180, 182);
        assertState(top, 180, 180, 2, (float) Math.PI / 2);
        touch(POINTER_2_UP, 180, 178, 180, 182);
        touch(MotionEvent.ACTION_UP, 180, 178);
        assertEquals(Arrays.asList(), taps);

        // turned upright, the 200x80 sticker now reaches down to y 280 but no longer right to x 280
        touch(MotionEvent.ACTION_DOWN, 180, 270);
        touch(MotionEvent.ACTION_UP, 180, 270);
        assertEquals(Arrays.asList(top), taps);
        touch(MotionEvent.ACTION_DOWN, 270, 180);
        touch(MotionEvent.ACTION_UP, 270, 180);
        assertEquals(Arrays.asList(top), taps);
    }

    @Test
    public void withPinchDisabledTwoFingersOnlyDrag() {
        handler = new GestureHandler(view);
        handler.pinchEnabled = false;
        touch(MotionEvent.ACTION_DOWN, 160, 180);
        touch(POINTER_2_DOWN, 160, 180, 200, 180);
        touch(MotionEvent.ACTION_MOVE, 140, 190, 240, 150);
        touch(POINTER_2_UP, 140, 190, 240, 150);
        touch(MotionEvent.ACTION_UP, 140, 190);

        // Only the first pointer's move (-20, +10) is applied, taking (180,180) to (160,190); the
        // midpoint's shift and the gap change from 40 to about 108 px are ignored.
        assertState(top, 160, 190, 1, 0);
    }

    @Test
    public void tapReachesTheListenerAndATouchOutsideMovesNothing() {
        // (110,110) is inside only the red sticker, because blue starts at x 130.
        touch(MotionEvent.ACTION_DOWN, 110, 110);
        touch(MotionEvent.ACTION_MOVE, 112, 111);
        touch(MotionEvent.ACTION_UP, 112, 111);
        assertEquals(Arrays.asList(bottom), taps); // a wobble within the slop is still a tap

        touch(MotionEvent.ACTION_DOWN, 300, 40);
        // A press outside both stickers grabs nothing, so sliding onto them afterwards moves
        // neither.
        touch(MotionEvent.ACTION_MOVE, 150, 150);
        touch(MotionEvent.ACTION_UP, 150, 150);
        touch(MotionEvent.ACTION_DOWN, 300, 40);
        touch(MotionEvent.ACTION_UP, 300, 40);
        // Red sits at (152,151) because the earlier 2, 1 px wobble still moved it, even though it
        // also counted as a tap.
        assertState(bottom, 152, 151, 1, 0);
        assertState(top, 180, 180, 1, 0);
        assertEquals(Arrays.asList(bottom), taps);
    }
}
