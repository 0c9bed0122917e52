/*
 * Gives every brush style an int code in one of two ranges: the eighteen picker styles reuse their
 * buttons' drawable ids, and the styles only the view makes are the small numbers 1 to 10. One int
 * can therefore carry either kind, as BrushSettings' style does, and an id from
 * BrushSelectionListener compares directly with these constants.
 */
package com.km.drawonphotolib.brushstyles;

import com.km.drawonphotolib.R;

/**
 * The brush styles. A style the picker offers is the drawable id of its button, which the picker
 * keeps as its brush id, so a saved style picks its button again.
 */
public class BrushStyleIds {
    /**
     * These values come from the generated R class, so code should compare against these names and
     * never against a literal number, since resource ids can differ between builds.
     */
    public static final int SKETCH = R.drawable.draw_on_photo_lib_btn_brush_1_normal;
    public static final int INK = R.drawable.draw_on_photo_lib_btn_brush_2_normal;
    public static final int CHALK = R.drawable.draw_on_photo_lib_btn_brush_3_normal;
    public static final int PEN = R.drawable.draw_on_photo_lib_btn_brush_4_normal;
    public static final int FELT = R.drawable.draw_on_photo_lib_btn_brush_5_normal;
    public static final int TEXTURE = R.drawable.draw_on_photo_lib_btn_brush_6_normal;
    public static final int DOT = R.drawable.draw_on_photo_lib_btn_brush_7_normal;
    public static final int BLUR = R.drawable.draw_on_photo_lib_btn_brush_8_normal;
    public static final int STRIPE = R.drawable.draw_on_photo_lib_btn_brush_9_normal;
    public static final int WAVE = R.drawable.draw_on_photo_lib_btn_brush_10_normal;
    public static final int CRAYON = R.drawable.draw_on_photo_lib_btn_brush_11_normal;
    public static final int BEAD = R.drawable.draw_on_photo_lib_btn_brush_12_normal;
    public static final int SHADOW = R.drawable.draw_on_photo_lib_btn_brush_13_normal;
    public static final int PATTERN = R.drawable.draw_on_photo_lib_btn_brush_14_normal;
    public static final int MOSAIC = R.drawable.draw_on_photo_lib_btn_brush_15_normal;
    public static final int TILED = R.drawable.draw_on_photo_lib_btn_brush_16_normal;
    public static final int SPRAY = R.drawable.draw_on_photo_lib_btn_brush_17_normal;
    public static final int GLOW = R.drawable.draw_on_photo_lib_btn_brush_18_normal;

    // Styles that only the drawing view makes.
    public static final int SIMPLE = 1;
    /**
     * The codes run 1 to 10 with no gaps; 0 belongs to no style, and 0 is what an unset
     * BrushSettings style holds.
     */
    public static final int CALLIGRAPHY = 2;
    public static final int PENCIL = 3;
    public static final int SOFT = 4;
    public static final int DASHED = 5;
    public static final int DOTTED = 6;
    public static final int GRADIENT = 7;
    public static final int OUTLINE = 8;
    public static final int EMBOSS = 9;
    public static final int IMAGE = 10;

    /**
     * The plain brush, which the drawing view makes anew for every stroke.
     */
    public static final int DEFAULT_STYLE = SIMPLE;
}
