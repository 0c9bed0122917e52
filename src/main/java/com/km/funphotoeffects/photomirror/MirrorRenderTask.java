/*
 * Renders a one-sided mirror of the shared source bitmap off the UI thread and hands the result to
 * a MirrorView. Input and output pass through static fields of MirrorBitmapHolder. doInBackground
 * reads its sourceBitmap and stores resultBitmap; onPostExecute then reads resultBitmap on the UI
 * thread, shows it and closes the loading dialog opened in onPreExecute.
 */
package com.km.funphotoeffects.photomirror;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.km.funphotoeffects.util.LoadingDialog;

public class MirrorRenderTask extends AsyncTask {
    private MirrorView mirrorView;
    private Context context;
    private LoadingDialog loadingDialog;
    private DistortionType style;
    Resources resources;
    private int strength;
    private SurfaceType surface;

    /**
     * The context must be an Activity, since onPreExecute casts it to build the loading dialog;
     * its resources are fetched here, once.
     */
    public MirrorRenderTask(MirrorView mirrorView, Context context, DistortionType style, int strength, SurfaceType surface) {

        this.mirrorView = mirrorView;
        this.context = context;
        this.style = style;
        this.strength = strength;
        this.surface = surface;
        this.resources = context.getResources();
    }

    protected String renderBitmap(String... path) {

        Bitmap bitmap = null;
        if (style.equals(DistortionType.LEFT)) {

            bitmap = BitmapMirrorUtils.createLeftMirror(MirrorBitmapHolder.sourceBitmap, strength, this.surface, resources);

        } else if (style.equals(DistortionType.RIGHT)) {
            bitmap = BitmapMirrorUtils.createRightMirror(MirrorBitmapHolder.sourceBitmap, strength, this.surface, resources);

        } else if (style.equals(DistortionType.TOP)) {
            bitmap = BitmapMirrorUtils.createTopMirror(MirrorBitmapHolder.sourceBitmap, strength, this.surface, resources);

        } else if (style.equals(DistortionType.BOTTOM)) {
            bitmap = BitmapMirrorUtils.createBottomMirror(MirrorBitmapHolder.sourceBitmap, strength, this.surface, resources);

        } else {
            // Styles other than the four edge mirrors leave resultBitmap as it was, so the view
            // then shows whatever result was stored before; null is returned in every case.
            return null;
        }

        MirrorBitmapHolder.resultBitmap = bitmap;
        return null;
    }

    @Override
    protected void onPreExecute() {
        loadingDialog = new LoadingDialog((Activity) context);
        super.onPreExecute();
    }

    protected void applyResult(String result) {

        mirrorView.setSourceBitmap(MirrorBitmapHolder.resultBitmap);
        mirrorView.invalidate();
        loadingDialog.dismiss();
        super.onPostExecute(result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return renderBitmap();
    }

    @Override
    protected void onPostExecute(Object result) {
        applyResult((String) result);
    }
}
