/*
 * Converts dip and sp to pixels using the display metrics of WacoApplication's context. Measures
 * text with a Paint sized in sp. Scales bitmaps either to an exact size or to fit inside a box.
 */
package com.obvanex.appcloud.util;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.obvanex.appmill_s259.WacoApplication;

/**
 * Sizes at the app's display density, and bitmap scaling.
 */
public final class DisplayUtils {

	private static DisplayMetrics metrics() {
		return WacoApplication.getContext().getResources().getDisplayMetrics();
	}

	public static int dipToPx(int dip) {
		// Adding 0.5 rounds to the nearest pixel: at density 1.5, 3 dip gives 4.5 + 0.5 = 5 px.
		return (int) (dip * metrics().density + 0.5f);
	}

	/**
	 * A font size in sp as px.
	 */
	public static int fontHeight(int sp) {
		// Truncates, unlike dipToPx, which rounds.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics());
	}

	private static Paint paint(float sp) {
		Paint paint = new Paint();
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics()));
		return paint;
	}

	public static int lineHeight(float sp) {
		// Font spacing is the recommended distance between lines at this size, truncated to whole
		// pixels.
		return (int) paint(sp).getFontSpacing();
	}

	public static float textWidth(String text, int sp) {
		return paint(sp).measureText(text);
	}

	/**
	 * Exactly w x h; null for null.
	 */
	public static Bitmap scaleBitmap(Bitmap bm, int w, int h) {
		if (bm == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bm, w, h, true);
	}

	/**
	 * Keeps the aspect ratio within w x h. A side of 0 follows the other; both 0 leave the bitmap
	 * as it is. null for null.
	 */
	public static Bitmap fitBitmap(Bitmap bm, int w, int h) {
		if (bm == null || (w <= 0 && h <= 0)) {
			return bm;
		}
		float scale;
		if (w <= 0) {
			scale = (float) h / bm.getHeight();
		} else if (h <= 0) {
			scale = (float) w / bm.getWidth();
		} else {
			// The smaller ratio keeps both sides inside the box: 40x20 into 20x20 gives min(0.5,
			// 1) = 0.5, so the result is 20x10.
			scale = Math.min((float) w / bm.getWidth(), (float) h / bm.getHeight());
		}
		// max(1, ...) keeps a tiny scale from giving a zero side, which createScaledBitmap
		// rejects.
		return Bitmap.createScaledBitmap(bm, Math.max(1, Math.round(bm.getWidth() * scale)),
				Math.max(1, Math.round(bm.getHeight() * scale)), true);
	}
}
