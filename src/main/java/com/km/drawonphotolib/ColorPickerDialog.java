/*
 * Builds a colour-and-brush picker panel from an inflated layout, not a separate window, and shows
 * or hides it by changing that view's visibility. Touches on the hue strip, the
 * saturation/brightness square and the optional alpha strip write into the shared hsv array and
 * the alpha field. After most of these changes, onBrushSelected is replayed with the last brush
 * id, so a new brush carries the current colour, opacity and size to the preview canvas. The
 * initial brush comes from BrushSettings through restoreFromSettings, or is a default crayon.
 * Static flags track visibility across instances. Confirm hands the colour and brush to the
 * listeners, and cancel hands over a null brush.
 */
package com.km.drawonphotolib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.km.drawonphotolib.settings.BrushSettings;
import com.km.drawonphotolib.brush.Brush;
import com.km.drawonphotolib.brush.BlurBrush;
import com.km.drawonphotolib.brush.ChalkBrush;
import com.km.drawonphotolib.brush.CrayonBrush;
import com.km.drawonphotolib.brush.DotBrush;
import com.km.drawonphotolib.brush.FeltBrush;
import com.km.drawonphotolib.brush.GlowBrush;
import com.km.drawonphotolib.brush.InkBrush;
import com.km.drawonphotolib.brush.MosaicBrush;
import com.km.drawonphotolib.brush.PatternBrush;
import com.km.drawonphotolib.brush.PenBrush;
import com.km.drawonphotolib.brush.ShadowBrush;
import com.km.drawonphotolib.brush.SketchBrush;
import com.km.drawonphotolib.brush.SprayBrush;
import com.km.drawonphotolib.brush.StripeBrush;
import com.km.drawonphotolib.brush.TextureBrush;
import com.km.drawonphotolib.brush.TiledBrush;
import com.km.drawonphotolib.brush.BeadBrush;
import com.km.drawonphotolib.brush.WaveBrush;
import com.km.drawonphotolib.brushstyles.BrushChangeListener;
import com.km.drawonphotolib.brushstyles.BrushEffectBinder;
import com.km.drawonphotolib.brushstyles.BrushEffectGroup;
import com.km.drawonphotolib.brushstyles.BrushIconHelper;
import com.km.drawonphotolib.brushstyles.BrushSelectionListener;
import com.km.drawonphotolib.brushstyles.BrushStyleIds;
import com.km.drawonphotolib.brushstyles.PreviewCanvas;

/**
 * Acts as the size seek bar's listener and as the BrushSelectionListener that the three effect
 * rows call, so both size changes and icon taps end in onBrushSelected.
 */
public class ColorPickerDialog implements SeekBar.OnSeekBarChangeListener, BrushSelectionListener {
    /**
     * When false, the constructor forces the start colour to full opacity, hides the three opacity
     * views and attaches no touch listener to the checkered strip.
     */
    private final boolean alphaEnabled;
    final ColorPickerListener listener;
    /**
     * Current color as hue (0..360), saturation (0..1) and brightness (0..1).
     */
    final float[] hsv = new float[3];

    /**
     * Opacity from 0 to 255, kept apart from hsv because HSV has no alpha; getColor puts it into
     * the top byte of the ARGB value.
     */
    int alpha;
    int screenWidth, screenHeight;

    // Shared between instances: the view starts hidden on first creation and is reset when closed.
    private static boolean sFirstShow = true;
    /**
     * Static, so isShowing reports the state last set by show, hide, confirm, cancel or resetFlags
     * on any instance.
     */
    private static boolean sShowing;
    private LinearLayout seekbarLock;
    private LinearLayout lockColorLayout;
    /**
     * Current stroke width, taken from the seek bar, whose maximum is 30, so slider values run
     * from 0 to 30; starts at 15 when no settings are given.
     */
    private int brushSize = 15;
    private SeekBar sizeSeekBar;
    private ImageView yesButton, noButton;
    /**
     * Display width and height in pixels, passed only to the TiledBrush and SprayBrush
     * constructors.
     */
    private int canvasWidth, canvasHeight;
    final View hueView;
    final ColorPickerSquare satBriView;
    final ImageView hueCursor;
    final ImageView satBriCursor;
    final View oldColorView;
    final View newColorView;
    final ViewGroup container;
     LinearLayout contentView;
    final View overlayView;
    final ImageView alphaCursor;
    final ImageView alphaCheckered;
    private boolean brushChosen;
    private PreviewCanvas previewCanvas;
    /**
     * Replaced by a new instance on every selection or colour, size or alpha change; the preview
     * draws it and confirm passes it to brushListener.
     */
    private Brush brush;
    private BrushChangeListener brushListener;
    /**
     * Last id given to onBrushSelected, replayed after colour, alpha and size changes so the
     * rebuilt brush keeps the same kind.
     */
    private int brushId;
    private int brushStep = 3;
    private Context context;
    /**
     * Set only when the constructor receives non-null BrushSettings; restoreFromSettings reads it
     * and needs it to be non-null.
     */
    private BrushSettings settings;
    private View dialogView;
    private ColorState colorState;
    private LinearLayout naturalLayout1;
    private LinearLayout naturalLayout2;
    private LinearLayout naturalLayout3;
    private int lastBrushType;

