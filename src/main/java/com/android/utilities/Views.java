/*
 * Converts dp to pixels with the screen density; for example 10 dp at density 1.5 gives 15 px.
 */
package com.android.utilities;

public class Views {

    public static int dpToPixel(int dp) {
        return Math.round(dp * AndroidUtilities.context.getResources().getDisplayMetrics().density);
    }
}
