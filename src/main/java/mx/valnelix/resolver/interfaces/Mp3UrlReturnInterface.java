/*
 * Callback delivering a single resolved MP3 URL string.
 */
package mx.valnelix.resolver.interfaces;

public interface Mp3UrlReturnInterface {
    void returnResult(String url);
}
