/*
 * A one-method callback whose value is a drawable id, not a position.
 */
package com.km.funphotoeffects.listener;

/**
 * Receives taps on a menu strip filled by MenuLoader: the drawable id of the tapped icon.
 */
public interface OnMenuItemClickListener {
    void onMenuItemClick(int resId);
}
