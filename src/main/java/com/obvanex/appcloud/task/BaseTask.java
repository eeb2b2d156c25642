/*
 * Runs a subclass's doWork on a new thread for each start call and posts the outcome back through
 * a main-looper Handler. onComplete therefore runs on the main thread, and only when the main
 * looper processes messages. Only Exception is caught, and ret and reason are both null when
 * doWork returns null.
 */
package com.obvanex.appcloud.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Background work: doWork runs on its own thread, and its result, or the exception that stopped
 * it as the reason, goes to the callback on the main thread.
 */
public abstract class BaseTask {

	public interface Callback {
		void onComplete(Object ret, Object reason);
	}

	private final Callback callback;

	protected BaseTask(Callback callback) {
		this.callback = callback;
	}

	protected abstract Object doWork(String[] params) throws Exception;

	public void start(final String[] params) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				Object ret = null;
				Object reason = null;
				try {
					ret = doWork(params);
				} catch (Exception e) {
					reason = e;
				}
				// Copies the values into final locals so that the posted Runnable can capture
				// them.
				final Object result = ret, why = reason;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onComplete(result, why);
						}
					}
				});
			}
		}).start();
	}
}
