/*
 * Callbacks for a frame strip, keyed by thumbnail position rather than by drawable id.
 */
package com.km.funphotoeffects.frames;

/**
 * Receives taps on the frame strip built by TextureLayoutHelper, with the thumbnail's index.
 */
public interface FrameSelectListener {
    void onEffectSelected(int index);

    void onEffectDeselected(int index);
}
