/*
 * Builds a thumbnail strip from an array of drawable ids and turns each tap's drawable id back
 * into its position in that array.
 */
package com.km.funphotoeffects.funnymagazine;

import android.app.Activity;
import android.widget.LinearLayout;

import com.km.funphotoeffects.common.EffectSelectListener;
import com.km.funphotoeffects.frames.FrameSelectListener;
import com.km.funphotoeffects.util.ThumbnailBuilder;

public class TextureLayoutHelper {

    /**
     * Fills the strip with the thumbnails; a tap on thumbnail i hands i to onEffectSelected.
     */
    public static void init(Activity activity, LinearLayout layout, final FrameSelectListener listener,
            final int[] textureIds, int[] frameIds) {
        // ThumbnailBuilder reports the tapped drawable id, so the loop searches textureIds for it.
        // Example: for ids {a, b, c}, a tap on c reports 2. A duplicated id always reports its
        // first position, and an id not in the array reports nothing.
        ThumbnailBuilder.addResourceThumbnails(activity, layout,
                new EffectSelectListener() {
                    @Override
                    public void onEffectSelected(int resId) {
                        for (int i = 0; i < textureIds.length; i++) {
                            if (textureIds[i] == resId) {
                                listener.onEffectSelected(i);
                                return;
                            }
                        }
                    }

                    @Override
                    public void onFrameSelected(int index) {
                    }
                }, textureIds);
    }
}
