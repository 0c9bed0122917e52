/*
 * Turns a chosen photo into coffee art placed inside a cup frame. onCreate decodes a default frame
 * bitmap into the CoffeeFrameView, and each time a frame is chosen a LoadFrameTask computes that
 * frame's target rectangle off the UI thread. It then loads the photo, runs it through
 * CoffeeFilter with the filter's background colour made transparent, and adds it to the view as a
 * FrameItem mapped to screen coordinates. frameIndex and isDownloadedFrame together say which
 * frame is in use, so they are always set together. Saving redraws the items from screen
 * coordinates back onto a copy of the frame bitmap and hands it to SaveImageTask.
 */
package com.km.funphotoeffects.screens;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ads.core.AdManager;
import com.km.funphotoeffects.R;
import com.km.funphotoeffects.coffeeframes.CoffeeFilter;
import com.km.funphotoeffects.coffeeframes.CoffeeFrameData;
import com.km.funphotoeffects.coffeeframes.CoffeeFrameView;
import com.km.funphotoeffects.coffeeframes.FrameItem;
import com.km.funphotoeffects.coffeeframes.PixelBuffer;
import com.km.funphotoeffects.common.AppConstants;
import com.km.funphotoeffects.common.EffectSelectListener;
import com.km.funphotoeffects.download.FrameDownloader;
import com.km.funphotoeffects.util.LoadingDialog;
import com.km.funphotoeffects.util.SaveImageTask;
import com.km.funphotoeffects.util.ThumbnailBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

/*
 * Purpose : create COFFEE Art from photo
 */
public class StickerActivity extends Activity implements View.OnClickListener, EffectSelectListener {
    private RelativeLayout frameChooserLayout;
    private CoffeeFrameView stickerView ; 

    /**
     * Holds a drawable resource id for bundled frames, or a position in the downloaded frame list
     * when isDownloadedFrame is true.
     */
    private int frameIndex;
    private Point screenSize;
    private String imagePath;
    private LoadingDialog progressDialog;
    private FrameDownloader frameDownloader;
    ImageLoader imageLoader = null;
    

    private DisplayImageOptions displayOptions ;  
    
    /**
     * Area of the frame, in frame-bitmap pixels, where the filtered photo goes; set by
     * updateFrameRect.
     */
    RectF frameRect;
    
    boolean isDownloadedFrame = false;
    private static File storageDir ;
   
    
    /**
     * Decodes a drawable as RGB_565, which uses two bytes per pixel and has no alpha; with scaled
     * true the decoder scales by screen density. Returns null when decoding throws, and callers
     * pass that result on to the view as is.
     */
    private Bitmap decodeResourceScaled(int resId, boolean scaled){
    	Bitmap bmp = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			
			if(scaled){
				options.inScaled = true;
			}
			else{
				options.inScaled = false;
			}
			
			bmp = BitmapFactory.decodeResource(getResources(), resId, options);
		}
		catch (Exception ex) {  
			Log.v("ERROR", ex.toString());
		}
		
