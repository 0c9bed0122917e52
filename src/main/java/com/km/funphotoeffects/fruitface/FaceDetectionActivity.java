/*
 * Loads the photo named in the launching intent, finds at most one face with Android's
 * FaceDetector, and shows two eye markers and a mouth marker over it in a FaceDetectionView for
 * the user to adjust. loadPhoto shows the bitmap and starts DetectFacesTask. That task detects
 * into faceRects in image pixels, then fills detectedRects in view coordinates, either mapped by
 * buildFaceRects or placed at fixed screen fractions. The view draws and drags that same list, so
 * onClick crops the adjusted face oval through cropFaceRegion and toImageRect, saves it as a PNG
 * in an external cache folder, and starts the next screen with its path.
 */
package com.km.funphotoeffects.fruitface;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.media.FaceDetector;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ads.core.AdManager;
import com.km.funphotoeffects.R;
import com.km.funphotoeffects.screens.sunmoon.StickerActivityMoon;
import com.km.funphotoeffects.util.ImageSaver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class FaceDetectionActivity extends FragmentActivity implements OnClickListener{

	
	
	private FaceDetectionView faceView;
	private Drawable eyeDrawable;
	private Drawable mouthDrawable;
	/**
	 * Read from the "activity" boolean extra; when true the Done button opens AddFruitFaceScreen,
	 * otherwise StickerActivityMoon.
	 */
	private boolean addFruitMode;
	private String inputPath;
	private Point screenSize;
	/**
	 * Marker rectangles in source-image pixels, in left eye, right eye, mouth order. detectFaces
	 * fills them on the worker thread, and only when a face passes its size check.
	 */
	ArrayList<RectF> faceRects=new ArrayList<RectF>();
	/**
	 * Marker rectangles in view coordinates, in the same left eye, right eye, mouth order. This
	 * list object is handed to the view, which moves its rectangles in place when they are
	 * dragged.
	 */
	ArrayList<RectF> detectedRects=new ArrayList<RectF>();
	/**
	 * Eye and mouth strips in the coordinates of the final cropped face image. cropFaceRegion sets
	 * them as a side effect, and onClick reads them right after that call.
	 */
	private Rect cropRectFirst;
	private Rect cropRectSecond;
	private RelativeLayout infoLayout;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_face_detection);
		Display display=((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenSize=getDisplaySize(display);
		faceView=(FaceDetectionView)findViewById(R.id.sticker);
		Resources res=getResources();
		eyeDrawable=res.getDrawable(R.drawable.eye_detection);
		mouthDrawable=res.getDrawable(R.drawable.mouth_detection);
		Bundle intentData=getIntent().getExtras();
		infoLayout=(RelativeLayout)findViewById(R.id.relativeLayoutActivityStickerInfo);
		// Without an "inputpath" extra nothing is loaded and detection never starts, so the view
		// keeps no markers.
		if(intentData!=null&&intentData.getString("inputpath")!=null){
			
			addFruitMode=intentData.getBoolean("activity",false);
			 inputPath=intentData.getString("inputpath");
			 loadPhoto(inputPath);
			 
		}
		
		 if(AdManager.isAdAvailable(getApplication())){
	        	AdManager.showAd();
	        }
	}
	
	/**
	 * Returns 1 when a face is found and its eyes are far enough apart, else 0, and adds three
	 * rectangles to faceRects only in the first case. It runs on the AsyncTask worker thread.
	 */
	private int detectFaces(Bitmap sourceImage){
		
		if (sourceImage != null) {

			int imageWidth = sourceImage.getWidth();
			int imageHeight = sourceImage.getHeight();
			float imageScale = 1;
			// The detector is asked for at most one face, so findFaces returns 0 or 1 and only
			// faces[0] is read.
			FaceDetector fd = new FaceDetector(imageWidth, imageHeight, 1);
			FaceDetector.Face[] faces = new FaceDetector.Face[1];
			// FaceDetector only accepts RGB_565 bitmaps, so the source is redrawn into a fresh
			// RGB_565 bitmap of the same size before detection.
			Bitmap displayImage=Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
			Paint paint = new Paint();
			paint.setDither(true);
			Canvas canvas = new Canvas();
			canvas.setBitmap(displayImage);
			canvas.drawBitmap(sourceImage, 0, 0, paint);
			int faceDetected = fd.findFaces(displayImage, faces);

			float eyeDistance = 0;
			PointF eyeMidpoint = new PointF();

			Log.i("FaceDetector", "Number of faces found: " + faceDetected);
			
			if(faceDetected>0){
				FaceDetector.Face face = faces[0];
				eyeDistance = face.eyesDistance() * imageScale;
				int eyeSpacing=(int) eyeDistance;
				face.getMidPoint(eyeMidpoint);
				eyeMidpoint.x *= imageScale;
				eyeMidpoint.y *= imageScale;
				// Left eye
				Point leftEye = new Point();
				// With eyesDistance 100 and midpoint (300,200), the eyes land at (250,200) and
				// (350,200), and the mouth one eye spacing below the midpoint at (300,300).
				leftEye.x = (int) (eyeMidpoint.x - (eyeSpacing / 2));
				leftEye.y = (int) eyeMidpoint.y;

				
				// Right eye
				Point rightEye = new Point();
				rightEye.x = (int) (eyeMidpoint.x + (eyeSpacing / 2));
				rightEye.y = (int) eyeMidpoint.y;
				// Mouth
				Point mouth=new Point();
				mouth.x=(int) eyeMidpoint.x;
				mouth.y=(int) eyeMidpoint.y + eyeSpacing;
				
					
				// Each rectangle starts as a single point, and a negative inset grows it to a
				// square of side about eyeDistance, so the example above gives r1 =
				// (200,150)-(300,250).
				RectF r1 = new RectF(leftEye.x, leftEye.y, leftEye.x, leftEye.y);
				RectF r2 = new RectF(rightEye.x, rightEye.y, rightEye.x, rightEye.y);
				RectF mr = new RectF(mouth.x, mouth.y, mouth.x, mouth.y);	
				
						
				r1.inset(-(int)eyeDistance/2, -(int)eyeDistance/2);
				r2.inset(-(int)eyeDistance/2, -(int)eyeDistance/2);						
				mr.inset(-(int)eyeDistance/2, -(int)eyeDistance/2);	
				
				
				// The two eye squares together are about twice the eye distance. In a
				// 1000-pixel-wide image a face is therefore kept only when the eyes are more than
				// about 75 pixels apart, and smaller detections are reported as no face.
				if(r1.width()+r2.width()>imageWidth*0.15){
					faceRects.add(r1);
					faceRects.add(r2);
					faceRects.add(mr);
				}else{
					faceDetected=0;
				}
			}

			return faceDetected;
		} else {
			return 0;
		}
	}
	@SuppressLint("NewApi")
	@Deprecated
	private static Point getDisplaySize(final Display display) {
	    final Point point = new Point();
	    try {
	        display.getSize(point);
	    } catch (java.lang.NoSuchMethodError ignore) { // Older device
	        point.x = display.getWidth();
	        point.y = display.getHeight();
	    }
	    return point;
	}

	
	
	
	
	/**
	 * Shows a progress dialog and detects on a worker thread. Back on the UI thread it fills
	 * detectedRects and hands that list to the view.
	 */
	class DetectFacesTask extends AsyncTask<Void, Void, Integer>{

		

		@Override
		protected void onPreExecute() {
			// A dialog is only created when none is stored, and onPostExecute clears the field so
			// a later run can show a new one.
			if(progressDialog==null){
				progressDialog=new ProgressDialog(FaceDetectionActivity.this);
				progressDialog.setTitle(getString(R.string.text_please_wait));
				progressDialog.setMessage(getString(R.string.text_detecting_faces));
										
				progressDialog.show();
			}
		}
		
		@Override
		protected Integer doInBackground(Void... data) {

			
				return detectFaces(faceView.getBitmap());
			
			
		}

		@Override
		protected void onPostExecute(Integer faceCount) {
			if(progressDialog!=null){
				progressDialog.dismiss();
				progressDialog=null;
			}
			// Markers are placed directly in screen pixels, with no image mapping. On a 1080x1920
			// screen y=576 and s=216, so the eyes are centered at (432,576) and (648,576), the
			// mouth at (540,792), and each is a 216-pixel square.
			if(faceCount==0){
				Toast.makeText(FaceDetectionActivity.this, "Unable to detect face!", Toast.LENGTH_SHORT).show();
				int y=(int)(screenSize.y*0.3);
				int centerX=screenSize.x/2;
				int s=(int)(screenSize.x*0.2);
				Point leftEye = new Point();
				leftEye.x = centerX-s/2;
				leftEye.y = y;

				
				// Right eye
				Point rightEye = new Point();
				rightEye.x = centerX+s/2;
				rightEye.y = y;
				// Mouth
				Point mouth=new Point();
				mouth.x=centerX;
				mouth.y=y + s;
				
					
				RectF r1 = new RectF(leftEye.x, leftEye.y, leftEye.x, leftEye.y);
				RectF r2 = new RectF(rightEye.x, rightEye.y, rightEye.x, rightEye.y);
				RectF mr = new RectF(mouth.x, mouth.y, mouth.x, mouth.y);	
				
						
				r1.inset(-s/2, -s/2);
				r2.inset(-s/2, -s/2);						
				mr.inset(-s/2, -s/2);	
				
				detectedRects.add(r1);
				detectedRects.add(r2);
				detectedRects.add(mr);
			}
			
			// A nonzero count means detectFaces added exactly three rectangles, which
			// buildFaceRects converts to view coordinates.
			if(faceCount!=0){
				buildFaceRects();
			}
			// The view keeps this very list, so later drags change the rectangles that onClick
			// reads.
			faceView.setDrawRects(detectedRects);
			faceView.invalidate();
			
		}
	}
	
	/**
	 * Inverse of the mapping in buildFaceRects: it subtracts the view's margins and scales by
	 * image size over displayed size, where the displayed size is the screen size less twice each
	 * margin. imageBounds holds margins, and its right and bottom equal its left and top. Example:
	 * a 1000x1500 image on a 1080x1920 screen with a 150 top margin scales by 1000/1080 and
	 * 1500/1620, so view point (216,312) maps to (200,150).
	 */
	private Rect toImageRect(Bitmap screenImage,RectF r){
		float screenWidth=screenSize.x;
		float screenHeight=screenSize.y;
		 int left=(int) r.left;
		 int top=(int) r.top;
		 int right=(int) r.right;
		 int bottom=(int) r.bottom;
		int height=screenImage.getHeight();
		int width=screenImage.getWidth();
		int displayImageHeight=(int) (screenHeight-2*faceView.imageBounds.top);
		int displayImageWidth=(int) (screenWidth-2*faceView.imageBounds.left);
		float scaley=height*1.0f/(displayImageHeight)*1.0f;
		float scalex=width*1.0f/(displayImageWidth)*1.0f;
		float newleft=left-faceView.imageBounds.left;
		float newright=right-faceView.imageBounds.right;
		
		float newtop=top-faceView.imageBounds.top;
		float newbottom=bottom-faceView.imageBounds.bottom;
		
		left=(int) (newleft*scalex);
		right=(int) (newright*scalex);
		
		top=(int) (newtop*scaley);
		bottom=(int) (newbottom*scaley);
		return new Rect(left, top, right, bottom);
	}
	
	/**
	 * Returns the path of a PNG holding only the oval face, and sets cropRectFirst and
	 * cropRectSecond as a side effect.
	 */
	private String cropFaceRegion(RectF faceOval,RectF eyeRegion,RectF mouthRegion){
		Bitmap screenImage=faceView.getBitmap();
		Bitmap resultBit = Bitmap.createBitmap(screenImage.getWidth(), screenImage.getHeight(), Bitmap.Config.ARGB_8888);
		Rect faceBounds=toImageRect(screenImage, faceOval);
		
		cropRectFirst=toImageRect(screenImage, eyeRegion);
		// Insetting by a quarter of the height from both top and bottom keeps the middle half of
		// the eye strip.
		cropRectFirst.inset(0, cropRectFirst.height()/4);
		cropRectSecond=toImageRect(screenImage, mouthRegion);
		
		// Shifting by the face origin puts both strips in the coordinates of the cropped image
		// built below.
		cropRectFirst.offset(-faceBounds.left, -faceBounds.top);
		cropRectSecond.offset(-faceBounds.left, -faceBounds.top);
		Canvas canvas = new Canvas(resultBit);
		canvas.drawBitmap(screenImage, 0, 0, null);
		
		Path path=new Path();
		RectF oval=new RectF(faceBounds);
		path.addOval(oval, Path.Direction.CW);
		// Clipping to everything outside the oval and clearing it leaves photo pixels only inside
		// the face ellipse and transparency elsewhere. This is why resultBit is ARGB_8888.
		canvas.clipPath(path,Region.Op.DIFFERENCE);
		canvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
		
		int finalWidth=faceBounds.width();
		int finalHeight=faceBounds.height();
		Bitmap finalImage=Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
		Paint p=new Paint();
		p.setAntiAlias(true);
		p.setDither(true);
		Canvas finalCanvas=new Canvas(finalImage);
		// Copies just the faceBounds area into a bitmap of exactly that size.
		finalCanvas.drawBitmap(resultBit, faceBounds, new Rect(0,0,finalWidth,finalHeight), p);
		
		return saveToCache(BitmapEdgeFader.fadeEdges(finalImage));
	}

	

	/**
	 * Maps each image-pixel rectangle in faceRects into view coordinates and appends it to
	 * detectedRects, keeping their order. The margins come from imageBounds, which the view fills
	 * in onDraw, so they are those of its most recent draw. Example: a 1000x1500 image on a
	 * 1080x1920 screen with a top margin of 150 scales by 1.08 both ways, so image point (200,150)
	 * becomes (216,312).
	 */
	private void buildFaceRects(){
		for(RectF r:faceRects){

			// Only the width and height of this copy are read.
			Bitmap screenImage=faceView.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
			float screenWidth=screenSize.x;
			float screenHeight=screenSize.y;
			int height=screenImage.getHeight();
			int width=screenImage.getWidth();
			int displayImageHeight=(int) (screenHeight-2*faceView.imageBounds.top);
			int displayImageWidth=(int) (screenWidth-2*faceView.imageBounds.left);
			float scaley=displayImageHeight*1.0f/(height)*1.0f;
			float scalex=displayImageWidth*1.0f/(width)*1.0f;
			float left=r.left;
			float right=r.right;
			
			float top=r.top;
			float bottom=r.bottom;
			
			left=left*scalex+faceView.imageBounds.left;
			right=right*scalex+faceView.imageBounds.left;
			
			top=top*scaley+faceView.imageBounds.top;
			bottom=bottom*scaley+faceView.imageBounds.top;
			RectF ir=new RectF(left, top, right, bottom);
			detectedRects.add(ir);
		
		}
	}
	
	/**
	 * The bitmap is loaded sampled to about the screen size, passed through
	 * ImageSaver.prepareBitmap, and shown before detection starts, so the task reads the same
	 * bitmap the view displays.
	 */
	private void loadPhoto(String path){
		SampledBitmapLoader bmpLoader=new SampledBitmapLoader(this, screenSize.x, screenSize.y);
		
		Bitmap bitmap=bmpLoader.loadBitmap(path, true);
		
		bitmap=ImageSaver.prepareBitmap(path, bitmap);
		
		faceView.loadBitmap(bitmap);
		faceView.invalidate();
		DetectFacesTask faceTask=new DetectFacesTask();
		faceTask.execute();
	}
	
	/**
	 * Writes bmp as a PNG named by the current time in milliseconds and returns its absolute path.
	 * The bitmap is recycled afterwards, so callers must not use it again. If writing fails, the
	 * error is only printed and the path is still returned.
	 */
	private String saveToCache(Bitmap bmp){
		ensureCacheDir();
		String cacheDirPath = Environment.getExternalStorageDirectory()+"/Fun Photo Effects/cache";
		
		File cacheDir=new File(cacheDirPath);
		
		if(!cacheDir.exists()){
			cacheDir.mkdirs();
		}
		File faceImage=new File(cacheDir,System.currentTimeMillis()+".png");
		OutputStream stream=null;
		try {
			stream = new FileOutputStream(faceImage);
			// The quality argument is ignored for PNG, which is lossless.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
			stream.flush();
			stream.close();
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		if(bmp!=null){
			bmp.recycle();
		}
		return faceImage.getAbsolutePath();
	}
	
	/**
	 * An empty .nomedia file tells the Android media scanner to skip the folder, so cached face
	 * crops stay out of gallery listings.
	 */
	private void ensureCacheDir(){
		String cacheDirPath = Environment.getExternalStorageDirectory()+"/Fun Photo Effects/cache";
		new File(cacheDirPath).mkdirs();
		// Create a new file called .nomedia in the cache directory
				String nomediaPath = cacheDirPath + File.separator
						+ ".nomedia";
				File nomedia = new File(nomediaPath);
				if (!nomedia.exists()) {
					try {
						nomedia.createNewFile();
					} catch (IOException e) {
						
						e.printStackTrace();
					}
					
				}
	}
	
	@Override
	public void onBackPressed() {
		if (AdManager.isAdAvailable(getApplication())) {
			AdManager.showAd();
		}
		super.onBackPressed();
		
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.imageButtonDone:
			
			// These are the same rectangle objects the user dragged, in view coordinates.
			ArrayList<RectF> markerRects=faceView.getDrawRects();
			// These indices assume the list holds left eye, right eye and mouth. eyeRegion runs
			// from the left eye to the right eye, and mouthRegion runs from the bottom of the eye
			// to the bottom of the mouth.
			RectF eyeRegion=new RectF(markerRects.get(0).left, markerRects.get(0).top, markerRects.get(1).right, markerRects.get(0).bottom);
			RectF mouthRegion=new RectF(markerRects.get(2).left, markerRects.get(0).bottom, markerRects.get(2).right, markerRects.get(2).bottom);
			// The face oval extends half the eye spacing beyond each eye, 0.75 of it above the
			// eyes and 1.5 of it below. Eyes centered at (400,500) and (600,500) give a spacing of
			// 200 and faceRect (300,350)-(700,800).
			float centerDistance=markerRects.get(1).centerX()-markerRects.get(0).centerX();
			float margin=centerDistance/2;
			RectF faceRect=new RectF(markerRects.get(0).centerX()-margin,markerRects.get(0).centerY()-0.75f*centerDistance,markerRects.get(1).centerX()+margin,markerRects.get(0).centerY()+centerDistance*1.5f);
			// cropFaceRegion must run before the list is built, because that call is what sets
			// cropRectFirst and cropRectSecond.
			String faceImage=cropFaceRegion(faceRect, eyeRegion, mouthRegion);
			
			ArrayList<Rect> list=new ArrayList<Rect>();
			list.add(cropRectFirst);
			list.add(cropRectSecond);
			Intent intent;
			if (addFruitMode) {
				intent =new Intent();
				intent.setClass(this, AddFruitFaceScreen.class);
			} else {
				intent =new Intent();
				intent.setClass(this, StickerActivityMoon.class); 
			}
			intent.putExtra("inputpath", faceImage);
			// Rect is Parcelable, so both strips travel as a parcelable list under "array".
			intent.putParcelableArrayListExtra("array", list);
			startActivity(intent);
			// finish removes this screen, so Back from the next one does not return here.
			finish();
			break;
			
		case R.id.imageButtonActivityStickerCloseNotification:
			infoLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		
	}
	
	public ProgressDialog progressDialog;

	

}
