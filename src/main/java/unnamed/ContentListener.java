package unnamed;

import java.util.ArrayList;

/** Callbacks of CategoriesFragment to its activity. */
public interface ContentListener {
    void onLoadStarted();

    void onLoadProgress(int percent);

    void onLoadFinished();

    void onMoviesLoaded(ArrayList<Movie> movies);

    void openMovie(Movie movie);
}
