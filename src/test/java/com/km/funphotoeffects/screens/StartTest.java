/*
 * Checks where the home screen Start sends the user after each button. Most tests go through pick,
 * which presses a handler by name, answers the gallery request with a chosen path and returns the
 * next activity Start launched; capture does the same for the camera request. Each helper drains
 * queued intents it does not want before reading the one under test.
 * PhotoMirrorEffectScreen.sourceBitmap is static and shared by every test, so it is cleared after
 * each one.
 */
package com.km.funphotoeffects.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.km.funphotoeffects.Launch;
import com.km.funphotoeffects.R;
import com.km.funphotoeffects.crop.CropImage;
import com.km.funphotoeffects.fruitface.FaceDetectionActivity;
import com.km.funphotoeffects.funnyframes.FunPhotoScreen;
import com.km.funphotoeffects.funnymagazine.FunPhotoScreenMagazine;
import com.km.funphotoeffects.gallery.GalleryActivity;
import com.km.funphotoeffects.photomirror.PhotoMirrorEffectScreen;
import com.km.funphotoeffects.pipblur.PIPBlurActivity;
import com.km.funphotoeffects.puzzleframes.PuzzleFrameActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launch.PHONE)
public class StartTest {
    private Start start;

    @After
    public void forgetMirrorSource() {
        // Without this, a bitmap decoded in one test would still be set in the next and could
        // satisfy its assertNotNull.
        PhotoMirrorEffectScreen.sourceBitmap = null;
    }

