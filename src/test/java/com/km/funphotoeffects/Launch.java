/*
 * Drives an activity of the app as a phone would and screenshots every screen it reaches. launch
 * copies a photo into Pictures and registers CameraApp to answer image captures. It then starts
 * the named or launcher activity with the photo's path under every key the screens read. After
 * that it walks up to five hops: show settles and screenshots, and follow starts whatever the
 * current activity started, feeding a picker's result back to the activity that started it. The
 * static photo field links launch to follow's gallery pick. settle, draw, copyPhoto, samplePhoto
 * and saved are reused by the tests.
 */
package com.km.funphotoeffects;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.km.funphotoeffects.gallery.GalleryActivity;

import com.device.camera.CameraApp;
import com.frames.server.FrameServer;
import com.km.funphotoeffects.photomirror.PhotoMirrorEffectScreen;
import com.km.funphotoeffects.util.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The start command (see README): runs an activity of the app in Robolectric as a phone would,
 * with a photo in the public Pictures folder and the extras the screens read, then writes a
 * screenshot of every screen it reaches to target/launch/. Not named *Test, so `mvn test` skips it:
 * mvn -q test -Dtest=Launch -Dlaunch.activity=&lt;Activity class&gt; [-Dlaunch.photo=&lt;image file&gt;]
 * [-Dlaunch.frames=true] (starts the frame server stand-in and points frames.server at it)
 * Without -Dlaunch.activity it starts the manifest's launcher; -Dlaunch.click=&lt;handler&gt; calls that
 * click handler of the first screen (a home button), and in the app's gallery Launch taps the photo.
 * Its static helpers are shared by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launch.PHONE)
public class Launch {
    /**
     * Robolectric qualifiers for a 360×640 dp hdpi screen, which is 540×960 px at 1.5 px per dp.
     */
    public static final String PHONE = "w360dp-h640dp-hdpi";
    /**
     * Set by launch and read by follow to pick the photo in the gallery. It stays null when only
     * the static helpers are used, and then no pick happens.
     */
    private static File photo;

    @Test
    public void launch() throws Exception {
        FrameServer frames = Boolean.getBoolean("launch.frames") ? new FrameServer() : null;
        if (frames != null) {
            // The property is set before any activity starts, so screens that read it see the
            // server's address.
            System.setProperty("frames.server", frames.getUrl());
        }
        // The photo must be in Pictures before start-up so the gallery can list it.
        photo = copyPhoto(System.getProperty("launch.photo"));
        // the camera stand-in answers a capture with the photo
        System.setProperty("camera.photo", photo.getPath());
        installCamera();
        String name = System.getProperty("launch.activity");
        // The launcher intent from the package manager already names its activity, so start can
        // load it.
        Intent intent = name != null ? new Intent().setClassName("com.km.funphotoeffects", name)
                : RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.km.funphotoeffects");
        // Different screens read the photo path under different keys, so all of them are set to
        // the same path.
        intent.putExtra("original_image_path", photo.getAbsolutePath()).putExtra("isGallery", true)
                .putExtra("inputpath", photo.getAbsolutePath()).putExtra("image-path", photo.getAbsolutePath());
        // This screen reads its picture from a static field instead of an extra, so the field is
        // filled at the display's pixel size before start.
        if (PhotoMirrorEffectScreen.class.getName().equals(name)) {
            // as the home screen starts it: the photo decoded into its static source
            DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
            PhotoMirrorEffectScreen.sourceBitmap = ImageLoader.decodeSampledBitmap(RuntimeEnvironment.getApplication(),
                    metrics.widthPixels, metrics.heightPixels, true, null, photo.getPath());
        }
        // Files present before the run are listed, so only the files the run adds are printed
        // afterwards.
        List<File> before = written();
        Activity activity = start(intent);
        String click = System.getProperty("launch.click");
        if (click != null) {
            // The handler is called with a null view, so it must not use its argument.
            activity.getClass().getMethod(click, View.class).invoke(activity, (View) null);
        }
        // Each hop screenshots the current activity and moves to the one it started. The walk
        // stops when nothing is started, when a picker does not finish, or after five hops.
        for (int hop = 0; activity != null && hop < 5; hop++) {
            show(activity);
            activity = follow(activity);
        }
        List<File> after = written();
        after.removeAll(before);
        for (File file : after) {
            System.out.println("wrote: " + file);
        }
        if (frames != null) {
            frames.stop();
        }
    }

