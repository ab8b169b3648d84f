/*
 * Opens PrivacyPolicyActivity from the account manager screen when the view this is attached to is
 * clicked.
 */
package com.zensanex.photo_en_dessin;

import android.content.Intent;
import android.view.View;

final class PrivacyPolicyClickListener implements View.OnClickListener {
	final AccountMgrActivity activity;

	PrivacyPolicyClickListener(AccountMgrActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, PrivacyPolicyActivity.class));
	}
}
