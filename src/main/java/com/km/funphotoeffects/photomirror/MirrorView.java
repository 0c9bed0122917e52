/*
 * Shows a photo with a mirror effect clipped to a centred area of a chosen aspect ratio, draws
 * texture or mask and frame bitmaps, stickers and freehand brush strokes on top, and can render
 * the result to a bitmap. Touch input goes to one of three paths. Freehand mode builds one Brush
 * per stroke from settings copied by setDrawingObject. Mirror mode forwards touches inside
 * squareRect to the MirrorController. Otherwise GestureHandler drives stickers through the
 * TouchCallback methods. The objects list sets both draw order and hit-test order. drawnStrokes
 * and undoneStrokes hold the undo and redo state. setSourceBitmap should run before
 * setTwoMirrorType or setFourMirrorType, because the controller is built from the current source
 * bitmap and view size.
 */
package com.km.funphotoeffects.photomirror;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.km.drawonphotolib.brush.BlurBrush;
import com.km.drawonphotolib.brush.Brush;
import com.km.drawonphotolib.brush.CalligraphyBrush;
import com.km.drawonphotolib.brush.ChalkBrush;
import com.km.drawonphotolib.brush.CrayonBrush;
import com.km.drawonphotolib.brush.DashedBrush;
import com.km.drawonphotolib.brush.DottedBrush;
import com.km.drawonphotolib.brush.EmbossBrush;
import com.km.drawonphotolib.brush.GlowBrush;
import com.km.drawonphotolib.brush.GradientBrush;
import com.km.drawonphotolib.brush.ImageBrush;
import com.km.drawonphotolib.brush.OutlineBrush;
import com.km.drawonphotolib.brush.PatternBrush;
import com.km.drawonphotolib.brush.PencilBrush;
import com.km.drawonphotolib.brush.ShadowBrush;
import com.km.drawonphotolib.brush.BasicBrush;
import com.km.drawonphotolib.brush.SketchBrush;
import com.km.drawonphotolib.brush.SoftBrush;
import com.km.drawonphotolib.brush.SprayBrush;
import com.km.drawonphotolib.brush.BeadBrush;
import com.km.drawonphotolib.brush.DotBrush;
import com.km.drawonphotolib.brush.FeltBrush;
import com.km.drawonphotolib.brush.InkBrush;
import com.km.drawonphotolib.brush.MosaicBrush;
import com.km.drawonphotolib.brush.PenBrush;
import com.km.drawonphotolib.brush.StripeBrush;
import com.km.drawonphotolib.brush.TextureBrush;
import com.km.drawonphotolib.brush.TiledBrush;
import com.km.drawonphotolib.brush.WaveBrush;
import com.km.drawonphotolib.brushstyles.BrushStyleIds;
import com.km.funphotoeffects.R;
import com.km.funphotoeffects.sticker.GestureHandler;
import com.km.funphotoeffects.sticker.LayerItem;
import com.km.funphotoeffects.sticker.StickerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements GestureHandler.TouchCallback, so the gesture handler can ask this view which item is
 * under a touch and what its transform is, then hand back new positions to apply.
 */
@SuppressLint("NewApi")
public class MirrorView extends View implements GestureHandler.TouchCallback
{

