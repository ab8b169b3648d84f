/*
 * Builds Flickr API objects for the package and clears the saved account. createApi makes an
 * unauthenticated client. createAuthenticatedApi builds the same client but first installs an
 * OAuth token pair on the calling thread's RequestContext, so requests needing that token must run
 * on that same thread. getPhotosApi exposes the interestingness list, and initCloud blanks the
 * stored account, user name and user id.
 */
package com.zensanex.photo_en_dessin.cloud.flickr;

import android.content.Context;

import com.googlecode.flickrjandroid.Flickr;
import com.googlecode.flickrjandroid.REST;
import com.googlecode.flickrjandroid.RequestContext;
import com.googlecode.flickrjandroid.interestingness.InterestingnessInterface;
import com.googlecode.flickrjandroid.oauth.OAuth;
import com.googlecode.flickrjandroid.oauth.OAuthToken;
import com.zensanex.photo_en_dessin.cloud.CloudAccounts;

import javax.xml.parsers.ParserConfigurationException;

public final class FlickrClient {
    // Photos per page of the public list and of the photostream.
    static final int PER_PAGE = 20;

    /**
     * Lazily created on the first getInstance call; the class has no instance fields, so the
     * instance carries no state.
     */
    private static FlickrClient instance = null;
   
    private FlickrClient() {
    }
   
    public static FlickrClient getInstance() {
       if (instance == null) {
           instance = new FlickrClient();
       }
       return instance;
    }
   
    public static Flickr createApi() {
       Flickr api = null;
       // If the Flickr constructor throws ParserConfigurationException, the exception is dropped
       // and null is returned, so callers must check the result.
       try {
           api = new Flickr("YOUR_FLICKR_API_KEY", "YOUR_FLICKR_API_SECRET", new REST());
       } catch (ParserConfigurationException e) {
       }
       return api;
   }
  
   /**
    * The token pair goes onto the thread's RequestContext, not onto the api built by createApi.
    */
   public static Flickr createAuthenticatedApi(String token, String secret) {
       Flickr api = createApi();
       RequestContext requestContext = RequestContext.getRequestContext();
       OAuth oauth = new OAuth();
       OAuthToken auth = new OAuthToken(token, secret);
       oauth.setToken(auth);
       requestContext.setOAuth(oauth);
       return api;
   }
  
   public static InterestingnessInterface getPhotosApi() {
       Flickr api = FlickrClient.createApi();
       // A null api from a failed createApi yields null here rather than an exception.
       if (api != null) {
           InterestingnessInterface photosApi = api.getInterestingnessInterface();
           return photosApi;
       }
       return null;
   }
 
   // Resets the stored Flickr account data.
   public static void initCloud(Context context) {
       // Null account fields and an empty name and id overwrite whatever was saved before.
       CloudAccounts.saveAccount(context, null, null, null, null);
       CloudAccounts.saveUserName(context, "");
       CloudAccounts.saveUserId(context, "");
   }
}