    /** Opens the home screen, presses the button's handler and answers the gallery with the path; gives what Start started next. */
    private Intent pick(String handler, String path) throws Exception {
        start = Robolectric.buildActivity(Start.class).setup().get();
        // The handler is invoked by reflection with a null View, so every handler named here must
        // run without touching its argument.
        Start.class.getMethod(handler, View.class).invoke(start, (View) null);
        ShadowActivity.IntentForResult gallery = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), gallery.intent.getComponent().getClassName());
        // The gallery request also sits in the plain started-activity queue; taking it off here
        // means the final read returns only what Start launched after the result.
        shadowOf(start).getNextStartedActivity();
        shadowOf(start).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("original_image_path", path));
        // Returns null when Start launched nothing after the result, which the empty-path test
        // relies on.
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void eachModeSendsThePickedPhotoToItsScreenAndCloses() throws Exception {
        // Each row pairs a handler with the screen it must open; the two face modes share one
        // screen and differ only in the boolean checked below.
        Object[][] modes = {
                {"onClickFunnyPhoto", FunPhotoScreen.class}, {"onClickCoffeeArt", StickerActivity.class},
                {"onClickPhotoPuzzle", PuzzleFrameActivity.class}, {"onClickPhotoMagazine", FunPhotoScreenMagazine.class},
                {"onClickPIP", PIPBlurActivity.class}, {"onClickFruitFace", FaceDetectionActivity.class},
                {"onClickSunnyFace", FaceDetectionActivity.class}};
        for (Object[] mode : modes) {
            // pick builds a fresh Start each time, so every row begins from an open home screen.
            Intent next = pick((String) mode[0], "/photo.jpg");
            assertEquals(((Class<?>) mode[1]).getName(), next.getComponent().getClassName());
            if (mode[1] == FaceDetectionActivity.class) {
                assertEquals("/photo.jpg", next.getStringExtra("inputpath"));
                // hasExtra proves the flag is sent even when it is false, as it is for the sunny
                // face; getBooleanExtra alone would hide a missing extra behind its default.
                assertTrue(next.hasExtra("activity"));
                assertEquals(mode[0].equals("onClickFruitFace"), next.getBooleanExtra("activity", false));
            } else {
                assertEquals("/photo.jpg", next.getStringExtra("original_image_path"));
                assertTrue(next.getBooleanExtra("isGallery", false));
            }
            assertTrue(start.isFinishing());
        }
    }

    @Test
    public void photoAlienOpensTheMirrorWithTheDecodedPhoto() throws Exception {
        // This mode gets a real file because the decoded bitmap is checked, unlike the unread
        // /photo.jpg used for the others.
        File photo = Launch.copyPhoto(null);
        Intent next = pick("onClickPhotoAllien", photo.getPath());
        assertEquals(PhotoMirrorEffectScreen.class.getName(), next.getComponent().getClassName());
        assertNotNull(PhotoMirrorEffectScreen.sourceBitmap);
        assertTrue(start.isFinishing());
    }

    @Test
    public void anEmptyPathKeepsTheHomeScreenOpen() throws Exception {
        // An empty path must start nothing, so pick returns null and Start stays open.
        assertNull(pick("onClickCoffeeArt", ""));
        assertFalse(start.isFinishing());
    }

    @Test
    public void twoDimensionPickGoesToASquareCrop() throws Exception {
        start = Robolectric.buildActivity(Start.class).setup().get();
        start.onTwoDimentionClick(null);
        ShadowActivity.IntentForResult gallery = shadowOf(start).getNextStartedActivityForResult();
        assertTrue(gallery.intent.getBooleanExtra("isCutSelected", false));
        shadowOf(start).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("original_image_path", "/p.jpg"));
        Intent crop = shadowOf(start).getNextStartedActivity();
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        assertEquals("/p.jpg", crop.getStringExtra("image-path"));
        assertEquals("squareCrop", crop.getStringExtra("squareCrop"));
    }

    /** Opens the home screen with a camera app present and presses Camera; gives the capture Start asked for. */
    private ShadowActivity.IntentForResult capture() {
        start = Robolectric.buildActivity(Start.class).setup().get();
        // The camera app is installed after Start is set up but before the press, so the press can
        // find an activity for the capture intent.
        Launch.installCamera();
        start.onCamera(null);
        // Drains the plain queue as pick does, so the for-result entry can be read next.
        shadowOf(start).getNextStartedActivity();
        return shadowOf(start).getNextStartedActivityForResult();
    }

    @Test
    public void cameraAsksTheCameraAppForAPhotoInDcim() {
        ShadowActivity.IntentForResult capture = capture();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        File output = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The output file exists before any camera answer, so Start itself creates it in the
        // public DCIM folder.
        assertTrue(output.exists());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), output.getParentFile());
    }

    @Test
    public void aCaptureAnsweredOkOpensTheMirrorWithThatPhotoAndACancelledOneNothing() throws Exception {
        ShadowActivity.IntentForResult capture = capture();
        shadowOf(start).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(start).getNextStartedActivity());
        assertFalse(start.isFinishing());

        // The second capture builds a new Start, so nothing from the cancelled round carries over.
        capture = capture();
        File output = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Writes the photo to the path Start asked for, as a camera app would.
        Files.copy(Launch.copyPhoto(null).toPath(), output.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The OK answer carries no data intent, so Start must read the photo from the EXTRA_OUTPUT
        // file it chose.
        shadowOf(start).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(PhotoMirrorEffectScreen.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        // 480 / 640 = 0.75, so the decoded bitmap keeps the photo's proportions and orientation at
        // whatever size it is scaled to.
        assertEquals(3f / 4, (float) PhotoMirrorEffectScreen.sourceBitmap.getWidth() / PhotoMirrorEffectScreen.sourceBitmap.getHeight(), 0.01f);
        assertTrue(start.isFinishing());
    }

    @Test
    public void thePrivacyButtonOpensThePolicyTitledPrivacyPolicy() throws Exception {
        start = Robolectric.buildActivity(Start.class).setup().get();
        start.onClickPrivacyPolicy(null);
        // Launch.start creates the activity from the recorded intent, so its toolbar can be
        // inspected.
        Activity policy = Launch.start(shadowOf(start).getNextStartedActivity());
        assertEquals(DexatiPrivacyPolicy.class, policy.getClass());
        assertEquals("Privacy Policy", ((Toolbar) policy.findViewById(R.id.actionbar)).getTitle());
    }
}
