/*
 * Handles a click on the Facebook check box. When the box reads unchecked it asks for
 * confirmation, whose buttons either disconnect or just refresh; otherwise it starts the Facebook
 * login through Utility and refreshes the state at once.
 */
package com.zensanex.photo_en_dessin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.Preference;

import com.zensanex.photo_en_dessin.cloud.facebook.Utility;

/**
 * The Facebook preference's click: connect, or confirm and disconnect through
 * FacebookDisconnectListener.
 */
final class FacebookPrefClickListener implements Preference.OnPreferenceClickListener {

    /**
     * Package-visible because FacebookDisconnectListener reads it through its parent reference.
     */
    final AccountMgrActivity activity;
    private final IconCheckBoxPreference checkPref;

    FacebookPrefClickListener(AccountMgrActivity activity, IconCheckBoxPreference checkPref) {
        this.activity = activity;
        this.checkPref = checkPref;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // isChecked already holds the new state here, so unchecked means the user turned Facebook
        // off and must confirm.
        if (!checkPref.isChecked()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setPositiveButton(R.string.yes, new FacebookDisconnectListener(this));
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.updateFacebookState();
                }
            });
            // The dialog is not cancelable, so neither the back key nor a touch outside can
            // dismiss it; it closes only through yes or no, and one of those handlers then runs.
            builder.setCancelable(false).setMessage(R.string.settings_confirm_dialog_mesasge).create().show();
        } else {
            Utility.login(activity);
            activity.updateFacebookState();
        }
        return false;
    }
}
