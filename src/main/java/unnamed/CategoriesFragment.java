package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.utilities.Logs;
import com.android.utilities.Net;
import com.android.utilities.Threads;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import mx.obbevo.R;

/**
 * The movies of one category from the API, or with a query the search results. The activity
 * hears the load (ContentListener) and builds its filter dialog from the movies loaded.
 */
public class CategoriesFragment extends Fragment implements MovieClickListener {
    public ArrayList<Movie> movies = new ArrayList<>();
    public MovieListAdapter adapter = new MovieListAdapter(this);
    public View emptyView;

    public static CategoriesFragment newInstance(String category, String query) {
        CategoriesFragment fragment = new CategoriesFragment();
        Bundle args = new Bundle();
        args.putString("category", category);
        args.putString("query", query);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_movie_list, container, false);
        RecyclerView list = v.findViewById(R.id.movie_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        emptyView = v.findViewById(R.id.movie_list_empty);
        load(v.findViewById(R.id.movie_list_loader));
        return v;
    }

    ContentListener listener() {
        return getActivity() instanceof ContentListener ? (ContentListener) getActivity() : null;
    }

    void load(View loader) {
        String query = getArguments().getString("query", "");
        String call = TextUtils.isEmpty(query) ? "category?category=" + Uri.encode(getArguments().getString("category", "")) : "search?query=" + Uri.encode(query);
        loader.setVisibility(View.VISIBLE);
        if (listener() != null)
            listener().onLoadStarted();
        Threads.run(() -> {
            Movie[] answer = null;
            try {
                answer = new Gson().fromJson(Net.Get(AccountStatus.api(call)), Movie[].class);
            } catch (Exception e) {
                Logs.error("CategoriesFragment", Logs.exceptionToString(e));
            }
            final Movie[] loaded = answer;
            Threads.runOnUiThread(() -> {
                loader.setVisibility(View.GONE);
                ContentListener listener = isAdded() ? listener() : null;
                if (loaded != null) {
                    if (listener != null)
                        listener.onLoadProgress(100);
                    movies = new ArrayList<>(Arrays.asList(loaded));
                    show(new ArrayList<>(movies));
                    if (listener != null)
                        listener.onMoviesLoaded(movies);
                } else
                    show(new ArrayList<>());
                if (listener != null)
                    listener.onLoadFinished();
            });
        });
    }

    void show(ArrayList<Movie> shown) {
        adapter.setItems(shown, 0);
        if (emptyView != null)
            emptyView.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Shows only the movies of the given year that have a link in the given language and server, each only when ticked. */
    public void filter(boolean byYear, boolean byLanguage, boolean byServer, String year, String language, String server) {
        ArrayList<Movie> shown = new ArrayList<>();
        for (Movie movie : movies) {
            boolean link = !byLanguage && !byServer;
            if (movie.servers != null)
                for (MovieServer s : movie.servers)
                    link |= (!byLanguage || TextUtils.equals(language, s.language)) && (!byServer || TextUtils.equals(server, s.name));
            if (link && (!byYear || TextUtils.equals(year, movie.year)))
                shown.add(movie);
        }
        show(shown);
    }

    @Override
    public void onMovieClick(int position) {
        if (listener() != null)
            listener().openMovie(adapter.getItem(position));
    }
}
