/*
 * Builds the main screen from assets/buttons.json as a vertical layout: a bar of
 * ConfigButtonLayout views on top and the inherited web view below it. Each button is configured,
 * refreshed and given this activity as its click listener. onClick then walks the whole bar so
 * that exactly the tapped button ends up selected.
 */
package com.obvanex.appcloud.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvanex.appcloud.core.event.ButtonClickListener;
import com.obvanex.appcloud.core.layout.ConfigButtonLayout;

import org.json.JSONArray;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The main screen: a bar of the buttons in assets/buttons.json above the web view. A tapped button
 * becomes the selected one of the bar.
 */
public class AppcloudMainActivity extends AppcloudActivity implements ButtonClickListener {

	private RelativeLayout bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		bar = new RelativeLayout(this);
		root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// A height of 0 with weight 1 lets the web view fill all the space that the wrap-content
		// bar leaves.
		root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		try (InputStream in = getAssets().open("buttons.json")) {
			// The \A delimiter makes next() return the whole asset as one string.
			JSONArray buttons = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			int previousId = -1;
			for (int i = 0; i < buttons.length(); i++) {
				ConfigButtonLayout button = new ConfigButtonLayout(this);
				// Chains the buttons: each one gets the viewId of the button before it, and the
				// first gets -1.
				button.siblingId = previousId;
				button.loadConfig(buttons.getJSONObject(i));
				button.refresh();
				button.setClickListener(this);
				bar.addView(button);
				previousId = button.itemData.viewId;
			}
		} catch (Exception e) {
			// Any read or parse failure stops onCreate, so the activity cannot start without a
			// readable buttons.json.
			throw new IllegalStateException("cannot read assets/buttons.json", e);
		}
	}

	@Override
	public void onClick(int viewId) {
		// Casts every child to ConfigButtonLayout, which holds because onCreate adds nothing else
		// to the bar.
		for (int i = 0; i < bar.getChildCount(); i++) {
			ConfigButtonLayout button = (ConfigButtonLayout) bar.getChildAt(i);
			boolean selected = button.getId() == viewId;
			// setSelectedState refreshes the button, so only buttons whose state changes get it.
			if (button.isSelectedState() != selected) {
				button.setSelectedState(selected);
			}
		}
	}
}