    /** Starts the activity the intent names, through its whole start-up. */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must carry an explicit component, or getComponent returns null here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs the activity through create, start, resume and visible, so its views are laid
        // out.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Installs the camera stand-in as the device's camera app (the one that answers a capture). */
    public static void installCamera() {
        ComponentName camera = new ComponentName("com.device.camera", CameraApp.class.getName());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // Implicit intents only resolve to filters that include CATEGORY_DEFAULT, so without this
        // category the capture would not find CameraApp.
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);
    }

    /**
     * The activity that the given one started (or the app that answers its implicit intent), started
     * itself; when that one is a picker that finishes with a result, the result goes back to the starter, which is followed again.
     */
    static Activity follow(Activity activity) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        // Both records of started activities are read here, so the same start is not seen again on
        // a later call.
        ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
        Intent next = shadow.getNextStartedActivity();
        // A null result, because nothing was started or nothing answers the intent, ends the walk.
        ResolveInfo app = next == null ? null : activity.getPackageManager().resolveActivity(next, 0);
        if (app == null) {
            return null;
        }
        // The resolved package and class are made explicit so start can load the class.
        Activity started = start(new Intent(next).setClassName(app.activityInfo.packageName, app.activityInfo.name));
        // The result path runs only when the intent just started is the one recorded as started
        // for a result. Otherwise the new activity is simply the next hop.
        if (forResult == null || forResult.intent != next) {
            return started;
        }
        // The picker is screenshotted before it finishes and is gone.
        show(started);
        if (started instanceof GalleryActivity && photo != null) {
            pick((GalleryActivity) started, photo);
        }
        // A picker still open, for example a gallery that did not contain the photo, has no result
        // to return, so the walk ends.
        if (!started.isFinishing()) {
            return null;
        }
        ShadowActivity startedShadow = shadowOf(started);
        // Delivers the picker's result code and data to the starter's onActivityResult.
        shadow.receiveResult(next, startedShadow.getResultCode(), startedShadow.getResultIntent());
        settle();
        // The starter may have started another activity in response to the result, so it is
        // followed again.
        return follow(activity);
    }

    /** Lets the activity settle, then prints it with its screenshot. */
    static void show(Activity activity) throws IOException {
        // Settling first lets background loads reach the screen before the screenshot.
        settle();
        System.out.println("activity: " + activity.getClass().getName() + " -> " + screenshot(activity));
    }

    /** Taps the given photo in the app's gallery. */
    public static void pick(GalleryActivity gallery, File photo) {
        // The gallery's content view is expected to be the grid itself, and its items are compared
        // as Files.
        GridView grid = (GridView) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < grid.getCount(); i++) {
            if (photo.equals(grid.getItemAtPosition(i))) {
                // A null view is passed, and every position holding the photo is clicked.
                grid.performItemClick(null, i, i);
            }
        }
    }

    /**
     * Runs the main looper, and what background threads post to it, until no AsyncTask runs and
     * nothing has come for a second.
     */
    public static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // A wall-clock cap of one minute stops a screen that keeps posting work from hanging the
        // run.
        long end = System.currentTimeMillis() + 60000;
        for (int quiet = 0; quiet < 10 && System.currentTimeMillis() < end; ) {
            // Busy is judged before the idle call, so a round that found work resets the count
            // even if the idle call then runs it all.
            boolean busy = !looper.isIdle() || tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty();
            // Advances the main looper's clock by 100 ms and runs what is due, including delayed
            // posts.
            looper.idleFor(Duration.ofMillis(100));
            quiet = busy ? 0 : quiet + 1;
            try {
                // The real sleep gives AsyncTask and loader threads time to finish and post their
                // results.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt ends settling early and leaves the remaining work unrun.
                return;
            }
        }
    }

    /** The view drawn into a bitmap of its size. */
    public static Bitmap draw(View view) {
        // The view must already be laid out: a width or height of zero makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Gives the view a tall picture and draws it, then a wide red one: the view as it then draws.
     * A view that fits the wide one to its width shows red at its left edge.
     */
    public static Bitmap drawTallThenWide(View view, Consumer<Bitmap> set) {
        // Drawing the tall picture first gives the view a chance to keep its fit, so a stale fit
        // shows up when the wide picture is drawn.
        set.accept(Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888));
        draw(view);
        Bitmap wide = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.RED);
        set.accept(wide);
        return draw(view);
    }

    /** Settles until the state is there (image loaders decode on their own threads), with a cap. */
    public static void settleUntil(BooleanSupplier done) {
        // At most 20 settle rounds. The final assert fails the test right here if the state never
        // arrives.
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
            settle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Draws the activity's window into target/launch/&lt;Activity&gt;.png. */
    public static File screenshot(Activity activity) throws IOException {
        Bitmap bitmap = draw(activity.getWindow().getDecorView());
        // Named by the activity's simple name, so a second visit to the same activity overwrites
        // its earlier screenshot.
        File file = new File("target/launch/" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsoluteFile();
    }

    /** Copies the photo into the public Pictures folder, or draws a sample photo there when none is given. */
    public static File copyPhoto(String path) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        if (path != null) {
            File copy = new File(dir, new File(path).getName());
            // The copy keeps the file's name, and REPLACE_EXISTING lets a repeated run overwrite
            // it.
            Files.copy(new File(path).toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return copy;
        }
        File file = new File(dir, "sample.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 480×640 portrait JPEG at quality 95. Tests rely on the face features sitting at
            // fixed fractions of it.
            samplePhoto(480, 640).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** The pictures saved in the app's folder under the public Pictures folder; none when it is missing. */
    public static File[] saved() {
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                RuntimeEnvironment.getApplication().getString(R.string.app_name)).listFiles();
        // listFiles returns null for a missing folder, which becomes an empty array so callers can
        // index it or loop over it.
        return files != null ? files : new File[0];
    }

    /** A photo-like picture: a sky-to-grass gradient, a sun and a face-sized oval, so every region differs. */
    public static Bitmap samplePhoto(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (int y = 0; y < height; y++) {
            // t runs from 0 at the top to just under 1 at the bottom. The colour runs from (60,
            // 120, 230) to nearly (160, 220, 50), blue sky to green grass.
            float t = (float) y / height;
            paint.setColor(Color.rgb((int) (60 + 100 * t), (int) (120 + 100 * t), (int) (230 - 180 * t)));
            canvas.drawLine(0, y, width, y, paint);
        }
        paint.setColor(Color.rgb(250, 210, 40));
        // Sun at 80 % across and 15 % down, with a radius of a tenth of the width.
        canvas.drawCircle(width * 0.8f, height * 0.15f, width * 0.1f, paint);
        paint.setColor(Color.rgb(230, 180, 150));
        canvas.drawOval(width * 0.3f, height * 0.35f, width * 0.7f, height * 0.7f, paint);
        paint.setColor(Color.rgb(40, 30, 30));
        // The eyes sit at 42 % and 58 % across and 48 % down inside the oval, and a thin dark bar
        // at 60–62 % down forms the mouth.
        canvas.drawCircle(width * 0.42f, height * 0.48f, width * 0.03f, paint);
        canvas.drawCircle(width * 0.58f, height * 0.48f, width * 0.03f, paint);
        canvas.drawRect(width * 0.42f, height * 0.6f, width * 0.58f, height * 0.62f, paint);
        return bitmap;
    }

    /** The files in external storage: its cache side and its public folders (Pictures, DCIM). */
    private static List<File> written() {
        List<File> files = listFiles(Environment.getExternalStorageDirectory());
        // The parent of Pictures is scanned too, so the public folders are covered wherever that
        // parent lies.
        files.addAll(listFiles(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile()));
        return files;
    }

    private static List<File> listFiles(File dir) {
        List<File> files = new ArrayList<File>();
        // Null for a missing or unreadable folder, which yields an empty list. Directories are
        // descended into, and only plain files are collected.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    files.addAll(listFiles(child));
                } else {
                    files.add(child);
                }
            }
        }
        return files;
    }
}
