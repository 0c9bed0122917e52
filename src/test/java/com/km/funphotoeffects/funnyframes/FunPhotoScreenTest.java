/*
 * Drives the frames screen end to end on one photo. A local FrameServer is started before each
 * test and its URL is published through the "frames.server" system property, and both are undone
 * afterwards so no later test sees them. The single test opens the screen as a gallery pick,
 * applies the sepia tile, downloads frames and picks the first one, then saves. At each step it
 * compares the bitmap the photo view shows with an expectation computed on its own.
 */
package com.km.funphotoeffects.funnyframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.frames.server.FrameServer;
import com.km.funphotoeffects.Launch;
import com.km.funphotoeffects.R;
import com.km.funphotoeffects.download.FrameDownloader;
import com.km.funphotoeffects.filters.FilterEffects;
import com.km.funphotoeffects.filters.Filters;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launch.PHONE)
public class FunPhotoScreenTest {
    /**
     * Created fresh in setUp and stopped in tearDown, so each test gets its own server.
     */
    private FrameServer server;

    @Before
    public void setUp() throws Exception {
        server = new FrameServer();
        System.setProperty("frames.server", server.getUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("frames.server");
    }

    @Test
    public void filterTileFrameAndSave() throws Exception {
        File photo = Launch.copyPhoto(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FunPhotoScreen.class)
                .putExtra("original_image_path", photo.getPath()).putExtra("isGallery", true);
        FunPhotoScreen screen = (FunPhotoScreen) Launch.start(intent);
        Launch.settle();
        ImageView photoView = (ImageView) screen.findViewById(R.id.imageViewPhoto);
        // The unfiltered bitmap must be read before any tile is clicked, because the sepia
        // expectation is computed from it.
        Bitmap original = shown(photoView);

        // The filter strip holds one child whose children are the tiles, one per entry of
        // FILTER_TYPES and in that order, so Sepia's index in the array selects its tile.
        ViewGroup tiles = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.filterStrip)).getChildAt(0);
        assertEquals(Filters.FILTER_TYPES.length, tiles.getChildCount());
        tiles.getChildAt(Arrays.asList(Filters.FILTER_TYPES).indexOf(Filters.FilterType.Sepia)).performClick();
        Launch.settle();
        // Sepia is computed from the unfiltered bitmap with the same FilterEffects code, so the
        // view must match it exactly after the tile click.
        Bitmap sepia = FilterEffects.sepia(original);
        assertTrue(shown(photoView).sameAs(sepia));

        ViewGroup frames = (ViewGroup) screen.findViewById(R.id.frame_layout);
        screen.findViewById(R.id.buttonDownload).performClick();
        Launch.settle();
        frames.getChildAt(0).performClick();
        // The frame file is fetched from the downloader at index 0, which is the frame the first
        // child of the frame layout applies.
        Bitmap frame = BitmapFactory.decodeFile(new FrameDownloader().getFunPhotoFrame(screen, 0).getPath());
        Bitmap framed = shown(photoView);
        // The frame's border covers the corner; its transparent middle shows the filtered photo.
        int w = framed.getWidth(), h = framed.getHeight();
        assertEquals(frame.getPixel(0, 0), framed.getPixel(2, 2));
        assertEquals(sepia.getPixel(w / 2, h / 2), framed.getPixel(w / 2, h / 2));

        screen.findViewById(R.id.buttonSave).performClick();
        Launch.settle();
        // Exactly one PNG must be written by the save button.
        File[] saved = Launch.saved();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        Bitmap written = BitmapFactory.decodeFile(saved[0].getPath());
        assertNotNull(written);
        // The written PNG must equal the framed bitmap pixel for pixel, so saving adds no scaling
        // and no further filter.
        assertTrue(written.sameAs(framed));
    }

    /**
     * Assumes the view holds a BitmapDrawable; with any other drawable the cast throws.
     */
    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }
}
