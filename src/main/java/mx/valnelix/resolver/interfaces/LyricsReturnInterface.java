/*
 * Callback delivering lyrics text together with the WebView page HTML.
 */
package mx.valnelix.resolver.interfaces;

public interface LyricsReturnInterface {
    void returnResult(String result, String webViewHtml);
}
