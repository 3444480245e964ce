/*
 * Callback from a movie list row, given the row's adapter position.
 */
package unnamed;

public interface MovieClickListener {
    void onMovieClick(int position);
}
