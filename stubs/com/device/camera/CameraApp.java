package com.device.camera;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the device's camera app (no camera can be had here). Answers
 * MediaStore.ACTION_IMAGE_CAPTURE by copying the picture named by the system property camera.photo
 * into the EXTRA_OUTPUT file and returning RESULT_OK; when that fails it returns RESULT_CANCELED.
 * It is not in the app's manifest: Launch registers it with the package manager.
 */
public class CameraApp extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            Files.copy(new File(System.getProperty("camera.photo")).toPath(), new File(output.getPath()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            setResult(RESULT_OK);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        // Finishes inside onCreate with no preview and no shutter press, unlike a real camera app,
        // which waits for the user to take the picture.
        finish();
    }
}
