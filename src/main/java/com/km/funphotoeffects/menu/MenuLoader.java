/*
 * Adapts ThumbnailBuilder's EffectSelectListener to OnMenuItemClickListener, so menu screens
 * receive the tapped drawable id directly.
 */
package com.km.funphotoeffects.menu;

import android.app.Activity;
import android.widget.LinearLayout;

import com.km.funphotoeffects.common.EffectSelectListener;
import com.km.funphotoeffects.listener.OnMenuItemClickListener;
import com.km.funphotoeffects.util.ThumbnailBuilder;

/**
 * Fills a menu strip with icons, replacing what it showed; a tap hands the icon's drawable id on.
 */
public class MenuLoader {

    public static void loadMenu(Activity activity, LinearLayout layout, final OnMenuItemClickListener listener,
            int[] icons) {
        // Only onEffectSelected is forwarded, with the id unchanged. Frame-index callbacks are
        // dropped.
        ThumbnailBuilder.addResourceThumbnails(activity, layout, new EffectSelectListener() {
            @Override
            public void onEffectSelected(int resId) {
                listener.onMenuItemClick(resId);
            }

            @Override
            public void onFrameSelected(int index) {
            }
        }, icons);
    }
}
