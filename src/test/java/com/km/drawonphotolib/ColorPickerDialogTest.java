/*
 * Exercises the colour picker through its view, as the screen that embeds it does. show builds a
 * picker with this test as both colour listener and brush listener, puts its view in a fresh
 * layout and lets the main looper lay it out. touch then presses and releases inside the hue bar,
 * the saturation-brightness square or the alpha strip. The callbacks record the confirmed colour,
 * a cancel, and every brush handed over, so each test asserts on those records.
 */
package com.km.drawonphotolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.km.drawonphotolib.brush.Brush;
import com.km.drawonphotolib.brush.CrayonBrush;
import com.km.drawonphotolib.brush.DotBrush;
import com.km.drawonphotolib.brush.SprayBrush;
import com.km.drawonphotolib.brushstyles.BrushChangeListener;
import com.km.drawonphotolib.brushstyles.BrushStyleIds;
import com.km.drawonphotolib.settings.BrushSettings;
import com.km.funphotoeffects.Launch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker as the mirror screen uses it: built with the saved color, a listener and a brush
 * listener, its view added to the screen's layout and shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launch.PHONE)
public class ColorPickerDialogTest implements ColorPickerDialog.ColorPickerListener, BrushChangeListener {
    /**
     * A plain Activity hosts the picker's view inside a FrameLayout, so no app screen is needed.
     */
    private Activity activity;
    private FrameLayout layout;
    private ColorPickerDialog picker;
    /**
     * Null until onColorConfirmed runs; unboxing it before a confirm would throw.
     */
    private Integer confirmedColor;
    private boolean cancelled;
    /**
     * Every brush passed to onBrushChanged, in order, including a null one.
     */
    private final List<Brush> brushes = new ArrayList<Brush>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new FrameLayout(activity);
        activity.setContentView(layout);
    }

    @After
    public void tearDown() {
        // Uses the picker from the last show call, so every test must call show at least once or
        // this would fail on a null picker.
        picker.resetFlags();
    }

    private View show(int color, BrushSettings settings) {
        picker = new ColorPickerDialog(activity, color, true, this, this, settings);
        // The earlier picker's view is removed, so lookups by id find only the newest picker's
        // views.
        layout.removeAllViews();
        layout.addView(picker.getView());
        picker.show();
        // Running the main looper lets layout happen, so the touch coordinates computed from
        // getWidth and getHeight are not zero.
        shadowOf(Looper.getMainLooper()).idle();
        return picker.getView();
    }

    private static void touch(View view, float x, float y) {
        // A press and a release at the same point, 10 ms apart.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void hueBarAndSquareSetTheConfirmedColor() {
        View view = show(Color.RED, null);
        View hue = view.findViewById(R.id.ambilwarna_viewHue);
        View square = view.findViewById(R.id.ambilwarna_viewSatBri);
        // a quarter down the bar is hue 270; a quarter into the square is saturation 0.25, brightness 0.75
        touch(hue, 5, hue.getHeight() / 4f);
        touch(square, square.getWidth() / 4f, square.getHeight() / 4f);
        view.findViewById(R.id.imageYes).performClick();

        float[] hsv = new float[3];
        Color.colorToHSV(confirmedColor, hsv);
        // The tolerances allow for touch positions landing on whole pixels.
        assertEquals(270, hsv[0], 2);
        assertEquals(0.25, hsv[1], 0.02);
        assertEquals(0.75, hsv[2], 0.02);
        assertEquals(255, Color.alpha(confirmedColor));
        // with no brush picked, the picker's own crayon goes on in that color
        assertTrue(brushes.get(0) instanceof CrayonBrush);
        assertEquals((int) confirmedColor, brushes.get(0).getColor());
        // Confirming hides the picker's view.
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void pickedBrushTakesColorSizeAndAlphaAndCancelHandsNull() {
        View view = show(Color.BLUE, null);
        ((SeekBar) view.findViewById(R.id.seekbar_size)).setProgress(20);
        View alpha = view.findViewById(R.id.ambilwarna_alphaCheckered);
        // Touching halfway down the alpha strip is expected to give alpha 128, half of 255 rounded
        // up.
        touch(alpha, 5, alpha.getHeight() / 2f);
        // the first button of the second row is the dot brush
        ((ViewGroup) view.findViewById(R.id.linearLayout_natural2)).getChildAt(0).performClick();
        view.findViewById(R.id.imageYes).performClick();

        Brush brush = brushes.get(0);
        assertTrue(brush instanceof DotBrush);
        assertEquals(BrushStyleIds.DOT, brush.getStyle());
        assertEquals(20, brush.getSize());
        assertEquals(128, brush.getAlpha());
        // The brush colour keeps the blue picked at the start and carries the alpha from the
        // strip.
        assertEquals(Color.argb(128, 0, 0, 255), brush.getColor());
        assertEquals(brush.getColor(), (int) confirmedColor);

        // A second picker is shown in the same layout, replacing the first one's view.
        View again = show(Color.BLUE, null);
        // No is pressed with a touch, and the brush listener then receives null.
        touch(again.findViewById(R.id.imageNo), 5, 5);
        assertTrue(cancelled);
        assertNull(brushes.get(brushes.size() - 1));
    }

    @Test
    public void savedSettingsRebuildTheSavedStyle() {
        // as the mirror screen saves a confirmed brush
        BrushSettings settings = new BrushSettings();
        settings.setColor(Color.GREEN);
        settings.setAlpha(255);
        settings.setSize(12);
        settings.setStyle(BrushStyleIds.SPRAY);
        View view = show(Color.GREEN, settings);
        view.findViewById(R.id.imageYes).performClick();

        Brush brush = brushes.get(0);
        assertTrue(brush instanceof SprayBrush);
        assertEquals(Color.GREEN, brush.getColor());
        assertEquals(12, brush.getSize());
    }

    @Override
    public void onColorConfirmed(ColorPickerDialog dialog, int color) {
        confirmedColor = color;
    }

    @Override
    public void onCancel(ColorPickerDialog dialog) {
        cancelled = true;
    }

    @Override
    public void onBrushChanged(Brush brush) {
        brushes.add(brush);
    }
}
