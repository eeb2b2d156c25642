/*
 * Checks how a JSON object becomes a ConfigButtonLayout's settings and view state, and the merge
 * rules of loadConfig. Values persist across calls on the same layout, some keys fall back to
 * others, and input that is not an array, or null, leaves fields alone.
 */
package com.obvanex.appmill_s259;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;

import com.obvanex.appcloud.core.layout.ConfigButtonLayout;
import com.obvanex.appcloud.core.model.ButtonConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A button configured from JSON, and loadConfig's rules. */
@RunWith(RobolectricTestRunner.class)
public class ButtonConfigTest {

	/**
	 * Each test instance gets a freshly started activity, which serves only as a context.
	 */
	private final AppMain activity = Robolectric.buildActivity(AppMain.class).setup().get();

	@Test
	public void jsonConfiguresTheButton() throws Exception {
		RelativeLayout parent = new RelativeLayout(activity);
		ConfigButtonLayout layout = new ConfigButtonLayout(activity);
		// The parent is a RelativeLayout because the assertions below cast the layout's params to
		// RelativeLayout.LayoutParams.
		parent.addView(layout);
		layout.loadConfig(new JSONObject("{identifier: 1, text: ' Hi ', textColor: '#FF0000', textActiveColor: '#00FF00',"
				+ " font: ['serif', 20, 1], padding: [1, 2, 3, 4], margin: [5, 6, 7, 8], layout: 2, viewId: 42, visible: false}"));
		layout.refresh();
		// The text ' Hi ' is trimmed to "Hi".
		assertEquals("Hi", layout.button.getText().toString());
		assertEquals(0xFFFF0000, layout.button.getCurrentTextColor());
		assertEquals(0xFF00FF00, layout.button.getTextColors().getColorForState(new int[] {android.R.attr.state_selected}, 0));
		assertEquals(20f, layout.button.getTextSize(), 0.01f);
		// The third font entry is the style, and 1 equals Typeface.BOLD.
		assertEquals(Typeface.BOLD, layout.button.getTypeface().getStyle());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
		// layout 2 aligns the button to the parent's right and centres it vertically.
		assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_RIGHT));
		assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.CENTER_VERTICAL));
		// Inset arrays run top, right, bottom, left: margin [5, 6, 7, 8] gives left 8, and padding
		// [1, 2, 3, 4] gives top 1 and left 4.
		assertEquals(8, params.leftMargin);
		assertEquals(5, params.topMargin);
		assertEquals(6, params.rightMargin);
		assertEquals(7, params.bottomMargin);
		assertEquals(4, layout.getPaddingLeft());
		assertEquals(1, layout.getPaddingTop());
		assertEquals(42, layout.getId());
		assertEquals(View.GONE, layout.getVisibility());
	}

	@Test
	public void loadConfigRules() throws Exception {
		ConfigButtonLayout layout = new ConfigButtonLayout(activity);
		ButtonConfig config = layout.loadConfig(new JSONObject("{identifier: -1, type: 3, context: 5}"));
		// With identifier -1, the type value 3 supplies the identifier.
		assertEquals(3, config.identifier);
		layout.loadConfig(new JSONObject("{identifier: -1, type: -1}"));
		// With both set to -1, the context value 5 kept from the earlier call becomes the
		// identifier.
		assertEquals(5, config.identifier);

		layout.loadConfig(new JSONObject("{textColor: '#0000FF', textActiveColor: '#FFFFFF'}"));
		// A white active colour ends up equal to the text colour.
		assertEquals(0xFF0000FF, config.textActiveColor);

		layout.loadConfig(new JSONObject("{bgImg: 'local://bg', foreImg: ' ab '}"));
		// With a local bgImg, foreImg is replaced by the bgImg value.
		assertEquals("local://bg", config.foreImg);

		layout.loadConfig(new JSONObject("{toggleIcon: 'local://toggle'}"));
		// A toggle icon given without a click icon also becomes the click icon.
		assertEquals("local://toggle", config.clickIcon);

		ButtonConfig.Insets padding = config.padding;
		layout.loadConfig(new JSONObject("{padding: 5}"));
		// A padding value that is not an array keeps the same Insets object.
		assertSame(padding, config.padding);

		layout.loadConfig(null);
		// null JSON leaves every field as it was.
		assertEquals(5, config.identifier);
		assertEquals("local://bg", config.bgImg);
	}
}
