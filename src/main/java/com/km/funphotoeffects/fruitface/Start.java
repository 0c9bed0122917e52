/*
 * Start screen for picking a photo. It shows an ad when one is available, both on creation and on
 * back. The gallery button opens an image chooser. A successful result has its content URI
 * resolved to a file path through the MediaStore DATA column. That path goes to
 * FaceDetectionActivity as the "inputpath" extra, and this screen then finishes.
 */
package com.km.funphotoeffects.fruitface;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.ads.core.AdManager;
import com.km.funphotoeffects.R;

public class Start extends Activity {
	private String imagePath = null;
	long lastTimestamp = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked, so any OK result is handled. Failures such as a null
		// URI or cursor are caught and printed, which leaves the user on this screen.
		if (resultCode == Activity.RESULT_OK) {
			Uri selectedImage = null;
			try {
				if (data != null) {
					selectedImage = data.getData();
				}
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				ContentResolver cr = this.getContentResolver();
				Cursor cursor;

				cursor = cr
						.query(selectedImage, filePathColumn, null, null, null);
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				imagePath = cursor.getString(columnIndex);

				cursor.close();
				if (null != imagePath) {
					Intent intent = new Intent();

					intent.putExtra("inputpath", imagePath);
					intent.setClass(Start.this, FaceDetectionActivity.class);
					startActivity(intent);
					// Finishing here means Back from the next screen does not return to this one.
					Start.this.finish();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onBackPressed() {
		if (AdManager.isAdAvailable(getApplication())) {
			AdManager.showAd();
		}
		super.onBackPressed();
	}

	public void onClickGallaryBtn(View v) {

		Intent intent = new Intent();
		intent.setType("image/*");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 2);
		intent.setAction(Intent.ACTION_PICK);
		// The chooser is started with request code 2.
		startActivityForResult(Intent.createChooser(intent, "Select Picture"),
				2);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fruit_start);

		if (AdManager.isAdAvailable(getApplication())) {
			AdManager.showAd();
		}
	}

}
