/*
 * Runs image loading end to end against an in-process HTTP server on a free localhost port.
 * Backgrounds and icons download on worker threads, land in BitmapStore and ImageCache, and are
 * fitted to size when they arrive. Selection swaps in the active images, and failed downloads
 * leave the button without images. Tests poll the main looper, because results are posted back to
 * it.
 */
package com.obvanex.appmill_s259;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.obvanex.appcloud.core.layout.ConfigButtonLayout;
import com.obvanex.appcloud.task.ImageDownloadTask;
import com.obvanex.appcloud.util.BitmapStore;
import com.obvanex.appcloud.util.Constants;
import com.obvanex.appcloud.util.DisplayUtils;
import com.obvanex.appcloud.util.ImageCache;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** Backgrounds, icons and the selected state, with images from a local server. */
@RunWith(RobolectricTestRunner.class)
public class ButtonImagesTest {

	private HttpServer server;
	/**
	 * Counts 404 responses, so a test can wait until its failing downloads have been answered.
	 */
	private final AtomicInteger missing = new AtomicInteger();
	private AppMain activity;

	@Before
	public void setUp() throws Exception {
		// Serves a black PNG of W x H for /NAME-WxH.png, 404 for anything else.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Each request gets a freshly encoded PNG whose size comes from the path, so every URL
		// states the dimensions the test expects.
		server.createContext("/", exchange -> {
			Matcher size = Pattern.compile("/\\w+-(\\d+)x(\\d+)\\.png").matcher(exchange.getRequestURI().getPath());
			if (!size.matches()) {
				missing.incrementAndGet();
				exchange.sendResponseHeaders(404, -1);
			} else {
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(new BufferedImage(Integer.parseInt(size.group(1)), Integer.parseInt(size.group(2)), BufferedImage.TYPE_INT_RGB), "png", png);
				exchange.sendResponseHeaders(200, png.size());
				exchange.getResponseBody().write(png.toByteArray());
			}
			// For a 404 the length of -1 means no body is sent; close ends the exchange in both
			// cases.
			exchange.close();
		});
		server.start();
		activity = Robolectric.buildActivity(AppMain.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private String url(String path) {
		// Reads the port from the bound address because the server was created with port 0.
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
	}

	/**
	 * Configures and refreshes a detached layout; any downloads it starts are then polled for with
	 * await.
	 */
	private ConfigButtonLayout button(String json) throws Exception {
		ConfigButtonLayout layout = new ConfigButtonLayout(activity);
		layout.loadConfig(new JSONObject(json));
		layout.refresh();
		return layout;
	}

	private static Bitmap bitmapOf(Drawable drawable) {
		// Returns null for any drawable that is not a bitmap, including none, so await keeps
		// polling until the downloaded bitmap is set.
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	/** Runs the main looper until probe gives a value that is not null. */
	private static <T> T await(Callable<T> probe) throws Exception {
		// 200 rounds of 25 ms give about five seconds before the test fails.
		for (int i = 0; i < 200; i++) {
			// Running the posted messages lets BaseTask callbacks reach the button between probes.
			shadowOf(Looper.getMainLooper()).idle();
			T value = probe.call();
			if (value != null) {
				return value;
			}
			Thread.sleep(25);
		}
		fail("timed out");
		return null;
	}

	private void awaitFresh(String... urls) throws Exception {
		for (String image : urls) {
			// Waits on ImageCache, which ImageDownloadTask marks only after the file is stored.
			await(() -> ImageCache.getInstance().getStatus(image) == Constants.CACHE_FRESH ? image : null);
		}
	}

	@Test
	public void backgroundIsDownloadedStoredAndFitted() throws Exception {
		String bg = url("bg-40x20.png");
		ConfigButtonLayout layout = button("{buttonType: 1, minHeight: 10, bgImg: '" + bg + "'}");
		// The 40x20 image fitted to minHeight 10 gives 20x10.
		Bitmap shown = await(() -> bitmapOf(layout.getBackground()));
		assertEquals(20, shown.getWidth());
		assertEquals(10, shown.getHeight());
		assertNotNull(BitmapStore.get(activity).getBitmap(bg));
		assertEquals(Constants.CACHE_FRESH, ImageCache.getInstance().getStatus(bg));
		// A second button with the same URL shows the fitted image right after refresh, without
		// waiting, because the image is already stored and fresh.
		assertEquals(20, bitmapOf(button("{buttonType: 1, minHeight: 10, bgImg: '" + bg + "'}").getBackground()).getWidth());

		ConfigButtonLayout tiled = button("{identifier: " + Constants.TILED_IDENTIFIER + ", buttonType: 1, maxEms: 2, bgImg: '" + url("tile-8x8.png") + "'}");
		Bitmap tile = await(() -> bitmapOf(tiled.getBackground()));
		// The tiled background takes the measured width and half the 12 sp line height, not the
		// 8x8 of the downloaded tile.
		assertEquals(tiled.measureWidth(), tile.getWidth());
		assertEquals(DisplayUtils.lineHeight(12) / 2, tile.getHeight());

		ConfigButtonLayout local = button("{buttonType: 1, bgImg: '" + Constants.LOCAL_PREFIX + "audio_thumb'}");
		// The local prefix loads the drawable from the app's resources without a download.
		assertEquals(R.drawable.audio_thumb, shadowOf(local.getBackground()).getCreatedFromResId());
	}

	@Test
	public void iconsArePlacedByTextAlignAndFitted() throws Exception {
		ConfigButtonLayout top = button("{textAlign: 3, iconWidth: 10, iconHeight: 10, icon: '" + url("icon-40x20.png") + "'}");
		// textAlign 3 puts the icon on top (compound index 1); the 40x20 image fitted into 10x10
		// becomes 10x5.
		Drawable icon = await(() -> top.button.getCompoundDrawables()[1]);
		assertEquals(10, icon.getIntrinsicWidth());
		assertEquals(5, icon.getIntrinsicHeight());

		ConfigButtonLayout left = button("{textAlign: 4, icon: '" + Constants.LOCAL_PREFIX + "audio_thumb'}");
		// textAlign 4 puts the icon on the left only.
		assertNotNull(left.button.getCompoundDrawables()[0]);
		assertNull(left.button.getCompoundDrawables()[2]);
	}

	@Test
	public void selectedStateShowsActiveColourForeImageAndToggleIcon() throws Exception {
		String bg = url("bg-40x20.png"), fore = url("fore-20x20.png"), icon = url("icon-10x10.png"), toggle = url("toggle-14x14.png");
		ConfigButtonLayout layout = button("{buttonType: 1, minHeight: 20, textAlign: 3, text: 'A', textColor: '#0000FF', textActiveColor: '#FF0000',"
				+ " bgImg: '" + bg + "', foreImg: '" + fore + "', icon: '" + icon + "', toggleIcon: '" + toggle + "'}");
		// All four images are downloaded before the selection checks, so the swaps use images that
		// are already loaded.
		awaitFresh(bg, fore, icon, toggle);

		// A fore image that arrives after refresh leaves an unselected button's background alone.
		String late = url("late-20x20.png");
		ConfigButtonLayout unselected = button("{buttonType: 1, minHeight: 20, bgImg: '" + bg + "', foreImg: '" + late + "'}");
		awaitFresh(late);
		// The pause and idle give any late callback time to run before the check that the 40-wide
		// background stayed.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(40, bitmapOf(unselected.getBackground()).getWidth());

		layout.setSelectedState(true);
		assertEquals(0xFFFF0000, layout.button.getCurrentTextColor());
		// When selected, the 20x20 fore image replaces the background and the 14-wide toggle icon
		// replaces the icon.
		assertEquals(20, bitmapOf(layout.getBackground()).getWidth());
		assertEquals(14, layout.button.getCompoundDrawables()[1].getIntrinsicWidth());

		layout.setSelectedState(false);
		assertEquals(0xFF0000FF, layout.button.getCurrentTextColor());
		// Deselecting restores the 40x20 background and the 10-wide icon.
		assertEquals(40, bitmapOf(layout.getBackground()).getWidth());
		assertEquals(10, layout.button.getCompoundDrawables()[1].getIntrinsicWidth());

		layout.loadConfig(new JSONObject("{clickIcon: '" + toggle + "', toggleIcon: '" + Constants.LOCAL_PREFIX + "audio_thumb'}"));
		layout.setSelectedState(true);
		// With both set, the local toggle icon, 24 wide, is shown instead of the 14-wide image of
		// the click icon.
		assertEquals(24, layout.button.getCompoundDrawables()[1].getIntrinsicWidth());
	}

	@Test
	public void failedOrMissingImageCallsBackWithNullAndLeavesTheButton() throws Exception {
		String gone = url("gone");
		ConfigButtonLayout layout = button("{buttonType: 1, textAlign: 3, bgImg: '" + gone + "', icon: '" + gone + "'}");
		Object[][] results = new Object[2][];
		// Calls the download task directly, once with a URL that gets a 404 and once with a null
		// URL.
		new ImageDownloadTask(activity, null, true, 0, 0, false, (ret, reason) -> results[0] = new Object[] {ret, reason}).start(new String[] {gone});
		new ImageDownloadTask(activity, null, true, 0, 0, false, (ret, reason) -> results[1] = new Object[] {ret, reason}).start(new String[] {null});
		// Waits for both callbacks and for at least four 404s, so the layout's own failed
		// downloads have been answered too.
		await(() -> results[0] != null && results[1] != null && missing.get() >= 4 ? true : null);
		for (Object[] result : results) {
			assertNull(result[0]);
			// Each call reports a reason and no bitmap.
			assertNotNull(result[1]);
		}
		// Extra time and an idle let any late callback show before the checks that nothing was set
		// or stored.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(bitmapOf(layout.getBackground()));
		assertNull(layout.button.getCompoundDrawables()[1]);
		// A failed fetch stores nothing.
		assertNull(BitmapStore.get(activity).getBitmap(gone));
	}
}
