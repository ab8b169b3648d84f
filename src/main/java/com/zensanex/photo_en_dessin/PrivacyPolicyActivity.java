/*
 * Activity that only sets the privacy policy layout as its content; it keeps no state and handles
 * no input.
 */
package com.zensanex.photo_en_dessin;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the privacy policy text.
 */
public final class PrivacyPolicyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_policy_activity);
	}
}
