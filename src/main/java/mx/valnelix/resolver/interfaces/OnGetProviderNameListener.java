/*
 * Listener for a provider name; the error method also receives a string.
 */
package mx.valnelix.resolver.interfaces;

public interface OnGetProviderNameListener {
    void onGetProviderName(String name);

    void onGetProviderError(String name);
}
