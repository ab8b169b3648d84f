/*
 * Keeps the Facebook sign-in state in CloudAccounts. login stores the user name and token of the
 * active Session, and logout closes that session and removes both. isLoggedIn looks only at the
 * stored token, not at the Session.
 */
package com.zensanex.photo_en_dessin.cloud.facebook;

import android.content.Context;
import android.os.Build;

import com.facebook.Session;
import com.zensanex.photo_en_dessin.cloud.CloudAccounts;

/**
 * The Facebook account: sign-in through the Facebook Session, with the user and token kept in
 * CloudAccounts.
 */
public final class Utility {

    /**
     * Facebook is offered from Android 2.2 on, as in the photo sources dialog.
     */
    public static boolean isAvailable() {
        // FROYO is API level 8.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static boolean isLoggedIn(Context context) {
        return getAccessToken(context) != null;
    }

    public static String getAccessToken(Context context) {
        return CloudAccounts.getFacebookAccessToken(context);
    }

    public static void login(Context context) {
        Session session = Session.openActiveSession();
        CloudAccounts.saveFacebookAccount(context, session.getUserName(), session.getAccessToken());
    }

    public static void logout(Context context) {
        Session session = Session.getActiveSession();
        // With no active session, only the stored account is removed.
        if (session != null) {
            session.closeAndClearTokenInformation();
        }
        CloudAccounts.saveFacebookAccount(context, null, null);
    }
}
