/*
 * Thin wrappers over org.json's opt calls that let the caller pick the fallback, plus index
 * helpers for config values given as arrays.
 */
package com.obvanex.appcloud.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads JSON values, giving the fallback where a key is absent.
 */
public final class JsonHelper {

	public static boolean optBoolean(JSONObject json, String key, boolean fallback) {
		return json.optBoolean(key, fallback);
	}

	public static int optInt(JSONObject json, String key, int fallback) {
		return json.optInt(key, fallback);
	}

	public static String optString(JSONObject json, String key, String fallback) {
		// isNull is true both for an absent key and for JSON null; without this check a JSON null
		// would come back as the string "null".
		return json.isNull(key) ? fallback : json.optString(key, fallback);
	}

	public static JSONArray optArray(JSONObject json, String key, JSONArray fallback) {
		JSONArray array = json.optJSONArray(key);
		return array != null ? array : fallback;
	}

	/**
	 * null for a null array.
	 */
	public static int[] toIntArray(JSONArray array) {
		if (array == null) {
			return null;
		}
		int[] ret = new int[array.length()];
		for (int i = 0; i < ret.length; i++) {
			// Entries that are not numbers become 0.
			ret[i] = array.optInt(i);
		}
		return ret;
	}

	public static float numberAt(JSONArray array, int i) {
		// Entries that are missing or not numbers give 0.
		return (float) array.optDouble(i, 0);
	}

	public static int intAt(JSONArray array, int i, int fallback) {
		return array.optInt(i, fallback);
	}

	public static String firstString(JSONArray array) {
		// Returns null when the array is empty.
		return array.optString(0, null);
	}
}
