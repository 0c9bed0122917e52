/*
 * Decodes in two passes over the same source. The first pass reads only the bounds, and the sample
 * size is then computed from them by SampledBitmapLoader. The second pass decodes the pixels, and
 * the result is optionally turned upright through ImageSaver. The EXIF orientation can come only
 * from the path.
 */
package com.km.funphotoeffects.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.km.funphotoeffects.fruitface.SampledBitmapLoader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a photo from a content Uri or, without one, from a file path, sampled down to about
 * width x height.
 */
public class ImageLoader {

    public static Bitmap decodeSampledBitmap(Context context, int width, int height, boolean upright, Uri uri,
            String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this returns no bitmap and only fills outWidth and
        // outHeight.
        decode(context, uri, path, options);
        options.inSampleSize = SampledBitmapLoader.calculateSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(context, uri, path, options);
        // The orientation is read from path, so a Uri decode with a null path comes back as
        // decoded, because prepareBitmap returns its input on a null path.
        return upright ? ImageSaver.prepareBitmap(path, bitmap) : bitmap;
    }

    private static Bitmap decode(Context context, Uri uri, String path, BitmapFactory.Options options) {
        // The file path is used only when no Uri is given.
        if (uri == null) {
            return BitmapFactory.decodeFile(path, options);
        }
        // The stream is opened anew on each call because a decode consumes it; an open or read
        // failure gives null instead of an exception.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
