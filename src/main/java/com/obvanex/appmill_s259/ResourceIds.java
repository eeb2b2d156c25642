package com.obvanex.appmill_s259;

/**
 * Constant holder only; the array reference is final, but its elements are not.
 */
public final class ResourceIds {
	public static final class Styleable {
		// Attribute resource ids of a styleable
		public static final int[] attrIds = new int[] {
				2130771968,
				2130771969,
				2130771970,
				2130771971, };
	}
}
