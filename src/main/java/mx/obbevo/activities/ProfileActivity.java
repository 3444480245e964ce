/*
 * Builds the history once in onCreate, on the main thread. It reads every movie row with a
 * non-empty activityType, newest activityDate first, and gives each movie its movies_links rows,
 * in id order, as servers. The list goes to a MovieListAdapter whose taps open the movie through
 * MovieActions. When the history is empty, the profile_empty view is shown.
 */
package mx.obbevo.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

import mx.obbevo.R;

import unnamed.Movie;
import unnamed.MovieActions;
import unnamed.MovieDatabase;
import unnamed.MovieListAdapter;
import unnamed.MovieServer;

/**
 * The user's profile: the history of what the user did with movies (viewed, favourites, follows,
 * ratings), newest first, with each movie's links, from the local database.
 */
public class ProfileActivity extends AppCompatActivity {
    public final ArrayList<Movie> history = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        MovieDatabase db = MovieDatabase.getInstance();
        // Skips rows whose activityType is null or the empty string, which is bound as a
        // parameter.
        try (Cursor c = db.rawQuery("SELECT * FROM movies WHERE activityType IS NOT NULL AND activityType <> ? ORDER BY activityDate DESC", new String[]{""})) {
            while (c.moveToNext()) {
                Movie movie = Movie.fromCursor(c);
                // Replaces any servers fromCursor set, so the list holds only the rows read below.
                movie.servers = new ArrayList<>();
                try (Cursor links = db.rawQuery("SELECT * FROM movies_links WHERE movie_id = ? ORDER BY id", new String[]{String.valueOf(movie.id)})) {
                    while (links.moveToNext())
                        movie.servers.add(MovieServer.fromCursor(links));
                }
                history.add(movie);
            }
        } catch (Exception e) {
            // A failure ends the reading but keeps the movies added so far, so the screen shows
            // the partial history.
            e.printStackTrace();
        }
        MovieListAdapter adapter = new MovieListAdapter(position -> MovieActions.instance.openMovie(this, history.get(position), null));
        RecyclerView list = findViewById(R.id.profile_history);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        adapter.setItems(history, R.id.navigation_history);
        findViewById(R.id.profile_empty).setVisibility(history.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
