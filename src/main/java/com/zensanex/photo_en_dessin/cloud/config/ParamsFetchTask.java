/*
 * Gives HttpFetchTask two ways to turn a response into text, one for an HttpClient HttpResponse
 * and one for an HttpURLConnection, both read as UTF-8.
 */
package com.zensanex.photo_en_dessin.cloud.config;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;

/**
 * Fetches the config params and answers with the response body as text.
 */
final class ParamsFetchTask extends HttpFetchTask<String> {

    ParamsFetchTask(String url, CloudLoader loader) {
        super(url, loader);
    }

    @Override
    protected String parseResponse(HttpResponse response) {
        // An IOException here is printed and becomes a null result, while the connection path lets
        // it propagate.
        try {
            return FileUtils.readString(response.getEntity().getContent(), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected String parseConnection(HttpURLConnection connection) throws IOException {
        return FileUtils.readString(connection.getInputStream(), "UTF-8");
    }
}
