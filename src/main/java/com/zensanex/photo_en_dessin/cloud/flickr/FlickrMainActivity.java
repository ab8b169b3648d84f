/*
 * Adds a paged grid of photos on top of FlickrListCloud. refresh resets the paging and calls
 * loadPage, and loadMore asks for further pages. Each list task reports through onPhotosLoaded,
 * which creates the adapter for the first page and appends later pages. Errors arrive on worker
 * threads, so onLoadError and onUserLoadError only post messages to the static
 * FlickrMessageHandler, which acts on the UI thread.
 */
package com.zensanex.photo_en_dessin.cloud.flickr;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.googlecode.flickrjandroid.FlickrException;
import com.googlecode.flickrjandroid.oauth.OAuth;
import com.googlecode.flickrjandroid.people.User;
import com.googlecode.flickrjandroid.photos.PhotoList;
import com.zensanex.photo_en_dessin.R;
import com.zensanex.photo_en_dessin.cache.ImageCache;
import com.zensanex.photo_en_dessin.cloud.CloudAccounts;

/**
 * Flickr photo browser: the signed-in user's photostream, or the public photos when no account is
 * connected, page by page in a grid. A tapped photo is downloaded and returned to the caller.
 */
public class FlickrMainActivity extends FlickrListCloud {

    // Static, since the user task reports its error through the static onUserLoadError.
    private static FlickrMessageHandler messageHandler;

    ImageLoader imageLoader;
    FlickrGridAdapter adapter;
    // The page the next list task loads, from 1.
    int page;

    private GridView grid;
    private TextView userName;
    private AsyncTask listTask;
    private boolean loading;
    private boolean lastPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flickr_main);
        imageView = (ImageView) findViewById(R.id.flickr_photo);
        userName = (TextView) findViewById(R.id.flickr_user);
        grid = (GridView) findViewById(R.id.flickr_grid);
        grid.setOnItemClickListener(new FlickrItemClickListener(this));
        grid.setOnScrollListener(new FlickrScrollListener(this));
        findViewById(R.id.flickr_refresh).setOnClickListener(new FlickrRefreshClickListener(this));
        findViewById(R.id.flickr_back).setOnClickListener(new FlickrActionClickListener(this));
        imageLoader = new ImageLoader();
        // A newer activity replaces an older one's handler, so errors go to the screen created
        // last.
        messageHandler = new FlickrMessageHandler(this, this);
        refresh();
    }

    @Override
    protected void onDestroy() {
        // Clears the static only if it still belongs to this activity, so destroying an old
        // instance doesn't silence a newer one.
        if (messageHandler != null && messageHandler.activity == this) {
            messageHandler = null;
        }
        super.onDestroy();
    }

    /**
     * Loads the first page again: the photostream with the user when an account is stored, the
     * public photos otherwise. A list still loading is dropped.
     */
    final void refresh() {
        if (listTask != null) {
            // cancel(false) doesn't interrupt the task, but a cancelled AsyncTask skips
            // onPostExecute, so its result doesn't reach the new grid.
            listTask.cancel(false);
        }
        page = 1;
        lastPage = false;
        // Dropping the adapter makes the first page to arrive build a new one instead of
        // appending.
        adapter = null;
        grid.setAdapter(null);
        userName.setText(R.string.cloud_flickr);
        OAuth oauth = CloudAccounts.getFlickrToken(this);
        // The user is loaded only for a stored account with a user id; otherwise the title stays
        // cloud_flickr.
        if (oauth != null && oauth.getUser() != null) {
            new PhotoDetailTask(this).execute(new OAuth[] { oauth });
        }
        loadPage();
    }

    /**
     * Loads the next page, unless one is loading or the last one came back empty.
     */
    final void loadMore() {
        if (!loading && !lastPage) {
            loadPage();
        }
    }

    private void loadPage() {
        // Set before starting, so loadMore won't start a second request for the same page.
        loading = true;
        OAuth oauth = CloudAccounts.getFlickrToken(this);
        if (oauth != null && oauth.getUser() != null) {
            listTask = new PhotoListTask(this).execute(new OAuth[] { oauth });
        } else {
            listTask = new PhotoInfoTask(this).execute();
        }
    }

    final void onPhotosLoaded(PhotoList photos) {
        loading = false;
        // A failed page clears loading but leaves page and lastPage unchanged, so the next
        // loadMore asks for the same page again.
        if (photos == null) {
            return;
        }
        if (adapter == null) {
            adapter = new FlickrGridAdapter(this, this, photos);
            grid.setAdapter(adapter);
        } else {
            adapter.photos.addAll(photos);
            adapter.notifyDataSetChanged();
        }
        // An empty page stops further loading. page advances either way: after page 1 arrives, the
        // next request is for page 2.
        lastPage = photos.isEmpty();
        page++;
    }

    /**
     * Called on the worker thread: a token the service refuses forgets the account and reloads,
     * any other error shows a toast.
     */
    final void onLoadError(Exception e) {
        FlickrMessageHandler handler = messageHandler;
        // Only a FlickrException with error code "98" takes the first branch; every other error
        // goes to onUserLoadError, and with no handler nothing is shown.
        if (handler != null && e instanceof FlickrException
                && "98".equals(((FlickrException) e).getErrorCode())) {
            handler.sendEmptyMessage(8704);
        } else {
            onUserLoadError();
        }
    }

    final void onUserLoaded(User user) {
        userName.setText(user.getUsername());
    }

    /**
     * Called on the worker thread.
     */
    static void onUserLoadError() {
        FlickrMessageHandler handler = messageHandler;
        if (handler != null) {
            // The text is read through the handler's own activity, so this static method needs no
            // activity of its own.
            handler.obtainMessage(8705, handler.activity.getString(R.string.an_error_occurred))
                    .sendToTarget();
        }
    }

    /**
     * Downloads the photo into the cloud folder of the external cache, which the editor's cache
     * clean-up leaves alone.
     */
    final void downloadPhoto(String url) {
        // The file is named after the URL's last path segment: a URL ending in /123_abc.jpg is
        // saved as 123_abc.jpg.
        download(ImageCache.getFilePath(this, "flickr", Uri.parse(url).getLastPathSegment()), url);
    }
}
