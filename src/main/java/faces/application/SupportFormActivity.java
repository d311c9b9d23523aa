/*
 * Shows the support form page in a WebView with a loading indicator and a back button. onCreate
 * wires the views and enables JavaScript. onResume loads the language-specific URL only when
 * FacesApplication reports a connection, and installs a client that hides the indicator when a
 * page finishes. That client also blanks the view on load errors and hands link clicks to outside
 * apps.
 */
package faces.application;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.wang.avi.AVLoadingIndicatorView;

public class SupportFormActivity extends BaseFacesActivity implements View.OnClickListener {

    WebView webView;
    ImageButton backButton;
    AVLoadingIndicatorView  avi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_form);
        backButton = (ImageButton) findViewById(R.id.button_back);
        backButton.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);

        AndroidBug5497Workaround.assistActivity(this);

        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        // The loading library selects the animation by this indicator class name.
        avi.setIndicator("BallScaleRippleMultipleIndicator");
    }
    @Override
    protected void onResume() {
        super.onResume();

        // This runs on every resume, so returning to the screen reloads the form; without a
        // connection nothing is loaded.
        if (FacesApplication.hasConnection(getApplicationContext())) {
            webView.loadUrl(LinksWithLanguage.getSupportedUriString());
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    avi.hide();
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // Replaces the failed page with empty content, so the WebView's own error page
                    // does not stay visible.
                    webView.loadData("", null, null);
                }

                // Links clicked inside the form open in an external app
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
            });
        }
    }
    @Override
    public void onClick(View v) {
        // Only the back button is handled here.
        switch (v.getId()) {
            case R.id.button_back:
                onBackPressed();
                break;
        }

    }
}
