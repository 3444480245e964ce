/*
 * Holds one constant: the ad tag named "default".
 */
package unnamed;

public class AdConstants {
    public static final String DEFAULT_AD_TAG = "default";
}
