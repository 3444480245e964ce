/*
 * Logging hooks whose bodies are empty, so every call does nothing.
 */
package mx.valnelix.resolver.extractors.yte.utils;

public class LogUtils {
    public static void log(String msg) {
    }
    public static void log(int msg) {
    }
}