    /**
     * setBrushSize and setDrawColor keep this paint's width and colour in step with brushSize and
     * drawColor.
     */
    public Paint strokePaint;
    public Path strokePath;
    public ArrayList<Brush> strokes;
    /**
     * Bit 1 sets updateAngle, so items may rotate, and bit 2 picks updateScaleXY (per-axis scale)
     * over updateScale in getItemInfo; other bits are ignored there.
     */
    public static int gestureFlags = 1;
    Bitmap tempBitmap;
    private Bitmap sourceBitmap;
    /**
     * Stays null until setTwoMirrorType or setFourMirrorType first runs; onDraw skips the mirror
     * pass while it is null.
     */
    private MirrorController mirror;
    private Bitmap maskBitmap;
    private Bitmap frameBitmap;
    private Bitmap textureBitmap;
    /**
     * Holds LayerItem and StickerItem entries. Later entries are drawn later and are checked first
     * by findItemAt, and selectItem moves an entry to the end.
     */
    private ArrayList<Object> objects = new ArrayList<Object>();
    /**
     * Holds the last touch points passed to applyItemAction or selectItem; drawTouchGuides reads
     * them.
     */
    private GestureHandler.TouchPoints touchTracker = new GestureHandler.TouchPoints();
    private GestureHandler gestureHandler = new GestureHandler(this);
    private boolean showTouchGuides = true;
    private Paint guidePaint = new Paint();
    private TapListener tapListener;
    /**
     * Recomputed on every onDraw while a source bitmap is set. left and right both hold the
     * horizontal margin, and top and bottom both hold the vertical margin, rather than the edges.
     */
    public RectF contentBounds = new RectF();
    private int drawColor = Color.WHITE;
    private int brushSize = 10;
    /**
     * Finished strokes, all painted on every onDraw; undo and redo move entries between this list
     * and undoneStrokes.
     */
    private List<Brush> drawnStrokes = new ArrayList<>();
    private Brush currentBrush;
    private ArrayList<Brush> undoneStrokes;
    /**
     * brushAlpha, brushSoftness, brushColorValue and brushStyle are copied in setDrawingObject and
     * applied to each brush created on touch-down.
     */
    private int brushAlpha;
    private float brushSoftness;
    private int brushColorValue;
    private int brushStyle;
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Width divided by height of the area that updateSquareRect cuts out; the default of 1 gives a
     * square.
     */
    private float aspectRatio = 1f;
    /**
     * Area in view coordinates where the mirror and the overlays are drawn; it is null until
     * updateSquareRect first runs with a source bitmap.
     */
    private RectF squareRect = null;
    public boolean debugDraw = false;
    public Rect clipRect = null;
    private boolean mirrorMode;
    private boolean freeHandMode;
    private Paint overlayPaint = new Paint();
    private Xfermode xferMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private Context context;


    /**
     * Circles are drawn for at most two pointers, with radius 40 times each pointer's pressure, plus
     * a line between them when there are two.
     */
    private void drawTouchGuides(Canvas canvas)
    {
        // Guides appear only while a pointer is down.
        if (touchTracker.isDown())
        {
            guidePaint.setColor(Color.GREEN);
            guidePaint.setStrokeWidth(1);
            guidePaint.setStyle(Paint.Style.STROKE);
            guidePaint.setAntiAlias(true);
            float[] xs = touchTracker.getXs();
            float[] ys = touchTracker.getYs();
            float[] pressures = touchTracker.getPressures();
            // Only the first two pointers get a circle, so the loop is capped at two.
            int count = Math.min(touchTracker.getNumTouchPoints(), 2);
            for (int i = 0; i < count; i++)
            {
                // A pressure of 0.5 gives a radius of 20 * 0.5 * 2 = 20 pixels.
                canvas.drawCircle(xs[i], ys[i], 20 * pressures[i] * 2, guidePaint);
            }

            if (count == 2)
            {
                guidePaint.setStrokeWidth(2);
                canvas.drawLine(xs[0], ys[0], xs[1], ys[1], guidePaint);
            }
        }

    }

    public MirrorView(Context context)
    {
        super(context);
        init(context);
    }

