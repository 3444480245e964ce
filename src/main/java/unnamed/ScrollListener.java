/*
 * Single-method callback that hands an int offset to whatever sets the toolbar's alpha.
 */
package unnamed;

public interface ScrollListener {
    void updateToolbarAlpha(int offset);
}
