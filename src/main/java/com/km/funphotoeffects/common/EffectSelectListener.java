/*
 * Two callbacks; which one fires depends on whether the tapped thumbnail is bundled or downloaded.
 */
package com.km.funphotoeffects.common;

/**
 * Receives taps on a thumbnail strip built by ThumbnailBuilder: a bundled thumbnail hands on its
 * drawable id, a downloaded one its index in the file list.
 */
public interface EffectSelectListener {
    void onEffectSelected(int resId);

    void onFrameSelected(int index);
}
