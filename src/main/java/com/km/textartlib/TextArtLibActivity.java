/*
 * Runs a screen where the user types text, styles it as text art, and saves the styled preview as
 * a PNG whose path goes back to the caller. onCreate wires every panel in a fixed order. Fonts
 * load before the font list, the format panel is found before its sliders, and intent theming runs
 * only once every themed view exists. Five bottom buttons switch between pattern shaders, solid
 * colors, shadow styles, fonts and format sliders. Each of these changes paint, typeface, shadow,
 * spacing, curve or size on the one shared preview view. The static lastSavedView and
 * backgroundBitmap carry the preview and the background from one launch to the next, so earlier
 * art can be reopened with its settings.
 */
package com.km.textartlib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.ads.core.AdManager;
import com.km.colorpickerview.dialog.ColorPickerDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

/**
 * Holds all editor state as fields shared between the anonymous listeners and the inner adapters.
 * The adapters are inner classes, so they read fontChecked, colorPalette, the list theming fields
 * and previewView directly.
 */
public class TextArtLibActivity extends Activity {

    //region Variables
    private ArrayList<Integer> shaderIds;
    /**
     * Font names shown in the list, kept sorted, and the map from each name to its font asset
     * path. A name stays in fontNames only if its path is non-empty.
     */
    private ArrayList<String> fontNames;
    private HashMap<String, String> fontPaths;
    /**
     * Read from the launch intent and, when true, handed back in the result by onClickBack.
     */
    boolean listItemSelected;
    /**
     * Drawable id for a tiled background. A value above zero makes loadIntentSettings build a new
     * backgroundBitmap from it.
     */
    int imageResId;
    private Intent launchIntent;
    private Context context;
    private GridView shaderGrid;
    private GridView colorGrid;
    /**
     * Last solid color picked, either from the color grid or from the shadow color dialog.
     */
    private int selectedColor = 0;
    private Button colorButton;
    private View containerView;
    private Button formatButton;
    private Button shaderButton;
    private ListView fontList;
    private LinearLayout tabLayout;
    private TextView candyTab;
    private TextView hotMetalTab;
    private TextView textTab;
    /**
     * Exactly one of these three is true, naming the shader set now loaded, so a click on the
     * sub-tab already selected does nothing. Candy starts selected to match the set setupTabs
     * loads first.
     */
    private boolean candySelected = true;
    private boolean hotMetalSelected = false;
    private boolean textSelected = false;
    private View formatPanel;
    private ShaderAdapter shaderAdapter;
    private Button fontsButton;
    private EditText textInput;

    /**
     * Current shadow offsets and blur radius, set by the three shadow sliders. They are reused
     * whenever the shadow color changes, so all shadow edits combine into one layer.
     */
    private float distanceY = 0;
    private float distanceX = 0;
    private float radius = 0;

    private ImageView photoView;
    private Button styleButton;
    private SeekBar sizeSeek;

    /**
     * Static, so the rendered background outlives this activity. A later launch without a
     * background image id shows this bitmap again instead of a plain color.
     */
    public static Bitmap backgroundBitmap;
    private ListView styleList;

    private View styleLayout;
    /**
     * Letter spacing in ems, derived from the spacing slider as its progress divided by ten.
     */
    private float letterSpacing = 0;
    /**
     * Parallel arrays of seven entries. Index i names the style that applyShadowPreset(i) applies.
     */
    private String[] styleNames;
    private int[] styleIds;

    private InputMethodManager imm;
    private SeekBar curveSeek;
    /**
     * True when the launch asks to edit earlier art; onCreate then restores settings from
     * lastSavedView as its last step.
     */
    private boolean hasExistingArt;
    private LinearLayout titleLayout;
    /**
     * Set from the colorPrimary resource in onCreate, then replaced by loadIntentSettings with the
     * intent value or Color.TRANSPARENT, and the latter turns color tabs off.
     */
    private int primaryColor;
    private boolean useColorTab;

    /**
     * When true, inactive buttons and sub-tabs get iconBackgroundColor; otherwise they get the
     * bottomIconBackground drawable.
     */
    private boolean useColorIcons;
    private LinearLayout fontSizeLayout;
    private LinearLayout mainLayout;
    /**
     * Choose between a plain color and a drawable for the normal and the selected rows of the font
     * and style lists.
     */
    private boolean listNormalIsColor;
    private boolean listSelectedIsColor;
    /**
     * Set by the intent. It hides the text field and the curve controls and narrows the size
     * slider, so the preview shows only the text passed in the intent.
     */
    private boolean hideText;
    /**
     * Inflated once by setupTabs; the null check there keeps it from being added to the container
     * twice.
     */
    private View shaderPage;

    // for customizing features
    private SeekBar spacingSeek;
    private SeekBar radiusSeek;
    private SeekBar distanceXSeek;
    private SeekBar distanceYSeek;
    private Typeface fontTypeface;
    private ImageView saveImage;
    private ImageView backImage;

    /**
     * The preview view that every control draws into. saveArt stores this same object in
     * lastSavedView.
     */
    public TextArtLibTextArtView previewView;
    private String[] fontNameArray;
    private String[] fontPathArray;
    /**
     * Picks the requested orientation in onCreate and the cell sizes used by the shader and color
     * grids.
     */
    private boolean landscapeMode;
    /**
     * Read from shared preferences under color_2 and set as the first text color.
     * loadIntentSettings later sets the text color again from the intent.
     */
    private int savedColor;
    /**
     * Hex colors for the solid color grid and the shadow palette. The grid puts the picker icon at
     * position 0 and shows entries 1 to 8. The shadow palette puts the picker before all nine
     * entries.
     */
    private String[] colorPalette = {"#e91d62", "#e91d62", "#9b27b0", "#3e50b4", "#2095f2", "#019587", "#4baf4f", "#fdc006",
            "#6FEE0F"};
    /**
     * Static link to the preview of the last saved art. It supplies restored settings and the
     * selected font and style positions, and each save replaces it with the current preview.
     */
    public static TextArtLibTextArtView lastSavedView;
    //endregion

    private String savedImagePath;

    /**
     * One flag per entry of fontNames, matched by index. FontAdapter keeps exactly one flag set,
     * for the font shown as selected.
     */
    private boolean[] fontChecked;
    /**
     * Text shown in the preview. onCreate replaces this default with the intent text, and the text
     * watcher keeps it in step with the field.
     */
    private String inputString = "Hello!!!";
    /**
     * Position of the last shadow preset tapped in the style list.
     */
    int styleIndex;
    /**
     * Color used by every shadow change; presets, sliders, palette swatches and the dialog all
     * read or write it.
     */
    private int shadowColor = Color.GREEN;
    /**
     * Raw curve slider progress, where 360 means flat. saveArt stores it on the preview so
     * restoreFromLastView can put the slider back.
     */
    int curveProgress = 360;
    /**
     * Customization Fields
     */
    private int upperTabRes = R.drawable.text_art_lib_upper_tab;
    /**
     * Defaults for the themable drawables and colors; loadIntentSettings overwrites each of them
     * from the launch intent.
     */
    private int subTabBackground = R.drawable.text_art_lib_sub_tab_selected_background;
    private int bottomIconBackground = R.drawable.text_art_lib_bg_bottomicons;
    private int iconBackgroundColor = Color.BLACK;
    private int tickmarkRes = R.drawable.text_art_lib_ic_tickmark;
    private int listNormalRes = R.drawable.text_art_lib_listview_normal;
    private int listSelectedRes = R.drawable.text_art_lib_listview_selected;
    private int listNormalColor = Color.parseColor("#4a383d");
    private int listSelectedColor = Color.BLACK;

    /**
     * Returns the display size in pixels. It uses getSize where the platform has it and falls back
     * to getWidth and getHeight when that call throws NoSuchMethodError.
     */
    @Deprecated
    @SuppressLint("NewApi")
    private static Point getDisplaySize(final Display d) {
        final Point p = new Point();
        try {
            d.getSize(p);
        } catch (NoSuchMethodError ignore) { // Older device
            p.x = d.getWidth();
            p.y = d.getHeight();
        }
        return p;
    }

