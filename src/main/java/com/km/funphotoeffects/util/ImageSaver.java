/*
 * Holds two independent static helpers. One corrects a decoded photo for its EXIF orientation by
 * drawing it through a Matrix into a new bitmap. The other writes a bitmap, resized if needed, as
 * a lossless PNG into a fixed folder on external storage and returns that file.
 */
package com.km.funphotoeffects.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers around files: turning a decoded photo upright, and saving work images to the
 * app's temp folder.
 */
public class ImageSaver {

    /** Rotates or flips the bitmap as the EXIF orientation of the file at path says. */
    public static Bitmap prepareBitmap(String path, Bitmap bitmap) {
        // A null bitmap or path, or an unreadable EXIF block, returns the input bitmap itself.
        if (bitmap == null || path == null) {
            return bitmap;
        }
        int orientation;
        try {
            // A file without the tag counts as normal, which falls to the default branch and
            // returns the input unchanged.
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        switch (orientation) {
        // postRotate turns the bitmap clockwise by the given degrees.
        case ExifInterface.ORIENTATION_ROTATE_90:
            matrix.postRotate(90);
            break;
        case ExifInterface.ORIENTATION_ROTATE_180:
            matrix.postRotate(180);
            break;
        case ExifInterface.ORIENTATION_ROTATE_270:
            matrix.postRotate(270);
            break;
        case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
            matrix.postScale(-1, 1);
            break;
        case ExifInterface.ORIENTATION_FLIP_VERTICAL:
            matrix.postScale(1, -1);
            break;
        // post means the mirror is applied after the rotation: turn 90° and then mirror
        // horizontally.
        case ExifInterface.ORIENTATION_TRANSPOSE:
            matrix.postRotate(90);
            matrix.postScale(-1, 1);
            break;
        case ExifInterface.ORIENTATION_TRANSVERSE:
            matrix.postRotate(270);
            matrix.postScale(-1, 1);
            break;
        default:
            return bitmap;
        }
        // A new bitmap is returned and the input is left as it is; for 90° and 270° the sides
        // swap, so 4000x3000 becomes 3000x4000.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap, scaled to width x height, to &lt;external storage&gt;/dexati/temp/&lt;name&gt;.png
     * and returns that file.
     */
    public static File saveToTempFile(Bitmap bitmap, int width, int height, String name) {
        // The file name depends only on name, so saving the same name again overwrites the earlier
        // file.
        File file = new File(Environment.getExternalStorageDirectory(), "dexati/temp/" + name + ".png");
        // The result of mkdirs is not checked; if the folder is missing the write below fails
        // instead.
        file.getParentFile().mkdirs();
        // The bitmap is reused when it already has the requested size, and scaled with filtering
        // otherwise.
        Bitmap scaled = bitmap.getWidth() == width && bitmap.getHeight() == height ? bitmap
                : Bitmap.createScaledBitmap(bitmap, width, height, true);
        try (FileOutputStream out = new FileOutputStream(file)) {
            scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
