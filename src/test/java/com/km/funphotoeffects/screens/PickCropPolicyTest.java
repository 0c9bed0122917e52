/*
 * Drives the gallery, crop and privacy screens end to end under Robolectric. Each test builds its
 * activity, reaches views by child position or id, acts on them, then checks the result intent,
 * the saved picture or the shown text. The crop test relies on Launch.copyPhoto placing a photo,
 * and on Launch.saved listing what the save wrote once Launch.settle has let it finish.
 */
package com.km.funphotoeffects.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.km.funphotoeffects.Launch;
import com.km.funphotoeffects.R;
import com.km.funphotoeffects.crop.CropImage;
import com.km.funphotoeffects.gallery.GalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launch.PHONE)
public class PickCropPolicyTest {

    @Test
    public void tappingAPhotoInTheGalleryReturnsItsPath() throws Exception {
        File photo = Launch.copyPhoto(null);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // The grid is the content view's first child, and position 0 must be the photo just
        // copied, since its path is what the result has to carry.
        GridView grid = (GridView) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(photo.getAbsolutePath(), shadowOf(gallery).getResultIntent().getStringExtra("original_image_path"));
    }

    @Test
    public void cropSavesTheSquareUnderTheDraggedBox() throws Exception {
        File photo = Launch.copyPhoto(null);
        // These are the same two extras Start puts on its crop intent after a two-dimension pick,
        // so this reproduces that launch.
        Intent intent = new Intent().putExtra("image-path", photo.getAbsolutePath()).putExtra("squareCrop", "squareCrop");
        CropImage crop = Robolectric.buildActivity(CropImage.class, intent).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        // Child 0 of the layout is the crop view, and child 1 is the save button pressed below.
        View cropView = layout.getChildAt(0);
        // drag the box far up: it stops at the photo's top edge
        cropView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 500, 0));
        // From y 500 to y -2000 the finger travels 2500 px up, far more than the box can move, so
        // only the clamp at the top edge decides where the box ends.
        cropView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, -2000, 0));
        cropView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200, -2000, 0));
        ((Button) layout.getChildAt(1)).performClick();
        // Lets the save finish before the output folder is listed.
        Launch.settle();

        File[] saved = Launch.saved();
        assertEquals(1, saved.length);
        Bitmap result = BitmapFactory.decodeFile(saved[0].getPath());
        // the 480x640 photo's box is 80% of its width, centred across and at the top
        assertEquals(384, result.getWidth());
        assertEquals(384, result.getHeight());
        Bitmap source = BitmapFactory.decodeFile(photo.getPath());
        // Centred across 480 px, a 384 px box starts at x (480 - 384) / 2 = 48, so result pixel
        // (10,10) maps to source pixel (58,10) at scale 1.
        int expected = source.getPixel(48 + 10, 10);
        int actual = result.getPixel(10, 10);
        // Blue and green only need to agree within 12 levels each; red is not compared.
        assertTrue(Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
        assertTrue(Math.abs(Color.green(expected) - Color.green(actual)) < 12);
    }

    @Test
    public void privacyScreenShowsThePolicy() {
        DexatiPrivacyPolicy policy = Robolectric.buildActivity(DexatiPrivacyPolicy.class).setup().get();
        String text = ((TextView) policy.findViewById(R.id.txt_privacy)).getText().toString();
        // Passing the text as the message prints the whole policy when its start differs.
        assertTrue(text, text.startsWith("Privacy Policy"));
        assertTrue(text.contains("Your photos are not uploaded"));
    }
}
