package unnamed;

import android.support.annotation.VisibleForTesting;

/**
 * Billing stand-in (the purchase service is not served here): nobody is premium unless a test
 * says so through its own call.
 */
public class PremiumUser {
    private static boolean premium;

    public static boolean isPremium() {
        return premium;
    }

    @VisibleForTesting
    public static void setPremiumForTesting(boolean value) {
        premium = value;
    }
}
