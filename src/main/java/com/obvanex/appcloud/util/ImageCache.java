/*
 * Process-wide set of the URLs that ImageDownloadTask has fetched. The set is synchronized because
 * downloads mark URLs from worker threads while other threads read their status.
 */
package com.obvanex.appcloud.util;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Which image URLs were downloaded in this process: those are fresh, any other is stale, even
 * when BitmapStore holds it from an earlier run.
 */
public final class ImageCache {

	private static final ImageCache INSTANCE = new ImageCache();
	private final Set<String> fresh = Collections.synchronizedSet(new HashSet<String>());

	public static ImageCache getInstance() {
		return INSTANCE;
	}

	public int getStatus(String url) {
		return fresh.contains(url) ? Constants.CACHE_FRESH : Constants.CACHE_STALE;
	}

	public void markFresh(String url) {
		fresh.add(url);
	}
}
