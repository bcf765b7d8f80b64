package demo;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The demo game: its scripts run in a WebView, and the SDK starts with it.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        // Set before SdkUtils.init, so results delivered from then on reach the page instead of
        // being logged and dropped.
        JSBridge.webView = webView;
        SdkUtils.init(this, savedInstanceState);
    }
}
