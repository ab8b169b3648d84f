package com.zensanex.photo_en_dessin.cloud.flickr;

import android.content.Context;

import com.a.a.a_2;
import com.a.a.d_2;
import com.a.a.f_2;
import com.zensanex.photo_en_dessin.cloud.CloudAccounts;

import javax.xml.parsers.ParserConfigurationException;

public final class FlickrClient {
    private static FlickrClient instance = null;
   
    private FlickrClient() {
    }
   
    public static FlickrClient getInstance() {
       if (instance == null) {
           instance = new FlickrClient();
       }
       return instance;
    }
   
    /**
     * Returns null when construction throws ParserConfigurationException, because the exception is
     * swallowed, so callers must check for null.
     */
    public static a_2 createApi() {
       a_2 api = null;
       try {
           api = new a_2("YOUR_FLICKR_API_KEY", "YOUR_FLICKR_API_SECRET", new d_2());
       } catch (ParserConfigurationException e) {
       }
       return api;
   }
  
   /**
    * The token pair goes onto the object returned by f_2.a(), not onto the api built by createApi.
    */
   public static a_2 createAuthenticatedApi(String token, String secret) {
       a_2 api = createApi();
       f_2 requestContext = f_2.a();
       com.a.a.c.a oauth = new com.a.a.c.a();
       com.a.a.c.d auth = new com.a.a.c.d(token, secret);
       oauth.a(auth);
       requestContext.a(oauth);
       return api;
   }
  
   /**
    * Not authenticated; returns null whenever createApi does.
    */
   public static com.a.a.b.a getPhotosApi() {
       a_2 api = FlickrClient.createApi();
       if (api != null) {
           com.a.a.b.a photosApi = api.b();
           return photosApi;
       }
       return null;
   }
 
   // Resets the stored Flickr account data.
   public static void initCloud(Context context) {
       CloudAccounts.saveAccount(context, null, null, null, null);
       // Account fields are cleared to null, but the user name and id are cleared to empty
       // strings.
       CloudAccounts.saveUserName(context, "");
       CloudAccounts.saveUserId(context, "");
   }
}
