/*
 * Shared markers for the button code: the prefix for local images, ImageCache statuses, the tiled
 * identifier, and colour parsing whose -2 matches ButtonConfig's no-colour value.
 */
package com.obvanex.appcloud.util;

import android.graphics.Color;

public final class Constants {

	/** An image named LOCAL_PREFIX + a drawable's name is that drawable of the app. */
	public static final String LOCAL_PREFIX = "local://";

	/** ImageCache statuses: downloaded in this process, or not. */
	public static final int CACHE_FRESH = 0;
	public static final int CACHE_STALE = 1;

	/** Identifier of tiled buttons, whose background is scaled to the measured size. */
	public static final int TILED_IDENTIFIER = 2;

	/**
	 * #RRGGBB or #AARRGGBB; -2 for null or a string that cannot be parsed.
	 */
	public static int parseColor(String color) {
		if (color == null) {
			return -2;
		}
		try {
			// Color.parseColor also accepts a set of colour names besides the hex forms.
			return Color.parseColor(color);
		} catch (IllegalArgumentException e) {
			return -2;
		}
	}
}
