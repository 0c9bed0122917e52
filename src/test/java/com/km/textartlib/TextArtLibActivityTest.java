/*
 * Drives the text art screen through its views, typing, pressing buttons, moving seek bars and
 * tapping list rows, then checks the preview's text, paint and drawn pixels or the saved file and
 * result. Every helper that changes the screen idles the main looper afterwards, so posted work
 * has run before any check. The static lastSavedView carries a save into a later start with
 * EXISTING_ART true, and it is cleared after each test.
 */
package com.km.textartlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.km.funphotoeffects.Launch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launch.PHONE)
public class TextArtLibActivityTest {
    private TextArtLibActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = start(false);
    }

    @After
    public void tearDown() {
        TextArtLibActivity.lastSavedView = null;
    }

    private TextArtLibActivity start(boolean existingArt) throws Exception {
        // EXISTING_ART tells the screen whether to restore the last save; setUp always passes
        // false.
        Intent intent = new Intent().setClassName("com.km.funphotoeffects", TextArtLibActivity.class.getName())
                .putExtra(IntentExtras.EXISTING_ART, existingArt);
        TextArtLibActivity started = (TextArtLibActivity) Launch.start(intent);
        idle();
        return started;
    }

    private static void idle() {
        // Runs every message queued on the main looper, so updates posted by listeners have
        // happened before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void type(String text) {
        ((EditText) activity.findViewById(R.id.editText)).setText(text);
        idle();
    }

    /** The row label of a list, tapped as the user does. */
    private void tapRow(int listId, int position) {
        ((AbsListView) activity.findViewById(listId)).getChildAt(position).findViewById(R.id.textViewFont).performClick();
        idle();
    }

    /** The preview as it draws itself, which is also what a save writes. */
    private Bitmap drawPreview() {
        View preview = activity.previewView;
        Bitmap bitmap = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
        preview.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Rows from the first to the last that hold ink. */
    private static int inkHeight(Bitmap bitmap) {
        // Each row is scanned up to its first pixel with alpha above 128; top keeps the first such
        // row and bottom the last.
        int top = -1, bottom = -1;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (Color.alpha(bitmap.getPixel(x, y)) > 128) {
                    top = top < 0 ? y : top;
                    bottom = y;
                    break;
                }
            }
        }
        // A bitmap with no ink leaves both at -1 and so gives 1, not 0.
        return bottom - top + 1;
    }

    @Test
    public void typedTextShowsInPreview() {
        type("Sunset");
        assertEquals("Sunset", activity.previewView.getText().toString());
    }

    @Test
    public void saveWritesPngUnderTextArtAndReturnsItsPath() throws Exception {
        type("Sunset");
        click(R.id.lib_btn_save);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result extra textimgurl holds the saved file's path, and that file's folder must be
        // named TextArt.
        File file = new File(shadowOf(activity).getResultIntent().getStringExtra("textimgurl"));
        assertEquals("TextArt", file.getParentFile().getName());
        byte[] header = new byte[4];
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(4, in.read(header));
        }
        // ISO-8859-1 turns each byte into the char of the same value, so the leading 0x89 survives
        // the comparison with the first four bytes of the PNG signature.
        assertEquals("\u0089PNG", new String(header, "ISO-8859-1"));
    }

    @Test
    public void saveThatCannotWriteKeepsTheScreenOpen() throws Exception {
        // no TextArt folder can be made: a file has its name
        assertTrue(new File(Environment.getExternalStorageDirectory(), "TextArt").createNewFile());
        type("Sunset");
        click(R.id.lib_btn_save);

        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void whitespaceTextIsRefusedWithMessage() {
        // A text of only spaces counts as no text: the save shows msg_enter_some_txt and sets no
        // result.
        type("   ");
        click(R.id.lib_btn_save);

        assertEquals(activity.getString(R.string.msg_enter_some_txt), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void curve180BendsTextOffItsBaseline() {
        int straight = inkHeight(drawPreview());
        ((SeekBar) activity.findViewById(R.id.seekbar_curve)).setProgress(540);
        idle();

        assertEquals(180, activity.previewView.getCurvingAngle());
        assertTrue(inkHeight(drawPreview()) > 2 * straight);
    }

    @Test
    public void shaderTapPaintsTextWithTexture() {
        click(R.id.btnShader);
        AbsListView grid = (AbsListView) activity.findViewById(R.id.gridShader);
        // Taps the first texture in the grid that btnShader opened.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idle();

        assertTrue(activity.previewView.getPaint().getShader() instanceof BitmapShader);
        Set<Integer> colors = new HashSet<Integer>();
        Bitmap bitmap = drawPreview();
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                colors.add(bitmap.getPixel(x, y));
            }
        }
        // candy1: pink with a yellow disc; the white text colour is gone.
        assertTrue(colors.contains(0xFFE91E63) || colors.contains(0xFFFFEB3B));
        assertFalse(colors.contains(Color.WHITE));
    }

    @Test
    public void fontRowTapChangesTypefaceAndTicksOnlyThatRow() {
        click(R.id.btnFonts);
        // The width of Hello under the current typeface; changing the font must shift it by more
        // than half a pixel.
        float before = activity.previewView.getPaint().measureText("Hello");
        tapRow(R.id.lstFonts, 1);

        assertNotEquals(before, activity.previewView.getPaint().measureText("Hello"), 0.5f);
        AbsListView list = (AbsListView) activity.findViewById(R.id.lstFonts);
        // Two rows are laid out, and only row 1 may be checked and visible, with row 0's box
        // hidden as GONE.
        assertEquals(2, list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox check = (CheckBox) list.getChildAt(i).findViewById(R.id.fontcheckbox);
            assertEquals(i == 1, check.isChecked());
            assertEquals(i == 1 ? View.VISIBLE : View.GONE, check.getVisibility());
        }
    }

    @Test
    public void shadowPresetSetsShadowLayer() {
        click(R.id.btnStyle);
        // Row 1 of the style list is the preset whose shadow values are checked below.
        tapRow(R.id.listView_style, 1);

        TextView preview = activity.previewView;
        assertEquals(1.5f, preview.getShadowRadius(), 0.01f);
        assertEquals(3f, preview.getShadowDx(), 0.01f);
        assertEquals(-3f, preview.getShadowDy(), 0.01f);
        assertEquals(Color.GREEN, preview.getShadowColor());
    }

    @Test
    public void existingArtRestoresTextColourSizeAndSpacing() throws Exception {
        type("Moon");
        click(R.id.btnColor);
        AbsListView colors = (AbsListView) activity.findViewById(R.id.gridview_color);
        // Picks the colour at grid position 2, whose value is checked after the restore.
        colors.performItemClick(colors.getChildAt(2), 2, 0);
        ((SeekBar) activity.findViewById(R.id.seekBartxtsize)).setProgress(80);
        ((SeekBar) activity.findViewById(R.id.seekbar_spacing)).setProgress(12);
        click(R.id.lib_btn_save);

        // A new screen started with EXISTING_ART true must show the saved state again.
        activity = start(true);
        assertEquals("Moon", ((EditText) activity.findViewById(R.id.editText)).getText().toString());
        assertEquals("Moon", activity.previewView.getText().toString());
        assertEquals(Color.parseColor("#9b27b0"), activity.previewView.getCurrentTextColor());
        assertEquals(80, ((SeekBar) activity.findViewById(R.id.seekBartxtsize)).getProgress());
        // Size progress 80 is treated as 80 sp, so the pixel size is 80 times scaledDensity.
        assertEquals(80 * activity.getResources().getDisplayMetrics().scaledDensity,
                activity.previewView.getTextSize(), 0.5f);
        assertEquals(12, ((SeekBar) activity.findViewById(R.id.seekbar_spacing)).getProgress());
        // Spacing progress 12 gives a letter spacing of 1.2, the progress divided by 10.
        assertEquals(1.2f, activity.previewView.getLetterSpacing(), 0.001f);
    }
}
