/*
 * Scroll listener that marks the activity's imageLoader busy while the grid flings and not busy in
 * any other scroll state. When scrolling stops at the end of the grid, it loads more photos.
 */
package com.zensanex.photo_en_dessin.cloud.flickr;

import android.widget.AbsListView;

final class FlickrScrollListener implements AbsListView.OnScrollListener {

	final FlickrMainActivity activity;

	FlickrScrollListener(FlickrMainActivity owner) {
		super();
		activity = owner;
	}

	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			activity.imageLoader.setBusy(true);
			break;
		default:
			activity.imageLoader.setBusy(false);
		}
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Example: with 40 items, stopping with position 39 visible calls loadMore, while
			// stopping at 38 does not.
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
				activity.loadMore();
			}
		}
	}
}
