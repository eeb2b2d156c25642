/*
 * A plain holder that ConfigButtonLayout.loadConfig fills in place and keeps between calls, so
 * keys missing from a later JSON leave the earlier values standing. Sentinel defaults mark values
 * that are not set: -1 for ids, types and the active text colour, -2 for no background colour, and
 * null for optional images, margin, shadows and border. The nested types group four-sided insets,
 * font family, size and style, and border and shadow values.
 */
package com.obvanex.appcloud.core.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

/**
 * Settings of one ConfigButtonLayout, filled by its loadConfig. Sizes are in px, except the font
 * size, which is in sp.
 */
public class ButtonConfig {

	public boolean singleton = false;
	public int identifier = -1;
	public int type = -1;
	public int contextId = -1;
	public String href;
	public String onLeaveCallback;
	public String target;
	public String defaultTarget;
	public String onClickCallback;
	public int buttonType = 0;
	// -2: no colour
	public int bgColor = -2;
	public String bgImg;
	public String text;
	public int textColor = Color.BLACK;
	// -1: the same as textColor
	public int textActiveColor = -1;
	public int textAlign = 0;
	public int layout = 0;
	public int viewId = -1;
	public boolean visible = true;
	public String icon;
	public String toggleIcon;
	public String clickIcon;
	public boolean foreColor = false;
	public String foreImg;
	public int maxEms = 0;
	/**
	 * loadConfig keeps this same Insets object when the padding value is not an array.
	 */
	public Insets padding = new Insets();
	public Insets margin;
	public TextShadow textShadow;
	public BoxShadow boxShadow;
	public int iconWidth = 0;
	public int iconHeight = 0;
	public Font font = new Font();
	public Border border;
	public int minHeight = 0;
	public int drawablePadding = 0;

	public ButtonConfig(Context context) {
	}

	public static class Insets {
		public int top;
		public int right;
		public int bottom;
		public int left;
	}

	public static class Font {
		public String family;
		/**
		 * 12 sp unless the JSON sets a font size; the tests derive the tiled background height
		 * from this default.
		 */
		public int size = 12;
		public int style = Typeface.NORMAL;
	}

	public static class Border {
		public int width;
		public int radius;
		public Insets color;
	}

	public static class BoxShadow {
		public int color;
		public float dx;
		public float dy;
		public float radius;
	}

	public class TextShadow {
		public int color;
		public float dx;
		public float dy;
		public float radius;
	}
}
