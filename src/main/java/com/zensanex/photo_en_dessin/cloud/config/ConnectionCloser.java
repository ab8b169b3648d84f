/*
 * A thread that disconnects the HttpURLConnection a HttpFetchTask is using, so cancel can abort a
 * request without blocking its caller; failures and already collected connections are ignored.
 */
package com.zensanex.photo_en_dessin.cloud.config;

import java.net.HttpURLConnection;

final class ConnectionCloser extends Thread {
	final HttpFetchTask task;

	ConnectionCloser(HttpFetchTask httpFetchTask) {
		super();
		this.task = httpFetchTask;
	}

	@Override
	public final void run() {
		if (this.task.connectionRef != null) {
			HttpURLConnection connection = (HttpURLConnection) this.task.connectionRef.get();
			if (connection != null) {
				try {
					connection.disconnect();
				} catch (Exception e) {
				}
			}
		}
	}
}
