/*
 * Hosts a web view with JavaScript enabled and two inner helpers that work on it: CallbackManager
 * runs callback strings in it as script, and Navigator either loads an href into it or hands the
 * href to another app. Both helpers read the outer webView field, so they work only after onCreate
 * has set that field. pendingQueue gives callers a queue for deferring work to the main thread.
 */
package com.obvanex.appcloud.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.obvanex.appcloud.core.event.CallbackQueue;

/**
 * An activity with a web view, in which button callbacks run and pages open.
 */
public class AppcloudActivity extends Activity {

	public WebView webView;
	public final CallbackManager callbackManager = new CallbackManager();
	public final Navigator navigator = new Navigator();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
	}

	public class CallbackManager {
		public final CallbackQueue pendingQueue = new CallbackQueue();

		/**
		 * Runs the callback as JavaScript in the web view.
		 */
		public void runCallback(String callback) {
			// No value callback is passed, so whatever the script returns is dropped.
			webView.evaluateJavascript(callback, null);
		}
	}

	public class Navigator {
		/**
		 * Nothing for an empty href; target "_blank" opens it in another app, any other target in
		 * the web view.
		 */
		public void open(String href, String target) {
			if (href == null || href.length() == 0) {
				return;
			}
			if ("_blank".equals(target)) {
				// ACTION_VIEW lets the system choose an app that handles the URI.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(href)));
			} else {
				webView.loadUrl(href);
			}
		}
	}
}
