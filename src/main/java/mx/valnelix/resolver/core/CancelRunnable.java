/*
 * Timeout action that JsWebView and WebViewProvider post on their handlers. When it runs, it
 * reports "error" through WebViewProvider.manageDesiredUrl, which calls the listener and then
 * destroys the web view. Callers cancel it by passing this same instance to cancelTimeOut.
 */
package mx.valnelix.resolver.core;

import android.app.Activity;
import android.webkit.WebView;

import com.android.utilities.Logs;

import java.lang.ref.WeakReference;

import mx.valnelix.resolver.interfaces.ReturnInterface;

public class CancelRunnable implements Runnable {

    /**
     * The three weak references mean a pending timeout keeps none of activity, view or listener
     * alive.
     */
    public WeakReference<Activity> activityWeakReference;
    public WeakReference<WebView> webViewWeakReference;
    public WeakReference<ReturnInterface> returnInterfaceWeakReference;
    public String LOG_TAG;

    public CancelRunnable(Activity activity, WebView webView, ReturnInterface returnInterface, String LOG_TAG) {
        Logs.verbose("JsWebHandler", "Create Runnable");
        this.LOG_TAG = LOG_TAG;
        this.activityWeakReference = new WeakReference<>(activity);
        this.webViewWeakReference = new WeakReference<>(webView);
        this.returnInterfaceWeakReference = new WeakReference<>(returnInterface);
    }

    @Override
    public void run() {
        final Activity activity = this.activityWeakReference.get();
        final WebView webView = this.webViewWeakReference.get();
        final ReturnInterface returnInterface = this.returnInterfaceWeakReference.get();
        // If any of the three has been collected, the timeout does nothing.
        if (activity != null && returnInterface != null && webView != null) {
            Logs.verbose("JsWebHandler", "Fire time out");
            WebViewProvider.manageDesiredUrl(activity, webView, "error", returnInterface, LOG_TAG);
        }
    }
}
