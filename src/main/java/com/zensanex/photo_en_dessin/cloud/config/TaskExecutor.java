/*
 * Provides the shared executor on which fetch tasks run; it is created once when the class loads.
 */
package com.zensanex.photo_en_dessin.cloud.config;

import android.os.Build;

import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskExecutor {
	private static AbstractExecutorService executor;

	public static AbstractExecutorService getExecutor() {
		return executor;
	}

	static {
		// Above Donut a TimeoutThreadPoolExecutor counting in seconds is used. Older releases get
		// a single-thread pool with an unbounded queue, so tasks there run one at a time in
		// submission order.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
			TimeoutThreadPoolExecutor timeoutThreadPoolExecutor = new TimeoutThreadPoolExecutor(TimeUnit.SECONDS, new LinkedBlockingQueue());
			executor = timeoutThreadPoolExecutor;
			timeoutThreadPoolExecutor.configure();
		} else {
			executor = new ThreadPoolExecutor(1, 1, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue());
		}
	}
}
