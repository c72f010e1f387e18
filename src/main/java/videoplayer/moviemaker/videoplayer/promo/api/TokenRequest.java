/*
 * Registers a device token with the promo server in the background and records success in
 * preferences. Run it as execute(token): doInBackground posts app_id and the token as a
 * URL-encoded form, reads the whole reply and parses it as JSON. It stores the boolean "token" as
 * true only when the reply's status is true. Network and parse failures are logged or swallowed
 * and leave the preference unchanged.
 */
package videoplayer.moviemaker.videoplayer.promo.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import videoplayer.moviemaker.videoplayer.R;

public class TokenRequest extends AsyncTask<String, Void, Void> {

    private String url = AppConfig.baseUrl + "/service/store/video_player_movie_maker";
    JSONObject json;
    InputStream is;
    int code;
    Context context;

    public TokenRequest(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... params) {

        // params[0] must be present; execute() with no arguments throws here.
        Log.e("Token", params[0]);
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);
        HttpResponse httpResponse = null;

        try {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("app_id", AppConfig.appId));
            nameValuePairs.add(new BasicNameValuePair("device_token", params[0]));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            httpResponse = httpClient.execute(httpPost);
            code = httpResponse.getStatusLine().getStatusCode();
        } catch (Exception e) {
            Log.e("Fail 1", e.toString());
            // Returning null skips reading the body, since httpResponse was never set.
            return null;
        }

        try {
            HttpEntity httpEntity = httpResponse.getEntity();
            is = httpEntity.getContent();

            // Lines are joined with no separator, which is harmless for JSON because line breaks
            // there are only whitespace.
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is, "iso-8859-1"), 8);

            StringBuilder sb = new StringBuilder();

            String line = null;

            while ((line = reader.readLine()) != null) {

                sb.append(line);
                System.out.println(sb);
            }

            is.close();
            json = new JSONObject(sb.toString());
            Log.e("token: ", " " + json);
            // A missing "status" key throws, and the empty catch below leaves the preference
            // unset.
            if (json != null && json.getBoolean("status"))
                AppConfig.putBoolean(context, "token", true);
        } catch (Exception e) {
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
