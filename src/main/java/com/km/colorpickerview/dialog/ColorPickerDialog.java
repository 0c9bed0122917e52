/*
 * Builds an AlertDialog that stacks a colour swatch above three SeekBars, all tied to one shared
 * hsv array. The constructor fills hsv from the starting colour and sets each slider from it.
 * After that, each slider move rewrites one hsv entry in onProgressChanged and repaints the
 * swatch. getColor turns hsv back into an opaque colour whenever it is asked.
 */
package com.km.colorpickerview.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A dialog that picks a colour with hue, saturation and brightness sliders under a swatch of the
 * colour. The caller adds the buttons and reads the choice with getColor().
 */
public class ColorPickerDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener {
    private final float[] hsv = new float[3];
    private final SeekBar[] sliders = new SeekBar[3];
    private final View swatch;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        Color.colorToHSV(initialColor, hsv);
        // Sixteen density-independent pixels converted to pixels, used for the padding and,
        // tripled, for the swatch height; at density 2 these are 32 and 96.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        swatch = new View(context);
        swatch.setBackgroundColor(getColor());
        layout.addView(swatch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pad * 3));
        // Hue in degrees, saturation and brightness in percent.
        for (int i = 0; i < sliders.length; i++) {
            sliders[i] = new SeekBar(context);
            sliders[i].setMax(i == 0 ? 360 : 100);
            // The listener is attached only after this call, so placing the thumb does not feed a
            // rounded value back into hsv; a saturation of 0.504 shows as 50.
            sliders[i].setProgress(Math.round(i == 0 ? hsv[0] : hsv[i] * 100));
            sliders[i].setOnSeekBarChangeListener(this);
            layout.addView(sliders[i]);
        }
        setView(layout);
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == sliders[0]) {
            hsv[0] = progress;
        } else {
            // Slider 1 is saturation and the remaining one is brightness; progress 75 becomes
            // 0.75.
            hsv[seekBar == sliders[1] ? 1 : 2] = progress / 100f;
        }
        swatch.setBackgroundColor(getColor());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
