package faces.application;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wang.avi.AVLoadingIndicatorView;

/**
 * Consent screen: shows the privacy page for the device language and saves consent when the user
 * accepts. Left without accepting, it opens again on the camera screen's next start.
 */
public class ConfidentiallyActivity extends BaseFacesActivity implements View.OnClickListener {

    WebView webView;
    AVLoadingIndicatorView avi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confidentially);
        findViewById(R.id.button_accept).setOnClickListener(this);

        webView = (WebView) findViewById(R.id.web_view);
        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        avi.setIndicator("BallScaleRippleMultipleIndicator");

        // Offline, the indicator keeps spinning and the accept button still works.
        if (FacesApplication.hasConnection(getApplicationContext())) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    avi.hide();
                }
            });
            webView.loadUrl(LinksWithLanguage.getConfidentiallyUriString());
        }
    }

    @Override
    public void onClick(View v) {
        preferences.saveConfidentially(true);
        finish();
    }
}
