package unnamed;

/** Callbacks of the home screen's parts (news, drawer, pushes) to its activity. */
public interface HomeListener {
    void selectSection(int position);

    void openProfile();

    void openCategory(String category);

    void openMovie(Movie movie);

    void openUrl(String url);

    void onLiveEventChanged(boolean haveLiveEvent);

    void showNotification(String message);
}
