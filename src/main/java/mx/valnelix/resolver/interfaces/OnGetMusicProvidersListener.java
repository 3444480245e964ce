/*
 * Listener receiving provider ids and names as two arrays, or an error message.
 */
package mx.valnelix.resolver.interfaces;

public interface OnGetMusicProvidersListener {
    void onGetProviders(String[] ids, String[] names);

    void onGetProvidersError(String message);
}
