/*
 * Draws one fixed stroke with every brush type onto a 300×200 bitmap. It then checks three things:
 * each brush painted only near the stroke, each painted enough to be seen, and no two brushes
 * produced identical pixels. Each brush gets the same colour, alpha, size and touch sequence, so
 * any difference between bitmaps comes from the brush itself.
 */
package com.km.drawonphotolib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import com.km.drawonphotolib.brush.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrushTest {

    @Test
    public void everyBrushPaintsAlongItsStrokeOnlyAndLooksItsOwnWay() {
        Context context = RuntimeEnvironment.getApplication();
        // PatternBrush appears twice, with its default constructor and with the canvas size, so
        // both ways of building it must draw distinctly. The other sized constructors also receive
        // the 300×200 canvas size.
        Brush[] brushes = {new BasicBrush(), new BeadBrush(), new BlurBrush(), new CalligraphyBrush(),
                new ChalkBrush(), new CrayonBrush(), new DashedBrush(), new DotBrush(), new DottedBrush(),
                new EmbossBrush(), new FeltBrush(), new GlowBrush(), new GradientBrush(), new ImageBrush(context),
                new InkBrush(), new MosaicBrush(), new OutlineBrush(), new PatternBrush(), new PatternBrush(300, 200),
                new PenBrush(), new PencilBrush(), new ShadowBrush(), new SketchBrush(), new SoftBrush(),
                new SprayBrush(300, 200), new StripeBrush(), new TextureBrush(context), new TiledBrush(300, 200),
                new WaveBrush()};
        Bitmap[] drawn = new Bitmap[brushes.length];
        for (int b = 0; b < brushes.length; b++) {
            Brush brush = brushes[b];
            String name = brush.getClass().getSimpleName();
            // Both colour setters are called, so a brush that reads either one still gets a
            // colour.
            brush.setColor(Color.RED);
            brush.setColorValue(Color.BLUE);
            brush.setAlpha(255);
            brush.setSize(10);
            // down at (60, 100), moves over a gentle bump, up at (240, 100)
            float[][] stroke = {{60, 100}, {100, 94}, {150, 92}, {200, 96}, {240, 100}};
            for (int i = 0; i < stroke.length; i++) {
                // The first point is the press, the last is the release, and every point between
                // them is a move.
                int action = i == 0 ? MotionEvent.ACTION_DOWN
                        : i == stroke.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                // Event times are i·10 ms, so the stroke takes 40 ms.
                brush.onTouch(MotionEvent.obtain(0, i * 10, action, stroke[i][0], stroke[i][1], 0));
            }
            // A fresh transparent bitmap per brush keeps each brush's pixels separate for the
            // pairwise comparison.
            drawn[b] = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            brush.draw(new Canvas(drawn[b]));
            int near = 0;
            for (int y = 0; y < 200; y++) {
                for (int x = 0; x < 300; x++) {
                    if (Color.alpha(drawn[b].getPixel(x, y)) == 0) {
                        continue;
                    }
                    // The stroke covers x 60–240 and y 92–100. The allowed box extends 35 px past
                    // it on the left and right, 37 px above and 45 px below, which leaves room for
                    // brush width, blur and shadows.
                    boolean far = x < 25 || x > 275 || y < 55 || y > 145;
                    assertFalse(name + " painted far from the stroke at " + x + "," + y, far);
                    near++;
                }
            }
            // Over 150 non-transparent pixels are required, which is fewer than one pixel per
            // column of the 180 px stroke, so a brush that drew almost nothing fails.
            assertTrue(name + " painted only " + near + " pixels", near > 150);
        }
        // Every pair is compared once, with a < b, and sameAs needs every pixel to match, so any
        // visible difference between two brushes passes.
        for (int a = 0; a < brushes.length; a++) {
            for (int b = a + 1; b < brushes.length; b++) {
                assertFalse(brushes[a].getClass().getSimpleName() + " looks like " + brushes[b].getClass().getSimpleName(),
                        drawn[a].sameAs(drawn[b]));
            }
        }
    }
}
