package com.km.funphotoeffects.screens;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.ads.core.AdManager;
import com.km.funphotoeffects.R;
import com.km.funphotoeffects.crop.CropImage;
import com.km.funphotoeffects.fruitface.FaceDetectionActivity;
import com.km.funphotoeffects.funnyframes.FunPhotoScreen;
import com.km.funphotoeffects.funnymagazine.FunPhotoScreenMagazine;
import com.km.funphotoeffects.gallery.GalleryActivity;
import com.km.funphotoeffects.photomirror.PhotoMirrorEffectScreen;
import com.km.funphotoeffects.pipblur.PIPBlurActivity;
import com.km.funphotoeffects.puzzleframes.PuzzleFrameActivity;
import com.km.funphotoeffects.util.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/*
 * Purpose : Home Screen from where we launch all features
 */
public class Start extends Activity {
	private String photoPath;
	private boolean isFunnyPhoto;
	private boolean isStickerMode;
	private boolean isPuzzleMode;
	private boolean isMagazineMode;
	private boolean isPipMode;
	
	private boolean isFruitFaceMode;
	private boolean isSunnyFaceMode;

	LinearLayout buttonLayout;
	
	boolean isGalleryFlow=false;
	boolean isCameraFlow=false;
	
	private final int cropRequestCode=121;
	
	/**
	 * Creates a uniquely named JPEG in the public DCIM folder for the camera to write into, and
	 * stores its absolute path in photoPath as a side effect. The timestamp only groups files by
	 * second; createTempFile adds a random part so two captures in the same second don't collide.
	 */
	private File createImageFile() throws IOException {
	    // Create an image file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",Locale.US).format(new Date());
	    String imageFileName = "Photo_" + timeStamp + "_";
	    File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
	    File image = File.createTempFile(
	        imageFileName,  /* prefix */
	        ".jpg",         /* suffix */
	        storageDir      /* directory */
	    );

	    // Remember the path of the created file
	    photoPath = image.getAbsolutePath();
	    return image;
	}

	private void dispatchCameraIntent() {
	    Intent cam = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    
	    // Without a camera app that can handle the intent, nothing is launched and no file is
	    // created.
	    if (cam.resolveActivity(getPackageManager()) != null) {
	        // Create the File where the photo should go
	        File photoFile = null;
	        // If the file can't be created the IOException is swallowed and photoFile stays null, so the
	        // camera is simply not started and the user gets no feedback.
	        try {
	            photoFile = createImageFile();
	        } catch (IOException ex) {
	            // Error occurred while creating the File
	            
	        }
	        // Continue only if the File was successfully created
	        if (photoFile != null) {
	            Uri uri = Uri.fromFile(photoFile);
	            cam.putExtra(MediaStore.EXTRA_OUTPUT, uri);
	            // Request code 2: onActivityResult routes the photo at photoPath like a gallery pick.
	            startActivityForResult(cam, 2);
	        }
	    }
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
		buttonLayout = (LinearLayout) findViewById(R.id.button_layout);
		buttonLayout.setVisibility(View.VISIBLE);

		// Both calls belong to AdManager; the second only runs when the first returns true for
		// this application.
		if (AdManager.isAdAvailable(getApplication())) {
			AdManager.showAd();
		}
		
		
   }

	/**
	 * Leaves every mode flag at its last value, so the result is routed to whichever feature was
	 * picked before, or to the photo mirror screen when none was.
	 */
	public void onGallery(View v) {
		startActivityForResult(new Intent(this, GalleryActivity.class), 1); 
	}

	/*
	 * Opens the privacy policy
	 */
	public void onClickPrivacyPolicy(View v) {
		startActivity(new Intent(this, DexatiPrivacyPolicy.class));
	}

	public void onCamera(View v) {
		isGalleryFlow=false;
		isCameraFlow=true;
		dispatchCameraIntent();
	}
	
	/*
	 * Picks a photo for the coffee art screen
	 */
	public void onClickCoffeeArt(View v) {
		// Exactly one mode flag is set before opening the gallery; onActivityResult checks them in
		// a fixed order, so a stale second true flag would send the photo to the wrong screen.
		isFunnyPhoto = false;
		isStickerMode = true;
		isPuzzleMode = false;
		isMagazineMode = false;
		isPipMode = false;
		isFruitFaceMode=false;
		isSunnyFaceMode=false;
		startActivityForResult(new Intent(this, GalleryActivity.class), 1);

	}

	/*
	 * Picks a photo for the picture-in-picture blur screen
	 */
	public void onClickPIP(View v) {
		isFunnyPhoto = false;
		isStickerMode = false;
		isPuzzleMode = false;
		isMagazineMode = false;
		isPipMode = true;
		isFruitFaceMode=false;
		isSunnyFaceMode=false;
		startActivityForResult(new Intent(this, GalleryActivity.class), 1);

	}
	
	/*
	 * Picks a photo for the sunny face screen
	 */
	public void onClickSunnyFace(View v) {
		isFunnyPhoto = false;
		isStickerMode = false;
		isPuzzleMode = false;
		isMagazineMode = false;
		isPipMode = false;
		isFruitFaceMode=false;
		isSunnyFaceMode=true;
		startActivityForResult(new Intent(this, GalleryActivity.class), 1);

	}
	
	
	/*
	 * Picks a photo for the fruit face screen
	 */
	public void onClickFruitFace(View v) {
		isFunnyPhoto = false;
		isStickerMode = false;
		isPuzzleMode = false;
		isMagazineMode = false;
		isPipMode = false;
		isFruitFaceMode=true;
		isSunnyFaceMode=false;
		startActivityForResult(new Intent(this, GalleryActivity.class), 1);

	}

