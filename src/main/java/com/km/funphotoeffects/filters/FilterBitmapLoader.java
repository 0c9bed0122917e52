/*
 * Renders filtered previews of one source bitmap on a background thread and puts them into
 * ImageViews. display serves a preview from a per-filter weak cache, or else pushes a LoadTask
 * onto a LIFO stack. A single, lazily started LoaderThread waits on that stack, runs applyFilter,
 * caches the result, and hands it to a BitmapSetter on the view's Activity UI thread. The stack
 * object is the lock and wait/notify monitor shared by enqueueTask and the loader thread.
 * bitmapCache is a synchronized map written on the loader thread and read on the caller's thread.
 * If setSource has not been called, results are null and the placeholder is shown instead.
 */
package com.km.funphotoeffects.filters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class FilterBitmapLoader {

    /**
     * Keyed by filter type alone, so all views showing the same filter share one bitmap. Weak
     * references let the collector reclaim previews, after which display renders them again.
     * setSource does not empty this map; clearCache does.
     */
    private Map<Filters.FilterType, WeakReference<Bitmap>> bitmapCache = Collections.synchronizedMap(new HashMap<Filters.FilterType, WeakReference<Bitmap>>());

    int quality = 1;

    /**
     * Pending requests; the Stack instance also serves as the lock and wait/notify monitor between
     * enqueueTask and LoaderThread.
     */
    LoadStack loadStack = new LoadStack();

    /**
     * One loader thread per loader instance, created here but started only by the first
     * enqueueTask call.
     */
    LoaderThread loaderThread = new LoaderThread();

    /**
     * Read by applyFilter on the loader thread; replaced through setSource.
     */
    Bitmap source;

    int maxWidth;
    int maxHeight;

    /**
     * A folder on external storage when media is mounted, otherwise the app's cache directory;
     * ClearCacheTask deletes its entries.
     */
    private File cacheDir;

    /**
     * Drawable resource shown when a filter yields null; 0 means the view is left as it is.
     */
    final int placeholderResId;

    /**
     * The argument order is height before width. The cache folder is created here if it does not
     * exist yet.
     */
    public FilterBitmapLoader(Context context, int placeholder, int height, int width) {
        maxWidth = width;
        maxHeight = height;

        // One step below normal priority, so filtering runs behind normal-priority threads.
        loaderThread.setPriority(Thread.NORM_PRIORITY - 1);

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            cacheDir = new File(Environment.getExternalStorageDirectory(), "/dexati/filters/cache");
        else
            cacheDir = context.getCacheDir();

        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        placeholderResId = placeholder;
    }

    /**
     * Any earlier pending request for the same view is dropped first, so a view asked for several
     * filters in quick succession renders only the latest one.
     */
    private void enqueueTask(Filters.FilterType filter, String key, Context context, ImageView target, View loadingView) {
        loadStack.removePending(target);

        LoadTask task = new LoadTask(filter, key, target, loadingView);

        // push and notifyAll must happen while holding the stack's monitor; notifyAll wakes the
        // loader if it is blocked in wait.
        synchronized (loadStack.stack) {
            loadStack.stack.push(task);
            loadStack.stack.notifyAll();
        }
        // Starts the thread on the first request only; calling start on a thread that has already
        // started throws IllegalThreadStateException.
        if (loaderThread.getState() == Thread.State.NEW) {
            loaderThread.start(); // start thread
        }
    }

    /**
     * Returns null when no source is set, when the type has no branch, or when the effect throws
     * an Exception or runs out of memory. Original returns the source object itself, so
     * recycling that result also recycles source.
     */
    public Bitmap applyFilter(Filters.FilterType filter) {
        Bitmap bitmap = null;
        if (source != null) {
            try {
                // Original skips processing entirely; every other branch hands source to a
                // FilterEffects routine and keeps what it returns.
                if (filter == Filters.FilterType.Original) {
                    bitmap = source;
                } else if (filter == Filters.FilterType.Sepia) {
                    bitmap = FilterEffects.sepia(source);
                } else if (filter == Filters.FilterType.Saturate) {
                    bitmap = FilterEffects.saturate(source, -70);
                } else if (filter == Filters.FilterType.Contrast) {
                    bitmap = FilterEffects.contrast(source, 70);
                } else if (filter == Filters.FilterType.Sharpen) {
                    bitmap = FilterEffects.sharpen(source);
                } else if (filter == Filters.FilterType.Blur) {
                    bitmap = FilterEffects.blur(source, 5);
                } else if (filter == Filters.FilterType.Gama) {
                    bitmap = FilterEffects.gamma(source, 15);
                } else if (filter == Filters.FilterType.Posterize) {
                    bitmap = FilterEffects.posterize(source, 8);
                } else if (filter == Filters.FilterType.Invert) {
                    bitmap = FilterEffects.invert(source);
                } else if (filter == Filters.FilterType.Alpha) {
                    bitmap = FilterEffects.alpha(source, 10);
                } else if (filter == Filters.FilterType.Brighten) {
                    bitmap = FilterEffects.brighten(source, 30);
                } else if (filter == Filters.FilterType.BoostRed) {
                    bitmap = FilterEffects.boostRed(source);
                } else if (filter == Filters.FilterType.Adjust) {
                    bitmap = FilterEffects.adjust(source);
                } else if (filter == Filters.FilterType.Slumber) {
                    // Slumber, Perpeta and Greenish share shiftColors and differ only in the three
                    // offsets passed.
                    bitmap = FilterEffects.shiftColors(source, 0, 0, -30);
                } else if (filter == Filters.FilterType.Perpeta) {
                    bitmap = FilterEffects.shiftColors(source, 28, 22, -16);
                } else if (filter == Filters.FilterType.Greenish) {
                    bitmap = FilterEffects.shiftColors(source, -14, 24, -15);
                } else if (filter == Filters.FilterType.Expose) {
                    bitmap = FilterEffects.expose(source, 10);
                } else if (filter == Filters.FilterType.Lomo) {
                    bitmap = FilterEffects.lomo(source);
                } else if (filter == Filters.FilterType.EarlyBird) {
                    bitmap = FilterEffects.earlyBird(source);
                } else if (filter == Filters.FilterType.EarlyBird2) {
                    bitmap = FilterEffects.earlyBird2(source);
                } else if (filter == Filters.FilterType.Anna1) {
                    bitmap = FilterEffects.anna1(source);
                } else if (filter == Filters.FilterType.Anna2) {
                    bitmap = FilterEffects.anna2(source);
                } else if (filter == Filters.FilterType.Sepia2) {
                    bitmap = FilterEffects.sepia2(source);
                } else if (filter == Filters.FilterType.Bluegreen) {
                    bitmap = FilterEffects.blueGreen(source);
                } else if (filter == Filters.FilterType.Pop1) {
                    bitmap = FilterEffects.pop1(source);
                } else if (filter == Filters.FilterType.Pop2) {
                    bitmap = FilterEffects.pop2(source);
                } else if (filter == Filters.FilterType.RedScale) {
                    bitmap = FilterEffects.redScale(source);
                } else if (filter == Filters.FilterType.Gray) {
                    bitmap = FilterEffects.gray(source);
                } else if (filter == Filters.FilterType.Toster) {
                    bitmap = FilterEffects.toaster(source);
                } else if (filter == Filters.FilterType.DXeffect1) {
                    bitmap = FilterEffects.dxEffect1(source);
                } else if (filter == Filters.FilterType.DXeffect2) {
                    bitmap = FilterEffects.dxEffect2(source);
                } else if (filter == Filters.FilterType.DXeffect3) {
                    bitmap = FilterEffects.dxEffect3(source);
                } else if (filter == Filters.FilterType.DXeffect4) {
                    bitmap = FilterEffects.dxEffect4(source);
                } else if (filter == Filters.FilterType.DXeffect5) {
                    bitmap = FilterEffects.dxEffect5(source);
                } else if (filter == Filters.FilterType.DXeffect6) {
                    bitmap = FilterEffects.dxEffect6(source);
                } else if (filter == Filters.FilterType.DXeffect7) {
                    bitmap = FilterEffects.dxEffect7(source);
                } else if (filter == Filters.FilterType.DXeffect8) {
                    bitmap = FilterEffects.dxEffect8(source);
                } else if (filter == Filters.FilterType.DXeffect9) {
                    bitmap = FilterEffects.dxEffect9(source);
                } else if (filter == Filters.FilterType.DXeffect10) {
                    bitmap = FilterEffects.dxEffect10(source);
                } else if (filter == Filters.FilterType.DXeffect11) {
                    bitmap = FilterEffects.dxEffect11(source);
                } else if (filter == Filters.FilterType.DXeffect12) {
                    bitmap = FilterEffects.dxEffect12(source);
                } else if (filter == Filters.FilterType.DXeffect13) {
                    bitmap = FilterEffects.dxEffect13(source);
                } else if (filter == Filters.FilterType.DXeffect14) {
                    bitmap = FilterEffects.dxEffect14(source);
                } else if (filter == Filters.FilterType.DXeffect15) {
                    bitmap = FilterEffects.dxEffect15(source);
                } else if (filter == Filters.FilterType.DXeffect16) {
                    bitmap = FilterEffects.dxEffect16(source);
                } else if (filter == Filters.FilterType.DXeffect17) {
                    bitmap = FilterEffects.dxEffect17(source);
                } else if (filter == Filters.FilterType.DXeffect18) {
                    bitmap = FilterEffects.dxEffect18(source);
                } else if (filter == Filters.FilterType.DXeffect19) {
                    bitmap = FilterEffects.dxEffect19(source);
                } else if (filter == Filters.FilterType.DXeffect20) {
                    bitmap = FilterEffects.dxEffect20(source);
                } else if (filter == Filters.FilterType.DXeffect21) {
                    bitmap = FilterEffects.dxEffect21(source);
                } else if (filter == Filters.FilterType.DXeffect22) {
                    bitmap = FilterEffects.dxEffect22(source);
                } else if (filter == Filters.FilterType.DXeffect23) {
                    bitmap = FilterEffects.dxEffect23(source);
                } else if (filter == Filters.FilterType.DXeffect24) {
                    bitmap = FilterEffects.dxEffect24(source);
                } else if (filter == Filters.FilterType.DXeffect25) {
                    bitmap = FilterEffects.dxEffect25(source);
                } else if (filter == Filters.FilterType.DXeffect26) {
                    bitmap = FilterEffects.dxEffect26(source);
                } else if (filter == Filters.FilterType.DXeffect27) {
                    bitmap = FilterEffects.dxEffect27(source);
                } else if (filter == Filters.FilterType.DXeffect28) {
                    bitmap = FilterEffects.dxEffect28(source);
                } else if (filter == Filters.FilterType.DXeffect29) {
                    bitmap = FilterEffects.dxEffect29(source);
                } else if (filter == Filters.FilterType.DXeffect30) {
                    bitmap = FilterEffects.dxEffect30(source);
                } else if (filter == Filters.FilterType.DXeffect31) {
                    bitmap = FilterEffects.dxEffect31(source);
                } else if (filter == Filters.FilterType.DXeffect32) {
                    bitmap = FilterEffects.dxEffect32(source);
                } else if (filter == Filters.FilterType.DXeffect33) {
                    bitmap = FilterEffects.dxEffect33(source);
                } else if (filter == Filters.FilterType.DXeffect34) {
                    bitmap = FilterEffects.dxEffect34(source);
                } else if (filter == Filters.FilterType.DXeffect35) {
                    bitmap = FilterEffects.dxEffect35(source);
                } else if (filter == Filters.FilterType.DXeffect36) {
                    bitmap = FilterEffects.dxEffect36(source);
                } else if (filter == Filters.FilterType.DXeffect37) {
                    bitmap = FilterEffects.dxEffect37(source);
                } else if (filter == Filters.FilterType.DXeffect38) {
                    bitmap = FilterEffects.dxEffect38(source);
                } else if (filter == Filters.FilterType.DXeffect39) {
                    bitmap = FilterEffects.dxEffect39(source);
                }
            } catch (Exception | OutOfMemoryError e) {
                // An effect that throws or runs out of memory gives null, and the loader thread
                // goes on with the next request. A null result makes BitmapSetter fall back to
                // the placeholder.
                e.printStackTrace();
            }
        }
        return bitmap;


    }

    /**
     * Runs on an AsyncTask worker, so the disk deletion happens off the calling thread.
     */
    public void clearCache() {
        new ClearCacheTask().execute();
    }

    /**
     * Only swaps the reference; previews already in bitmapCache stay, and display keeps serving
     * them for their filters.
     */
    public void setSource(Bitmap source) {
        this.source = source;
    }

    /**
     * The ImageView's tag must already hold filter, because LoaderThread delivers a result only to
     * a view whose tag equals the task's filter.
     */
    public void display(Filters.FilterType filter, String key, Context context, ImageView target, View loadingView) {
        WeakReference<Bitmap> weakReference = bitmapCache.get(filter);
        Bitmap bitmap = weakReference != null ? weakReference.get() : null;

        if (bitmap == null) {
            if (loadingView != null) {
                // A present entry with a null bitmap means the filter was rendered before and its
                // bitmap was either collected or null from the effect; the spinner stays hidden
                // while it is rendered again. With no entry at all, the spinner is shown.
                if (weakReference != null && bitmapCache.containsKey(filter)) {
                    loadingView.setVisibility(View.GONE);
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                }
            }
            // The view keeps whatever image it had until the loader thread posts the result.
            enqueueTask(filter, key, context, target, loadingView);
        } else {
            if (loadingView != null)
                loadingView.setVisibility(View.GONE);

            // On a cache hit the image is set at once on the caller's thread, which must be the UI
            // thread because it changes a view.
            target.setImageBitmap(bitmap);
        }
    }

    /**
     * One pending render request: the filter to apply, plus the view and loading indicator that
     * will receive the result.
     */
    private class LoadTask {

        public Filters.FilterType filter;
        public ImageView target;
        public String key;
        public View indicator;

        public LoadTask(Filters.FilterType filter, String key, ImageView target, View loadingIndicator) {
            this.filter = filter;
            this.target = target;
            this.key = key;
            this.indicator = loadingIndicator;
        }
    }

    class LoadStack {
        private Stack<LoadTask> stack = new Stack<LoadTask>();

        /**
         * Leaves at most one pending task per view. For example, with [A(v1), B(v2), C(v1)] and
         * v1, A is removed at i=0, B is kept and i becomes 1, then C is removed, leaving [B].
         */
        public void removePending(ImageView target) {
            // Go through queue and remove pending tasks for ImageViews
            int i = 0;
            // The scan runs on the caller's thread while the loader thread may pop; the catch ends
            // the scan if an index goes out of range meanwhile.
            try {
                while (i < stack.size()) {
                    LoadTask task = stack.get(i);
                    if (task.target == target) {
                        stack.remove(i);
                        // i is not advanced after a removal, because later entries shift down into
                        // slot i.
                        continue;
                    }
                    i++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Consumer loop: blocks on the stack while it is empty and always takes the newest task first.
     */
    class LoaderThread extends Thread {
        @Override
        public void run() {
            try {
                while (true) {
                    synchronized (loadStack.stack) {
                        if (loadStack.stack.size() == 0) {

                            // wait releases the monitor so enqueueTask can push. It returns after
                            // notifyAll or a spurious wakeup, which the size checks below absorb.
                            // An interrupt arrives here as InterruptedException and ends run.
                            loadStack.stack.wait(); // wait until a task is pushed
                        }
                    }

                    // Unlocked pre-check, so an empty stack after a wakeup falls straight through
                    // to the interrupt test and back to waiting.
                    if (loadStack.stack.size() != 0) {
                        LoadTask task;

                        synchronized (loadStack.stack) {
                            // The UI thread may have removed the task since the check above.
                            if (loadStack.stack.size() == 0)
                                continue;
                            // pop task from top. number of elements in
                            // stack will decrease.
                            task = loadStack.stack.pop();
                        }
                        // Runs outside the lock, so display can keep pushing tasks while a filter
                        // is being computed.
                        Bitmap bitmap = applyFilter(task.filter);

                        // A null result is cached too, as a reference that yields null; display
                        // then hides the spinner and requests that filter again.
                        bitmapCache.put(task.filter, new WeakReference<Bitmap>(bitmap)); // caching

                        // Requires the view's tag to be a non-null FilterType.
                        Filters.FilterType tag = (Filters.FilterType) task.target.getTag();

                        // If the view has since been asked for another filter, its tag differs and
                        // the result stays only in the cache.
                        if (tag.equals(task.filter)) {

                            BitmapSetter bitmapSetter = new BitmapSetter(bitmap, task.target, task.indicator);

                            // The view's context must be an Activity. runOnUiThread posts the
                            // setter because views may only be changed on the UI thread.
                            Activity act = (Activity) task.target.getContext();
                            act.runOnUiThread(bitmapSetter);
                        }

                    }
                    // Thread.interrupted clears the flag as it reads it; an interrupt between
                    // tasks ends the loop here.
                    if (Thread.interrupted())
                        break;
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // System.gc only asks the runtime for a collection before run returns.
                System.gc();
            } catch (InterruptedException e) {
            }
        }
    }

    // Used to display bitmap in the UI thread
    class BitmapSetter implements Runnable {
        Bitmap bitmap;
        ImageView imageView;
        View loadingView;

        public BitmapSetter(Bitmap bmp, ImageView target, View loadingIndicator) {
            bitmap = bmp;
            imageView = target;
            loadingView = loadingIndicator;
        }

        @Override
        public void run() {
            try {

                // Hides the indicator first, so it goes away even when no image is set.
                if (loadingView != null)
                    loadingView.setVisibility(View.GONE);

                // A null result falls back to the placeholder resource, or leaves the view
                // unchanged when that id is 0.
                if (bitmap != null)
                    imageView.setImageBitmap(bitmap);
                else if (placeholderResId != 0)
                    imageView.setImageResource(placeholderResId);
            } catch (OutOfMemoryError e) {
                // Recycles the bitmap that could not be shown, to release its pixel memory.
                if (bitmap != null)
                    bitmap.recycle();

                // Drops this setter's reference before asking for a collection.
                bitmap = null;
                System.gc();
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs clearDiskCache on an AsyncTask worker thread.
     */
    public class ClearCacheTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return clearDiskCache();
        }

        protected Void clearDiskCache() {
            // Empties the in-memory map too, so later display calls render every filter again.
            bitmapCache.clear();

            // listFiles returns null if the folder is missing or unreadable, hence the check. Only
            // direct entries are deleted, and a non-empty subfolder stays because File.delete
            // fails on it.
            File[] files = cacheDir.listFiles();

            if (files != null) {
                for (File file : files) { // clean disk cache
                    file.delete();
                }
            }

            return null;
        }

    }
}