    /**
     * Saves the bitmap into the TextArt folder and remembers its path.
     *
     * @param bmp
     */
    private void saveBitmapToFile(Bitmap bmp) {
        // Writes the bitmap as a PNG into a TextArt folder on external storage, named MyArt_ plus
        // the current time in milliseconds. The outcome is left in savedImagePath for saveArt to
        // check.
        FileOutputStream outStream;
        String storagePath = Environment.getExternalStorageDirectory().toString();
        File folder = new File(storagePath + "/TextArt/");
        // mkdirs returns false when the folder already exists, so its result is not needed here.
        folder.mkdirs();
        try {
            // The empty .nomedia file tells the media scanner to skip this folder, so saved pieces
            // stay out of gallery listings. An IO error here is only printed, and the save goes
            // on.
            new File(folder, ".nomedia").createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        File file = new File(folder, "MyArt_" + System.currentTimeMillis()+".png");
        // A file that already has the same name is removed before writing.
        if (file.exists()) file.delete();
        try {
            outStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, outStream);
            outStream.flush();
            outStream.close();
            // The path is only recorded after a successful write. On failure the error is shown as
            // a toast, and the path is cleared.
            savedImagePath = file.getPath();
        } catch (Exception e) {
            savedImagePath = null;
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Load Intent Values
     */
    @SuppressWarnings("deprecation")
    private void loadIntentSettings() {
        // Applies theming from the launch intent to tabs, buttons, lists, the text field, title
        // bar, size bar, sliders and background. For each color, Color.TRANSPARENT or -1 means not
        // supplied, and the matching drawable resource is used instead.
        upperTabRes = launchIntent.getIntExtra(
                IntentExtras.UPPER_TAB_RESOURCE, -1);
        // A primary color other than transparent switches every selected tab to a plain color.
        // upperTabRes is then left as read, even at -1, since it is only used when useColorTab is
        // false.
        primaryColor = launchIntent.getIntExtra(IntentExtras.UPPER_TAB_COLOR, Color.TRANSPARENT);
        if (primaryColor == Color.TRANSPARENT) {
            useColorTab = false;
            if (upperTabRes == -1) {
                upperTabRes = R.drawable.text_art_lib_upper_tab;
            }
        } else {
            useColorTab = true;
        }

        bottomIconBackground = launchIntent.getIntExtra(
                IntentExtras.BOTTOM_ICON_BACKGROUND_RESOURCE, -1);
        iconBackgroundColor = launchIntent.getIntExtra(IntentExtras.BOTTOM_ICON_BACKGROUND_COLOR, Color.TRANSPARENT);
        if (iconBackgroundColor == Color.TRANSPARENT) {
            useColorIcons = false;
            if (bottomIconBackground == -1) {
                bottomIconBackground = R.drawable.text_art_lib_bg_bottomicons;
            }
        } else {
            useColorIcons = true;
        }

        subTabBackground = launchIntent.getIntExtra(IntentExtras.SUB_TAB_SELECTED_BACKGROUND, R.drawable.text_art_lib_sub_tab_selected_background);

        backImage.setImageResource(launchIntent.getIntExtra(IntentExtras.BACK_BUTTON_IMAGE,R.drawable.
                text_art_lib_selector_back));
        saveImage.setImageResource(launchIntent.getIntExtra(IntentExtras.SAVE_BUTTON_IMAGE,R.drawable.
                text_art_lib_buttondone));

        tickmarkRes = launchIntent.getIntExtra(IntentExtras.TICKMARK_RESOURCE, R.drawable.text_art_lib_ic_tickmark);
        listNormalRes = launchIntent.getIntExtra(IntentExtras.LIST_NORMAL_RESOURCE, R.drawable.text_art_lib_listview_normal);
        // Unlike the tab resources, the list resources default to the built-in drawables. The -1
        // checks below only matter if a caller passes -1 on purpose.
        listNormalColor = launchIntent.getIntExtra(IntentExtras.LIST_NORMAL_COLOR, Color.TRANSPARENT);
        if (listNormalColor == Color.TRANSPARENT) {
            listNormalIsColor = false;
            if (listNormalRes == -1) {
                listNormalRes = R.drawable.text_art_lib_listview_normal;
            }
        } else {
            listNormalIsColor = true;
        }

        listSelectedRes = launchIntent.getIntExtra(
                IntentExtras.LIST_SELECTED_RESOURCE, R.drawable.text_art_lib_listview_selected);
        listSelectedColor = launchIntent.getIntExtra(
                IntentExtras.LIST_SELECTED_COLOR, Color.TRANSPARENT);
        if (listSelectedColor == Color.TRANSPARENT) {
            listSelectedIsColor = false;
            if (listSelectedRes == -1) {
                listSelectedRes = R.drawable.text_art_lib_listview_selected;
            }
        } else {
            listSelectedIsColor = true;
        }

        // -1 marks an absent color here. Because -1 is also the int for opaque white, a white
        // color passed in falls back to the drawable, and the same holds for the title and font
        // size bars.
        int editTextColor = launchIntent.getIntExtra(
                IntentExtras.EDIT_TEXT_COLOR, -1);
        int editTextResource = launchIntent.getIntExtra(
                IntentExtras.EDIT_TEXT_RESOURCE, -1);
        if (editTextColor != -1) {
            textInput.setBackgroundColor(editTextColor);
        } else {
            if (editTextResource == -1) {
                editTextResource = R.drawable.text_art_lib_inputtextfield;
            }
            textInput.setBackgroundResource(editTextResource);
        }

        int titleBottomColor = launchIntent
                .getIntExtra(IntentExtras.TITLE_LAYOUT_COLOR, -1);
        int titleBottomRes = launchIntent.getIntExtra(
                IntentExtras.TITLE_LAYOUT_RESOURCE, -1);
        if (titleBottomColor != -1) {
            titleLayout.setBackgroundColor(titleBottomColor);
        } else {
            if (titleBottomRes == -1) {
                titleBottomRes = R.drawable.text_art_lib_bg_bottomicons;
            }
            titleLayout.setBackgroundResource(titleBottomRes);
        }

        int fontSizeLayoutColor = launchIntent.getIntExtra(
                IntentExtras.FONT_SIZE_LAYOUT_COLOR, -1);
        int fontSizeLayoutResource = launchIntent.getIntExtra(
                IntentExtras.FONT_SIZE_LAYOUT_RESOURCE, -1);
        if (fontSizeLayoutColor != -1) {
            fontSizeLayout.setBackgroundColor(fontSizeLayoutColor);
        } else {
            if (fontSizeLayoutResource == -1) {
                fontSizeLayoutResource = R.drawable.text_art_lib_bg_fontsize_txtart;
            }
            fontSizeLayout.setBackgroundResource(fontSizeLayoutResource);
        }

        // A new background id rebuilds the static bitmap. With no id, a bitmap from an earlier
        // launch is reused, and only when there is none does the intent's background color apply,
        // black by default. createBackground returns null when memory runs out, which leaves the
        // image view empty.
        if (imageResId > 0) {
            backgroundBitmap = createBackground(imageResId);
            photoView.setImageBitmap(backgroundBitmap);
        } else {
            if (backgroundBitmap == null) {

                int backgroundColorIntent = launchIntent
                        .getIntExtra(
                                IntentExtras.BACKGROUND_COLOR,
                                Color.BLACK);
                photoView.setBackgroundColor(backgroundColorIntent);
            } else {
                // keep the background kept from an earlier call
                photoView.setImageBitmap(backgroundBitmap);
            }

        }

        // Default white text; this replaces the color read from preferences in onCreate.
        int txtColorIntent = launchIntent.getIntExtra(
                IntentExtras.TEXT_COLOR, Color.WHITE);
        previewView.setTextColor(txtColorIntent);

        if (useColorTab) {
            formatButton.setBackgroundColor(primaryColor);
        } else {
            formatButton.setBackgroundResource(upperTabRes);
        }

        if (useColorIcons) {
            shaderButton.setBackgroundColor(iconBackgroundColor);
            colorButton.setBackgroundColor(iconBackgroundColor);
            styleButton.setBackgroundColor(iconBackgroundColor);
            fontsButton.setBackgroundColor(iconBackgroundColor);
        } else {
            shaderButton.setBackgroundResource(bottomIconBackground);
            colorButton.setBackgroundResource(bottomIconBackground);
            styleButton.setBackgroundResource(bottomIconBackground);
            fontsButton.setBackgroundResource(bottomIconBackground);
        }

        // The candy sub-tab gets the selected look because it is the set setupTabs loads first.
        if (useColorTab) {
            candyTab.setBackgroundColor(primaryColor);
        } else {
            candyTab.setBackgroundResource(subTabBackground);
        }

        if (useColorIcons) {
            hotMetalTab.setBackgroundColor(iconBackgroundColor);
            textTab.setBackgroundColor(iconBackgroundColor);
        } else {
            hotMetalTab.setBackgroundResource(bottomIconBackground);
            textTab.setBackgroundResource(bottomIconBackground);
        }

        // Thumb and track are resource ids with built-in defaults, applied alike to all six
        // sliders.
        int seekBarThumb = launchIntent.getIntExtra(
                IntentExtras.SEEKBAR_THUMB, R.drawable.text_art_lib_thumb);
        int seekBarProgress = launchIntent.getIntExtra(
                IntentExtras.SEEKBAR_PROGRESS, R.drawable.text_art_lib_progress);

        sizeSeek.setThumb(getResources().getDrawable(seekBarThumb));
        curveSeek.setThumb(getResources().getDrawable(seekBarThumb));
        spacingSeek.setThumb(getResources().getDrawable(seekBarThumb));
        radiusSeek.setThumb(getResources().getDrawable(seekBarThumb));
        distanceXSeek.setThumb(getResources().getDrawable(seekBarThumb));
        distanceYSeek.setThumb(getResources().getDrawable(seekBarThumb));

        sizeSeek.setProgressDrawable(getResources().getDrawable(
                seekBarProgress));
        curveSeek.setProgressDrawable(getResources().getDrawable(
                seekBarProgress));
        spacingSeek.setProgressDrawable(getResources().getDrawable(
                seekBarProgress));
        radiusSeek.setProgressDrawable(getResources().getDrawable(
                seekBarProgress));
        distanceXSeek.setProgressDrawable(getResources().getDrawable(
                seekBarProgress));
        distanceYSeek.setProgressDrawable(getResources().getDrawable(
                seekBarProgress));

        // A value of 0 or less keeps the layout's own background.
        int backgroundThemeLayout = launchIntent.getIntExtra(
                IntentExtras.MAIN_LAYOUT_BACKGROUND, 0);
        if (backgroundThemeLayout > 0) {
            mainLayout.setBackgroundResource(backgroundThemeLayout);
        }
    }

    /**
     * Load Shader ids as byType 1 =candy 2 =hotmetal 3 =text
     */
    private void loadShaderIds(int imagesType) {
        // Fills shaderIds with the drawable ids of one pattern set: 1 is candy, 2 is hot metal, 3
        // is text, and any other value is candy.
        int arrayId;
        switch (imagesType) {
            case 1:
                arrayId = R.array.image_ids_candy;
                break;
            case 2:
                arrayId = R.array.image_ids_hot_metal;
                break;
            case 3:
                arrayId = R.array.image_ids_text;
                break;
            default:
                arrayId = R.array.image_ids_candy;
        }
        shaderIds = new ArrayList<Integer>();
        // An entry that is not a resource reference falls back to candy1. The TypedArray must be
        // recycled once read.
        TypedArray ta = getResources().obtainTypedArray(arrayId);

        for (int i = 0; i < ta.length(); i++) {
            shaderIds.add(ta.getResourceId(i, R.drawable.candy1));
        }
        // Sorting puts the grid in ascending resource id order rather than the array's order.
        // Shader clicks index this same sorted list, so image and click stay aligned.
        Collections.sort(shaderIds);
        ta.recycle();
    }

    /**
     * Restore Values For Already saved Text on TextView
     */
    private void restoreFromLastView() {
        // Copies text, curve, color, shadow, spacing, size, shader and typeface from lastSavedView
        // onto the preview and moves the sliders to match. Returns with nothing changed when
        // either view is missing.
        if (lastSavedView == null || previewView == null) {
            return;
        }

        // Setting the field also runs the text watcher when it is attached, which keeps
        // inputString in step.
        textInput.setText(lastSavedView.getText());
        previewView.setText(lastSavedView.getText());
        setCurvingAngleValue(lastSavedView.getCurvingAngle());
        int color = lastSavedView.getCurrentTextColor();
        previewView.getPaint().setColor(color);
        previewView.setTextColor(color);
        // The shadow getters exist only from API 16, so older devices keep the default shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            applyShadow(lastSavedView.getShadowRadius(),
                    lastSavedView.getShadowDx(), lastSavedView.getShadowDy(),
                    lastSavedView.getPickedShadowColor());
            shadowColor = lastSavedView.getPickedShadowColor();
            // These locals hide the fields of the same names. The fields radius, distanceX and
            // distanceY change only when setProgress fires the slider listeners, which it does
            // only when the progress really changes. Values are cut to int and clamped by the bars
            // to 0..25, so a dy of -3 becomes 0.
            int radiusValue = (int) lastSavedView.getShadowRadius();
            radiusSeek.setProgress(radiusValue);
            int distanceX = (int) lastSavedView.getShadowDx();
            distanceXSeek.setProgress(distanceX);
            int distanceY = (int) lastSavedView.getShadowDy();
            distanceYSeek.setProgress(distanceY);
        }
        // Letter spacing exists only from API 21. The slider counts tenths of an em.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setLetterSpacing(lastSavedView.getLetterSpacing());
            // Example: a spacing of 0.5 em becomes slider value 5.
            int spacingValue = Math.round(lastSavedView.getLetterSpacing() * 10);
            spacingSeek.setProgress(spacingValue);
        }
        // setTextSize gets the raw slider value, the same unit the size slider passes in its own
        // listener.
        previewView.setTextSize(lastSavedView.getTextSizeSeekBarValue());
        previewView.getPaint().setShader(lastSavedView.getPaint().getShader());
        previewView.setTypeface(lastSavedView.getTypeface());
        previewView.invalidate();
        // When the value differs, setting the slider fires its listener, which applies the same
        // size again and records it on the preview.
        sizeSeek.setProgress(lastSavedView.getTextSizeSeekBarValue());
        // A zero angle keeps the slider at its default of 360. Otherwise the stored raw progress
        // is restored, and the listener works the angle out again from it.
        if (lastSavedView.getCurvingAngle() != 0) {
            curveSeek.setProgress(lastSavedView.getCurveSeekBarValue());
        }
    }

    /**
     * Applies one of the predefined shadow styles.
     */
    private void applyShadowPreset(int pos) {
        // Sets one of seven shadow layers, indexed like styleIds, in the current shadowColor.
        // Presets 0, 1 and 5 are offset drop shadows, and 2, 3, 4 and 6 are centered glows of
        // radius 10, 15, 2 and 20. Presets leave radius, distanceX and distanceY alone, so a later
        // slider move replaces the preset with the slider values.
        switch (pos) {
            case 0:
                this.previewView.setShadowLayer(1.5f, 3, 3, shadowColor);
                break;

            case 1:
                this.previewView.setShadowLayer(1.5f, 3, -3, shadowColor);
                break;

            case 2:
                this.previewView.setShadowLayer(10, 0, 0, shadowColor);
                break;
            case 3:
                this.previewView.setShadowLayer(15, 0, 0, shadowColor);
                break;
            case 4:
                this.previewView.setShadowLayer(2, 0, 0, shadowColor);
                break;
            case 5:
                this.previewView.setShadowLayer(7, 5, 9, shadowColor);
                break;
            case 6:
                this.previewView.setShadowLayer(20, 0, 0, shadowColor);
                break;
            // Any other position falls back to preset 0.
            default:
                this.previewView.setShadowLayer(1.5f, 3, 3, shadowColor);
                break;
        }
        previewView.invalidate();
    }

    /**
     * Setup SeekBar
     */
    private void setupSeekBars() {
        // Binds the curve, spacing and three shadow sliders inside formatPanel, so formatPanel
        // must be found before this runs.
        curveSeek = (SeekBar) formatPanel.findViewById(R.id.seekbar_curve);
        // Range 0..720 with 360 in the middle. The listener turns progress p into an angle of p -
        // 360: 0 gives -360, 360 is flat and 450 gives 90.
        curveSeek.setMax(720);
        curveSeek.setProgress(360);

        if(hideText){
            curveSeek.setVisibility(View.GONE);
            findViewById(R.id.curve).setVisibility(View.GONE);
        }

        curveSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                curveProgress=progress;
                // unitValue is 1 and fullCircle is 360, so this is progress minus 360.
                curveAngle = progress * unitValue - fullCircle;
                setCurvingAngleValue(curveAngle);

            }
        });

        spacingSeek = (SeekBar) formatPanel
                .findViewById(R.id.seekbar_spacing);
        // Letter spacing needs API 21. On older devices the spacing title and slider are hidden
        // and no listener is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // With spacingMax 15, zeroValue 0 and step 1, the range is 0..15.
            spacingSeek.setMax((spacingMax + zeroValue) / spacingStep);
            spacingSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Touching the bar first snaps it to the current letterSpacing, so it matches
                    // a value restored or set elsewhere before dragging. Example: 0.3 em becomes
                    // 3.
                    spacingSeek.setProgress(Math.round(letterSpacing * 10));
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // Progress times the step, plus zero, divided by ten gives ems. Progress 5
                    // gives 0.5 em, and the top value, 15, gives 1.5 em.
                    letterSpacing = ((float) progress) * spacingStep
                            + zeroValue;
                    letterSpacing = letterSpacing / 10;
                    setLetterSpacing(letterSpacing);
                }
            });
        } else {
            (formatPanel
                    .findViewById(R.id.textView_spacing_title))
                    .setVisibility(View.GONE);
            (formatPanel.findViewById(R.id.seekbar_spacing))
                    .setVisibility(View.GONE);
        }

        radiusSeek = (SeekBar) formatPanel.findViewById(R.id.seekbar_radius);
        // Radius and both offsets share a 0..25 range, so the sliders never give negative offsets.
        radiusSeek.setMax(25);

        distanceXSeek = (SeekBar) formatPanel
                .findViewById(R.id.seekbar_distance_x);
        distanceXSeek.setMax(25);

        distanceYSeek = (SeekBar) formatPanel
                .findViewById(R.id.seekbar_distance_y);
        distanceYSeek.setMax(25);
        radiusSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each shadow slider updates its own field and applies all three values again with
                // the current shadowColor, so the other two keep their last values.
                radius = progress;
                applyShadow(radius, distanceX, distanceY, shadowColor);

            }
        });

        distanceXSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                distanceX = progress;
                applyShadow(radius, distanceX, distanceY, shadowColor);

            }
        });

        distanceYSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                distanceY = progress;
                applyShadow(radius, distanceX, distanceY, shadowColor);

            }
        });
    }

    /**
     * Setup TextWatcher On EditText For changing Text On TextView Value
     */
    private void setupTextWatcher() {
        // Mirrors the text field into inputString and redraws the preview on every edit. It is
        // attached only when the text field is shown.
        textInput.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String text = textInput.getText().toString();
                if (text != null) {
                    inputString = text;
                }
                refreshPreview();
            }

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
        });
    }

    /**
     * Setup Color Grid Click Listener
     */
    private void setupColorGrid() {
        // Position 0 of the grid opens the text color dialog; any other position sets that palette
        // entry as a solid text color.
        ColorAdapter colorAdapter = new ColorAdapter(this);
        colorGrid.setAdapter(colorAdapter);
        colorGrid.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                if (position == 0) {
                    showTextColorPicker();
                } else {

                    selectedColor = Color.parseColor(colorPalette[position]);

                    // The shader is cleared first because a shader on the paint replaces its plain
                    // color when drawing.
                    previewView.getPaint().setShader(null);
                    previewView.getPaint().setColor(selectedColor);
                    previewView.setTextColor(selectedColor);
                    previewView.invalidate();

                }
            }
        });
    }

    /**
     * This method for setup button clicks for different tabs for shader, color,
     * formate, fonts
     */
    private void setupTabButtons() {
        // Each of the five bottom buttons shows its own panel and hides the others. It gives
        // itself white text and the selected background, resets the other four to gray text and
        // the icon background, and closes the soft keyboard. Only the shader button also shows the
        // sub-tab strip.
        colorButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shaderGrid.setVisibility(View.GONE);
                colorGrid.setVisibility(View.VISIBLE);
                formatPanel.setVisibility(View.GONE);
                styleList.setVisibility(View.GONE);
                styleLayout.setVisibility(View.GONE);
                fontList.setVisibility(View.GONE);
                tabLayout.setVisibility(View.GONE);

                formatButton.setTextColor(Color.GRAY);
                fontsButton.setTextColor(Color.GRAY);
                shaderButton.setTextColor(Color.GRAY);
                colorButton.setTextColor(Color.WHITE);
                styleButton.setTextColor(Color.GRAY);

                if (useColorTab) {
                    colorButton.setBackgroundColor(primaryColor);
                } else {
                    colorButton.setBackgroundResource(upperTabRes);
                }

                if (useColorIcons) {
                    formatButton.setBackgroundColor(iconBackgroundColor);
                    styleButton.setBackgroundColor(iconBackgroundColor);
                    fontsButton.setBackgroundColor(iconBackgroundColor);
                    shaderButton.setBackgroundColor(iconBackgroundColor);
                } else {
                    formatButton.setBackgroundResource(bottomIconBackground);
                    styleButton.setBackgroundResource(bottomIconBackground);
                    fontsButton.setBackgroundResource(bottomIconBackground);
                    shaderButton.setBackgroundResource(bottomIconBackground);
                }
                // hide character keyboard
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        fontsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shaderGrid.setVisibility(View.GONE);
                colorGrid.setVisibility(View.GONE);
                styleList.setVisibility(View.GONE);
                formatPanel.setVisibility(View.GONE);
                styleLayout.setVisibility(View.GONE);
                fontList.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.GONE);

                fontsButton.setTextColor(Color.WHITE);
                formatButton.setTextColor(Color.GRAY);
                shaderButton.setTextColor(Color.GRAY);
                colorButton.setTextColor(Color.GRAY);
                styleButton.setTextColor(Color.GRAY);

                if (useColorTab) {
                    fontsButton.setBackgroundColor(primaryColor);
                } else {
                    fontsButton.setBackgroundResource(upperTabRes);
                }

                if (useColorIcons) {
                    colorButton.setBackgroundColor(iconBackgroundColor);
                    styleButton.setBackgroundColor(iconBackgroundColor);
                    formatButton.setBackgroundColor(iconBackgroundColor);
                    shaderButton.setBackgroundColor(iconBackgroundColor);
                } else {
                    colorButton.setBackgroundResource(bottomIconBackground);
                    styleButton.setBackgroundResource(bottomIconBackground);
                    formatButton.setBackgroundResource(bottomIconBackground);
                    shaderButton.setBackgroundResource(bottomIconBackground);
                }

                // hide character keyboard
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        shaderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shaderGrid.setVisibility(View.VISIBLE);
                colorGrid.setVisibility(View.GONE);
                fontList.setVisibility(View.GONE);
                tabLayout.setVisibility(View.VISIBLE);
                styleList.setVisibility(View.GONE);
                formatPanel.setVisibility(View.GONE);
                styleLayout.setVisibility(View.GONE);

                fontsButton.setTextColor(Color.GRAY);
                shaderButton.setTextColor(Color.WHITE);
                formatButton.setTextColor(Color.GRAY);
                colorButton.setTextColor(Color.GRAY);
                styleButton.setTextColor(Color.GRAY);

                if (useColorTab) {
                    shaderButton.setBackgroundColor(primaryColor);
                } else {
                    shaderButton.setBackgroundResource(upperTabRes);
                }

                if (useColorIcons) {
                    colorButton.setBackgroundColor(iconBackgroundColor);
                    styleButton.setBackgroundColor(iconBackgroundColor);
                    formatButton.setBackgroundColor(iconBackgroundColor);
                    fontsButton.setBackgroundColor(iconBackgroundColor);
                } else {
                    colorButton.setBackgroundResource(bottomIconBackground);
                    styleButton.setBackgroundResource(bottomIconBackground);
                    formatButton.setBackgroundResource(bottomIconBackground);
                    fontsButton.setBackgroundResource(bottomIconBackground);
                }

                // hide character keyboard
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        styleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                shaderGrid.setVisibility(View.GONE);
                colorGrid.setVisibility(View.GONE);
                styleList.setVisibility(View.VISIBLE);
                styleLayout.setVisibility(View.VISIBLE);
                fontList.setVisibility(View.GONE);
                tabLayout.setVisibility(View.GONE);
                formatPanel.setVisibility(View.GONE);
                fontsButton.setTextColor(Color.GRAY);
                formatButton.setTextColor(Color.GRAY);
                shaderButton.setTextColor(Color.GRAY);
                colorButton.setTextColor(Color.GRAY);
                styleButton.setTextColor(Color.WHITE);

                if (useColorTab) {
                    styleButton.setBackgroundColor(primaryColor);
                } else {
                    styleButton.setBackgroundResource(upperTabRes);
                }

                if (useColorIcons) {
                    colorButton.setBackgroundColor(iconBackgroundColor);
                    shaderButton.setBackgroundColor(iconBackgroundColor);
                    formatButton.setBackgroundColor(iconBackgroundColor);
                    fontsButton.setBackgroundColor(iconBackgroundColor);
                } else {
                    colorButton.setBackgroundResource(bottomIconBackground);
                    shaderButton.setBackgroundResource(bottomIconBackground);
                    formatButton.setBackgroundResource(bottomIconBackground);
                    fontsButton.setBackgroundResource(bottomIconBackground);
                }

                // hide character keyboard
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        formatButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                formatPanel.setVisibility(View.VISIBLE);
                shaderGrid.setVisibility(View.GONE);
                colorGrid.setVisibility(View.GONE);
                styleList.setVisibility(View.GONE);
                styleLayout.setVisibility(View.GONE);
                fontList.setVisibility(View.GONE);
                tabLayout.setVisibility(View.GONE);

                fontsButton.setTextColor(Color.GRAY);
                formatButton.setTextColor(Color.WHITE);
                shaderButton.setTextColor(Color.GRAY);
                colorButton.setTextColor(Color.GRAY);
                styleButton.setTextColor(Color.GRAY);

                if (useColorTab) {
                    formatButton.setBackgroundColor(primaryColor);
                } else {
                    formatButton.setBackgroundResource(upperTabRes);
                }

                if (useColorIcons) {
                    colorButton.setBackgroundColor(iconBackgroundColor);
                    styleButton.setBackgroundColor(iconBackgroundColor);
                    shaderButton.setBackgroundColor(iconBackgroundColor);
                    fontsButton.setBackgroundColor(iconBackgroundColor);
                } else {
                    colorButton.setBackgroundResource(bottomIconBackground);
                    styleButton.setBackgroundResource(bottomIconBackground);
                    shaderButton.setBackgroundResource(bottomIconBackground);
                    fontsButton.setBackgroundResource(bottomIconBackground);
                }

                // hide character keyboard
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

    }

    /**
     * Load Fonts List
     */
    private void loadFontList() {
        // Builds fontNames from the FontStore font map, adding the bundled names and paths only
        // when the device language is English. It then marks the saved font and sizes fontChecked
        // to the final list.
        this.fontNames = new ArrayList<String>();

        this.fontPaths = FontStore.getFontMap();

        // The two arrays are paired by index, so font_path needs an entry for every entry of
        // font_names. put adds into the map FontStore returned.
        if (Locale.getDefault().getLanguage().equals("en")) {
            this.fontNameArray = context.getResources().getStringArray(R.array.font_names);
            this.fontPathArray = context.getResources().getStringArray(R.array.font_path);
            for (int a = 0; a < this.fontNameArray.length; a++) {
                this.fontPaths.put(this.fontNameArray[a],
                        this.fontPathArray[a]);
            }
        }
        // Five named fonts are always left out, and so is any name whose path is null or empty.
        for (String name : this.fontPaths.keySet()) {

            String path = fontPaths.get(name);
            if ((name.equalsIgnoreCase("3Dumb"))) {
                continue;
            }

            if ((name.equalsIgnoreCase("AndroidClock-Large Regular"))) {
                continue;
            }

            if ((name.equalsIgnoreCase("MIUI EX Bold"))) {
                continue;
            }
            if ((name.equalsIgnoreCase("MIUI EX Light"))) {
                continue;
            }

            if ((name.equalsIgnoreCase("MIUI EX Normal"))) {
                continue;
            }

            if (!TextUtils.isEmpty(path)) {
                this.fontNames.add(name);
            }
        }
        // Natural String order, so names with capital letters sort before lower-case ones.
        Collections.sort(fontNames);
        int pos = 0;
        // Finds the saved font by comparing each path to the initial font name stored on
        // lastSavedView, case ignored, and stores its position back there. With no match the
        // earlier position stays. Without saved art, position 0 is selected.
        if (lastSavedView != null) {
            for (String name : this.fontNames) {
                if (this.fontPaths.get(name).equalsIgnoreCase(
                        lastSavedView.getInitialFontName()))
                    lastSavedView.setSelectedFontPosition(pos);
                ++pos;
            }
        } else {
            if (this.previewView != null) {
                this.previewView.setSelectedFontPosition(0);
            }
        }

        // Created after sorting, so each flag lines up with fontNames by index.
        fontChecked = new boolean[fontNames.size()];
    }


    /**
     * Setup Font List
     */
    private void setupFontList() {
        // Ticks the saved font position when reopening existing art, and position 0 otherwise,
        // then attaches the adapter with font previews on. Index 0 is written in the second case,
        // so the list must hold at least one name.
        if (hasExistingArt && lastSavedView != null && previewView != null) {
            fontChecked[lastSavedView.getSelectedFontPosition()] = true;

        } else {
            fontChecked[0] = true;
        }
        FontAdapter fontAdapter = new FontAdapter(context,
                R.layout.lib_spinner_row, this.fontNames, true, this.fontPaths);
        fontList.setAdapter(fontAdapter);
    }

    /**
     * Refresh Text On Edit Text Change Text View Is Change
     */
    private void refreshPreview() {
        // Pushes inputString to the preview; TextView shows a null string as empty text.
        previewView.setText(inputString);
        previewView.invalidate();
    }

    /**
     * Setup Tabs
     */
    private void setupTabs() {
        // Finds the three sub-tabs, builds the shader page once with the candy set, and wires each
        // sub-tab to reload the grid with its own set.
        candyTab = (TextView) findViewById(R.id.candyTab);
        hotMetalTab = (TextView) findViewById(R.id.hotMetalTab);
        textTab = (TextView) findViewById(R.id.textTab);


        if (shaderPage == null) {
            LayoutInflater inflater;
            inflater = (LayoutInflater) getApplicationContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            shaderPage = inflater.inflate(R.layout.lib_page, null);
            shaderGrid = (GridView) shaderPage.findViewById(R.id.gridShader);
            /**
             * candy tab is selected at the start of the activity
             */
            candyTab.setBackgroundResource(subTabBackground);
            loadShaderIds(1);
            setupShaderGrid();
            containerView = findViewById(R.id.container);
            ViewGroup container = (ViewGroup) containerView;
            // Inserted as the first child of the container and sized to fill it.
            container.addView(shaderPage, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }


        candyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the tab already selected is ignored, so the grid is not rebuilt.
                // Otherwise the flags switch, the backgrounds swap and a new adapter loads that
                // set.
                if (!candySelected) {
                    candySelected = true;
                    hotMetalSelected = false;
                    textSelected = false;

                    if (useColorTab) {
                        candyTab.setBackgroundColor(primaryColor);
                    } else {
                        candyTab.setBackgroundResource(subTabBackground);
                    }

                    if (useColorIcons) {
                        hotMetalTab.setBackgroundColor(iconBackgroundColor);
                        textTab.setBackgroundColor(iconBackgroundColor);
                    } else {
                        hotMetalTab.setBackgroundResource(bottomIconBackground);
                        textTab.setBackgroundResource(bottomIconBackground);
                    }

                    loadShaderIds(1);
                    setupShaderGrid();
                }

            }
        });

        hotMetalTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hotMetalSelected) {
                    candySelected = false;
                    hotMetalSelected = true;
                    textSelected = false;

                    if (useColorTab) {
                        hotMetalTab.setBackgroundColor(primaryColor);
                    } else {
                        hotMetalTab.setBackgroundResource(subTabBackground);
                    }

                    if (useColorIcons) {
                        candyTab.setBackgroundColor(iconBackgroundColor);
                        textTab.setBackgroundColor(iconBackgroundColor);
                    } else {
                        candyTab.setBackgroundResource(bottomIconBackground);
                        textTab.setBackgroundResource(bottomIconBackground);
                    }

                    loadShaderIds(2);
                    setupShaderGrid();
                }

            }
        });

        textTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!textSelected) {
                    candySelected = false;
                    hotMetalSelected = false;
                    textSelected = true;

                    if (useColorTab) {
                        textTab.setBackgroundColor(primaryColor);
                    } else {
                        textTab.setBackgroundResource(subTabBackground);
                    }

                    if (useColorIcons) {
                        candyTab.setBackgroundColor(iconBackgroundColor);
                        hotMetalTab.setBackgroundColor(iconBackgroundColor);
                    } else {
                        candyTab.setBackgroundResource(bottomIconBackground);
                        hotMetalTab.setBackgroundResource(bottomIconBackground);
                    }

                    loadShaderIds(3);
                    setupShaderGrid();
                }

            }
        });


    }

    /**
     * Builds a new adapter over the current shaderIds each time the set changes. A click decodes
     * the full drawable and fills the text with it as a BitmapShader, mirrored at each edge in
     * both directions. The shader stays until a text color, shadow color or style choice clears
     * it.
     */
    private void setupShaderGrid() {
        shaderAdapter = new ShaderAdapter(this, shaderIds);
        shaderGrid.setAdapter(shaderAdapter);
        shaderGrid.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {

                        Bitmap shaderBitmap = BitmapFactory.decodeResource(
                                getResources(), shaderIds.get(position));
                        BitmapShader shader = new BitmapShader(shaderBitmap,
                                Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
                        previewView.getPaint().setShader(shader);
                        previewView.invalidate();


            }
        });
    }

    /**
     * The seven style ids and names are parallel and ordered to match applyShadowPreset.
     * StyleAdapter handles each row tap on its label, so the list's own item listener does
     * nothing.
     */
    private void setupStyleList() {
        styleIds=new int[]{R.style.soft_shadow,
                R.style.soft_shadow_below,
                R.style.glowing_text1,
                R.style.glowing_text2,
                R.style.spooky_text1,
                R.style.spooky_text2,
                R.style.outer_shadow};
        styleNames=new String[]{getString(R.string.soft_shadow),
                getString(R.string.soft_shadow_below),
                getString(R.string.glowing_text_1),
                getString(R.string.glowing_text_2),
                getString(R.string.spooky_text_1),
                getString(R.string.spooky_text_2),
                getString(R.string.outer_shadow)};

        StyleAdapter styleAdapter = new StyleAdapter(this);


        styleList.setAdapter(styleAdapter);
        // The previous style position is set once the adapter is there, so the list opens scrolled
        // to the style last saved.
        if (lastSavedView != null) {
            styleList.setSelection(lastSavedView.getSelectedStylePosition());
        }
        styleList.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
            }
        });
    }

    /**
     * This method for setting up color palette for shadow colors
     */
    private void setupColorPalette() {
        // Fills the shadow color strip with a picker icon followed by one swatch per palette
        // entry. Each view's id is its index, so id 0 opens the shadow color dialog and id n takes
        // palette entry n - 1; for example, id 3 picks colorPalette[2].
        int viewSize = (int) getResources().getDimension(
                R.dimen.color_view_size);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout_color);
        if (linearLayout != null) {
            // Old swatches are removed so a repeated call does not append a second set.
            linearLayout.removeAllViewsInLayout();
        }
        for (int i = 0; i < colorPalette.length + 1; i++) {
            LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
                    viewSize, viewSize);
            // Margins are raw pixels, not density-scaled units.
            viewParams.setMargins(5, 5, 5, 5);

            ImageView colorView = new ImageView(this);
            colorView.setLayoutParams(viewParams);
            if (i == 0) {
                colorView
                        .setImageResource(R
                                .drawable.text_art_lib_selector_color_pallete);
            } else {
                colorView.setBackgroundColor(Color.parseColor(colorPalette[i - 1]));
            }
            colorView.setId(i);
            colorView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int viewId = v.getId();
                    if (viewId == 0) {
                        showShadowColorPicker();
                    } else {
                        shadowColor = Color.parseColor(colorPalette[viewId - 1]);
                        applyShadow(radius, distanceX, distanceY, shadowColor);
                    }
                }
            });

            linearLayout.addView(colorView);
        }
    }

    /**
     * Create Background bitmap for preview Background.
     */

    protected Bitmap createBackground(int id) {
        // Tiles the drawable with REPEAT over a bitmap the size of the display and returns it. The
        // id must name a bitmap drawable, because it is cast to BitmapDrawable. At 1080 by 1920
        // the ARGB_8888 bitmap takes 1080 × 1920 × 4 = 8,294,400 bytes; if that allocation runs
        // out of memory, a toast is shown and null is returned.
        int width, height;
        Point size = getDisplaySize(((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay());
        width = size.x;
        height = size.y;
        Rect rectangle = new Rect(0, 0, width, height);
        BitmapDrawable backgroundDrawable = (BitmapDrawable) getResources()
                .getDrawable(id);
        backgroundDrawable.setTileModeXY(Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT);
        Bitmap originalBitmap;
        try {
            originalBitmap = Bitmap.createBitmap(rectangle.width(), rectangle.height(), Bitmap.Config.ARGB_8888);


        } catch (OutOfMemoryError e) {
            Toast.makeText(
                    context,
                    getString(R.string.msg_low_memory_on_TextArtActivity),
                    Toast.LENGTH_SHORT).show();
            return null;
        }
        Canvas canvasNew = new Canvas(originalBitmap);
        backgroundDrawable.setBounds(rectangle);
        backgroundDrawable.draw(canvasNew);
        return originalBitmap;
    }

    /**
     * Opens the color dialog at the last text color stored in ColorPrefs. OK stores the new color
     * there, clears any shader and sets it as the text color; Cancel changes nothing.
     */
    public void showTextColorPicker() {

        int initialColor = ColorPrefs.getTextColor(this);
        final ColorPickerDialog cpd = new ColorPickerDialog(
                this,
                initialColor);
        cpd.setTitle(getString(R.string.pick_a_color));
        cpd.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int currentColor = cpd.getColor();
                ColorPrefs.saveTextColor(context,
                        currentColor);
                previewView.getPaint().setShader(null);
                previewView.getPaint().setColor(currentColor);
                previewView.invalidate();
                previewView.setTextColor(currentColor);
            }
        });

        cpd.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        cpd.show();
    }

    /**
     * Below API 21 only the redraw happens, since TextView gains letter spacing in that version.
     */
    public void setLetterSpacing(float spacing) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            previewView.setLetterSpacing(spacing);
        }
        previewView.invalidate();
    }

    /**
     * Shared by the sliders, the palette, the dialog and restore; the shadow always takes all four
     * values at once.
     */
    public void applyShadow(float radius, float distanceX, float distanceY,
                            int color) {
        previewView.setShadowLayer(radius, distanceX, distanceY, color);
        previewView.invalidate();
    }

    /**
     * Opens the color dialog at the stored shadow color. OK saves the new color, clears the text
     * shader too, and applies the shadow again with the current radius and offsets. It also writes
     * selectedColor, the field the text color grid uses.
     */
    public void showShadowColorPicker() {
        int initialColor = ColorPrefs.getShadowColor(context);
        final ColorPickerDialog cpd = new ColorPickerDialog(
                this, initialColor);
        cpd.setTitle(getString(R.string.pick_a_color));
        cpd.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedColor = cpd.getColor();
                ColorPrefs.saveShadowColor(context,
                        selectedColor);
                previewView.getPaint().setShader(null);
                shadowColor = selectedColor;
                applyShadow(radius, distanceX, distanceY, shadowColor);
            }
        });
        cpd.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        cpd.show();
    }

    /**
     * @param angle for curve of text
     */
    public void setCurvingAngleValue(int angle) {
        // Angle in degrees as the curve slider gives it, -360..360; the preview view decides how
        // to draw the curve.
        previewView.setCurvingAngle(angle);
        previewView.invalidate();
    }

    /**
     * Finishes the screen after starting an ad when one is available; the ad does not hold back
     * finish.
     */
    public void onBackPress(View view) {


        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd();// show interstitial ad
        }

        finish();

    }

    /**
     * When an ad is available it is shown instead of leaving, so that press does not close the
     * screen. Only with no ad does back behave as usual.
     */
    @Override
    public void onBackPressed() {
        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Closes without saving. A result is set only when the launch flagged a list item, and it is
     * then RESULT_CANCELED carrying that flag.
     */
    public void onClickBack(View view) {

        if (listItemSelected) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(IntentExtras.LIST_ITEM_SELECTED, listItemSelected);
            setResult(RESULT_CANCELED, resultIntent);
        }
        finish();
    }

    /**
     * Builds the screen in a fixed order: intent flags, views, fonts, size slider, tabs, grids,
     * style list, shadow palette, format sliders, intent theming, and last the restore of saved
     * art. Later steps rely on fields that earlier ones set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, as the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        launchIntent = getIntent();
        landscapeMode = launchIntent.getBooleanExtra(IntentExtras.LANDSCAPE, false);

        if (landscapeMode) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        setContentView(R.layout.lib_activity_text_art);

        this.context = this;
        primaryColor = getResources().getColor(R.color.colorPrimary);
        textInput = (EditText) findViewById(R.id.editText);
        // May be null if the intent has no text. When the field is shown and already holds text,
        // that text wins.
        inputString = getIntent().getStringExtra(IntentExtras.TEXT);
        hideText = getIntent().getBooleanExtra(IntentExtras.HIDE_TEXT, false);
        if (hideText) {
            textInput.setVisibility(View.GONE);
        } else {
            textInput.setVisibility(View.VISIBLE);
            String text = textInput.getText().toString();
            if (text != null && text.length() > 0) {
                inputString = text;
            }
        }

        if (launchIntent != null) {
            imageResId = launchIntent.getIntExtra(IntentExtras.BACKGROUND_IMAGE_RESOURCE, 0);
            hasExistingArt = launchIntent.getBooleanExtra(IntentExtras.EXISTING_ART,
                    false);
            // The watcher is attached before the default text is set below, so that setText also
            // updates inputString.
            if (!hideText) {
                setupTextWatcher();
            }

            listItemSelected = launchIntent.getBooleanExtra(IntentExtras.LIST_ITEM_SELECTED, false);
        }

        this.imm = (InputMethodManager) getBaseContext().getSystemService(
                INPUT_METHOD_SERVICE);
        this.previewView = (TextArtLibTextArtView) findViewById(R.id.txtPreview);
        // With the field hidden, the intent text goes straight to the preview.
        if (hideText) {
            refreshPreview();
        }
        this.photoView = (ImageView) findViewById(R.id.imageview_photo);
        this.titleLayout = (LinearLayout) findViewById(R.id.layout_title);
        this.fontSizeLayout = (LinearLayout) findViewById(R.id.text_art_lib_layout_font_size);
        this.mainLayout = (LinearLayout) findViewById(R.id.text_art_layout_main);
        this.backImage = (ImageView) findViewById(R.id.lib_btn_back);
        this.saveImage = (ImageView) findViewById(R.id.lib_btn_save);


        this.fontsButton = (Button) findViewById(R.id.btnFonts);
        this.formatButton = (Button) findViewById(R.id.btnFormat);
        this.shaderButton = (Button) findViewById(R.id.btnShader);
        this.colorButton = (Button) findViewById(R.id.btnColor);
        this.fontList = (ListView) findViewById(R.id.lstFonts);
        this.tabLayout = (LinearLayout) findViewById(R.id.tabhost);
        this.colorGrid = (GridView) findViewById(R.id.gridview_color);
        colorGrid.setCacheColorHint(Color.TRANSPARENT);
        // Starting typeface from the app assets; picking from the font list replaces it.
        this.fontTypeface = Typeface.createFromAsset(
                getAssets(), "fonts/AlexBrush-Regular.ttf");
        this.previewView.setTypeface(this.fontTypeface);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        savedColor = sharedPreferences.getInt("color_2", Color.WHITE);
        previewView.setTextColor(savedColor);
        styleList = (ListView) findViewById(R.id.listView_style);
        styleLayout = findViewById(R.id.linearLayout_style);
        styleButton = (Button) findViewById(R.id.btnStyle);
        setupTabButtons();
        loadFontList();

        setupFontList();
        this.formatButton.setTextColor(Color.WHITE);
        this.fontsButton.setTextColor(Color.GRAY);
        this.shaderButton.setTextColor(Color.GRAY);
        this.colorButton.setTextColor(Color.GRAY);
        this.styleButton.setTextColor(Color.GRAY);

        this.fontsButton.setBackgroundResource(bottomIconBackground);
        this.shaderButton.setBackgroundResource(bottomIconBackground);
        this.colorButton.setBackgroundResource(bottomIconBackground);
        this.styleButton.setBackgroundResource(bottomIconBackground);

        sizeSeek = (SeekBar) findViewById(R.id.seekBartxtsize);
        sizeSeek.setMax(150);
        // Set before the listener exists, so no callback fires here; the preview only records 50
        // as its slider value.
        sizeSeek.setProgress(50);
        previewView.setTextSizeSeekBarValue(50);
        sizeSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                previewView.setTextSize(progress);
                previewView.setTextSizeSeekBarValue(progress);
                previewView.invalidate();
            }
        });

        // The listener is attached now. In the hideText case the change from 50 to 25 fires it and
        // sets size 25; otherwise the progress is already 50, so nothing fires.
        if (hideText) {
            sizeSeek.setMax(75);
            sizeSeek.setProgress(25);
        } else {
            sizeSeek.setMax(150);
            sizeSeek.setProgress(50);
        }


        setupTabs();

        setupColorGrid();

        setupStyleList();
        setupColorPalette();

        // Needed by setupSeekBars, which runs next, and by the format button's click, which shows
        // this panel.
        formatPanel = findViewById(R.id.layout_format);

        setupSeekBars();
        // Through the watcher this also replaces inputString when the field is shown. In the
        // hideText case there is no watcher, so inputString keeps the intent text.
        textInput.setText(getString(R.string.text_dummy));
        refreshPreview();

        // Runs after every themed view and slider exists, since it sets their backgrounds and
        // drawables.
        loadIntentSettings();

        // Puts the cursor at the end of the text.
        textInput.setSelection(textInput.getText().length());
        // Restore comes last so the sliders and their listeners are ready to take the saved
        // values.
        if (hasExistingArt) {
            restoreFromLastView();
        }
        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Renders the preview into a bitmap, writes it, and returns its path under the key textimgurl
     * with RESULT_OK. Empty or blank text only shows a toast.
     */
    public void saveArt(View view) {
        if (previewView.getText() == null || previewView.getText().toString().trim().length() <= 0) {
            Toast.makeText(this, getString(R.string.msg_enter_some_txt), Toast.LENGTH_SHORT).show();
        } else {
            // The view is drawn onto a bitmap of its laid-out size, which is then cut to its
            // measured size.
            Bitmap bitmap = Bitmap.createBitmap(previewView.getWidth(), previewView.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            previewView.draw(c);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                    previewView.getMeasuredWidth(),
                    previewView.getMeasuredHeight());
            saveBitmapToFile(bitmap);
            // A failed write keeps the screen open, so the art is not lost.
            if (savedImagePath == null) {
                return;
            }
            Intent resultIntent = new Intent();
            resultIntent.putExtra("textimgurl", savedImagePath);

            // The new preview takes over the font and style positions chosen while the old view
            // was saved. StyleAdapter writes its position only to lastSavedView, so without this
            // copy the style choice would be lost.
            if (lastSavedView != null) {
                previewView.setSelectedFontPosition(lastSavedView
                        .getSelectedFontPosition());
                previewView.setSelectedStylePosition(lastSavedView
                        .getSelectedStylePosition());
            }
            if (lastSavedView != null) {
                lastSavedView = null;
            }

            // Stores the raw curve progress and the shadow color on the view, then keeps this view
            // as lastSavedView for the next launch to restore from.
            previewView.setCurveSeekBarValue(curveProgress);
            lastSavedView = previewView;
            lastSavedView.setPickedShadowColor(shadowColor);

            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    /**
     * Caches a row's label and tick box in the row's tag, so a recycled row skips the view
     * lookups.
     */
    static class StyleViewHolder {
        TextView label;
        CheckBox check;
    }

    /**
     * Lists the seven shadow styles, each label drawn in its own style's text appearance. The tick
     * and selected background go to the row at lastSavedView's style position, so with no saved
     * art no row is ticked. A label tap clears the text shader, applies the preset and rebinds all
     * rows.
     */
    public class StyleAdapter extends BaseAdapter {
        LayoutInflater layoutInflater;
        StyleViewHolder holder;

        public StyleAdapter(Context context) {
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return styleIds.length;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            return getStyleView(position, convertView, parent);
        }

        public Object getItem(int position) {
            return styleIds[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getStyleView(final int position, View convertView, ViewGroup parent) {
            // A fresh holder is made on each call but is replaced by the tagged one when a row is
            // recycled.
            holder = new StyleViewHolder();
            View fontView = convertView;
            if (fontView == null) {
                fontView = layoutInflater.inflate(R.layout.lib_spinner_row,
                        null);

                holder.label = (TextView) fontView
                        .findViewById(R.id.textViewFont);
                holder.check = (CheckBox) fontView
                        .findViewById(R.id.fontcheckbox);
                fontView.setTag(holder);
            } else {
                holder = (StyleViewHolder) fontView.getTag();
            }

            holder.check.setButtonDrawable(getResources()
                    .getDrawable(tickmarkRes));

            holder.label.setTag(position);
            holder.label.setTag(position);
            boolean checked = false;
            if (lastSavedView != null) {
                if (position == lastSavedView.getSelectedStylePosition()) {
                    checked = true;
                    if (listSelectedIsColor) {
                        fontView.setBackgroundColor(listSelectedColor);
                    } else {
                        fontView.setBackgroundResource(listSelectedRes);
                    }
                    holder.label.setTextColor(Color.WHITE);
                    holder.check.setVisibility(View.VISIBLE);
                } else {
                    if (listNormalIsColor) {
                        fontView.setBackgroundColor(listNormalColor);
                    } else {
                        fontView.setBackgroundResource(listNormalRes);
                    }
                    holder.label.setTextColor(Color.WHITE);
                    holder.check.setVisibility(View.GONE);
                }
            } else {
                if (listNormalIsColor) {
                    fontView.setBackgroundColor(listNormalColor);
                } else {
                    fontView.setBackgroundResource(listNormalRes);
                }
                holder.label.setTextColor(Color.WHITE);
                holder.check.setVisibility(View.GONE);
            }
            holder.check.setChecked(checked);
            holder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previewView.getPaint().setShader(null);
                    styleIndex = position;
                    applyShadowPreset(position);
                    if (lastSavedView != null) {
                        lastSavedView.setSelectedStylePosition(position);
                    }
                    notifyDataSetChanged();
                }
            });

            // setTextAppearance can also set a text color, so white is forced again after it.
            holder.label.setTextAppearance(TextArtLibActivity.this, styleIds[position]);
            holder.label.setTextColor(Color.WHITE);
            holder.label.setText(styleNames[position]);
            return fontView;
        }
    }

    /**
     * Shows each pattern id of the given list as a square, center-cropped thumbnail. getItem
     * returns the drawable id, and every item id is 0.
     */
    public class ShaderAdapter extends BaseAdapter {

        private Activity activity;
        private ArrayList<Integer> data;

        public ShaderAdapter(Context c, ArrayList<Integer> shaderIds) {
            activity = (Activity) c;
            data = shaderIds;

        }

        public int getCount() {
            return data.size();
        }

        public Object getItem(int i) {
            return data.get(i);
        }

        public long getItemId(int i) {
            return 0;
        }

        public View getView(int i, View convertView, ViewGroup parent) {
            ImageView imgview = null;
            // A recycled cell keeps its size and padding and only gets a new image.
            if (convertView == null) {
                imgview = new ImageView(activity);

                int widthPixels = getResources()
                        .getDisplayMetrics().widthPixels;
                int heightPixels = getResources()
                        .getDisplayMetrics().heightPixels;

                // Cell size in pixels depends on orientation and screen size. In portrait, 320 by
                // 480 is below both 480 and 800 and gets 100-pixel cells, while 720 by 1280 gets
                // 185. In landscape the limits are 800 and 480, and small screens get 80.
                if (landscapeMode) {
                    if (widthPixels < 800 && heightPixels < 480) {
                        imgview.setLayoutParams(new GridView.LayoutParams(80,
                                80));
                    } else {
                        imgview.setLayoutParams(new GridView.LayoutParams(185,
                                185));
                    }
                } else {
                    if (widthPixels < 480 && heightPixels < 800) {
                        imgview.setLayoutParams(new GridView.LayoutParams(100,
                                100));
                    } else {
                        imgview.setLayoutParams(new GridView.LayoutParams(185,
                                185));
                    }
                }
                imgview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imgview.setPadding(5, 5, 5, 5);
            } else
                imgview = (ImageView) convertView;

            int picture = data.get(i);
            imgview.setImageResource(picture);

            return imgview;
        }

    }

    /**
     * Feeds the solid color grid with one cell per palette entry: the picker icon at position 0
     * and swatches for the rest. It builds a new view on every call, with the same size rules as
     * the shader grid.
     */
    private class ColorAdapter extends BaseAdapter {

        public ColorAdapter(Context c) {

        }

        public int getCount() {
            return colorPalette.length;
        }

        public Object getItem(int i) {
            return colorPalette[i];
        }

        public long getItemId(int i) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ImageView colorImageView = new ImageView(TextArtLibActivity.this);
            int widthPixels = getResources().getDisplayMetrics().widthPixels;
            int heightPixels = getResources().getDisplayMetrics().heightPixels;
            if (landscapeMode) {
                if (widthPixels < 800 && heightPixels < 480) {
                    colorImageView.setLayoutParams(new GridView.LayoutParams(80, 80));
                } else {
                    colorImageView.setLayoutParams(new GridView.LayoutParams(185,
                            185));
                }
            } else {
                if (widthPixels < 480 && heightPixels < 800) {
                    colorImageView.setLayoutParams(new GridView.LayoutParams(100,
                            100));
                } else {
                    colorImageView.setLayoutParams(new GridView.LayoutParams(185,
                            185));
                }
            }
            colorImageView.setPadding(5, 5, 5, 5);

            if (position == 0) {
                colorImageView
                        .setImageResource(R.drawable.text_art_lib_selector_color_pallete);
            } else {
                colorImageView.setBackgroundColor(Color
                        .parseColor(colorPalette[position]));
            }

            return colorImageView;
        }
    }

    /**
     * Shows each font name, drawn in its own font when previewFonts is true, with the tick and
     * selected background on the row whose fontChecked flag is set. A label tap loads that font
     * through FontStore and applies it to the preview.
     */
    public class FontAdapter extends ArrayAdapter<String> {
        boolean previewFonts;
        LayoutInflater layoutInflater;
        private Activity activity;
        private ArrayList<String> data;
        FontViewHolder holder;

        public FontAdapter(Context context, int textViewResourceId,
                           ArrayList<String> fontNames,
                           boolean previewFonts,
                           HashMap<String, String> hashMapPath) {
            super(context, textViewResourceId, fontNames);
            activity = (Activity) context;
            layoutInflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            data = fontNames;
            this.previewFonts = previewFonts;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            return getFontView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getFontView(position, convertView, parent);
        }

        public View getFontView(final int position, View convertView, ViewGroup parent) {
            // A fresh holder is made on each call but is replaced by the tagged one when a row is
            // recycled.
            holder = new FontViewHolder();
            final String name = data.get(position);
            View fontView = convertView;
            if (fontView == null) {
                fontView = layoutInflater.inflate(R.layout.lib_spinner_row, null);
                holder.label = (TextView) fontView.findViewById(R.id.textViewFont);
                holder.check = (CheckBox) fontView.findViewById(R.id.fontcheckbox);
                fontView.setTag(holder);
            } else {
                holder = (FontViewHolder) fontView.getTag();
            }
            holder.label.setTag(position);
            holder.check.setTag(position);
            holder.check.setButtonDrawable(getResources().getDrawable(tickmarkRes));
            if (fontChecked[position]) {
                if (listSelectedIsColor) {
                    fontView.setBackgroundColor(listSelectedColor);
                } else {
                    fontView.setBackgroundResource(listSelectedRes);
                }
                holder.label.setTextColor(Color.WHITE);
                holder.check.setVisibility(View.VISIBLE);
            } else {
                if (listNormalIsColor) {
                    fontView.setBackgroundColor(listNormalColor);
                } else {
                    fontView.setBackgroundResource(listNormalRes);
                }
                holder.label.setTextColor(Color.WHITE);
                holder.check.setVisibility(View.GONE);
            }
            holder.check.setChecked(fontChecked[position]);
            holder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String fontPath = fontPaths.get(name);
                    // A name with no path falls back to the 2Dumb entry of the map.
                    if (!(fontPath != null)) {
                        fontPath = fontPaths.get("2Dumb");
                    }
                    final Typeface typeface = FontStore.getTypeface(context, fontPath);
                    // If the typeface cannot be made, the preview keeps its font, but the tick
                    // still moves to the tapped row below.
                    if (typeface != null) {
                        previewView.setTypeface(typeface);
                        previewView.setSelectedFontPosition(position);
                        if (lastSavedView != null) {
                            lastSavedView.setSelectedFontPosition(position);
                        }
                    }
                    // Clears every flag but the tapped one, keeping a single selection, then
                    // rebinds the rows.
                    for (int x = 0; x < fontChecked.length; x++) {
                        if (x == position) {
                            fontChecked[x] = true;
                        } else {
                            fontChecked[x] = false;
                        }
                    }
                    notifyDataSetChanged();
                }
            });
            if (previewFonts) {
                String path = fontPaths.get(name);

                Typeface typeface = null;
                // Each bind loads the typeface from assets again. A path that fails to load gives
                // null, and the label then uses the default typeface.
                try {
                    typeface = Typeface.createFromAsset(getAssets(), path);
                } catch (RuntimeException re) {
                    typeface = null;
                }

                holder.label.setTypeface(typeface);
                holder.label.setText(name.trim());
            }
            return fontView;
        }
    }

    /**
     * Same role as StyleViewHolder, for rows of the font list.
     */
    static class FontViewHolder {
        TextView label;
        CheckBox check;
    }
    // default factor
    final int spacingStep = 1;
    /**
     * Slider factors. The spacing step and zero offset turn spacing progress into tenths of an em,
     * and spacingMax sets that slider's top value. unitValue and fullCircle turn curve progress
     * into an angle, and curveAngle holds the last angle the curve slider produced.
     */
    int spacingMax = 15;
    final int zeroValue = 0;
    private int curveAngle = 0;
    final int unitValue = 1;
    final int fullCircle = 360;

}