	/*
	 * Used to launch the funny photo activity to show various filter photos
	 */
	public void onClickFunnyPhoto(View v) {
		isFunnyPhoto = true;
		isStickerMode = false;
		isPuzzleMode = false;
		isMagazineMode = false;
		isPipMode = false;
		isFruitFaceMode=false;
		isSunnyFaceMode=false;
		startActivityForResult(new Intent(this, GalleryActivity.class), 1);
	}

	/*
	 * Clears every feature flag and opens the gallery
	 */
	public void onClickPhotoAllien(View v) {
		// With every flag false, onActivityResult reaches its final else, which opens the photo
		// mirror screen with the picked photo.
		isFunnyPhoto = false;
		isStickerMode = false;
		isPuzzleMode = false;
		isMagazineMode = false;
		isPipMode = false;
		isSunnyFaceMode=false;
		isFruitFaceMode = false;
		startActivityForResult(new Intent(this, GalleryActivity.class), 1);
	}

	/*
	 * Used to launch the photo puzzle frames activity to show puzzle filter
	 * photos
	 */
	public void onClickPhotoPuzzle(View v) {
		isFunnyPhoto = false;
		isStickerMode = false;
		isPuzzleMode = true;
		isMagazineMode = false;
		isPipMode = false;
		isSunnyFaceMode=false;
		isFruitFaceMode = false;
		startActivityForResult(new Intent(this, GalleryActivity.class), 1);

	}

	/*
	 * Used to launch the photo magazine frames activity to show the magazine
	 * filter photos
	 */
	public void onClickPhotoMagazine(View v) {
		isFunnyPhoto = false;
		isStickerMode = false;
		isPuzzleMode = false;
		isMagazineMode = true;
		isPipMode = false;
		isFruitFaceMode=false;
		isSunnyFaceMode=false;

		startActivityForResult(new Intent(this, GalleryActivity.class), 1);

	}

	@Override
	public void onBackPressed() {
		if (AdManager.isAdAvailable(getApplication())) {
			AdManager.showAd();
		}
		super.onBackPressed();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 1 is the gallery pick shared by all feature buttons, 2 the camera capture,
		// written to photoPath (the camera may answer with no data); an empty or missing path does
		// nothing and keeps this screen open.
		if ((requestCode == 1 || requestCode == 2) && resultCode == RESULT_OK) { 

			if (data != null || requestCode == 2) {
				String filePath = requestCode == 2 ? photoPath : data.getStringExtra("original_image_path");
				
				Intent i;
				if (!TextUtils.isEmpty(filePath)) {
					
					// Flags are tested in this order, and the first true one decides the target
					// screen.
					if (isFunnyPhoto) {
						 
			                
						i = new Intent(this, FunPhotoScreen.class);
						i.putExtra("original_image_path", filePath);
						i.putExtra("isGallery", true);
						startActivity(i);
					} else if (isStickerMode) {
						
						i = new Intent(this, StickerActivity.class);
						i.putExtra("original_image_path", filePath);
						i.putExtra("isGallery", true);
						startActivity(i);
					} else if (isPuzzleMode) {
						
						i = new Intent(this, PuzzleFrameActivity.class);
						i.putExtra("original_image_path", filePath);
						i.putExtra("isGallery", true);
						startActivity(i);
					} else if (isMagazineMode) {
						
						i = new Intent(this, FunPhotoScreenMagazine.class);
						i.putExtra("original_image_path", filePath);
						i.putExtra("isGallery", true);
						startActivity(i);
					} else if (isPipMode) {
						
						i = new Intent(this, PIPBlurActivity.class);
						i.putExtra("original_image_path", filePath);
						i.putExtra("isGallery", true);
						startActivity(i);
					} else if (isFruitFaceMode) {
						i = new Intent(this, FaceDetectionActivity.class);
						i.putExtra("activity", true);
						i.putExtra("inputpath", filePath);
						startActivity(i);
					} else if (isSunnyFaceMode) {
						i = new Intent(this, FaceDetectionActivity.class);
						i.putExtra("activity", false);
						i.putExtra("inputpath", filePath);
						startActivity(i);
					} else {
						DisplayMetrics metrics = getResources().getDisplayMetrics();
						PhotoMirrorEffectScreen.sourceBitmap = ImageLoader.decodeSampledBitmap(this,
								metrics.widthPixels, metrics.heightPixels, true, null, filePath);
						startActivity(new Intent(this, PhotoMirrorEffectScreen.class));
					}  
					// Closes the home screen once a feature screen was started.
					finish();
				}
			}
		}
		else if(requestCode==cropRequestCode && resultCode == RESULT_OK){
			Intent i;
			 
            // Unlike the gallery branch, data is not null-checked here, so a result with no Intent
            // throws before the path check.
            String imagePath = data.getStringExtra("original_image_path");
            if (imagePath != null) {
                try {
                	i = new Intent(this, CropImage.class);
                    if (imagePath != null) {
                        i.putExtra("image-path", imagePath);
                    }
                    i.putExtra("squareCrop","squareCrop");
                    startActivity(i);
                    finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
			
		
		}
		// Also reached after both handled branches.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
	/**
	 * Opens the gallery in cut mode under cropRequestCode, so the picked path goes to CropImage
	 * with a square crop instead of to a feature screen.
	 */
	public void onTwoDimentionClick(View v){
		
		Intent galleryReturnIntent = new Intent(this,GalleryActivity.class);
		galleryReturnIntent.putExtra("isCutSelected",true);
		
		startActivityForResult(galleryReturnIntent,cropRequestCode);
	}
	
	
	

}