    /**
     * Takes color as ARGB; inflates the layout, binds views and touch handlers, then builds the
     * first brush before binding the effect rows.
     */
    public ColorPickerDialog(final Context context, int color, boolean alphaEnabled, ColorPickerListener listener, BrushChangeListener brushListener, BrushSettings brushSettings) {
        this.alphaEnabled = alphaEnabled;
        this.listener = listener;
        this.brushListener = brushListener;
        this.context = context;
        this.colorState = new ColorState();
        // Sets the alpha byte to 0xff, so for example 0x00336699 becomes 0xff336699 and the panel
        // starts fully opaque.
        if (!alphaEnabled) {
            color |= 0xff000000;
        }
        // colorToHSV fills hue, saturation and brightness, while the alpha byte is read separately
        // because HSV cannot hold it.
        Color.colorToHSV(color, hsv);
        this.alpha = Color.alpha(color);
        PreferenceManager.getDefaultSharedPreferences(context);
        dialogView = LayoutInflater.from(context).inflate(R.layout.draw_on_photo_lib_ambilwarna_dialog, null);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        contentView = (LinearLayout) dialogView.findViewById(R.id.ambilwarna_dialogView);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // Only an instance built while the shared flag is true starts hidden; confirm, cancel and
        // resetFlags set the flag back to true.
        if (sFirstShow) {
            dialogView.setVisibility(View.GONE);
            sFirstShow = false;
        }

        seekbarLock = (LinearLayout) dialogView.findViewById(R.id.seekbar_lock);
        lockColorLayout = (LinearLayout) dialogView.findViewById(R.id.layout_lockcolor);

        sizeSeekBar = (SeekBar) dialogView
                .findViewById(R.id.seekbar_size);
        // Gives the size slider a range of 0 to 30.
        sizeSeekBar.setMax(30);
        Log.e("Progress Value(Constructor)", brushSize + "");
        sizeSeekBar
                .setOnSeekBarChangeListener(this);

        yesButton = (ImageView) dialogView
                .findViewById(R.id.imageYes);
        noButton = (ImageView) dialogView
                .findViewById(R.id.imageNo);

        canvasWidth = context.getResources().getDisplayMetrics().widthPixels;
        canvasHeight = context
                .getResources().getDisplayMetrics().heightPixels;

        hueView = dialogView.findViewById(R.id.ambilwarna_viewHue);
        satBriView = (ColorPickerSquare) dialogView.findViewById(R.id.ambilwarna_viewSatBri);
        hueCursor = (ImageView) dialogView.findViewById(R.id.ambilwarna_cursor);
        oldColorView = dialogView.findViewById(R.id.ambilwarna_oldColor);
        newColorView = dialogView.findViewById(R.id.ambilwarna_newColor);
        satBriCursor = (ImageView) dialogView.findViewById(R.id.ambilwarna_target);
        container = (ViewGroup) dialogView.findViewById(R.id.ambilwarna_viewContainer);
        overlayView = dialogView.findViewById(R.id.ambilwarna_overlay);
        alphaCursor = (ImageView) dialogView.findViewById(R.id.ambilwarna_alphaCursor);
        alphaCheckered = (ImageView) dialogView.findViewById(R.id.ambilwarna_alphaCheckered);

        // The opacity views show only with alpha enabled
        overlayView.setVisibility(alphaEnabled ? View.VISIBLE : View.GONE);
        alphaCursor.setVisibility(alphaEnabled ? View.VISIBLE : View.GONE);
        alphaCheckered.setVisibility(alphaEnabled ? View.VISIBLE : View.GONE);

        // Passes the hue to the square so its gradient is drawn for the current hue.
        satBriView.setHue(getHue());
        oldColorView.setBackgroundColor(color);
        newColorView.setBackgroundColor(color);


        // Recomputes the colour on down, move and up, but returns false so the touch is not
        // consumed and can reach other handlers.
        overlayView.setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE
                        || event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_UP) {
                    updateColor();


                }
                return false;
            }
        });

        hueView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only down, move and up change the hue; any other action falls through and
                // returns false.
                if (event.getAction() == MotionEvent.ACTION_MOVE
                        || event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_UP) {

                    float y = event.getY();
                    if (y < 0.f) {
                        y = 0.f;
                    }
                    // Clamps a drag below the strip to just above its bottom edge; the top, y of
                    // 0, gives 360, which is wrapped to 0 below.
                    if (y > hueView.getMeasuredHeight()) {
                        y = hueView.getMeasuredHeight() - 0.001f; // to avoid looping from end to start.
                    }
                    // Maps y to a hue from 360 at the top down toward 0 at the bottom; with a
                    // height of 300 and y of 150, hue is 360 - 1.2 * 150 = 180.
                    float hue = 360.f - 360.f / hueView.getMeasuredHeight() * y;
                    if (hue == 360.f) {
                        hue = 0.f;
                    }
                    // The square gets the new hue first, then the cursor, swatch and brush follow
                    // it.
                    setHue(hue);

                    // update view
                    satBriView.setHue(getHue());
                    updateHueCursor();
                    newColorView.setBackgroundColor(getColor());
                    // Rebuilds the brush with the new hue and repaints the opacity gradient to the
                    // new opaque colour.
                    updateColor();

                    return true;
                }
                return false;
            }
        });

        // The opacity strip is interactive only with alpha enabled; otherwise it is hidden and has
        // no listener.
        if (alphaEnabled)
            alphaCheckered.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE
                            || event.getAction() == MotionEvent.ACTION_DOWN
                            || event.getAction() == MotionEvent.ACTION_UP) {

                        float y = event.getY();
                        if (y < 0.f) {
                            y = 0.f;
                        }
                        if (y > alphaCheckered.getMeasuredHeight()) {
                            y = alphaCheckered.getMeasuredHeight() - 0.001f; // to avoid looping
                            // from end to start.
                        }
                        // Maps y to an opacity from 255 at the top down to 0 at the bottom; with a
                        // height of 200 and y of 50, a is round(255 - 1.275 * 50) = round(191.25)
                        // = 191.
                        int a = Math.round(255.f - ((255.f / alphaCheckered.getMeasuredHeight()) * y));
                        setAlpha(a);

                        // update view
                        updateAlphaCursor();
                        // Puts the new alpha in the top byte over the colour's RGB bits; since
                        // alpha was just stored, this equals getColor.
                        int argb = a << 24 | (getColor() & 0x00ffffff);

                        newColorView.setBackgroundColor(argb);
                        updateColor();

                        return true;
                    }
                    return false;
                }
            });

        satBriView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE
                        || event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_UP) {

                    float x = event.getX();
                    float y = event.getY();

                    if (x < 0.f) {
                        x = 0.f;
                    }
                    // Clamps x and y to the square's bounds so saturation and brightness stay
                    // within 0 to 1.
                    if (x > satBriView.getMeasuredWidth()) {
                        x = satBriView.getMeasuredWidth();
                    }
                    if (y < 0.f) {
                        y = 0.f;
                    }
                    if (y > satBriView.getMeasuredHeight()) {
                        y = satBriView.getMeasuredHeight();
                    }

                    // Saturation grows left to right and brightness falls top to bottom; on a 200
                    // by 200 square, x of 50 and y of 50 give saturation 0.25 and brightness 0.75.
                    float sat = 1.f / satBriView.getMeasuredWidth() * x;
                    float bri = 1.f - 1.f / satBriView.getMeasuredHeight() * y;
                    setSaturation(sat);
                    setBrightness(bri);

                    // Rebuilds the brush with the new colour; unlike the hue strip, this path does
                    // not call updateColor, so the opacity gradient keeps its previous colour.
                    onBrushSelected(brushId);
                    updateSatBriCursor();
                    newColorView.setBackgroundColor(getColor());
                    return true;
                }
                return false;
            }
        });


        // Acts only when a colour listener exists: it reports the ARGB colour and the current
        // brush, hides the panel and resets both static flags so the next instance starts hidden.
        yesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onColorConfirmed(ColorPickerDialog.this, getColor());
                    brushListener.onBrushChanged(brush);
                    dialogView.setVisibility(View.GONE);
                    sFirstShow = true;
                    sShowing = false;
                }
            }
        });

        // Cancel reports a null brush to brushListener, once, when the finger is lifted.
        noButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only on the finger lifting, and returns true for every event so the down is
                // consumed and the up is delivered to this view.
                if (listener != null && event.getAction() == MotionEvent.ACTION_UP) {
                    listener.onCancel(ColorPickerDialog.this);
                    brushListener.onBrushChanged(null);
                    dialogView.setVisibility(View.GONE);
                    sFirstShow = true;
                    sShowing = false;
                }
                return true;
            }
        });

        // Places the cursors once the window has been laid out
        dialogView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Measured sizes and positions are zero before layout, so the cursors can only be
                // placed here; the listener removes itself, so it runs just once.
                updateHueCursor();
                if (alphaEnabled)
                    updateAlphaCursor();
                updateSatBriCursor();
                if (alphaEnabled)
                    updateColor(); // to update the checkered view
                dialogView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // The preview must be found before either branch below, because both hand it a brush.
        previewCanvas = (PreviewCanvas) dialogView.findViewById(R.id.preview);


        // The stored stroke width sets both brushSize and the slider; restoreFromSettings runs
        // last, so its brush replaces any one built when setProgress fires onProgressChanged.
        if (brushSettings != null) {
            brushChosen = false;
            this.settings = brushSettings;
            this.brushId = this.settings.getStyle();
            brushSize = this.settings.getStrokeWidth();
            sizeSeekBar.setProgress(this.settings.getStrokeWidth());
            restoreFromSettings();
        }

        else{

        // Without settings, the start is a crayon brush using the constructor colour, alpha and
        // the default size of 15.
        brushId = BrushStyleIds.CRAYON;
        brush = new CrayonBrush();
        brush.setColor(getColor());
        brush.setStrokeWidth(brushSize);
        brush.setAlpha((int) getAlpha());
        brush.setSize(brushSize);
        brush.setStyle(BrushStyleIds.CRAYON);

        sizeSeekBar.setProgress(brushSize);

        previewCanvas.setDrawingObject(brush);
        previewCanvas.invalidate();

        // Shows the crayon icon as the selected one to match this default brush.
        BrushIconHelper.markSelected(context,R.drawable.draw_on_photo_lib_btn_brush_11_selected);


        }

        // Each of the three effect rows is filled from its own name array, with this object as the
        // listener that receives the taps.
        naturalLayout1 = (LinearLayout) dialogView.findViewById(R.id.linearLayout_natural1);
        BrushEffectBinder.bind(context, naturalLayout1, this, BrushEffectGroup.FIRST_ROW, context.getResources().getStringArray(R.array.brush_effect_name_1));
        naturalLayout2 = (LinearLayout) dialogView.findViewById(R.id.linearLayout_natural2);
        BrushEffectBinder.bind(context, naturalLayout2, this, BrushEffectGroup.SECOND_ROW, context.getResources().getStringArray(R.array.brush_effect_name_2));
        naturalLayout3 = (LinearLayout) dialogView.findViewById(R.id.linearLayout_natural3);
        BrushEffectBinder.bind(context, naturalLayout3, this, BrushEffectGroup.THIRD_ROW, context.getResources().getStringArray(R.array.brush_effect_name_3));


    }

    private void setHue(float hue) {
        hsv[0] = hue;
    }

    private void setSaturation(float sat) {
        hsv[1] = sat;
    }

    private void setAlpha(int a) {
        alpha = a;
    }

    private void setBrightness(float bri) {
        hsv[2] = bri;
    }

    /**
     * HSVToColor always returns an opaque colour, so its top byte is replaced by alpha; hsv (0, 1,
     * 1) with alpha 128 gives 0xffff0000, then 0x80ff0000.
     */
    private int getColor() {
        int argb = Color.HSVToColor(hsv);
        return alpha << 24 | (argb & 0x00ffffff);
    }

    private float getHue() {
        return hsv[0];
    }

    private float getAlpha() {
        return alpha;
    }

    private float getSaturation() {
        return hsv[1];
    }

    private float getBrightness() {
        return hsv[2];
    }

    /**
     * Rebuilds the brush for the current colour, then paints the opacity strip's backdrop as a
     * top-to-bottom fade from the opaque colour to transparent.
     */
    private void updateColor() {
        onBrushSelected(brushId);

        int opaqueColor = Color.HSVToColor(hsv);

        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{opaqueColor, Color.TRANSPARENT});
        overlayView.setBackgroundDrawable(gd);


        // The brush can still be null if restoreFromSettings matched no style, so alpha is only
        // reapplied to an existing brush.
        if (brush != null) {
            brush.setAlpha((int) getAlpha());
            previewCanvas.invalidate();
        }


    }


    /**
     * Used for the pattern, tiled and spray brushes: shows the two lock layouts and disables the
     * colour, opacity and size inputs; a disabled view does not pass touches to its
     * OnTouchListener.
     */
    private void disableControls() {
        alphaCheckered.setEnabled(false);
        lockColorLayout.setVisibility(View.VISIBLE);
        seekbarLock.setVisibility(View.VISIBLE);
        sizeSeekBar.setEnabled(false);
        hueView.setEnabled(false);
        oldColorView.setEnabled(false);
        newColorView.setEnabled(false);
        satBriView.setEnabled(false);
        overlayView.setEnabled(false);
        alphaCursor.setEnabled(false);


    }

    /**
     * Reverses disableControls, hiding the lock layouts and re-enabling every input it turned off.
     */
    private void enableControls() {
        alphaCheckered.setEnabled(true);
        lockColorLayout.setVisibility(View.GONE);
        seekbarLock.setVisibility(View.GONE);
        sizeSeekBar.setEnabled(true);
        hueView.setEnabled(true);
        oldColorView.setEnabled(true);
        newColorView.setEnabled(true);
        satBriView.setEnabled(true);
        overlayView.setEnabled(true);
        alphaCursor.setEnabled(true);

    }


    /**
     * Inverse of the hue touch mapping: with a height of 300, hue 180 gives y of 150, and hue 0
     * gives 300, which is moved to 0 so red sits at the top.
     */
    protected void updateHueCursor() {
        float y = (hueView.getMeasuredHeight() - (getHue() * hueView.getMeasuredHeight() / 360.f));
        if (y == hueView.getMeasuredHeight()) {
            y = 0.f;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) hueCursor.getLayoutParams();
        // Centres the cursor on the strip's left edge and on y, measured from the container's
        // padded origin, because the margins are relative to it.
        lp.leftMargin = (int) (hueView.getLeft() - Math.floor(hueCursor.getMeasuredWidth() / 2) - container.getPaddingLeft());
        lp.topMargin = (int) (hueView.getTop() + y - Math.floor(hueCursor.getMeasuredHeight() / 2) - container.getPaddingTop());
        hueCursor.setLayoutParams(lp);
    }

    /**
     * Matches resId against eighteen brush icon drawables; each branch makes a new brush with the
     * current colour, size, alpha and style id, then locks or unlocks the inputs. Colour, alpha
     * and size handlers also call this with brushId. If no drawable matches, the existing brush is
     * kept and only redrawn.
     */
    @Override
    public void onBrushSelected(int resId) {

        brushChosen= true;
        int currentStyle;
        brushId = resId;


        if (resId == R.drawable.draw_on_photo_lib_btn_brush_1_normal) {

            brush = new SketchBrush();
            brush.setColor(getColor());
            brush.setStrokeWidth(brushSize);
            brush.setAlpha((int) getAlpha());
            brush.setSize(brushSize);
            currentStyle = BrushStyleIds.SKETCH;
            brush.setStyle(currentStyle);
            enableControls();


        } else if (resId == R.drawable.draw_on_photo_lib_btn_brush_2_normal) {

            brush = new InkBrush();
            currentStyle = BrushStyleIds.INK;
            brush.setColor(getColor());
            brush.setStrokeWidth(brushSize);
            brush.setAlpha((int) getAlpha());
            brush.setSize(brushSize);
            brush.setStyle(currentStyle);
            enableControls();

        } else if (resId == R.drawable.draw_on_photo_lib_btn_brush_3_normal) {

            brush = new ChalkBrush();
            currentStyle = BrushStyleIds.CHALK;
            brush.setColor(getColor());
            brush.setStrokeWidth(brushSize);
            brush.setAlpha((int) getAlpha());
            brush.setSize(brushSize);
            brush.setStyle(currentStyle);
            enableControls();

        } else if (resId == R.drawable.draw_on_photo_lib_btn_brush_4_normal) {

            brush = new PenBrush();
            currentStyle = BrushStyleIds.PEN;
            brush.setColor(getColor());
            brush.setStrokeWidth(brushSize);
            brush.setAlpha((int) getAlpha());
            brush.setSize(brushSize);
            brush.setStyle(currentStyle);
            enableControls();

        } else if (resId == R.drawable.draw_on_photo_lib_btn_brush_5_normal) {

            brush = new FeltBrush();
            currentStyle = BrushStyleIds.FELT;
            brush.setColor(getColor());
            brush.setStrokeWidth(brushSize);
            brush.setAlpha((int) getAlpha());
            brush.setSize(brushSize);
            brush.setStyle(currentStyle);
            enableControls();


        } else if (resId == R.drawable.draw_on_photo_lib_btn_brush_6_normal) {

            brush = new TextureBrush(context);
            currentStyle = BrushStyleIds.TEXTURE;
            brush.setColor(getColor());
            brush.setStrokeWidth(brushSize);
            brush.setAlpha((int) getAlpha());
            brush.setSize(brushSize);
            brush.setStyle(currentStyle);
            enableControls();


        } else if (resId == R.drawable.draw_on_photo_lib_btn_brush_7_normal) {

            brush = new DotBrush();
            currentStyle = BrushStyleIds.DOT;
            brush.setColor(getColor());
            brush.setStrokeWidth(brushSize);
            brush.setAlpha((int) getAlpha());
            brush.setSize(brushSize);
            brush.setStyle(currentStyle);
            enableControls();


        } else if (resId == R.drawable.draw_on_photo_lib_btn_brush_8_normal) {

            brush = new BlurBrush();
            currentStyle = BrushStyleIds.BLUR;
            brush.setColor(getColor());
            brush.setStrokeWidth(brushSize);
            brush.setAlpha((int) getAlpha());
            brush.setSize(brushSize);
            brush.setStyle(currentStyle);
            enableControls();


        } else if (resId == R.drawable.draw_on_photo_lib_btn_brush_9_normal) {

            brush = new StripeBrush();
            currentStyle = BrushStyleIds.STRIPE;
            brush.setColor(getColor());
            brush.setStrokeWidth(brushSize);
            brush.setAlpha((int) getAlpha());
            brush.setSize(brushSize);
            brush.setStyle(currentStyle);
            enableControls();


        } else if (resId == R.drawable.draw_on_photo_lib_btn_brush_10_normal) {

            brush = new WaveBrush();
            currentStyle = BrushStyleIds.WAVE;
            brush.setColor(getColor());
            brush.setStrokeWidth(brushSize);
            brush.setAlpha((int) getAlpha());
            brush.setSize(brushSize);
            brush.setStyle(currentStyle);
            enableControls();

        } else if (resId == R.drawable.draw_on_photo_lib_btn_brush_11_normal) {

            brush = new CrayonBrush();
            currentStyle = BrushStyleIds.CRAYON;
            brush.setColor(getColor());
            brush.setStrokeWidth(brushSize);
            brush.setAlpha((int) getAlpha());
            brush.setSize(brushSize);
            brush.setStyle(currentStyle);
            enableControls();

        } else if (resId == R.drawable.draw_on_photo_lib_btn_brush_12_normal) {

            brush = new BeadBrush();
            currentStyle = BrushStyleIds.BEAD;
            brush.setColor(getColor());
            brush.setStrokeWidth(brushSize);
            brush.setAlpha((int) getAlpha());
            brush.setSize(brushSize);
            brush.setStyle(currentStyle);
            enableControls();

        } else if (resId == R.drawable.draw_on_photo_lib_btn_brush_13_normal) {

            brush = new ShadowBrush();
            currentStyle = BrushStyleIds.SHADOW;
            brush.setColor(getColor());
            brush.setStrokeWidth(brushSize);
            brush.setAlpha((int) getAlpha());
            brush.setSize(brushSize);
            brush.setStyle(currentStyle);
            enableControls();

        } else if (resId == R.drawable.draw_on_photo_lib_btn_brush_14_normal) {

            brush = new PatternBrush();
            currentStyle = BrushStyleIds.PATTERN;
            brush.setColor(getColor());
            brush.setStrokeWidth(brushSize);
            brush.setAlpha((int) getAlpha());
            brush.setSize(brushSize);
            brush.setStyle(currentStyle);
            // Pattern, like tiled and spray below, locks the colour and size inputs; all other
            // branches enable them.
            disableControls();


        } else if (resId == R.drawable.draw_on_photo_lib_btn_brush_15_normal) {

            brush = new MosaicBrush();
            currentStyle = BrushStyleIds.MOSAIC;
            brush.setColor(getColor());
            brush.setStrokeWidth(brushSize);
            brush.setAlpha((int) getAlpha());
            brush.setSize(brushSize);
            brush.setStyle(currentStyle);
            enableControls();


        } else if (resId == R.drawable.draw_on_photo_lib_btn_brush_16_normal) {

            // The tiled and spray brushes are built with the display size, unlike the other brush
            // kinds.
            brush = new TiledBrush(canvasWidth, canvasHeight);
            currentStyle = BrushStyleIds.TILED;
            brush.setColor(getColor());
            brush.setStrokeWidth(brushSize);
            brush.setAlpha((int) getAlpha());
            brush.setSize(brushSize);
            brush.setStyle(currentStyle);
            disableControls();


        } else if (resId == R.drawable.draw_on_photo_lib_btn_brush_17_normal) {

            brush = new SprayBrush(canvasWidth, canvasHeight);
            currentStyle = BrushStyleIds.SPRAY;
            brush.setColor(getColor());
            brush.setStrokeWidth(brushSize);
            brush.setAlpha((int) getAlpha());
            brush.setSize(brushSize);
            brush.setStyle(currentStyle);
            disableControls();

        } else if (resId == R.drawable.draw_on_photo_lib_btn_brush_18_normal) {

            brush = new GlowBrush();
            currentStyle = BrushStyleIds.GLOW;
            brush.setColor(getColor());
            brush.setStrokeWidth(brushSize);
            brush.setAlpha((int) getAlpha());
            brush.setSize(brushSize);
            brush.setStyle(currentStyle);
            enableControls();

        }

        // Runs whether or not a branch matched, so the preview always shows the current brush.
        previewCanvas.setDrawingObject(brush);
        previewCanvas.invalidate();

    }


    /**
     * Inverse of the square's touch mapping: on a 200 by 200 square, saturation 0.25 and
     * brightness 0.75 put the cursor centre at x of 50 and y of 50.
     */
    protected void updateSatBriCursor() {
        float x = getSaturation() * satBriView.getMeasuredWidth();
        float y = (1 - getBrightness()) * satBriView.getMeasuredHeight();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) satBriCursor.getLayoutParams();
        lp.leftMargin = (int) (satBriView.getLeft() + x - Math.floor(satBriCursor.getMeasuredWidth() / 2) - container.getPaddingLeft());
        lp.topMargin = (int) (satBriView.getTop() + y - Math.floor(satBriCursor.getMeasuredHeight() / 2) - container.getPaddingTop());
        satBriCursor.setLayoutParams(lp);
    }

    protected void updateAlphaCursor() {
        // Full opacity puts the cursor at the top and zero at the bottom; with a height of 200,
        // alpha 191 gives y = 200 - 191 * 200 / 255 ≈ 50.2.
        float y = alphaCheckered.getMeasuredHeight() - ((getAlpha() * alphaCheckered.getMeasuredHeight()) / 0xff);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) alphaCursor.getLayoutParams();
        lp.leftMargin = (int) (alphaCheckered.getLeft() - Math.floor(alphaCursor.getMeasuredWidth() / 2) - container.getPaddingLeft());
        lp.topMargin = (int) (alphaCheckered.getTop() + y - Math.floor(alphaCursor.getMeasuredHeight() / 2) - container.getPaddingTop());
        alphaCursor.setLayoutParams(lp);
    }

    /**
     * Get the color dialog view used in this dialog.
     */

    public View getView() {
        return dialogView;
    }

    public boolean isShowing() {
        return sShowing;
    }

    /**
     * Only marks the panel as showing and makes it visible; the first-show flag is left unchanged.
     */
    public void show() {

        sShowing = true;
        dialogView.setVisibility(View.VISIBLE);

    }

    public void hide() {
        sShowing = false;
        dialogView.setVisibility(View.GONE);
    }

    /**
     * Makes the next constructed instance start hidden and reports not showing, without changing
     * this instance's view.
     */
    public void resetFlags() {
        sFirstShow = true;
        sShowing = false;
    }

    /**
     * Chooses by the stored style id, not by the icon drawable id that onBrushSelected uses, and
     * copies colour, width, alpha and size straight from settings. The picker's hsv and alpha are
     * not updated here. If no style matches, the brush stays as it was and is only redrawn.
     */
    public void restoreFromSettings() {

        if (this.settings.getStyle() == BrushStyleIds.BEAD) {

            lastBrushType = BrushStyleIds.BEAD;
            brush = new BeadBrush();
            brush.setColor(settings.getColor());
            brush.setStrokeWidth(settings.getStrokeWidth());
            brush.setAlpha(settings.getAlpha());
            brush.setSize(settings.getSize());
            brush.setStyle(BrushStyleIds.BEAD);

            enableControls();
        } else if (this.settings.getStyle() == BrushStyleIds.SHADOW) {

            lastBrushType = BrushStyleIds.SHADOW;
            brush = new ShadowBrush();
            brush.setColor(settings.getColor());
            brush.setStrokeWidth(settings.getStrokeWidth());
            brush.setAlpha(settings.getAlpha());
            brush.setSize(settings.getSize());
            brush.setStyle(BrushStyleIds.SHADOW);

            enableControls();
        } else if (this.settings.getStyle() == BrushStyleIds.PATTERN) {

            lastBrushType = BrushStyleIds.PATTERN;
            brush = new PatternBrush();
            brush.setColor(settings.getColor());
            brush.setStrokeWidth(settings.getStrokeWidth());
            brush.setAlpha(settings.getAlpha());
            brush.setSize(settings.getSize());
            brush.setStyle(BrushStyleIds.PATTERN);

            disableControls();
        } else if (this.settings.getStyle() == BrushStyleIds.MOSAIC) {

            lastBrushType = BrushStyleIds.MOSAIC;
            brush = new MosaicBrush();
            brush.setColor(settings.getColor());
            brush.setStrokeWidth(settings.getStrokeWidth());
            brush.setAlpha(settings.getAlpha());
            brush.setSize(settings.getSize());
            brush.setStyle(BrushStyleIds.MOSAIC);

            enableControls();
        } else if (this.settings.getStyle() == BrushStyleIds.TILED) {

            lastBrushType = BrushStyleIds.TILED;
            // The tiled and spray brushes again take the display size; both lock the colour and
            // size inputs, like pattern.
            brush = new TiledBrush(canvasWidth, canvasHeight);
            brush.setColor(settings.getColor());
            brush.setStrokeWidth(settings.getStrokeWidth());
            brush.setAlpha(settings.getAlpha());
            brush.setSize(settings.getSize());
            brush.setStyle(BrushStyleIds.TILED);
            disableControls();

        } else if (this.settings.getStyle() == BrushStyleIds.SPRAY) {

            lastBrushType = BrushStyleIds.SPRAY;
            brush = new SprayBrush(canvasWidth, canvasHeight);
            brush.setColor(settings.getColor());
            brush.setStrokeWidth(settings.getStrokeWidth());
            brush.setAlpha(settings.getAlpha());
            brush.setSize(settings.getSize());
            brush.setStyle(BrushStyleIds.SPRAY);

            disableControls();
        } else if (this.settings.getStyle() == BrushStyleIds.GLOW) {

            lastBrushType = BrushStyleIds.GLOW;
            brush = new GlowBrush();
            brush.setColor(settings.getColor());
            brush.setStrokeWidth(settings.getStrokeWidth());
            brush.setAlpha(settings.getAlpha());
            brush.setSize(settings.getSize());
            brush.setStyle(BrushStyleIds.GLOW);

            enableControls();
        } else if (this.settings.getStyle() == BrushStyleIds.SKETCH) {

            lastBrushType = BrushStyleIds.SKETCH;
            brush = new SketchBrush();
            brush.setColor(settings.getColor());
            brush.setStrokeWidth(settings.getStrokeWidth());
            brush.setAlpha(settings.getAlpha());
            brush.setSize(settings.getSize());
            brush.setStyle(BrushStyleIds.SKETCH);

            enableControls();
        } else if (this.settings.getStyle() == BrushStyleIds.INK) {

            lastBrushType = BrushStyleIds.INK;
            brush = new InkBrush();
            brush.setColor(settings.getColor());
            brush.setStrokeWidth(settings.getStrokeWidth());
            brush.setAlpha(settings.getAlpha());
            brush.setSize(settings.getSize());
            brush.setStyle(BrushStyleIds.INK);

            enableControls();
        } else if (this.settings.getStyle() == BrushStyleIds.CHALK) {

            lastBrushType = BrushStyleIds.CHALK;
            brush = new ChalkBrush();
            brush.setColor(settings.getColor());
            brush.setStrokeWidth(settings.getStrokeWidth());
            brush.setAlpha(settings.getAlpha());
            brush.setSize(settings.getSize());
            brush.setStyle(BrushStyleIds.CHALK);

            enableControls();
        } else if (this.settings.getStyle() == BrushStyleIds.PEN) {

            lastBrushType = BrushStyleIds.PEN;
            brush = new PenBrush();
            brush.setColor(settings.getColor());
            brush.setStrokeWidth(settings.getStrokeWidth());
            brush.setAlpha(settings.getAlpha());
            brush.setSize(settings.getSize());
            brush.setStyle(BrushStyleIds.PEN);

            enableControls();
        } else if (this.settings.getStyle() == BrushStyleIds.FELT) {

            lastBrushType = BrushStyleIds.FELT;
            brush = new FeltBrush();
            brush.setColor(settings.getColor());
            brush.setStrokeWidth(settings.getStrokeWidth());
            brush.setAlpha(settings.getAlpha());
            brush.setSize(settings.getSize());
            brush.setStyle(BrushStyleIds.FELT);

            enableControls();
        } else if (this.settings.getStyle() == BrushStyleIds.STRIPE) {

            lastBrushType = BrushStyleIds.STRIPE;
            brush = new StripeBrush();
            brush.setColor(settings.getColor());
            brush.setStrokeWidth(settings.getStrokeWidth());
            brush.setAlpha(settings.getAlpha());
            brush.setSize(settings.getSize());
            brush.setStyle(BrushStyleIds.STRIPE);

            enableControls();
        } else if (this.settings.getStyle() == BrushStyleIds.DOT) {

            lastBrushType = BrushStyleIds.DOT;
            brush = new DotBrush();
            brush.setColor(settings.getColor());
            brush.setStrokeWidth(settings.getStrokeWidth());
            brush.setAlpha(settings.getAlpha());
            brush.setSize(settings.getSize());
            brush.setStyle(BrushStyleIds.DOT);

            enableControls();
        } else if (this.settings.getStyle() == BrushStyleIds.BLUR) {

            lastBrushType = BrushStyleIds.BLUR;
            brush = new BlurBrush();
            brush.setColor(settings.getColor());
            brush.setStrokeWidth(settings.getStrokeWidth());
            brush.setAlpha(settings.getAlpha());
            brush.setSize(settings.getSize());
            brush.setStyle(BrushStyleIds.BLUR);

            enableControls();
        } else if (this.settings.getStyle() == BrushStyleIds.CRAYON) {

            lastBrushType = BrushStyleIds.CRAYON;
            brush = new CrayonBrush();
            brush.setColor(settings.getColor());
            brush.setStrokeWidth(settings.getStrokeWidth());
            brush.setAlpha(settings.getAlpha());
            brush.setSize(settings.getSize());
            brush.setStyle(BrushStyleIds.CRAYON);

            enableControls();
        } else if (this.settings.getStyle() == BrushStyleIds.WAVE) {

            lastBrushType = BrushStyleIds.WAVE;
            brush = new WaveBrush();
            brush.setColor(settings.getColor());
            brush.setStrokeWidth(settings.getStrokeWidth());
            brush.setAlpha(settings.getAlpha());
            brush.setSize(settings.getSize());
            brush.setStyle(BrushStyleIds.WAVE);

            enableControls();
        } else if (this.settings.getStyle() == BrushStyleIds.TEXTURE) {

            lastBrushType = BrushStyleIds.TEXTURE;
            brush = new TextureBrush(context);
            brush.setColor(settings.getColor());
            brush.setStrokeWidth(settings.getStrokeWidth());
            brush.setAlpha(settings.getAlpha());
            brush.setSize(settings.getSize());
            brush.setStyle(BrushStyleIds.TEXTURE);

            enableControls();
        }

        previewCanvas.setDrawingObject(brush);
        previewCanvas.invalidate();

    }

    /**
     * Runs for both user drags and programmatic setProgress, because fromUser is ignored; each new
     * value rebuilds the brush at the new size.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        brushSize = progress;
        onBrushSelected(brushId);
    }

    /**
     * Nothing is needed when a drag starts or stops, because the size is applied on every change
     * in onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {


    }


    /**
     * The confirm button delivers its colour as ARGB, with the alpha byte included, and the cancel
     * button triggers onCancel; both calls receive this panel.
     */
    public interface ColorPickerListener {


        /**
         * Called when the color has been picked.
         *
         * @param color The selected color
         */
        void onColorConfirmed(ColorPickerDialog dialog, int color);


        /**
         * Called when the dialog has been cancelled.
         */
        void onCancel(ColorPickerDialog dialog);
    }
}
