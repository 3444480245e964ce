/*
 * Listener told whether a module installation succeeded.
 */
package mx.valnelix.resolver.interfaces;

public interface OnModuleInstallationListener {
    void onModuleInstallation(boolean installationSuccessful);
}
