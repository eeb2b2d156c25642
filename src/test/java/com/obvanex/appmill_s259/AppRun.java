/*
 * Starts AppMain, runs the queued main-thread work and prints each bar button's id, text,
 * visibility and on-screen bounds. It then draws the whole window into a bitmap and saves it as a
 * PNG; it asserts nothing. The NATIVE graphics mode is what makes the drawn bitmap hold real
 * pixels.
 */
package com.obvanex.appmill_s259;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.obvanex.appcloud.core.layout.ConfigButtonLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric: `mvn -q test -Dtest=AppRun`. Prints the buttons of the
 * main screen's bar and writes the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

	@Test
	public void run() throws Exception {
		AppMain activity = Robolectric.buildActivity(AppMain.class).setup().get();
		// Drains the callbacks queued during start, so the printed state includes their effects.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup bar = (ViewGroup) activity.webView.getParent();
		// The web view's parent is the root layout, whose first child is the bar.
		bar = (ViewGroup) bar.getChildAt(0);
		for (int i = 0; i < bar.getChildCount(); i++) {
			ConfigButtonLayout button = (ConfigButtonLayout) bar.getChildAt(i);
			Rect bounds = new Rect();
			// Gives the bounds in window coordinates.
			button.getGlobalVisibleRect(bounds);
			System.out.println("button id=" + button.getId() + " text=\"" + button.button.getText() + "\" "
					+ (button.getVisibility() == View.VISIBLE ? "visible" : "gone") + " bounds=" + bounds.toShortString());
		}
		View screen = activity.getWindow().getDecorView();
		// Sizes the bitmap from the laid-out decor view, which covers the whole window.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, which is the project root when the test
		// runs through Maven.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/screen.png");
	}
}
