/*
 * A callback that a HttpFetchTask calls on its worker thread with either the parsed result or a
 * failure.
 */
package com.zensanex.photo_en_dessin.cloud.config;

public interface ResultCallback<T> {
	void onError();

	void onResult(T t);
}
