package com.km.funphotoeffects.screens;

import android.app.Application;

import com.c.a.a.a.b.b;
import com.c.a.b.a.d;
import com.c.a.b.c_2;
import com.c.a.b.d_2;
import com.c.a.b.e_2;
import com.c.a.c.e;
import com.km.funphotoeffects.R;

import java.io.File;

/**
 * Loader setup lives in onCreate of the Application, which runs once per process before any
 * activity, so every screen finds the loader already configured.
 */
public class ApplicationController extends Application {

    public static final String TAG = ApplicationController.class.getSimpleName();
    private static ApplicationController instance;

    private void initImageLoader() {

        // create cache directory
        File cacheDir = e.a(getApplicationContext(),
                "UniversalImageLoader/Cache");

        c_2 defaultOptions = new c_2.a().a(
                R.drawable.loader).a().b().a(d.EXACTLY)
                .c();

        e_2 config = new e_2.a(getApplicationContext())
                .a(5)
                .b(4)
                .a()
                .a(new com.c.a.a.b.a.d())
                .a(new com.c.a.a.b.a.b(10 * 1024 * 1024))
                .a(new b())
                .a(defaultOptions)
                .b();

        // Only the configuration built above is passed here; anything built after this line does
        // not reach the loader.
        d_2.a().a(config);

        File images = e.a(getApplicationContext(), "/dexati/stickers/cache");
        // built but never applied to the loader
        e_2 imageLoaderConfiguration = new e_2.a(
                getApplicationContext())
                .b(4)
                .a(5)
                .a()
                .a(new com.c.a.a.b.a.d())
                .a(
                        new com.c.a.a.b.a.b(
                                (10 * 1024 * 1024)))
                .a(new com.c.a.a.a.a.b(images))
                .a(new b())
                .a(defaultOptions)
                .b();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The static instance is assigned before loader setup, so it is already set while
        // initImageLoader runs.
        instance = this;

        //-----------------universal image loader stuff--------------
        initImageLoader();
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
