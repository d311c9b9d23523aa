/*
 * Uploads a JPEG file to the face detection endpoint on a background thread and hands the raw
 * response text to the caller. doInBackground posts the file's bytes with returnFaceId=true and
 * stores the trimmed body in jsonString. onPostExecute then passes that text to returnResultMyTask
 * on the UI thread. jsonString stays null when the file name is null or empty, the request throws,
 * or the response has no body.
 */
package faces.application;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class TaskFaceId extends AsyncTask<String, Integer, Void> {

    private ReturnResultInterface activity;
    private String fileName;
    String jsonString;

    public TaskFaceId(ReturnResultInterface activity, String fileName) {
        this.activity = activity;
        this.fileName = fileName;
    }

    /**
     * The face service's base URL. The faces.faceService setting points it at another host.
     */
    static String faceServiceUri() {
        // TaskFindSimilar builds its findsimilars URL from this same base, so the setting moves
        // both requests together.
        return System.getProperty("faces.faceService", "https://northeurope.api.cognitive.microsoft.com/face/v1.0");
    }

    @Override
    protected Void doInBackground(String... urls) {
        // The execute arguments are ignored; the file path comes only from the constructor.
        if (fileName == null || fileName.equals("")) {
            return null;
        }
        HttpClient httpclient = new DefaultHttpClient();
        try {
            URI url = new URI(faceServiceUri() + "/detect?returnFaceId=true");
            HttpPost httpPost = new HttpPost(url);

            httpPost.addHeader("Content-Type", "application/octet-stream");
            httpPost.addHeader("Ocp-Apim-Subscription-Key", "YOUR_SUBSCRIPTION_KEY");
            File file = new File(fileName);
            FileEntity reqEntity = new FileEntity(file, "image/jpeg");
            httpPost.setEntity(reqEntity);

            HttpResponse response = httpclient.execute(httpPost);
            HttpEntity entity = response.getEntity();

            if (entity != null) {
                jsonString = EntityUtils.toString(entity).trim();
            }
        } catch (Exception e) {
            Log.d("ERROR " + getClass().toString(), e.toString());
        }
        // Reached after both success and a caught exception, so the connection manager is always
        // released.
        httpclient.getConnectionManager().shutdown();
        return null;
    }

    @Override
    protected void onPostExecute(final Void result) {
        super.onPostExecute(result);
        // Runs on the UI thread; the callback gets null whenever no response body was stored.
        activity.returnResultMyTask(jsonString);
    }
}
