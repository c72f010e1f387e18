/*
 * Fetches the ad list for this app from the promo server with Volley and hands it to the Context
 * passed to loadAds, which must implement AdListCallback. loadAds builds the URL from AppConfig
 * and caches the raw reply under "ads_json". When the reply's status is true, it converts the
 * "data" array into AdItems with parseAds. Every failure path, from a bad status to a network
 * error or an exception, ends in onAdsLoaded(null), so callers test for null rather than waiting
 * on a separate error callback.
 */
package videoplayer.moviemaker.videoplayer.promo.loader;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import videoplayer.moviemaker.videoplayer.promo.api.AppConfig;
import videoplayer.moviemaker.videoplayer.promo.ads.AdItem;

public class AdListLoader {

    /**
     * Set from the context on every delivery; it holds nothing between calls.
     */
    AdListCallback callback;

    /**
     * All or nothing: one entry missing any of the seven keys makes the whole result null, not a
     * shorter list, while an empty array gives an empty list.
     */
    public ArrayList<AdItem> parseAds(final JSONArray jsonarray) {
        final ArrayList<AdItem> models = new ArrayList<AdItem>();
        try {

            // Loop through each array element, get JSON object
            for (int i = 0; i < jsonarray.length(); i++) {
                AdItem item = new AdItem();
                item.setName(jsonarray.getJSONObject(i).getString("application_name"));
                item.setLink(jsonarray.getJSONObject(i).getString("application_link"));
                item.setIconLink(jsonarray.getJSONObject(i).getString("icon_link"));
                // Only the three image fields get AppConfig.imageBaseUrl prefixed, with no
                // separator added, so a "native" value of "n.png" becomes imageBaseUrl followed
                // directly by "n.png"; the link, icon and text fields are kept as sent.
                item.setInterstitialLink(AppConfig.imageBaseUrl + jsonarray.getJSONObject(i).getString("interstitial"));
                item.setNativeLink(AppConfig.imageBaseUrl + jsonarray.getJSONObject(i).getString("native"));
                item.setBannerLink(AppConfig.imageBaseUrl + jsonarray.getJSONObject(i).getString("banner"));
                item.setDescription(jsonarray.getJSONObject(i).getString("desc"));
                models.add(item);
            }
        } catch (final Exception e) {
            return null;
        }
        return models;
    }

    public void loadAds(final Context context, final String path) {
        try {
            // Volley.newRequestQueue creates and starts a fresh queue on each call.
            final RequestQueue requestQueue = Volley.newRequestQueue(context);
            // The URL is baseUrl, then path, then a slash and the app id.
            final String link = AppConfig.baseUrl + path + "/" + AppConfig.appId;
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, link, new JSONObject(), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Log.e("custom native", response.toString());
                        if (response != null) {
                            // The reply is cached before its status is checked, so a failed status
                            // still overwrites the stored copy.
                            AppConfig.putString(context, "ads_json", response.toString());
                        if (response.getBoolean("status")) {
                                final JSONArray jsonarray = response.getJSONArray("data");
                                if (jsonarray != null) {
                                    callback = (AdListCallback) context;
                                    // parseAds can itself return null, so callers also get null
                                    // here when an entry is malformed.
                                    callback.onAdsLoaded(parseAds(jsonarray));
                                } else {
                                    callback = (AdListCallback) context;
                                    callback.onAdsLoaded(null);
                                }
                            }
                            else {
                                callback = (AdListCallback) context;
                                callback.onAdsLoaded(null);
                            }
                        } else {
                            callback = (AdListCallback) context;
                            callback.onAdsLoaded(null);
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                        callback = (AdListCallback) context;
                        callback.onAdsLoaded(null);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and HTTP errors deliver null, just as a bad reply does.
                    callback = (AdListCallback) context;
                    callback.onAdsLoaded(null);

                }
            });
            requestQueue.add(jsonObjReq);
        } catch (final Exception e) {
            e.printStackTrace();
            // Covers failures while building the request and reports them the same way.
            callback = (AdListCallback) context;
            callback.onAdsLoaded(null);
        }
    }

    public interface AdListCallback {

        void onAdsLoaded(ArrayList<AdItem> results);
    }

}
