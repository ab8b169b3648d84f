/*
 * Stores and reads the sign-in data of three networks as string keys in one private
 * SharedPreferences file, so each network's values can be replaced or removed without touching the
 * others. Every getter reads the file again and returns null for an absent key, and every writer
 * commits at once. Twitter and Flickr share the method name saveAccount and are told apart only by
 * arity: four arguments write Twitter, five write Flickr. Storing null removes a key, which is how
 * clearAccount and a Facebook save of nulls forget an account. getFlickrToken rebuilds a flickrj
 * OAuth from the stored pair and user id.
 */
package com.zensanex.photo_en_dessin.cloud;

import android.content.Context;
import android.content.SharedPreferences;

import com.googlecode.flickrjandroid.oauth.OAuth;
import com.googlecode.flickrjandroid.oauth.OAuthToken;
import com.googlecode.flickrjandroid.people.User;

/**
 * The connected Twitter, Flickr and Facebook accounts, kept in one SharedPreferences file. The
 * members without a network in their name are Twitter's.
 */
public final class CloudAccounts {

    private static final String PREFS_NAME = "cloud_accounts";

    private static final String TWITTER_USER_NAME = "twitter_user_name";
    private static final String TWITTER_TOKEN = "twitter_token";
    private static final String TWITTER_TOKEN_SECRET = "twitter_token_secret";

    private static final String FLICKR_USER_NAME = "flickr_user_name";
    private static final String FLICKR_USER_ID = "flickr_user_id";
    private static final String FLICKR_TOKEN = "flickr_token";
    private static final String FLICKR_TOKEN_SECRET = "flickr_token_secret";

    private static final String FACEBOOK_USER_NAME = "facebook_user_name";
    private static final String FACEBOOK_TOKEN = "facebook_token";

    private CloudAccounts() {
    }

    /**
     * Every call looks the file up by PREFS_NAME, so all methods share one store; MODE_PRIVATE
     * limits it to this app.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Twitter: the display name and the access token pair.
     */
    public static void saveAccount(Context context, String userName, String token, String tokenSecret) {
        // commit writes synchronously, so a read right after sees the new values; its success flag
        // is not passed back to the caller.
        prefs(context).edit()
                .putString(TWITTER_USER_NAME, userName)
                .putString(TWITTER_TOKEN, token)
                .putString(TWITTER_TOKEN_SECRET, tokenSecret)
                .commit();
    }

    public static String getAccessToken(Context context) {
        return prefs(context).getString(TWITTER_TOKEN, null);
    }

    public static String getAccessTokenSecret(Context context) {
        return prefs(context).getString(TWITTER_TOKEN_SECRET, null);
    }

    public static String getTwitterUserName(Context context) {
        return prefs(context).getString(TWITTER_USER_NAME, null);
    }

    /**
     * Both halves of the pair are needed; a token stored without its secret counts as
     * disconnected.
     */
    public static boolean isTwitterConnected(Context context) {
        return getAccessToken(context) != null && getAccessTokenSecret(context) != null;
    }

    /**
     * Forgets the Twitter account.
     */
    public static void clearAccount(Context context) {
        // Passing nulls to the four-argument overload removes all three Twitter keys, since
        // putString with null acts as a remove.
        saveAccount(context, null, null, null);
    }

    /**
     * Flickr: the user's name and id (nsid) and the access token pair.
     */
    public static void saveAccount(Context context, String userName, String userId, String token,
            String tokenSecret) {
        prefs(context).edit()
                .putString(FLICKR_USER_NAME, userName)
                .putString(FLICKR_USER_ID, userId)
                .putString(FLICKR_TOKEN, token)
                .putString(FLICKR_TOKEN_SECRET, tokenSecret)
                .commit();
    }

    /**
     * This and saveUserId each change one Flickr key, leaving the other keys and the token pair as
     * stored.
     */
    public static void saveUserName(Context context, String userName) {
        prefs(context).edit().putString(FLICKR_USER_NAME, userName).commit();
    }

    public static void saveUserId(Context context, String userId) {
        prefs(context).edit().putString(FLICKR_USER_ID, userId).commit();
    }

    public static String getFlickrUserName(Context context) {
        return prefs(context).getString(FLICKR_USER_NAME, null);
    }

    /**
     * The stored Flickr token, with its user only when a user id is stored; null when no token is
     * stored.
     */
    public static OAuth getFlickrToken(Context context) {
        SharedPreferences prefs = prefs(context);
        String token = prefs.getString(FLICKR_TOKEN, null);
        String tokenSecret = prefs.getString(FLICKR_TOKEN_SECRET, null);
        // Null only when both halves are absent; if just one is stored, the OAuth is still built
        // with a null half.
        if (token == null && tokenSecret == null) {
            return null;
        }
        OAuth oauth = new OAuth();
        oauth.setToken(new OAuthToken(token, tokenSecret));
        String userId = prefs.getString(FLICKR_USER_ID, null);
        // An empty id is treated like a missing one, so the OAuth then has no user and
        // FlickrMainActivity shows public photos instead of a photostream.
        if (userId != null && userId.length() > 0) {
            User user = new User();
            user.setId(userId);
            oauth.setUser(user);
        }
        return oauth;
    }

    /**
     * Facebook: the user's name and access token; nulls forget the account.
     */
    public static void saveFacebookAccount(Context context, String userName, String token) {
        // Writes both keys in one commit, so the name and the token always change together.
        prefs(context).edit()
                .putString(FACEBOOK_USER_NAME, userName)
                .putString(FACEBOOK_TOKEN, token)
                .commit();
    }

    public static String getFacebookUserName(Context context) {
        return prefs(context).getString(FACEBOOK_USER_NAME, null);
    }

    public static String getFacebookAccessToken(Context context) {
        return prefs(context).getString(FACEBOOK_TOKEN, null);
    }
}
