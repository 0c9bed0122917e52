/*
 * Tests the frame-pack downloader end to end under Robolectric. Each test points the
 * "frames.server" system property at a local HTTP server, starts a load, then checks the
 * listener's answers and the files the downloader lists afterwards. Downloads run on a real
 * background thread, so await pumps the main looper and sleeps until the expected number of events
 * has arrived. The listener writes every answer into one shared list and tags failures heard off
 * the main thread, so an exact list comparison also proves which thread delivered them. setUp and
 * tearDown own the fixture server and the property, and a test that calls serve must stop its own
 * server.
 */
package com.km.funphotoeffects.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.frames.server.FrameServer;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FrameDownloaderTest {
    /**
     * JUnit builds a new instance for each test, so every test gets a fresh downloader and an
     * empty event list.
     */
    private final FrameDownloader downloader = new FrameDownloader();
    /**
     * The listener writes to this list and await's loop reads its size, possibly on different
     * threads, so it is a concurrent list.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();
    private final FrameDownloader.DownloadListener listener = new FrameDownloader.DownloadListener() {
        // Progress is ignored so that events holds only final answers, which keeps the counts
        // given to await exact.
        public void onProgress(int value) {
        }

        // Success is recorded with its path but is not tagged by thread, so the tests check only
        // where the pack landed.
        public void onSuccess(String destinationPath) {
            events.add("success " + destinationPath);
        }

        public void onFailure() {
            events.add(onUiThread("failure"));
        }

        public void onNoNetwork() {
            events.add(onUiThread("no network"));
        }
    };
    private FrameServer server;
    private Activity activity;
    private String packs;

    @Before
    public void setUp() throws Exception {
        server = new FrameServer();
        // The downloader takes its base URL from this property; tearDown clears it so no value
        // leaks into the next test.
        System.setProperty("frames.server", server.getUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every pack is expected to unpack into this folder, so success events are compared
        // against this exact path.
        packs = new File(activity.getExternalCacheDir(), "downloadedframes").getPath();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("frames.server");
    }

    /** The event, marked when it is not heard on the UI thread (where the screens' listeners touch views). */
    private static String onUiThread(String event) {
        return Looper.myLooper() == Looper.getMainLooper() ? event : event + " off the UI thread";
    }

    /** Serves the bytes as every pack and points frames.server at them. */
    private static HttpServer serve(byte[] pack) throws Exception {
        // Port 0 lets the system choose a free loopback port, which is read back below to build
        // the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Every request, whatever its path, gets a 200 with these same bytes and an exact
            // content length.
            exchange.sendResponseHeaders(200, pack.length);
            exchange.getResponseBody().write(pack);
            exchange.close();
        });
        server.start();
        // This replaces the URL set in setUp, while the fixture server keeps running until
        // tearDown.
        System.setProperty("frames.server", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    /** Runs the main looper until the listener has heard count answers (downloads run on a real thread). */
    private void await(int count) throws InterruptedException {
        // The loop runs at most 300 rounds of 100 ms, about 30 seconds. On timeout it just
        // returns, and the assertion that follows reports the missing events.
        for (int i = 0; i < 300 && events.size() < count; i++) {
            // Answers posted to the main thread only run when its looper is idled, so this step is
            // what delivers them.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    @Test
    public void loadDownloadsUnzipsAndListsThePack() throws Exception {
        downloader.loadMagazine(activity, listener, true);
        await(1);
        // There must be exactly one answer: a success carrying the unpack folder.
        assertEquals(Arrays.asList("success " + packs), events);
        File[] frames = downloader.getMagazineFrames(activity);
        File[] thumbnails = downloader.getMagazineThumbnails(activity);
        assertEquals(3, frames.length);
        assertEquals(3, thumbnails.length);
        // thumbnail i stands for frame i
        assertEquals(thumbnails[2].getName(), downloader.getMagazineFrame(activity, 2).getName());
        // The unpacked frame must decode as an image.
        assertNotNull(BitmapFactory.decodeFile(frames[0].getPath()));
    }

    @Test
    public void secondLoadUsesThePackOnDisk() throws Exception {
        downloader.loadCoffeePhotos(activity, listener, true);
        await(1);
        // Any request to this URL now fails, so a second success can only come from the pack
        // already on disk.
        System.setProperty("frames.server", server.getUrl() + "/gone");
        downloader.loadCoffeePhotos(activity, listener, true);
        await(2);
        assertEquals(Arrays.asList("success " + packs, "success " + packs), events);
        assertEquals(3, downloader.getCoffeeThumbnails(activity).length);
    }

    @Test
    public void entryClimbingOutOfTheFolderIsNotWritten() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // There is one entry inside the pack's folder and one whose name climbs a level up
            // with "..".
            for (String name : new String[]{"FunPhoto/Frames/a.png", "../x.png"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(1);
            }
        }
        HttpServer evil = serve(bytes.toByteArray());
        downloader.loadFunPhotos(activity, listener, true);
        await(1);
        evil.stop(0);
        // Only the entry inside the folder is kept.
        assertEquals(1, downloader.getFunPhotoFrames(activity).length);
        // Resolved against the downloadedframes folder, "../x.png" would land as x.png in the
        // external cache dir, so its absence shows the entry was skipped.
        assertFalse(new File(activity.getExternalCacheDir(), "x.png").exists());
    }

    @Test
    public void aCutOffPackIsReportedAsAFailure() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("PuzzleFrames/frames/a.png"));
            // Varied bytes keep the deflated entry long, so cutting the archive in half ends
            // inside its data and also drops the central directory at the end.
            for (int i = 0; i < 20000; i++) {
                zip.write(i * 7919 >> 3);
            }
        }
        // Only the first half of the archive is served.
        HttpServer cut = serve(Arrays.copyOf(bytes.toByteArray(), bytes.size() / 2));
        downloader.loadPuzzleFrames(activity, listener, true);
        await(1);
        cut.stop(0);
        // The answer must be exactly one failure, delivered on the main thread, with no success.
        assertEquals(Arrays.asList("failure"), events);
    }

    @Test
    public void noNetworkAndAMissingPackAreReported() throws Exception {
        // The pack is missing on the server, which must give a plain failure first.
        System.setProperty("frames.server", server.getUrl() + "/gone");
        downloader.loadPuzzleFrames(activity, listener, true);
        await(1);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the active network reported as disconnected, the next load must answer "no
        // network".
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        downloader.loadPuzzleFrames(activity, listener, true);
        await(2);
        assertEquals(Arrays.asList("failure", "no network"), events);
        // Neither load left a pack, so getPuzzleFrames returns null.
        assertNull(downloader.getPuzzleFrames(activity));
    }
}
