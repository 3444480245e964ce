/*
 * Holds the fixed API endpoint URL, which getDomain returns unchanged.
 */
package mx.valnelix.resolver.core.base;

public class Constants {
    public static final String fixedDomain = "https://resolver-host.example/api.php";
    public static String getDomain() {
        return fixedDomain;
    }
}
