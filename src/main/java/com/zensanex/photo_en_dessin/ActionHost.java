package com.zensanex.photo_en_dessin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.Preference;

import com.zensanex.photo_en_dessin.cloud.facebook.Utility;

/**
 * The Facebook preference's click: connect, or confirm and disconnect through HostActionListener.
 */
final class ActionHost implements Preference.OnPreferenceClickListener {

    final AccountMgrActivity target;
    private final IconCheckBoxPreference checkPref;

    ActionHost(AccountMgrActivity target, IconCheckBoxPreference checkPref) {
        this.target = target;
        this.checkPref = checkPref;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // isChecked already holds the new state here, so unchecked means the user turned Facebook
        // off and must confirm.
        if (!checkPref.isChecked()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(target);
            builder.setPositiveButton(R.string.yes, new HostActionListener(this));
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    target.updateFacebookState();
                }
            });
            builder.setCancelable(false).setMessage(R.string.settings_confirm_dialog_mesasge).create().show();
        } else {
            Utility.login(target);
            target.updateFacebookState();
        }
        return false;
    }
}
