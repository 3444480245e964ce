/*
 * A WebView that configures itself as soon as it is constructed. It turns on JavaScript, accepts
 * cookies (including file-scheme cookies), and sets drawing on or off from the willNotDraw flag.
 * Remote content debugging is enabled only when the app is built debuggable.
 */
package mx.valnelix.resolver.core.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebView;

public class CustomWebView extends WebView {

    /**
     * The constructor assigns this before init runs, because init reads it when setting
     * willNotDraw.
     */
    public Boolean willNotDraw;

    public CustomWebView(Context context, Boolean willNotDraw) {
        super(context);
        this.willNotDraw = willNotDraw;
        init();
    }

    private void init() {
        // setWebContentsDebuggingEnabled exists only from API 19, hence the version check; only debuggable builds turn it on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        CookieManager cookieManager = CookieManager.getInstance();
        CookieManager.setAcceptFileSchemeCookies(true);
        cookieManager.setAcceptCookie(true);
        cookieManager.acceptCookie();

        // The Boolean is unboxed here, so a null flag passed to the constructor throws at this
        // point.
        setWillNotDraw(willNotDraw);

        getSettings().setJavaScriptEnabled(true);
    }

}
