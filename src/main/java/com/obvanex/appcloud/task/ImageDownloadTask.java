/*
 * Downloads with 15-second connect and read timeouts, buffers the whole body in memory and decodes
 * it before anything is stored. Bytes that are not an image therefore never reach BitmapStore or
 * ImageCache. Runs on BaseTask's worker thread; an HTTP error status makes getInputStream throw,
 * and that exception becomes the reason.
 */
package com.obvanex.appcloud.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obvanex.appcloud.util.BitmapStore;
import com.obvanex.appcloud.util.ImageCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the image at params[0], stores it in BitmapStore and marks it fresh in ImageCache. The
 * callback gets (bitmap, null), or (null, null) when returnBitmap is false, or (null, reason) when
 * there is no URL or the fetch fails. tag, width, height and force are accepted and not used.
 */
public class ImageDownloadTask extends BaseTask {

	private final Context context;
	private final boolean returnBitmap;

	public ImageDownloadTask(Context context, Object tag, boolean returnBitmap, int width, int height, boolean force, Callback callback) {
		super(callback);
		// Keeps only the application context, which is what BitmapStore.get needs.
		this.context = context.getApplicationContext();
		this.returnBitmap = returnBitmap;
	}

	@Override
	protected Object doWork(String[] params) throws Exception {
		String url = params[0];
		if (url == null || url.length() == 0) {
			throw new IllegalArgumentException("no image url");
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = conn.getInputStream()) {
			byte[] buf = new byte[8192];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		} finally {
			conn.disconnect();
		}
		byte[] data = out.toByteArray();
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null) {
			throw new IOException("not an image: " + url);
		}
		// The file is written before the URL is marked fresh, so a caller that sees CACHE_FRESH
		// also finds the stored image.
		BitmapStore.get(context).put(url, data);
		ImageCache.getInstance().markFresh(url);
		return returnBitmap ? bitmap : null;
	}
}
