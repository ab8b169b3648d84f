/*
 * Handles the Yes button of the Twitter disconnect confirmation: clears the account through
 * CloudAccounts, then AccountStore, and calls updateTwitterState last so the refresh follows both
 * clears.
 */
package com.zensanex.photo_en_dessin;

import android.content.DialogInterface;

import com.zensanex.photo_en_dessin.cloud.CloudAccounts;
import com.zensanex.photo_en_dessin.cache.AccountStore;

final class TwitterDisconnectListener implements DialogInterface.OnClickListener {

	final TwitterPrefClickListener parent;

	TwitterDisconnectListener(TwitterPrefClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		CloudAccounts.clearAccount(parent.activity);
		AccountStore.clear(parent.activity);
		parent.activity.updateTwitterState();
	}
}
