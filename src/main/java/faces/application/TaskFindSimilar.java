/*
 * Runs a two-step lookup on a background thread. It sends a face id to the findsimilars endpoint
 * and takes the persistedFaceId of the first returned candidate. It then posts to the app's
 * similar URL with that id appended and keeps the trimmed body for onPostExecute. Both requests
 * use the `httpclient` field created in doInBackground. Any failure, such as an empty array, a
 * missing field or a network error, is logged and leaves jsonStringSimilar null, so the callback
 * receives null.
 */
package faces.application;

import android.os.AsyncTask;
import android.util.Log;

import java.net.URI;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TaskFindSimilar extends AsyncTask<String, Integer, Void> {
    /**
     * Face id from the detect step, set by the constructor and inserted into the request body.
     */
    public String faceId;

    HttpClient httpclient;
    String jsonStringSimilar;


    TaskFindSimilar(ReturnResultInterface activity, String faceId) {
        this.activity = activity;
        this.faceId = faceId;
    }

    /**
     * Receives the similar-lookup text, or null, in onPostExecute.
     */
    ReturnResultInterface activity;


    protected Void doInBackground(String... urls) {

        httpclient = new DefaultHttpClient();
        try {
            URI url = new URI(TaskFaceId.faceServiceUri() + "/findsimilars");
            HttpPost httpPost = new HttpPost(url);

            httpPost.addHeader("Content-Type", "application/json");
            httpPost.addHeader("Ocp-Apim-Subscription-Key", "YOUR_SUBSCRIPTION_KEY");

            // The body is built by concatenation with faceId left unescaped. For faceId "abc" it
            // becomes
            // {"faceId":"abc","faceListId":"777","maxNumOfCandidatesReturned":1,"mode":"matchFace"},
            // so the id must not contain quotes.
            StringEntity reqEntity = new StringEntity("{\"faceId\":\"" + faceId + "\",\"faceListId\":\"777\",\"maxNumOfCandidatesReturned\":1,\"mode\":\"matchFace\"}");
            httpPost.setEntity(reqEntity);

            HttpResponse response = httpclient.execute(httpPost);

            HttpEntity entity = response.getEntity();

            if (entity != null) {
                String json = EntityUtils.toString(entity).trim();

                // With one candidate requested, only index 0 is read. An empty array throws here,
                // the exception is caught below, and no second request is made.
                JSONArray candidates = new JSONArray(json);

                JSONObject candidate = new JSONObject(candidates.get(0).toString());

                // Runs synchronously on this background thread, so jsonStringSimilar is set before
                // onPostExecute runs.
                similar(candidate.getString("persistedFaceId"));
            }

        } catch (Exception e) {

            Log.d("ERROR", e.toString());

        }
        // similar() has run by now, so both requests are done with the client.
        httpclient.getConnectionManager().shutdown();
        return null;
    }

    protected void similar(String id) {
        X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

        DefaultHttpClient client = new DefaultHttpClient();

        SchemeRegistry registry = new SchemeRegistry();

        SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();

        socketFactory.setHostnameVerifier(hostnameVerifier);

        registry.register(new Scheme("https", socketFactory, 443));

        SingleClientConnManager mgr = new SingleClientConnManager(client.getParams(), registry);

        new DefaultHttpClient(mgr, client.getParams());

        // Set verifier

        HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
        try {

            // The id is appended directly to the base string with no separator, so the base must
            // end exactly where the id begins.
            URI url = new URI(LinksWithLanguage.getSimilarUriString() + id);
            HttpPost httpPost = new HttpPost(url);
            // Uses the `httpclient` field, so this method must be called only from doInBackground,
            // after that field is assigned and before it is shut down.
            HttpResponse response = httpclient.execute(httpPost);
            HttpEntity entity = response.getEntity();

            if (entity != null) {
                jsonStringSimilar = EntityUtils.toString(entity).trim();
            }

        } catch (Exception e) {
            Log.d("ERROR", e.toString());
        }
    }


    @Override
    protected void onPostExecute(final Void result) {
        super.onPostExecute(result);
        // Runs on the UI thread and delivers the second response body, or null if either step
        // failed.
        activity.returnResultMyTask(jsonStringSimilar);
    }


}
