package demo;

import android.util.Log;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Hands results to the game's script side, the WebView of MainActivity: each call runs one
 * script function there, on the UI thread.
 */
public class JSBridge {
    /**
     * MainActivity.onCreate sets this. Until then every call is logged and dropped, not queued.
     */
    static WebView webView;

    public static void androidCallJs_VideoComplete_Reward() {
        callJs("androidCallJs_VideoComplete_Reward()");
    }

    public static void androidCallJs_VideoComplete() {
        callJs("androidCallJs_VideoComplete()");
    }

    /**
     * @param result e.g. "item1|success" or "item1|failed"
     */
    public static void nativeCallJs_PayResult(String result) {
        // quote turns the result into a quoted, escaped script string, so a quote or backslash in
        // it cannot end the call early.
        callJs("nativeCallJs_PayResult(" + JSONObject.quote(result) + ")");
    }

    private static void callJs(final String script) {
        // Read once, so the view checked for null is the one posted to.
        final WebView view = webView;
        if (view == null) {
            Log.e("JSBridge", "no script side for " + script);
            return;
        }
        // evaluateJavascript must run on the UI thread.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.evaluateJavascript(script, null);
            }
        });
    }
}
