/*
 * A Runnable that performs one HTTP GET of url and hands the parsed result to a ResultCallback.
 * run picks Apache HttpClient or HttpURLConnection by API level and sets 60-second timeouts. It
 * calls the subclass's parseResponse or parseConnection only on a 200 status, and any failure ends
 * in callback.onError. cancel may run on another thread: it sets the shared cancelled flag, which
 * run checks between steps so that no callback follows cancellation, and it shuts down or
 * disconnects the live connection. The finished flag marks that run has completed, so a later
 * cancel does nothing.
 */
package com.zensanex.photo_en_dessin.cloud.config;

import android.os.Build;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public abstract class HttpFetchTask<T> implements Runnable {
	protected String url;
	protected AtomicBoolean cancelled;
	/**
	 * Weak and package-private so ConnectionCloser can reach the live connection without keeping
	 * it alive.
	 */
	WeakReference<HttpURLConnection> connectionRef;
	private AtomicBoolean finished;
	private WeakReference<HttpClient> clientRef;
	// Apache HttpClient is used below API 14, HttpURLConnection otherwise
	private boolean legacyHttp;
	private ResultCallback<T> callback;

	protected abstract T parseResponse(HttpResponse response);

	protected abstract T parseConnection(HttpURLConnection connection) throws IOException;

	public HttpFetchTask(String url, ResultCallback<T> callback) {
		this.url = url;
		this.callback = callback;
		this.cancelled = new AtomicBoolean(false);
		this.finished = new AtomicBoolean(false);
		this.legacyHttp = Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	@Override
	public void run() {
		// Runs the request at the lowest thread priority so it does not compete with foreground
		// work.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
		if (!this.cancelled.get()) {
			T result = null;
			if (this.callback != null) {
				Exception error;
				if (this.legacyHttp) {
					HttpClient httpClient = new DefaultHttpClient();
					try {
						HttpConnectionParams.setSocketBufferSize(httpClient.getParams(), 8192);
						HttpParams params = httpClient.getParams();
						params.setParameter("http.connection.timeout", Integer.valueOf(60000));
						params.setParameter("http.socket.timeout", Integer.valueOf(60000));
					} catch (NoSuchMethodError nsme) {
						nsme.printStackTrace();
					}
					// Stored before execute so that cancel can shut down this client's connection
					// manager while the request is running.
					this.clientRef = new WeakReference<HttpClient>(httpClient);
					HttpGet httpGet = new HttpGet(URI.create(this.url));
					if (!this.cancelled.get()) {
						HttpResponse response = null;
						try {
							response = httpClient.execute(httpGet);
							error = null;
						} catch (Exception e) {
							e.printStackTrace();
							error = e;
						}
						if (!this.cancelled.get()) {
							if (error == null) {
								if (response == null) {
									new NullPointerException("response is null !");
								} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
									// Checked again after the network call because cancel may have
									// happened while it was running.
									if (this.cancelled.get()) {
										this.finished.set(true);
										return;
									}
									try {
										result = parseResponse(response);
									} catch (Exception e2) {
										error = e2;
										e2.printStackTrace();
									}
									if (error == null) {
										if (!this.cancelled.get()) {
											this.callback.onResult(result);
										}
										// Set even when cancellation came during parsing; in that
										// case the result is dropped.
										this.finished.set(true);
										return;
									}
								}
							}
							if (!this.cancelled.get()) {
								this.callback.onError();
							}
						}
					}
				} else {
					HttpURLConnection connection = null;
					try {
						connection = (HttpURLConnection) new URL(this.url).openConnection();
						connection.setConnectTimeout(60000);
						connection.setReadTimeout(60000);
						connection.setRequestMethod("GET");
						if (this.cancelled.get()) {
							this.finished.set(true);
							return;
						}
						// Recorded before connect so that a cancel during the connect can still
						// disconnect it.
						this.connectionRef = new WeakReference<HttpURLConnection>(connection);
						connection.connect();
						error = null;
					} catch (Exception e) {
						error = e;
						e.printStackTrace();
					}
					if (!this.cancelled.get()) {
						// Stays -1 when connect or getResponseCode failed, which sends the flow to
						// onError.
						int responseCode = -1;
						if (error == null && connection != null) {
							try {
								responseCode = connection.getResponseCode();
							} catch (Exception e) {
								error = e;
								e.printStackTrace();
							}
						}
						if (responseCode == HttpURLConnection.HTTP_OK) {
							if (this.cancelled.get()) {
								this.finished.set(true);
								return;
							}
							try {
								result = parseConnection(connection);
							} catch (Exception e) {
								error = e;
								e.printStackTrace();
							}
							if (error == null) {
								if (!this.cancelled.get()) {
									this.callback.onResult(result);
								}
								this.finished.set(true);
								return;
							}
						}
						// Reached for a non-200 status, a connection failure or a parse exception,
						// unless the task was cancelled.
						if (!this.cancelled.get()) {
							this.callback.onError();
						}
					}
				}
			}
			this.finished.set(true);
		}
	}

	/**
	 * Returns without action if the task was already cancelled or finished, so repeated calls are
	 * harmless.
	 */
	public final void cancel() {
		if (!this.cancelled.get() && !this.finished.get()) {
			this.cancelled.set(true);
			if (this.legacyHttp) {
				if (this.clientRef != null) {
					HttpClient httpClient = this.clientRef.get();
					if (httpClient != null) {
						try {
							ClientConnectionManager connectionManager = httpClient.getConnectionManager();
							if (connectionManager != null) {
								connectionManager.shutdown();
							}
						} catch (Exception e) {
						}
					}
				}
			} else if (this.connectionRef != null && this.connectionRef.get() != null) {
				// disconnect off the calling thread
				new ConnectionCloser(this).start();
			}
		}
	}
}
