/*
 * Rebuilds a row as equal-width text buttons, one for each {normal, selected} icon pair, and tags
 * each button with its pair so BrushIconHelper can pick its icon. A tap first stores the selected
 * id, then refreshes every button under the row's parent, then passes the normal id to the
 * listener. Storing first is what lets the refresh show the new choice.
 */
package com.km.drawonphotolib.brushstyles;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Fills a picker row with one named button per brush of its group. A tap marks the button
 * selected in every row and hands the brush's normal icon id to the listener.
 */
public class BrushEffectBinder {
    public static void bind(final Context context, final LinearLayout row, final BrushSelectionListener listener, int[][] group, String[] names) {
        row.removeAllViews();
        // names needs at least group.length entries, because it is read at the same index.
        for (int i = 0; i < group.length; i++) {
            final int[] icons = group[i];
            TextView button = new TextView(context);
            button.setText(names[i]);
            button.setTextColor(Color.WHITE);
            button.setTextSize(11);
            button.setGravity(Gravity.CENTER);
            button.setTag(icons);
            BrushIconHelper.showIcon(button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BrushIconHelper.markSelected(context, icons[1]);
                    showIcons((ViewGroup) row.getParent());
                    listener.onBrushSelected(icons[0]);
                }
            });
            // A width of 0 with weight 1 splits the row equally.
            row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /**
     * Refreshes the buttons of all rows under the parent.
     */
    private static void showIcons(ViewGroup rows) {
        for (int r = 0; r < rows.getChildCount(); r++) {
            // Only LinearLayout children count as rows, and every child of such a row is cast to
            // TextView.
            if (rows.getChildAt(r) instanceof LinearLayout) {
                LinearLayout row = (LinearLayout) rows.getChildAt(r);
                for (int i = 0; i < row.getChildCount(); i++) {
                    BrushIconHelper.showIcon((TextView) row.getChildAt(i));
                }
            }
        }
    }
}
