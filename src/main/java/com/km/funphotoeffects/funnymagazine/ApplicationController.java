package com.km.funphotoeffects.funnymagazine;

import android.app.Application;

import com.c.a.b.d_2;
import com.c.a.b.e_2;

/**
 * Application subclass that keeps a static reference to itself and configures the shared d_2
 * loader once, before any activity uses it.
 */
public class ApplicationController extends Application {
	public static final String TAG = ApplicationController.class.getSimpleName();

	private static ApplicationController instance;

	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		e_2 config = new e_2.a(getApplicationContext())
			.a(3)
			.b(3)
			.c(1500000)
			.a()
			.a(new com.c.a.a.a.b.c())
			.b();
		d_2.a().a(config);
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
