/*
 * Fetches a list of promoted apps with Volley and returns it to the Context passed to loadApps,
 * which must implement AppListCallback. The exit flag picks the cache key, "exit_json" or
 * "splash_json", and is passed back with the results so one callback can tell the two lists apart.
 * Along the way, the reply's privacy and "ac" links are copied into static AppConfig fields.
 * Errors end in onAppsLoaded(null, exit).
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
import videoplayer.moviemaker.videoplayer.promo.model.AppEntry;

public class AppListLoader {

	AppListCallback callback;

	/**
	 * Keeps only the name, link and icon of each entry; one entry missing a key makes the whole
	 * result null.
	 */
	public ArrayList<AppEntry> parseApps(final JSONArray jsonarray) {
		final ArrayList<AppEntry> models = new ArrayList<AppEntry>();
		try {

			// Loop through each array element, get JSON object
			for (int i = 0; i < jsonarray.length(); i++) {
				AppEntry item = new AppEntry();
				item.setName(jsonarray.getJSONObject(i).getString("application_name"));
				item.setLink(jsonarray.getJSONObject(i).getString("application_link"));
				item.setIconLink(jsonarray.getJSONObject(i).getString("icon_link"));
				models.add(item);
			}
		} catch (final Exception e) {
			return null;
		}

		return models;
	}

	public void loadApps(final Context context, final String path, final boolean exit) {
		try {
			final RequestQueue requestQueue = Volley.newRequestQueue(context);
			final String link = AppConfig.baseUrl + path + "/" + AppConfig.appId;
			JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, link,
					new JSONObject(), new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								Log.e("reponse v splash", response.toString());
								if (response == null) {
									callback = (AppListCallback) context;
									callback.onAppsLoaded(null, exit);
									return;
								}
								// Unlike the ad loader there is no status check: any non-null
								// reply is cached under the key the flag selects.
								if (exit)
									AppConfig
											.putString(context, "exit_json",
													response.toString());
								else
									AppConfig
											.putString(context, "splash_json",
													response.toString());
								// These static fields are set before the list is read; if either
								// key is missing, getString throws, the catch reports null, and
								// the raw reply stays cached.
								AppConfig.privacyLink = response.getString("privacy_link");
								AppConfig.acLink = response.getString("ac_link");
								final JSONArray jsonarray = response.getJSONArray("data");
								if (jsonarray != null) {
									callback = (AppListCallback) context;
									callback.onAppsLoaded(parseApps(jsonarray), exit);
								}
							} catch (final Exception e) {
								e.printStackTrace();
								callback = (AppListCallback) context;
								callback.onAppsLoaded(null, exit);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						    Log.e("Error","Error: "+error.getMessage());
							callback = (AppListCallback) context;
							callback.onAppsLoaded(null, exit);
						}
					});
			requestQueue.add(jsonObjReq);
		} catch (final Exception e) {
			e.printStackTrace();
			callback = (AppListCallback) context;
			callback.onAppsLoaded(null, exit);
		}
	}

	public interface AppListCallback {

		void onAppsLoaded(ArrayList<AppEntry> results, boolean exit);
	}
}
