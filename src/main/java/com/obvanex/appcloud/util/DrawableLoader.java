/*
 * Looks up a drawable by name in the app's own package and returns null for a name that resolves
 * to no resource.
 */
package com.obvanex.appcloud.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class DrawableLoader {

	/**
	 * The app's drawable resource of that name, or null when there is none.
	 */
	public static Drawable load(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		return id == 0 ? null : context.getDrawable(id);
	}
}