    public MirrorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public MirrorView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    public MirrorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }



    /**
     * Replaces the bitmap used for the sticker clip area, for updateSquareRect and for any
     * controller built later; it always returns 0.
     */
    public int setSourceBitmap(Bitmap bmp)
    {

        this.sourceBitmap = bmp;
        invalidate();
        return 0;
    }

    /**
     * Scans twice from the end of objects. Any LayerItem under the point wins over every
     * StickerItem, whatever their order, and null means nothing was hit.
     */
    @Override
    public Object findItemAt(GestureHandler.TouchPoints touch)
    {
        float tx = touch.getX();
        float ty = touch.getY();
        // layers take precedence over stickers
        for (int i = objects.size() - 1; i >= 0; i--)
        {
            Object obj = objects.get(i);
            if (obj instanceof LayerItem)
            {
                LayerItem layer = (LayerItem) obj;
                if (layer.containsPoint(tx, ty))
                {
                    return obj;
                }
            }
        }
        for (int i = objects.size() - 1; i >= 0; i--)
        {
            Object obj = objects.get(i);
            if (obj instanceof StickerItem)
            {
                StickerItem sticker = (StickerItem) obj;
                if (sticker.containsPoint(tx, ty))
                {
                    return obj;
                }
            }
        }
        return null;
    }

    /**
     * Does nothing when no stroke is drawn. Starting a new stroke does not clear undoneStrokes, so
     * redo can still bring back strokes undone before it.
     */
    public void undo()
    {
        if (drawnStrokes.size() > 0)
        {
            undoneStrokes.add(drawnStrokes.remove(drawnStrokes.size() - 1));
            invalidate();
        }
    }

    /**
     * For example, 1080 and 1920 give 0.5625. A zero height yields Infinity, or NaN when both are
     * zero, since the division is done in float. The new ratio takes effect at the next
     * updateSquareRect, and no redraw is requested here.
     */
    public void setAspectRatio(int widthPixels, int heightPixels)
    {
        aspectRatio = (float) widthPixels / heightPixels;
    }

    /**
     * Every constructor calls this. It switches the view to a software layer on Honeycomb and
     * later, sets up the stroke paint, and starts with empty stroke lists.
     */
    public void init(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        this.context = context;

        strokePaint = new Paint(); //our brush
        strokePaint.setStrokeWidth(brushSize);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setColor(drawColor);
        strokePath = new Path();

        undoneStrokes = new ArrayList<>();
        strokes = new ArrayList<>();
        drawnStrokes.clear();


        invalidate();
    }

    /**
     * With isUp false, the scan stops at the first entry that is locked or is the last one, then
     * places the entry just before it, or that entry itself at index 0. With objects [A, B, C] and
     * nothing locked, the scan stops at C and places B; if B is locked, it places A. With isUp
     * true, only a StickerItem at the end is placed, and objects must then be non-empty.
     */
    public void applyToAdjacentItem(Context context, boolean isUp, int values[])
    {
        StickerItem s;
        Resources resource = context.getResources();

        int count = objects.size();
        int curIndex = 0;

        if (isUp == false)
        {
            for (int i = 0; i < objects.size(); i++)
            {
                if (objects.get(i) instanceof StickerItem)
                {
                    StickerItem sticker = (StickerItem) objects.get(i);
                    if (sticker.isLocked() || objects.size() == i + 1)
                    {

                        if (i != 0)
                        {
                            curIndex = i - 1;

                        }
                        else
                        {
                            curIndex = i;
                        }

                        s = (StickerItem) objects.get(curIndex);
                        s.placeAt(resource, values);

                        break;
                    }

                }
                else
                {

                    // Any entry that is not a StickerItem is treated as a LayerItem for the lock
                    // check.
                    if (((LayerItem) objects.get(i)).isLocked() || objects.size() == i + 1)
                    {
                        if (i != 0)
                        {
                            curIndex = i - 1;

                        }
                        else
                        {
                            curIndex = i;
                        }

                        s = (StickerItem) objects.get(curIndex);

                        s.placeAt(resource, values);
                        break;
                    }

                }

            }
        }

        else
        {

            if (objects.get(count - 1) instanceof StickerItem)
            {
                curIndex = count - 1;
                s = (StickerItem) objects.get(curIndex);
                s.placeAt(resource, values);
            }
        }

    }

    /**
     * Appends without a redraw; the new item draws above earlier ones and is hit-tested before
     * them among items of its kind.
     */
    public void addObject(Object obj)
    {
        objects.add(obj);
    }

    /**
     * Items of any other type leave the action unfilled. The scale passed is the mean of the
     * item's scaleX and scaleY.
     */
    @Override
    public void getItemInfo(Object obj, StickerItem.ItemAction action)
    {
        float x = 0;
        float y = 0;
        boolean updateScale = false;
        float scale = 0;
        boolean updateScaleXY = false;
        float scaleX = 0;
        float scaleY = 0;
        boolean updateAngle = false;
        float angle = 0;

        if (obj instanceof LayerItem)
        {
            LayerItem item = (LayerItem) obj;
            x = item.getCenterX();
            y = item.getCenterY();
            // Exactly one of updateScale and updateScaleXY is true, depending on bit 2 of
            // gestureFlags.
            updateScale = (gestureFlags & 2) == 0;
            scale = (item.getScaleX() + item.getScaleY()) / 2;
            updateScaleXY = (gestureFlags & 2) != 0;
            scaleX = item.getScaleX();
            scaleY = item.getScaleY();
            updateAngle = (gestureFlags & 1) != 0;
            angle = item.getAngle();
        }
        else if (obj instanceof StickerItem)
        {
            StickerItem item = (StickerItem) obj;
            x = item.getCenterX();
            y = item.getCenterY();
            updateScale = (gestureFlags & 2) == 0;
            scale = (item.getScaleX() + item.getScaleY()) / 2;
            updateScaleXY = (gestureFlags & 2) != 0;
            scaleX = item.getScaleX();
            scaleY = item.getScaleY();
            updateAngle = (gestureFlags & 1) != 0;
            angle = item.getAngle();
        }
        else
        {
            return;
        }

        action.set(x, y, updateScale, scale, updateScaleXY, scaleX, scaleY, updateAngle, angle);
    }

    /**
     * Only a StickerItem is moved, so a LayerItem always gets false. The view is repainted only
     * when setPosition reports a change.
     */
    @Override
    public boolean applyItemAction(Object obj, StickerItem.ItemAction action, GestureHandler.TouchPoints touch)
    {
        touchTracker.set(touch);
        boolean result = false;

        if (obj instanceof StickerItem)
        {
            result = ((StickerItem) obj).setPosition(action);
        }

        if (result)
        {
            invalidate();
        }

        return result;
    }

    /**
     * Moving the object to the end makes it draw last and be found first by findItemAt.
     */
    @Override
    public void selectItem(Object obj, GestureHandler.TouchPoints touch)
    {
        // Kept so drawTouchGuides can show the pointers of the selecting gesture.
        touchTracker.set(touch);
        if (obj != null)
        {
            objects.remove(obj);
            objects.add(obj);
        }
        // Repaints even when nothing was selected, so the touch guides update.
        invalidate();
    }

    /**
     * Does nothing when nothing has been undone; the restored stroke goes back on top of the
     * others.
     */
    public void redo()
    {
        if (undoneStrokes.size() > 0)
        {
            drawnStrokes.add(undoneStrokes.remove(undoneStrokes.size() - 1));
            invalidate();
        }
    }

    /**
     * Leaves the list unchanged if obj is absent, but still repaints.
     */
    public void removeObject(Object obj)
    {
        objects.remove(obj);
        invalidate();
    }

    /**
     * Forwards straight to tapListener, so setOnTapListener must have run before any tap arrives.
     */
    @Override
    public void onTap(Object obj, GestureHandler.TouchPoints touch)
    {
        tapListener.onTap(obj, touch);
    }

    public void setOnTapListener(TapListener listener)
    {
        this.tapListener = listener;
    }

    public void setOnButtonClickListener(ButtonClickListener listener)
    {

    }

    /**
     * Rebuilds the controller with the same type it already has, taking the current source bitmap
     * and view size. Only the two-mirror side or the four-mirror mode is copied to the new
     * controller, and mirror must already exist.
     */
    public void switchMirrorType()
    {
        if(mirror.getMirrorType()==MirrorController.MirrorType.MIRROR_TYPE_TWO) {
            TwoMirrorEffect.MirrorSide side=mirror.getTwoMirrorSide();
            mirror=new MirrorController(getContext(),sourceBitmap, MirrorController.MirrorType.MIRROR_TYPE_TWO,getWidth(),getHeight());
            mirror.setTwoMirrorSide(side);

        }else{
            FourMirrorEffect.FourMirrorMode mode=mirror.getFourMirrorMode();
            mirror=new MirrorController(getContext(),sourceBitmap, MirrorController.MirrorType.MIRROR_TYPE_FOUR,getWidth(),getHeight());
            mirror.setFourMirrorMode(mode);
        }
        invalidate();
    }

    public Bitmap getBitmap()
    {

        return sourceBitmap;
    }

    /**
     * Renders the whole view through draw, so touch guides are included if a pointer is down. The
     * bitmap is the view's size, and createBitmap throws when either dimension is zero, as it is
     * before layout.
     */
    public Bitmap getFinalBitmap()
    {
        Bitmap bmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        draw(canvas);
        return bmp;
    }

    public Bitmap getMaskBitmap()
    {

        return maskBitmap;
    }

    public Bitmap getOriginalBitmap()
    {

        return sourceBitmap;
    }

    /**
     * Runs on every onDraw that has a mirror. Without a source bitmap it shows a toast and leaves
     * squareRect as it was.
     */
    public void updateSquareRect()
    {
        if (sourceBitmap != null)
        {

            bitmapWidth = sourceBitmap.getWidth();
            bitmapHeight = sourceBitmap.getHeight();

            // The bitmap is fitted centered into the view, and the largest area of aspectRatio
            // (width / height) centred in it is taken. With 2 and a 1000x1000 bitmap the area is
            // 1000x500 of the bitmap before fitting.
            RectF rect = new RectF(0, 0, bitmapWidth, bitmapHeight);

            RectF viewRect = new RectF(0, 0, this.getWidth(), this.getHeight());
            Matrix matrix = new Matrix();
            // CENTER scales the bitmap by the smaller of the two view-to-bitmap ratios and centres
            // it. A 1000x1000 bitmap in a 1080x1920 view is scaled by 1.08 and placed 420 pixels
            // from the top.
            matrix.setRectToRect(rect, viewRect, Matrix.ScaleToFit.CENTER);
            // The inset is zero on the axis that already fits the ratio; the other axis is trimmed
            // equally on both sides.
            rect.inset((bitmapWidth - Math.min(bitmapWidth, bitmapHeight * aspectRatio)) / 2,
                    (bitmapHeight - Math.min(bitmapHeight, bitmapWidth / aspectRatio)) / 2);

            squareRect = new RectF(rect);

            // Mapping after the inset turns bitmap coordinates into view coordinates. In the
            // 1000x1000 example the area (0, 250, 1000, 750) becomes (0, 690, 1080, 1230).
            matrix.mapRect(squareRect);

        }
        else
        {
            Toast.makeText(context, context.getString(R.string.no_bitmap_found_at_rect), Toast.LENGTH_SHORT).show();

        }

    }

    public Bitmap getTexture()
    {
        return textureBitmap;
    }


    /**
     * Returns the controller's strength; mirror must already exist.
     */
    public int getTwoMirrorEffect()
    {
        return mirror.getStrength();
    }

    public TwoMirrorEffect.MirrorSide getTwoMirrorType()
    {

        return mirror.getTwoMirrorSide();


    }

    public SurfaceType  getTwoMirrorReflectionType(){
        return  mirror.getSurface();
    }

    /**
     * Recycles every bitmap the view holds, including ones handed in through setSourceBitmap,
     * setMaskBitmap and setTexture. Callers must not use those bitmaps after detach, and the
     * getters return null afterwards.
     */
    @Override
    protected void onDetachedFromWindow()
    {
        if (tempBitmap != null)
        {
            tempBitmap.recycle();
            tempBitmap = null;
        }

        if (maskBitmap != null)
        {
            maskBitmap.recycle();
            maskBitmap = null;
        }


        if (frameBitmap != null)
        {
            frameBitmap.recycle();
            frameBitmap = null;
        }


        if (sourceBitmap != null)
        {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }

        if (textureBitmap != null)
        {
            textureBitmap.recycle();
            textureBitmap = null;
        }
        System.gc();

        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {

        if (mirror != null)
        {
            canvas.save();
            // Recomputed on every frame, so the area follows changes to the view size and to
            // aspectRatio.
            updateSquareRect();
            // The mirror and the overlays are limited to squareRect, and this clip stays in force
            // for everything drawn later in this pass.
            canvas.clipRect(squareRect);

            mirror.draw(canvas);


        }

        // A texture replaces the mask, so at most one of them is drawn, and both are stretched to
        // squareRect.
        if (textureBitmap != null)
        {
            canvas.drawBitmap(textureBitmap, null, squareRect, null);
        }
        else if (maskBitmap != null && textureBitmap == null)
        {
            canvas.drawBitmap(maskBitmap, null, squareRect, null);

        }
        // The frame is drawn over the texture or mask, and is skipped once it has been recycled.
        if (frameBitmap != null && !frameBitmap.isRecycled())
        {
            canvas.drawBitmap(frameBitmap, null, squareRect, null);
        }


        int size = objects.size();

        if (sourceBitmap != null)
        {

            // Fits the source's proportions to the view width first. For a 1080x1920 view and a
            // 1000x500 bitmap, aspect is 2, fittedHeight is 540, fittedWidth is 1080 and top is
            // (1920 - 540) / 2 = 690.
            float aspect = (float) sourceBitmap.getWidth() / sourceBitmap.getHeight();

            float fittedHeight = this.getWidth() / aspect;
            float fittedWidth = this.getWidth();

            contentBounds.top = (this.getHeight() - fittedHeight) / 2f;
            contentBounds.bottom = (this.getHeight() - fittedHeight) / 2f;
            contentBounds.left = 0;
            contentBounds.right = 0;

            // If the width-fitted height would overflow the view, fit to the height instead and
            // center horizontally. For a 1080x1920 view and a 500x1000 bitmap, fittedHeight becomes
            // 1920, fittedWidth becomes 960 and left is 60.
            if (fittedHeight > this.getHeight())
            {
                fittedHeight = this.getHeight();
                fittedWidth = this.getHeight() * aspect;

                contentBounds.left = (this.getWidth() - fittedWidth) / 2f;
                contentBounds.right = (this.getWidth() - fittedWidth) / 2f;

                contentBounds.top = 0;
                contentBounds.bottom = 0;
            }

            // In the 1000x500 example the clip is (0, 690, 1080, 1230); the fractional edges are
            // truncated to whole pixels.
            clipRect = new Rect((int) (contentBounds.left), (int) contentBounds.top, (int) (fittedWidth + contentBounds.left), (int) (fittedHeight + contentBounds.top));


            // Stickers, strokes and guides drawn after this point are limited to the fitted source
            // area, on top of any earlier clip.
            canvas.clipRect(clipRect);

            for (int i = 0; i < size; i++)
            {


                // Each sticker is drawn in its own try block, so one failure is logged and the
                // remaining stickers are still drawn.
                try
                {

                    // Only stickers are drawn here; LayerItem entries take part in hit-testing but
                    // are not painted by this view.
                    if (objects.get(i) instanceof StickerItem)
                    {
                        StickerItem sticker = (StickerItem) objects.get(i);

                        sticker.draw(canvas);

                    }
                }
                catch (Exception e)
                {
                    Log.v("KM", "Error drawing");
                }

            }
        }


        // Every finished stroke is kept in drawnStrokes and painted here. redo() moves the last
        // undoneStrokes entry onto this list; undo() moves the last entry back to undoneStrokes,
        // where it is no longer painted.
        for (Brush stroke : drawnStrokes)
        {
            stroke.draw(canvas);
        }


        // The stroke in progress is painted above the finished ones until ACTION_UP moves it into
        // drawnStrokes.
        if (currentBrush != null)
            currentBrush.draw(canvas);

        // Guides come last, so they sit above all content.
        if (showTouchGuides)
        {
            drawTouchGuides(canvas);
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Freehand mode takes priority over mirror mode, and mirror mode over sticker gestures. The
     * first two always consume the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (freeHandMode)
        {


            // getAction keeps the pointer index bits, so extra-pointer down and up events fall to
            // the default case and are ignored for drawing.
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:

                    // Each touch-down creates a fresh brush chosen by brushStyle, which is copied
                    // from setDrawingObject. Spray, pattern and tiled brushes also get the view
                    // size.
                    if (brushStyle == BrushStyleIds.CALLIGRAPHY)
                    {
                        currentBrush = new CalligraphyBrush();
                    }
                    else if (brushStyle == BrushStyleIds.CHALK)
                    {
                        currentBrush = new ChalkBrush();
                    }
                    else if (brushStyle == BrushStyleIds.CRAYON)
                    {
                        currentBrush = new CrayonBrush();
                    }
                    else if (brushStyle == BrushStyleIds.PENCIL)
                    {
                        currentBrush = new PencilBrush();
                    }
                    else if (brushStyle == BrushStyleIds.SPRAY)
                    {
                        currentBrush = new SprayBrush(getWidth(), getHeight());
                    }
                    else if (brushStyle == BrushStyleIds.PATTERN)
                    {
                        currentBrush = new PatternBrush(getWidth(), getHeight());
                    }
                    else if (brushStyle == BrushStyleIds.SOFT)
                    {
                        // The soft brush takes softness instead of a colour value and feeds itself
                        // the down event here; the break skips the shared setup below.
                        currentBrush = new SoftBrush();
                        currentBrush.setColor(drawColor);
                        currentBrush.setAlpha(brushAlpha);
                        currentBrush.setSize(brushSize);
                        currentBrush.setSoftness(brushSoftness);
                        currentBrush.onTouch(event);
                        break;
                    }
                    else if (brushStyle == BrushStyleIds.SIMPLE)
                    {
                        currentBrush = new BasicBrush();
                    }
                    else if (brushStyle == BrushStyleIds.DASHED)
                    {
                        currentBrush = new DashedBrush();
                    }
                    else if (brushStyle == BrushStyleIds.DOTTED)
                    {
                        currentBrush = new DottedBrush();
                    }
                    else if (brushStyle == BrushStyleIds.GLOW)
                    {
                        currentBrush = new GlowBrush();
                    }
                    else if (brushStyle == BrushStyleIds.BLUR)
                    {
                        currentBrush = new BlurBrush();
                    }
                    else if (brushStyle == BrushStyleIds.SKETCH)
                    {
                        currentBrush = new SketchBrush();
                    }
                    else if (brushStyle == BrushStyleIds.INK)
                    {
                        currentBrush = new InkBrush();
                    }
                    else if (brushStyle == BrushStyleIds.PEN)
                    {
                        currentBrush = new PenBrush();
                    }
                    else if (brushStyle == BrushStyleIds.FELT)
                    {
                        currentBrush = new FeltBrush();
                    }
                    else if (brushStyle == BrushStyleIds.TEXTURE)
                    {
                        currentBrush = new TextureBrush(context);
                    }
                    else if (brushStyle == BrushStyleIds.DOT)
                    {
                        currentBrush = new DotBrush();
                    }
                    else if (brushStyle == BrushStyleIds.STRIPE)
                    {
                        currentBrush = new StripeBrush();
                    }
                    else if (brushStyle == BrushStyleIds.WAVE)
                    {
                        currentBrush = new WaveBrush();
                    }
                    else if (brushStyle == BrushStyleIds.BEAD)
                    {
                        currentBrush = new BeadBrush();
                    }
                    else if (brushStyle == BrushStyleIds.MOSAIC)
                    {
                        currentBrush = new MosaicBrush();
                    }
                    else if (brushStyle == BrushStyleIds.TILED)
                    {
                        currentBrush = new TiledBrush(getWidth(), getHeight());
                    }
                    else if (brushStyle == BrushStyleIds.GRADIENT || brushStyle == BrushStyleIds.SHADOW
                            || brushStyle == BrushStyleIds.OUTLINE || brushStyle == BrushStyleIds.EMBOSS)
                    {
                        // these brushes also take the color value
                        if (brushStyle == BrushStyleIds.GRADIENT)
                        {
                            currentBrush = new GradientBrush();
                        }
                        else if (brushStyle == BrushStyleIds.SHADOW)
                        {
                            currentBrush = new ShadowBrush();
                        }
                        else if (brushStyle == BrushStyleIds.OUTLINE)
                        {
                            currentBrush = new OutlineBrush();
                        }
                        else
                        {
                            currentBrush = new EmbossBrush();
                        }
                        // These four styles also receive brushColorValue and then start the stroke
                        // themselves, so the shared setup below is skipped.
                        currentBrush.setColor(drawColor);
                        currentBrush.setAlpha(brushAlpha);
                        currentBrush.setSize(brushSize);
                        currentBrush.setColorValue(brushColorValue);
                        currentBrush.onTouch(event);
                        break;
                    }
                    else
                    {
                        // For any other style no new brush is made, so currentBrush keeps its
                        // value, which is null after an earlier ACTION_UP. The image brush
                        // additionally gets a round stroke cap.
                        if (brushStyle == BrushStyleIds.IMAGE)
                        {
                            currentBrush = new ImageBrush(context);
                            currentBrush.setColor(drawColor);
                            currentBrush.setAlpha(brushAlpha);
                            currentBrush.setSize(brushSize);
                            currentBrush.setColorValue(brushColorValue);
                            currentBrush.setStrokeCap(Paint.Cap.ROUND);
                            currentBrush.onTouch(event);
                        }
                        break;
                    }

                    // Shared setup and first touch point for brushes created by the plain branches
                    // above.
                    currentBrush.setColor(drawColor);
                    currentBrush.setAlpha(brushAlpha);
                    currentBrush.setSize(brushSize);
                    currentBrush.onTouch(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The null check covers a down event that created no brush.
                    if (currentBrush != null)
                        currentBrush.onTouch(event);
                    break;
                case MotionEvent.ACTION_UP:
                    if (currentBrush != null)
                    {
                        // The same object is added before its final point, so that point still
                        // appears when the list is painted.
                        drawnStrokes.add(currentBrush);
                        currentBrush.onTouch(event);
                    }

                    // Cleared so onDraw stops painting it as the stroke in progress and the next
                    // down builds a new brush.
                    currentBrush = null;
                    break;
                default:
                    break;
            }
            // Repaints after every event, and returning true keeps the rest of the gesture coming
            // to this view.
            invalidate();
            return true;
        }

        if (mirrorMode)
        {
            // squareRect is null until onDraw has run with a mirror; touches outside it are
            // consumed without effect.
            if (mirror != null && squareRect != null)
            {
                if (squareRect.contains(event.getX(), event.getY()))
                {

                    mirror.handleTouch(event);

                    invalidate();
                }

            }
            return true;
        }

        // GestureHandler calls back findItemAt, getItemInfo, applyItemAction, selectItem and onTap
        // on this view.
        return gestureHandler.onTouchEvent(event);
    }

    /**
     * The size is applied to the next stroke when it is created on touch-down; brushes already
     * created are not updated here.
     */
    public void setBrushSize(int brushSize)
    {

        this.brushSize = brushSize;
        strokePaint.setStrokeWidth(brushSize);
        invalidate();
    }

    /**
     * The colour is applied to the next stroke created on touch-down.
     */
    public void setDrawColor(int color)
    {
        this.drawColor = color;
        strokePaint.setColor(color);
        invalidate();
    }

    /**
     * Must be a Brush. Its settings are copied so each new stroke in onTouchEvent is built with
     * the same color, style, size, alpha, softness and color value.
     */
    public void setDrawingObject(Object obj)
    {
        // Until the next touch-down replaces it, onDraw paints this brush as the stroke in
        // progress.
        currentBrush = (Brush) obj;
        drawColor = currentBrush.getColor();
        brushAlpha = currentBrush.getAlpha();
        brushSize = currentBrush.getSize();
        brushSoftness = currentBrush.getSoftness();
        brushColorValue = currentBrush.getColorValue();
        brushStyle = currentBrush.getStyle();

    }

    /**
     * The first call builds the controller with the current view size, which is zero before
     * layout. Later calls only switch the existing controller to the four-mirror type.
     */
    public void setFourMirrorType(FourMirrorEffect.FourMirrorMode mode)
    {

        if (mirror == null)
        {
            mirror = new MirrorController(getContext(),sourceBitmap, MirrorController.MirrorType.MIRROR_TYPE_FOUR,getWidth(),getHeight());
        }
        else
        {
            mirror.setMirrorType(MirrorController.MirrorType.MIRROR_TYPE_FOUR);
        }

        mirror.setFourMirrorMode(mode);
        invalidate();


    }

    /**
     * frameId is a drawable resource. The previous frame is recycled first, and if decoding fails
     * decodeResource returns null, so no frame is drawn.
     */
    public void setFrame(int frameId)
    {

        if (frameBitmap != null)
        {
            frameBitmap.recycle();
            frameBitmap = null;
        }


        frameBitmap = BitmapFactory.decodeResource(getResources(), frameId);
        invalidate();


    }

    /**
     * When true, this overrides mirror mode, because onTouchEvent checks it first.
     */
    public void setFreeHandDrawMode(boolean value)
    {
        freeHandMode = value;
    }

    /**
     * The view takes ownership of the bitmap: the previous mask is recycled here, and the new one
     * is recycled on detach.
     */
    public void setMaskBitmap(Bitmap bitmap)
    {


        if (maskBitmap != null)
        {
            maskBitmap.recycle();
            maskBitmap = null;
        }


        maskBitmap = bitmap;
        invalidate();

    }

    public void setMirrorMode(boolean mirrorMode)
    {
        this.mirrorMode = mirrorMode;
    }



    /**
     * The previous texture is recycled. The new one is used from the next redraw, since none is
     * requested here.
     */
    public void setTexture(Bitmap texture)
    {
        if (textureBitmap != null)
        {
            textureBitmap.recycle();
            textureBitmap = null;
        }

        textureBitmap = texture;
    }


    /**
     * Forwards the strength to the controller without a redraw; mirror must already exist.
     */
    public void setTwoMirrorEffect(int strength)
    {
        mirror.setStrength(strength);
    }

    /**
     * Forwards the surface type to the controller without a redraw; mirror must already exist.
     */
    public void setTwoMirrorReflectionType(SurfaceType surfaceType){

        mirror.setSurface(surfaceType);
    }



    /**
     * Builds a two-mirror controller if none exists. An existing controller keeps its current
     * type, and only the side is set.
     */
    public void setTwoMirrorType(TwoMirrorEffect.MirrorSide side)
    {

        if (mirror == null)
        {
            mirror = new MirrorController(getContext(),sourceBitmap, MirrorController.MirrorType.MIRROR_TYPE_TWO,getWidth(),getHeight());
        }
        mirror.setTwoMirrorSide(side);
        invalidate();

    }

    /**
     * Receives each tap that the gesture handler reports, with the item and touch points passed to
     * onTap.
     */
    public interface TapListener
    {
        public void onTap(Object obj, GestureHandler.TouchPoints touch);
    }

    public interface ButtonClickListener
    {
    }

}
