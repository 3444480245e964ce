/*
 * Callback receiving one result string from an executor.
 */
package mx.valnelix.resolver.interfaces;

public interface ExecutorInterface {
    void returnResult(String result);
}
