/*
 * Wraps a main-looper Handler so that tasks enqueued from any thread run one after another on the
 * main thread.
 */
package com.obvanex.appcloud.core.event;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks in order on the main thread, after the current event.
 */
public class CallbackQueue {

	public interface Task {
		void run();
	}

	private final Handler handler = new Handler(Looper.getMainLooper());

	public void enqueue(final Task task) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				task.run();
			}
		});
	}
}
