/*
 * Callback for text returned from a page, together with an error flag.
 */
package mx.valnelix.resolver.interfaces;

public interface JsReturnInterface {
    void onResult(String innerText, boolean error);
}
