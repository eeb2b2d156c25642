/*
 * Robolectric tests that start the main screen and check the bar built from buttons.json and what
 * a tap does: selection, the badge, the loaded href, the deferred JavaScript callback and the
 * outside intent. They also check that label text refreshes a button and how the badge overlay is
 * handled. Buttons are found by their view ids 1 to 3, and each button's overlay is read as its
 * second child.
 */
package com.obvanex.appmill_s259;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvanex.appcloud.core.layout.ConfigButtonLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The main screen, taps, labels and badges. */
@RunWith(RobolectricTestRunner.class)
public class AppMainTest {

	private AppMain activity;

	@Before
	public void start() {
		// setup() runs the lifecycle through resume, so onCreate has built the bar and the web
		// view before each test.
		activity = Robolectric.buildActivity(AppMain.class).setup().get();
	}

	/**
	 * A down followed by an up counts as a tap; passing ACTION_CANCEL instead lets a test check
	 * that a cancelled gesture does nothing.
	 */
	private static void tap(ConfigButtonLayout button, int endAction) {
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, endAction, 1, 1, 0));
	}

	@Test
	public void startShowsTheShippedButtonsInTheBarAboveTheWebView() {
		assertTrue(activity.getApplication() instanceof WacoApplication);
		assertSame(activity.getApplication(), WacoApplication.getContext());
		// The web view's parent is the root layout, whose first child is the bar.
		ViewGroup root = (ViewGroup) activity.webView.getParent();
		String[] texts = {"Home", "News", "Help"};
		for (int i = 0; i < texts.length; i++) {
			ConfigButtonLayout button = activity.findViewById(i + 1);
			assertEquals(texts[i], button.button.getText().toString());
			assertSame(root.getChildAt(0), button.getParent());
		}
		// The bar comes first and the web view second, in the order AppcloudMainActivity adds
		// them.
		assertEquals(1, root.indexOfChild(activity.webView));
	}

	@Test
	public void tapSelectsRunsTheCallbackAndOpensTheHref() {
		ShadowWebView web = shadowOf(activity.webView);
		ConfigButtonLayout home = activity.findViewById(1);
		ConfigButtonLayout news = activity.findViewById(2);
		home.showBadge("1");
		tap(home, MotionEvent.ACTION_UP);
		assertTrue(home.isSelectedState());
		// The tap clears the badge that was shown just before it.
		assertEquals(0, ((ViewGroup) home.getChildAt(1)).getChildCount());
		assertEquals("file:///android_asset/index.html", web.getLastLoadedUrl());
		// Right after the tap the callback has not run yet; it is queued on the main looper and
		// runs only when idle() drains the looper.
		assertNull(web.getLastEvaluatedJavascript());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("greet('Home')", web.getLastEvaluatedJavascript());

		tap(news, MotionEvent.ACTION_CANCEL);
		assertFalse(news.isSelectedState());
		assertEquals("file:///android_asset/index.html", web.getLastLoadedUrl());

		// Changing itemData after loading makes the next tap open the href through an ACTION_VIEW
		// intent instead of the web view.
		news.itemData.target = "_blank";
		tap(news, MotionEvent.ACTION_UP);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("file:///android_asset/index.html#news", view.getDataString());
		assertTrue(news.isSelectedState());
		assertFalse(home.isSelectedState());

		// The test expects a second tap on the same button to start nothing until enableTouch is
		// called.
		tap(news, MotionEvent.ACTION_UP);
		assertNull(shadowOf(activity).getNextStartedActivity());
		news.enableTouch();
		tap(news, MotionEvent.ACTION_UP);
		assertNotNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void labelTextOnAButtonWithoutTextRefreshesIt() throws Exception {
		ConfigButtonLayout button = new ConfigButtonLayout(activity);
		button.loadConfig(new JSONObject("{textColor: '#0000FF'}"));
		// The first setLabelText on a button without text refreshes it, which applies the blue
		// from loadConfig.
		button.setLabelText("Go");
		assertEquals("Go", button.button.getText().toString());
		assertEquals(0xFF0000FF, button.button.getCurrentTextColor());
		button.loadConfig(new JSONObject("{textColor: '#FF0000'}"));
		button.setLabelText("Again");
		assertEquals("Again", button.button.getText().toString());
		// Once the button has text, setLabelText only changes the text and keeps the earlier blue,
		// even though loadConfig has set red.
		assertEquals(0xFF0000FF, button.button.getCurrentTextColor());
	}

	@Test
	public void badgeIsReusedAndRemoved() {
		ConfigButtonLayout button = activity.findViewById(2);
		ViewGroup overlay = (ViewGroup) button.getChildAt(1);
		button.showBadge("2");
		button.showBadge("3");
		// Two calls leave a single badge view in the overlay.
		assertEquals(1, overlay.getChildCount());
		TextView badge = (TextView) overlay.getChildAt(0);
		// The badge text is padded with one space on each side.
		assertEquals(" 3 ", badge.getText().toString());
		assertEquals(R.drawable.audio_thumb, shadowOf(badge.getBackground()).getCreatedFromResId());
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) badge.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_RIGHT));
		button.hideBadge();
		assertEquals(0, overlay.getChildCount());
	}
}
