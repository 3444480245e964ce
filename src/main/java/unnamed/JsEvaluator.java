package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.Gson;

import mx.valnelix.resolver.core.WebViewProvider;

/** Runs JavaScript in a hidden WebView and hands its value on as text (a script that throws or gives nothing is an error). */
public class JsEvaluator {
    private final Activity activity;

    public JsEvaluator(Activity activity) {
        this.activity = activity;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void evaluate(String js, JsEvaluationCallback callback) {
        final WebView webView = new WebView(activity);
        webView.setVisibility(View.GONE);
        webView.getSettings().setJavaScriptEnabled(true);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(webView);
        webView.evaluateJavascript(js, value -> {
            WebViewProvider.destroyWebView(activity, webView, "JsEvaluator");
            if (value == null || value.equals("null")) {
                callback.onError("no result");
            } else {
                // The value comes as JSON: a string result is quoted.
                callback.onResult(value.startsWith("\"") ? new Gson().fromJson(value, String.class) : value);
            }
        });
    }
}