		return bmp;
    }
    
    /**
     * File counterpart of decodeResourceScaled; returns null when the file can't be decoded or
     * decoding throws.
     */
    private Bitmap decodeFileScaled(String filePath, boolean scaled){
    	Bitmap bmp = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			
			if(scaled){
				options.inScaled = true;
			}
			else{
				options.inScaled = false;
			}
			
			bmp = BitmapFactory.decodeFile(filePath, options);
		}
		catch (Exception ex) {  
			Log.v("ERROR", ex.toString());
		}
		
		return bmp;
    }
    
    /**
     * Clears the view's items first so a newly chosen frame never keeps the previous photo; the
     * edges come from bundled frame data or the downloaded table, depending on isDownloadedFrame.
     */
    private void updateFrameRect(String path) 
    {  
        stickerView.getImages().clear();
          
        float[] edge;
		if(!isDownloadedFrame){
        	edge = CoffeeFrameData.getFrameEdges(frameIndex); 
   		}
   		else{
   			edge = CoffeeFrameData.downloadedFrameEdges[frameIndex]; 
   		}
       
       // edge holds centre x, centre y, width and height; for example {200, 150, 100, 80} gives
       // the rectangle from 150,110 to 250,190.
       float fX = edge[0];
       float fY = edge[1];
       float fW = edge[2];
       float fH = edge[3];
       
       // Create a frame Rect
       frameRect = new RectF(fX - fW/2.0f, fY - fH/2.0f, 
                                                         fX + fW/2.0f, fY + fH/2.0f);
    }

    /**
     * frameDownloader is created here and later read by onFrameSelected, so this must run before
     * any frame is picked. Downloaded thumbnails are shown when present, otherwise the bundled
     * set.
     */
    private void loadTextureList(){
    	frameDownloader = new FrameDownloader();
    	
		File thumbnails[] = frameDownloader.getCoffeeThumbnails(this);
		if(thumbnails != null){
			ThumbnailBuilder.addFileThumbnails(this, (LinearLayout) findViewById(R.id.texture_layout), this, thumbnails);
		}
		else{	
			isDownloadedFrame = false;
			ThumbnailBuilder.addResourceThumbnails(this, (LinearLayout) findViewById(R.id.texture_layout), this, AppConstants.coffeeThumbnails);
		}
    }
    
    
    private void saveResult(Bitmap bmp){
		SaveImageTask saveFileTask = new SaveImageTask(this, bmp);
		saveFileTask.execute();
    }
    
    /**
     * Fetches coffee frames and, on success, adds thumbnails built from the downloaded files; the
     * progress, no-network and failure callbacks leave the screen unchanged.
     */
    private void downloadTextures(){
    	FrameDownloader downloader = new FrameDownloader();
    	downloader.loadCoffeePhotos(this, new FrameDownloader.DownloadListener() {
			
			@Override
			public void onSuccess(String folderName) {
				 
				File thumbnails[] = downloader.getCoffeeThumbnails(getApplicationContext());
				if(thumbnails != null && thumbnails.length > 0){
					
					for(int iter = 0; iter< thumbnails.length; iter++){
						Log.e("fun",thumbnails[iter]+"");
					}
					
					ThumbnailBuilder.addFileThumbnails(StickerActivity.this, (LinearLayout) findViewById(R.id.texture_layout), StickerActivity.this, thumbnails);
				}
			}
			
			@Override
			public void onProgress(int percent) {
				
			}
			
			@Override
			public void onNoNetwork() {
			}
			
			@Override
			public void onFailure() {
			}
		}, true);

    }
    
    /**
     * Computes frameRect off the UI thread, then, back on the UI thread, loads the photo and adds
     * it to the view, whose items updateFrameRect has just cleared.
     */
    class LoadFrameTask extends AsyncTask<Void, Void, Integer> {
		protected Integer doInBackground(Void... args) {
			return loadFrameInBackground(args);
		}
    
		protected Integer loadFrameInBackground(Void...args){
			updateFrameRect(imagePath);
	        
	        return 1;//Returned success
		}
		
		protected void onPostExecute(Integer i) {
			onFrameLoaded(i);
		}
		
		protected void onFrameLoaded(Integer status){
			stickerView.invalidate();
			 
			if(status == 0){
				Toast.makeText(StickerActivity.this, getString(R.string.text_unable_to_create_coffee_art), Toast.LENGTH_SHORT).show();
				finish();
			}
			else{
				// The 300 by 300 target lets the loader decode a reduced bitmap, which keeps the
				// per-pixel filter pass small.
				ImageSize imageSize = new ImageSize(300, 300);
				imageLoader.loadImage("file:///" + imagePath, imageSize, displayOptions, new ImageLoadingListener() {
					 @Override
		             public void onLoadingStarted(String stringUri, View view) {
		                 // The dialog is created when loading begins and dismissed in each of the
		                 // three end callbacks.
		                 progressDialog = new LoadingDialog(StickerActivity.this);
		             }

		             @Override
		             public void onLoadingFailed(String stringUri, View view, FailReason failReason) {
		             	progressDialog.dismiss();
		             }
		             
					@Override
					public void onLoadingComplete(String stringUri, View view, Bitmap srcBitmap) {
						Bitmap filteredBitmap = applyCoffeeFilter(srcBitmap);
			        	// The item keeps frameRect in frame-bitmap pixels, while mappedRect, in
			        	// view pixels, places it on screen.
			        	RectF mappedRect = mapToScreen(screenSize, frameRect);
			        	Resources res = getResources();
			        	final FrameItem item = new FrameItem(filteredBitmap, res);
			        	item.setFrameRect(frameRect);
			        	item.setImagePath(imagePath);
			        	item.setWithinEllipse(false);
			            
			        	stickerView.addItem(item);
			        	stickerView.applyItemStyle(getBaseContext(), mappedRect);
			        	
			        	// The redraw is posted to the UI thread so the new item shows whichever
			        	// thread delivered this callback.
			        	runOnUiThread(new Runnable() {
			 				@Override
			 				public void run() {
			 					stickerView.invalidate();
 
			 				}
			 			}); 
			        	
						progressDialog.dismiss();
					}
					
					@Override
					public void onLoadingCancelled(String stringUri, View view) {
						progressDialog.dismiss();
					}
				});
				
				stickerView.invalidate();
			}
		}
    }
    
    /**
     * Inverse of mapToScreen: each item's on-screen bounds, taken relative to the fitted bitmap
     * area, are scaled back to frame-bitmap pixels and drawn, rotated about their centre, onto a
     * copy of the frame.
     */
    public Bitmap composeResult(){
    	Bitmap bmp = stickerView.getBitmap();
    	// Canvas needs a mutable bitmap, and ARGB_8888 keeps the transparent parts of the items
    	// when they are drawn.
    	bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
    	ArrayList<Object> allImages = stickerView.getImages();
        	 
    	Canvas canvas = new Canvas(bmp);
	   	  
	     float sx = 1.0f* screenSize.x;
	     float sy =  1.0f*screenSize.y;
	   
	     int imageHeight = bmp.getHeight();
	     int imageWidth = bmp.getWidth();

	     int sourceHeight = (int)(sy - 2*stickerView.fitRect.top) ;
	     int sourceWidth = (int)(sx - 2*stickerView.fitRect.left);

	     // These ratios turn view pixels into bitmap pixels; a 500 pixel wide bitmap shown across
	     // 1000 pixels gives 0.5.
	     float verticalRatio = 1.0f*imageHeight/sourceHeight*1.0f;
	     float horizontalRatio = 1.0f*imageWidth/sourceWidth*1.0f;

	      
	     canvas.drawBitmap (stickerView.getBitmap(), 0, 0, null);

	    
		for(Object o : allImages){
			Paint paint = null;
			Bitmap itemBitmap = null;
			boolean isWithinEllipse = false;
			RectF arcLocation = null;
			float rotation = 0.0f;
			float left = 0.0f, right = 0.0f, bottom = 0.0f, top = 0.0f;
			 
			 if(o instanceof FrameItem){
				 FrameItem item = (FrameItem)o;
				 paint = item.getPaint();
				 
				 itemBitmap = item.getBitmap();
				 isWithinEllipse = item.isWithinEllipse();
				 arcLocation = item.getArcLocation();
				 rotation = item.getAngle();
				 left = item.getMinX();
				 right = item.getMaxX();
				 bottom = item.getMaxY();
				 top = item.getMinY();
			 }
			
			float l = left - stickerView.fitRect.left ;
        	float r = right  - stickerView.fitRect.right ;
			float t = top  - stickerView.fitRect.top ;
			float b = bottom  - stickerView.fitRect.bottom;
			
	        final float destLeft = l*horizontalRatio;
	        final float destRight = r*horizontalRatio;
	        final float destTop = t*verticalRatio;
	        final float destBottom = b*verticalRatio;
	        
	        
	        RectF destRect = new RectF(destLeft, destTop, destRight, destBottom);

	        canvas.save();

			float centerX = (destRight + destLeft)/2;
			float centerY = (destBottom + destTop)/2;
			 
			// Items marked as inside an ellipse are clipped to a circle whose diameter is the
			// width of their arc location.
			if(isWithinEllipse){
				Path circlePath = new Path();
				circlePath.addCircle(arcLocation.centerX(), arcLocation.centerY(), arcLocation.width()/2, Path.Direction.CW);
				canvas.clipPath(circlePath, Region.Op.REPLACE);
			}
			
			// The item angle is in radians and Canvas.rotate takes degrees, so PI/2 becomes 90
			// degrees, applied about the item's centre.
			canvas.translate(centerX, centerY);
			canvas.rotate(rotation*180.0f/(float)Math.PI);
			canvas.translate(-centerX, -centerY);
			 
			paint.setAntiAlias(true);
			if(itemBitmap != null){
				canvas.drawBitmap(itemBitmap, null, destRect, paint);
			}
			canvas.restore();
		}
		return bmp;
    }
    
    //Purpose : convert given bitmap to coffee art
    public Bitmap applyCoffeeFilter(Bitmap srcBitmap){
    	Bitmap result = null;

	    final int srcWidth = srcBitmap.getWidth();
	    final int srcHeight = srcBitmap.getHeight();
	    final int dstScanSize = srcWidth;
    	CoffeeFilter filter = new CoffeeFilter(srcWidth,srcHeight,dstScanSize);
    	
    	int offset;
    	int srcPixels[] = new int[srcWidth * srcHeight];
    	srcBitmap.getPixels (srcPixels, 0, srcWidth, 0, 0,srcWidth, srcHeight);
    	offset = 0;
    	PixelBuffer inPixels = new PixelBuffer(srcPixels, offset);
    	
    	
    	int dstScanOffset = 0;
    	int dstPixels[] = new int[dstScanSize * srcHeight];
    	PixelBuffer outPixels = new PixelBuffer(dstPixels, 0);
    	
    	
    	filter.apply(inPixels, outPixels);
    	
    	//make the filter's background colour transparent
    	for(int i=0;i<outPixels.pixels.length;i++) {
    		// 0 is fully transparent in ARGB, so the frame shows through wherever the filter
    		// produced its background colour.
    		if(outPixels.pixels[i] == CoffeeFilter.COFFEE){
    			outPixels.pixels[i]=0;
    		}
    	}
    	
    	
    	result = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
    	
    	result.setPixels(outPixels.pixels, dstScanOffset, dstScanSize, 0, 0, srcWidth, srcHeight);
    	
    	return result;
    }
    

    /**
     * Scales a rectangle from frame-bitmap pixels to view pixels, taking the fitted bitmap as
     * centred with margins of fitRect.left and fitRect.top. With a view 1080 wide, fitRect.left 40
     * and a bitmap 500 wide, the ratio is 1000/500 = 2, so a left edge of 150 maps to 340.
     */
    public RectF mapToScreen(Point screenSize, RectF sourceRect){
    	RectF mappedResult = new RectF();
    	
    	Bitmap bmp = stickerView.getBitmap();
    	 
		float sx = stickerView.getWidth()*1.0f;
		float sy = stickerView.getHeight()*1.0f;
		
       
        int imageHeight = bmp.getHeight();
        int imageWidth = bmp.getWidth();

        int sourceHeight = (int)(sy - 2*stickerView.fitRect.top) ;
        int sourceWidth = (int)(sx - 2*stickerView.fitRect.left);

        float verticalRatio = 1.0f*sourceHeight/imageHeight*1.0f;
        float horizontalRatio = 1.0f*sourceWidth/imageWidth*1.0f;

         
        
        final float destLeft = sourceRect.left*horizontalRatio + stickerView.fitRect.left;
        final float destRight = sourceRect.right*horizontalRatio + stickerView.fitRect.right;
        final float destTop = sourceRect.top*verticalRatio + stickerView.fitRect.top;
        final float destBottom = sourceRect.bottom*verticalRatio + stickerView.fitRect.bottom;
        
        mappedResult.set(destLeft, destTop, destRight, destBottom);
        
        return mappedResult;
    }
    
	@Override
	public void onEffectSelected(int id) {
		// Both bundled template thumbnails load the same built-in frame; any other id starts a
		// download instead.
		if(id == R.drawable.ic_template_1 || id == R.drawable.ic_template_2){
	        frameIndex = R.drawable.frame_1_coffee;
	        isDownloadedFrame = false;
	        
	        Bitmap bitmap = decodeResourceScaled(frameIndex, true);
	        stickerView.setBitmap(bitmap);
	        stickerView.fitBitmapToView(screenSize);
	        stickerView.invalidate();
	        
	        new LoadFrameTask().execute();
		}
		else{
			downloadTextures();
		}
		
	}

	@Override
	public void onFrameSelected(int index) {
		// Here index is a position in the downloaded list, while frameIndex otherwise holds a
		// drawable id; updateFrameRect depends on isDownloadedFrame to tell the two apart.
		File selectedFile = frameDownloader.getCoffeeFrame(this, index);
		// A null file leaves the current frame, flags and view as they were.
		if(selectedFile != null){
			frameIndex = index;
			isDownloadedFrame = true;
			Bitmap bitmap = decodeFileScaled(selectedFile.getPath(), true);
	        stickerView.setBitmap(bitmap);
	        stickerView.fitBitmapToView(screenSize);
	        stickerView.invalidate();
	        
	        new LoadFrameTask().execute();
		}
	}
	
	/**
	 * Starts the same frame download as the third and fourth template buttons.
	 */
	public void downloadImageFromServer(View v){
		downloadTextures();
	}
	
	@Override
	public void onBackPressed() {
		if (AdManager.isAdAvailable(getApplication())) {
			AdManager.showAd();
		}
		super.onBackPressed();
	}
 
	/**
	 * Order matters: the view gets its frame bitmap and fit before LoadFrameTask runs, since
	 * mapToScreen reads the view's bitmap and fitRect.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sticker_coffee);
		
		// Creates the frame storage and download folders when they don't exist yet.
		storageDir = new File(CoffeeFrameData.storagePath);
		if(!storageDir.exists()){
			storageDir.mkdirs();
		}
		File downloadDir = new File(CoffeeFrameData.downloadPath);
		if(!downloadDir.exists()){
			downloadDir.mkdirs();
		}	
		
		
        frameIndex = 0;
		
        imagePath = getIntent().getStringExtra("original_image_path"); 
        
        imageLoader = ImageLoader.getInstance();
        
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
        .showImageOnLoading(android.R.drawable.ic_menu_gallery)
        .showImageOnFail(android.R.drawable.ic_menu_gallery);
        
        builder.considerExifParams(true);
         
        displayOptions = builder.build();
        
        stickerView = (CoffeeFrameView) findViewById(R.id.stickerView);
        frameChooserLayout = (RelativeLayout) findViewById(R.id.layoutChooseFrame);
        
        stickerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        
        // screenSize is the full display size, used to fit the frame and, in composeResult, as the
        // view size.
        screenSize = new Point();
		screenSize.x = metrics.widthPixels;
		screenSize.y = metrics.heightPixels ;
        
        frameIndex = CoffeeFrameData.getDefaultFrame();
        Bitmap bitmap = decodeResourceScaled(frameIndex, true);
    	stickerView.setBitmap(bitmap); 
        stickerView.fitBitmapToView(screenSize);
        stickerView.invalidate();
        
        new LoadFrameTask().execute();
        
        
        
        if (AdManager.isAdAvailable(getApplication())) {
    		AdManager.showAd();
    	}
        
        loadTextureList();
	}
	
	
	@Override
	public void onClick(View v) {

		switch(v.getId())
		{
		case R.id.imageButtonTemplate1 : case R.id.imageButtonTemplate2:
			// For Template2, frameIndex keeps its previous value, so whatever frame was last
			// chosen is reloaded, a downloaded one as onFrameSelected loads it.
			if(v.getId() == R.id.imageButtonTemplate1){
            	frameIndex = R.drawable.frame_1_coffee;
            	isDownloadedFrame = false;
            }
            else if(isDownloadedFrame){
            	onFrameSelected(frameIndex);
            	break;
            }
            
            Bitmap bitmap = decodeResourceScaled(frameIndex, true);
            stickerView.setBitmap(bitmap);
            stickerView.fitBitmapToView(screenSize);
            stickerView.invalidate();
            
            new LoadFrameTask().execute();
			break;
		case R.id.imageButtonTemplate3 : case R.id.imageButtonTemplate4:
			downloadTextures();
			break;
		// Shows the frame chooser panel.
		case R.id.buttonCup:
			frameChooserLayout.setVisibility(View.VISIBLE);
			break;
		// Composition runs here on the UI thread; the finished bitmap is then handed to
		// SaveImageTask.
		case R.id.buttonSave:
			Bitmap result = composeResult();
				
			saveResult(result);
			
			break;
		}
	}
	
	
}
