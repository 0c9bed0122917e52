/*
 * Sets up the Universal Image Loader singleton when the app process starts, so later screens can
 * display images through ImageLoader.getInstance() without configuring it themselves. onCreate
 * stores the running Application in a static field, then calls initImageLoader. That method builds
 * the default display options, folds them into a loader configuration and initialises the shared
 * loader with it. Because Android runs Application.onCreate before any activity starts, the loader
 * is ready before the first screen asks for an image.
 */
package com.km.funphotoeffects.screens;

import android.app.Application;

import com.km.funphotoeffects.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class ApplicationController extends Application {

    public static final String TAG = ApplicationController.class.getSimpleName();
    /**
     * Assigned in onCreate, before the image loader is initialised, and holds the single running
     * Application object.
     */
    private static ApplicationController instance;

    private void initImageLoader() {

        // create cache directory
        File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(),
                "UniversalImageLoader/Cache");

        // By default, each request shows the loader drawable while the image loads, keeps the
        // result in both the memory and disk caches, and scales the decoded bitmap to exactly the
        // target size.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().showImageOnLoading(
                R.drawable.loader).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .build();

        // Five worker threads run at priority 4, one below Thread.NORM_PRIORITY. The LRU memory
        // cache is capped at 10 * 1024 * 1024 = 10,485,760 bytes. Only one decoded size per URI is
        // kept in memory. Disk cache files are named from the hash code of the URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(5)
                .threadPriority(4)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .memoryCache(new LruMemoryCache(10 * 1024 * 1024))
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .defaultDisplayImageOptions(defaultOptions)
                .build();

        // This configuration is what every later ImageLoader.getInstance() call in the process
        // uses.
        ImageLoader.getInstance().init(config);

        File images = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "/dexati/stickers/cache");
        // built but never applied to the loader
        ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .threadPriority(4)
                .threadPoolSize(5)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .memoryCache(
                        new LruMemoryCache(
                                (10 * 1024 * 1024)))
                .diskCache(new UnlimitedDiskCache(images))
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .defaultDisplayImageOptions(defaultOptions)
                .build();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        //-----------------universal image loader stuff--------------
        initImageLoader();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * This only delegates to the framework; Android does not call onTerminate on production
     * devices, so cleanup placed here would not run.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();

    }

}
