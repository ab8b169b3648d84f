/*
 * The default onResult hands the fetched text to onLoaded, so implementers supply only onLoaded
 * and onError.
 */
package com.zensanex.photo_en_dessin.cloud.config;

/**
 * A ResultCallback for the config text: the fetched text goes to onLoaded.
 */
public interface CloudLoader extends ResultCallback<String> {
    void onLoaded(Object response);

    @Override
    void onError();

    @Override
    default void onResult(String response) {
        onLoaded(response);
    }
}
