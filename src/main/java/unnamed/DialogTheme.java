/*
 * Maps each dialog theme to a platform Material alert dialog style.
 */
package unnamed;

public enum DialogTheme {
    LIGHT(android.R.style.Theme_Material_Light_Dialog_Alert), DARK(android.R.style.Theme_Material_Dialog_Alert);

    public final int style;

    DialogTheme(int style) {
        this.style = style;
    }
}
