/*
 * Keeps a static reference to the running application and sets up the process-wide image loader in
 * onCreate, which the platform runs before any activity starts, so later ImageLoader.getInstance()
 * calls find it already initialised.
 */
package com.km.funphotoeffects.funnymagazine;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Application subclass that keeps a static reference to itself and configures the shared image
 * loader once, before any activity uses it.
 */
public class ApplicationController extends Application {
	public static final String TAG = ApplicationController.class.getSimpleName();

	private static ApplicationController instance;

	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The loader gets three worker threads, a memory cache of 1,500,000 bytes, only one cached
		// size per image, and disk cache files named by an MD5 hash of the image URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
			.threadPoolSize(3)
			.threadPriority(3)
			.memoryCacheSize(1500000)
			.denyCacheImageMultipleSizesInMemory()
			.diskCacheFileNameGenerator(new Md5FileNameGenerator())
			.build();
		// init has to run before any loadImage or loadImageSync call, and the editor screen relies
		// on it having happened here.
		ImageLoader.getInstance().init(config);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
}
