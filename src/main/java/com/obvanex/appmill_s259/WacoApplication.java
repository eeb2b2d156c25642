/*
 * Application subclass that stores itself statically in onCreate so other code can get a Context.
 */
package com.obvanex.appmill_s259;

import android.app.Application;
import android.content.Context;

public class WacoApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	private static WacoApplication instance;

	/**
	 * Returns null until onCreate has run.
	 */
	public static Context getContext() {
		return instance;
	}
}
