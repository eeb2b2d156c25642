/*
 * Maps each URL to a file under cacheDir/images named by the hex SHA-1 of the URL. put writes the
 * raw downloaded bytes, and getBitmap decodes them again on every call. get keeps a single
 * instance and replaces it when it is called with a different application context.
 */
package com.obvanex.appcloud.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Downloaded images, kept as files in the app's cache dir so that they outlast a restart.
 */
public final class BitmapStore {

	private static BitmapStore instance;
	private final Context app;
	private final File dir;

	private BitmapStore(Context app) {
		this.app = app;
		this.dir = new File(app.getCacheDir(), "images");
	}

	public static synchronized BitmapStore get(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.app != app) {
			instance = new BitmapStore(app);
		}
		return instance;
	}

	private File fileFor(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(url.getBytes("UTF-8"));
			// %040x pads the digest to 40 hex digits, so a digest with leading zero bytes still
			// gives a name of the same length.
			return new File(dir, String.format("%040x", new BigInteger(1, digest)));
		} catch (NoSuchAlgorithmException | IOException e) {
			// Both exceptions arise only if SHA-1 or UTF-8 were missing, and standard Java always
			// provides both.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The image stored for url, or null.
	 */
	public Bitmap getBitmap(String url) {
		File file = fileFor(url);
		return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	public void put(String url, byte[] data) throws IOException {
		// Creates the directory on first use; a later put for the same URL overwrites its file.
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(fileFor(url))) {
			out.write(data);
		}
	}
}
