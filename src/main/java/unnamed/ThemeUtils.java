/*
 * Gives the colour resource id used for the toolbar background.
 */
package unnamed;

import mx.obbevo.R;

public class ThemeUtils {
    public static int getToolbarColorRes() {
        return R.color.toolbar;
    }
}
