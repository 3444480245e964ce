/*
 * Listener for an execution outcome: one method for success, one for error.
 */
package mx.valnelix.resolver.interfaces;

public interface OnExecutorListener {
    void onExecutionFinished(String result);

    void onExecutionError(String result);
}
