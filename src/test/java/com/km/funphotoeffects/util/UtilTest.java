/*
 * Checks three bitmap helpers: SaveImageTask writing a file that Launch.saved can find,
 * BitmapCropper.resize in its FIT and CROP modes, and ImageSaver.prepareBitmap applying a JPEG's
 * EXIF orientation.
 */
package com.km.funphotoeffects.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;

import com.km.funphotoeffects.Launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void saveImageTaskWritesAReadablePng() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap bitmap = Launch.samplePhoto(60, 80);
        new SaveImageTask(activity, bitmap).execute();
        // Lets the task finish before the saved files are listed.
        Launch.settle();
        File[] saved = Launch.saved();
        assertEquals(1, saved.length);
        Bitmap read = BitmapFactory.decodeFile(saved[0].getPath());
        assertNotNull(read);
        // The centre pixel must match exactly, which a lossless PNG allows.
        assertEquals(bitmap.getPixel(30, 40), read.getPixel(30, 40));
    }

    @Test
    public void fitKeepsTheWholePictureAndCropFillsTheTarget() {
        Bitmap wide = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        // 100x50 is 400x200 times 0.25, the smaller of 100/400 and 100/200, so the whole picture
        // fits inside 100x100.
        Bitmap fit = BitmapCropper.resize(wide, 100, 100, BitmapCropper.ScaleType.FIT);
        assertEquals(100, fit.getWidth());
        assertEquals(50, fit.getHeight());
        wide.eraseColor(Color.RED);
        wide.setPixel(0, 100, Color.BLUE);
        // CROP fills 100x100: scaled by 0.5 the picture is 200x100, and trimming 50 px from each
        // side removes the source's left and right quarters, including x 0.
        Bitmap crop = BitmapCropper.resize(wide, 100, 100, BitmapCropper.ScaleType.CROP);
        assertEquals(100, crop.getWidth());
        assertEquals(100, crop.getHeight());
        // the left quarter is cut away, so the blue edge pixel is gone
        assertEquals(Color.RED, crop.getPixel(0, 50));
    }

    @Test
    public void prepareBitmapTurnsAnExifRotatedJpegUpright() throws Exception {
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        for (int y = 0; y < 20; y++) {
            photo.setPixel(0, y, Color.BLACK);
        }
        File file = File.createTempFile("rotated", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // Only the EXIF tag marks the rotation; the stored pixels stay 40x20.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        Bitmap upright = ImageSaver.prepareBitmap(file.getPath(), BitmapFactory.decodeFile(file.getPath()));
        assertEquals(20, upright.getWidth());
        assertEquals(40, upright.getHeight());
        // turned a quarter clockwise, the black left column becomes the top row
        assertEquals(0, Color.red(upright.getPixel(10, 0)) / 64);
        assertEquals(3, Color.red(upright.getPixel(10, 39)) / 64);
    }
}
