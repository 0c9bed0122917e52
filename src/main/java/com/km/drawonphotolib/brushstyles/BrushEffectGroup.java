/*
 * Three fixed rows of six buttons, eighteen in all, each an int pair. BrushEffectBinder adds them
 * left to right in array order, sends element 0 to the selection listener and stores element 1 as
 * the selection. BrushIconHelper matches a button by element 1 alone, so the selected ids must
 * differ across all rows.
 */
package com.km.drawonphotolib.brushstyles;

import com.km.drawonphotolib.R;

/**
 * The picker's three rows of brush buttons, each button as its {normal, selected} icons. Their
 * names are the arrays brush_effect_name_1..3.
 */
public class BrushEffectGroup {
    /**
     * Buttons 1 to 6; the first row's names array needs at least six entries, because bind reads
     * names at the same index.
     */
    public static final int[][] FIRST_ROW = {
            {R.drawable.draw_on_photo_lib_btn_brush_1_normal, R.drawable.draw_on_photo_lib_btn_brush_1_selected},
            {R.drawable.draw_on_photo_lib_btn_brush_2_normal, R.drawable.draw_on_photo_lib_btn_brush_2_selected},
            {R.drawable.draw_on_photo_lib_btn_brush_3_normal, R.drawable.draw_on_photo_lib_btn_brush_3_selected},
            {R.drawable.draw_on_photo_lib_btn_brush_4_normal, R.drawable.draw_on_photo_lib_btn_brush_4_selected},
            {R.drawable.draw_on_photo_lib_btn_brush_5_normal, R.drawable.draw_on_photo_lib_btn_brush_5_selected},
            {R.drawable.draw_on_photo_lib_btn_brush_6_normal, R.drawable.draw_on_photo_lib_btn_brush_6_selected}};
    /**
     * Buttons 7 to 12, in the same {normal, selected} order; swapping a pair would send the
     * selected id to the listener.
     */
    public static final int[][] SECOND_ROW = {
            {R.drawable.draw_on_photo_lib_btn_brush_7_normal, R.drawable.draw_on_photo_lib_btn_brush_7_selected},
            {R.drawable.draw_on_photo_lib_btn_brush_8_normal, R.drawable.draw_on_photo_lib_btn_brush_8_selected},
            {R.drawable.draw_on_photo_lib_btn_brush_9_normal, R.drawable.draw_on_photo_lib_btn_brush_9_selected},
            {R.drawable.draw_on_photo_lib_btn_brush_10_normal, R.drawable.draw_on_photo_lib_btn_brush_10_selected},
            {R.drawable.draw_on_photo_lib_btn_brush_11_normal, R.drawable.draw_on_photo_lib_btn_brush_11_selected},
            {R.drawable.draw_on_photo_lib_btn_brush_12_normal, R.drawable.draw_on_photo_lib_btn_brush_12_selected}};
    /**
     * Buttons 13 to 18; a button shows its selected icon only when its element 1 equals the stored
     * id.
     */
    public static final int[][] THIRD_ROW = {
            {R.drawable.draw_on_photo_lib_btn_brush_13_normal, R.drawable.draw_on_photo_lib_btn_brush_13_selected},
            {R.drawable.draw_on_photo_lib_btn_brush_14_normal, R.drawable.draw_on_photo_lib_btn_brush_14_selected},
            {R.drawable.draw_on_photo_lib_btn_brush_15_normal, R.drawable.draw_on_photo_lib_btn_brush_15_selected},
            {R.drawable.draw_on_photo_lib_btn_brush_16_normal, R.drawable.draw_on_photo_lib_btn_brush_16_selected},
            {R.drawable.draw_on_photo_lib_btn_brush_17_normal, R.drawable.draw_on_photo_lib_btn_brush_17_selected},
            {R.drawable.draw_on_photo_lib_btn_brush_18_normal, R.drawable.draw_on_photo_lib_btn_brush_18_selected}};
}
