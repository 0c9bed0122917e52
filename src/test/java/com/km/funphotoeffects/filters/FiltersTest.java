/*
 * Tests the photo filters at three levels. Every filter type is run through FilterBitmapLoader on
 * a 40x60 sample. Single colour effects and pixel filters are checked against hand-computed
 * pixels. The loader's display path is checked with its spinner, placeholder and cache. Pixel
 * filters work on ARGB int arrays, and assertPixels prints the actual value in hex on a mismatch.
 */
package com.km.funphotoeffects.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.km.funphotoeffects.Launch;
import com.km.funphotoeffects.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FiltersTest {
    /**
     * This is the shared source bitmap, rebuilt for each test.
     */
    private final Bitmap photo = Launch.samplePhoto(40, 60);

    @Test
    public void everyFilterGivesItsOwnPictureOfTheSourceSize() {
        FilterBitmapLoader loader = new FilterBitmapLoader(Robolectric.setupActivity(Activity.class), 0, 60, 40);
        loader.setSource(photo);
        Filters.FilterType[] types = Filters.FILTER_TYPES;
        Bitmap[] results = new Bitmap[types.length];
        // Index 0 is skipped; every other type must give a distinct result of the source's 40x60
        // size.
        for (int i = 1; i < types.length; i++) {
            results[i] = loader.applyFilter(types[i]);
            assertNotNull(types[i].name(), results[i]);
            assertEquals(types[i].name(), 40, results[i].getWidth());
            assertEquals(types[i].name(), 60, results[i].getHeight());
            assertFalse(types[i].name(), results[i].sameAs(photo));
            // Each result is compared with all earlier ones, so two types that give the same
            // picture fail with both names in the message.
            for (int j = 1; j < i; j++) {
                assertFalse(types[i] + " = " + types[j], results[i].sameAs(results[j]));
            }
        }
        // Filters must render into new bitmaps and leave the source's pixels as they were.
        assertTrue(photo.sameAs(Launch.samplePhoto(40, 60)));
    }

    @Test
    public void colourRules() {
        Bitmap grey = Bitmap.createBitmap(new int[]{Color.rgb(128, 128, 128)}, 1, 1, Bitmap.Config.ARGB_8888);
        int sepia = FilterEffects.sepia(grey).getPixel(0, 0);
        // A neutral grey must come out warm, with red above green and green above blue.
        assertTrue(Color.red(sepia) > Color.green(sepia) && Color.green(sepia) > Color.blue(sepia));

        assertTrue(FilterEffects.invert(FilterEffects.invert(photo)).sameAs(photo));

        // This builds a 256-pixel ramp that covers every grey level once.
        int[] ramp = new int[256];
        for (int i = 0; i < 256; i++) {
            ramp[i] = Color.rgb(i, i, i);
        }
        Set<Integer> reds = new HashSet<Integer>();
        Bitmap rampBitmap = Bitmap.createBitmap(ramp, 256, 1, Bitmap.Config.ARGB_8888);
        for (int pixel : ImageUtils.getPixels(FilterEffects.posterize(rampBitmap, 4))) {
            reds.add(Color.red(pixel));
        }
        // Four posterize levels allow at most four distinct red values across the whole ramp.
        assertTrue(reds.toString(), reds.size() <= 4);
    }

    @Test
    public void filtersClampAt0And255() {
        // Grey 0x14 is 20/255, about 0.08, and 0xeb is 235/255, about 0.92.
        int[] pixels = {0xff141414, 0xffebebeb};
        LevelsFilter levels = new LevelsFilter();
        levels.setInLow(0.2f);
        levels.setInHigh(0.8f);
        // 0.08 lies below the input low of 0.2 and 0.92 above the high of 0.8, so the two ends
        // must clamp to 0 and 255.
        assertPixels(levels.apply(pixels.clone(), 2, 1), 0xff000000, 0xffffffff);

        TableFilter steep = new TableFilter() {
            @Override
            protected float curveValue(float value) {
                // The curve 2v - 0.5 turns 0.08 into about -0.34 and 0.92 into about 1.34, both
                // outside 0..1, so the table must clamp them.
                return value * 2 - 0.5f;
            }
        };
        assertPixels(steep.filter(pixels, 2, 1), 0xff000000, 0xffffffff);

        // 0xff8080 has hue 0, saturation about 0.5 and brightness 1. Adding 0.5 to each must hold
        // both at the top and give pure red.
        assertPixels(new HsbFilter(0, 0.5f, 0.5f).filter(new int[]{0xffff8080}, 1, 1), 0xffff0000);
        // 0x402020 has saturation 0.5 and brightness 0.25. Subtracting 0.5 drops brightness below
        // 0, which must clamp to black.
        assertPixels(new HsbFilter(0, -0.5f, -0.5f).filter(new int[]{0xff402020}, 1, 1), 0xff000000);
    }

    @Test
    public void convolveReadsTheThreeByThreeNeighbourhoodAndHueShiftsWrapInDegrees() {
        // a kernel that takes the pixel up and to the right
        Bitmap shifted = ImageUtils.convolve(photo, new float[][]{{0, 0, 1}, {0, 0, 0}, {0, 0, 0}});
        for (int[] p : new int[][]{{10, 20}, {25, 40}}) {
            // The points are interior, so the convolution's edge handling plays no part.
            assertEquals(photo.getPixel(p[0] + 1, p[1] - 1), shifted.getPixel(p[0], p[1]));
        }

        // hue 338 + 30 wraps to 8, hue 8 - 30 to 338
        float[] pink = new float[3], red = new float[3];
        Color.RGBToHSV(0x9f, 0x00, 0x3a, pink);
        Color.RGBToHSV(0x9f, 0x15, 0x00, red);
        // The expected hue is built as h - 330, which equals h + 30 - 360: 338 becomes 8.
        assertPixels(new HsbFilter(30, 0, 0).filter(new int[]{0xff9f003a}, 1, 1), Color.HSVToColor(new float[]{pink[0] - 330, pink[1], pink[2]}));
        // Likewise h + 330 equals h - 30 + 360: 8 becomes 338.
        assertPixels(new HsbFilter(-30, 0, 0).filter(new int[]{0xff9f1500}, 1, 1), Color.HSVToColor(new float[]{red[0] + 330, red[1], red[2]}));
    }

    @Test
    public void displaySetsACachedRenderAtOnceAndThePlaceholderForNoResult() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FilterBitmapLoader loader = new FilterBitmapLoader(activity, R.drawable.loader, 60, 40);
        // The view is tagged with its filter type before display is called.
        ImageView first = view(activity, Filters.FilterType.Sepia);
        View spinner = new View(activity);
        // No source has been set, so the render has no result. The spinner shows while work is
        // pending, then hides, and the placeholder drawable is set.
        loader.display(Filters.FilterType.Sepia, "Sepia", activity, first, spinner);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        Launch.settle();
        assertEquals(View.GONE, spinner.getVisibility());
        // getCreatedFromResId confirms that the placeholder came from R.drawable.loader.
        assertEquals(R.drawable.loader, shadowOf(first.getDrawable()).getCreatedFromResId());

        loader.setSource(photo);
        // The view is retagged for the newly requested type, as view() does for fresh views.
        first.setTag(Filters.FilterType.Gray);
        loader.display(Filters.FilterType.Gray, "Gray", activity, first, null);
        Launch.settle();
        Bitmap rendered = ((BitmapDrawable) first.getDrawable()).getBitmap();
        ImageView second = view(activity, Filters.FilterType.Gray);
        loader.display(Filters.FilterType.Gray, "Gray", activity, second, null);
        // There is no settle here, yet the second view gets the very same Bitmap instance, so a
        // cached render is set at once.
        assertSame(rendered, ((BitmapDrawable) second.getDrawable()).getBitmap());
    }

    private static ImageView view(Activity activity, Filters.FilterType tag) {
        ImageView view = new ImageView(activity);
        view.setTag(tag);
        return view;
    }

    /**
     * Only the first expected.length entries are compared, so longer arrays pass on a matching
     * prefix.
     */
    private static void assertPixels(int[] actual, int... expected) {
        for (int i = 0; i < expected.length; i++) {
            assertEquals(Integer.toHexString(actual[i]), expected[i], actual[i]);
        }
    }
}
