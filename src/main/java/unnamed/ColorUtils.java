package unnamed;

import android.graphics.Color;

public class ColorUtils {
    /** The color with its alpha scaled by alpha (0..1). */
    public static int blend(float alpha, int color) {
        return Color.argb(Math.round(alpha * Color.alpha(color)), Color.red(color), Color.green(color), Color.blue(color));
    }
}
