/*
 * When the WebView finishes loading a page, this hides the activity's loader view and makes the
 * WebView visible, so the page shows only after loading completes.
 */
package unnamed;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import mx.obbevo.R;
import mx.obbevo.activities.WebViewActivity;

public class PageLoadClient extends WebViewClient {
    public final WebViewActivity activity;

    public PageLoadClient(WebViewActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.findViewById(R.id.loader)
                .setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
    }
}
