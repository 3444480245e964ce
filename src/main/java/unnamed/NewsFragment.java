/*
 * Fragment showing the news list. onCreateView wires the RecyclerView to a MovieListAdapter. load
 * then fetches the API's news on a background thread and fills the adapter on the UI thread. Row
 * clicks and category taps go to the host activity when it implements HomeListener. While a live
 * event is on, scrolling reports its offset to a ScrollListener host. The liveEvent flag set by
 * each load is read by the scroll listener and passed to the host.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.utilities.Logs;
import com.android.utilities.Net;
import com.android.utilities.Threads;
import com.google.gson.Gson;

import java.util.ArrayList;

import mx.obbevo.R;

/** The home "Novedades" list: the API's news, each row opening its movie or its category. */
public class NewsFragment extends Fragment implements MovieClickListener {
    /**
     * The fragment itself is the adapter's click listener, so onMovieClick receives row positions.
     */
    public MovieListAdapter adapter = new MovieListAdapter(this);
    public RecyclerView list;
    public boolean liveEvent;

    /** The API's answer to news. */
    static class News {
        /**
         * Field names follow the JSON keys, because Gson maps by field name.
         */
        boolean live_event;
        ArrayList<Movie> movies;
    }

    public static NewsFragment newInstance() {
        return new NewsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_movie_list, container, false);
        list = v.findViewById(R.id.movie_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        // With a live event the toolbar lies over the list, so it fades in as the list scrolls.
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (liveEvent && getActivity() instanceof ScrollListener)
                    ((ScrollListener) getActivity()).updateToolbarAlpha(recyclerView.computeVerticalScrollOffset());
            }
        });
        // The category of a row opens that category.
        list.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View row) {
                // The click listener is set each time a row is attached, so recycled rows get a
                // fresh one. The position is read at click time, since it may have changed after
                // attaching.
                row.findViewById(R.id.category).setOnClickListener(c -> {
                    int position = list.getChildAdapterPosition(row);
                    // NO_POSITION means the row no longer matches an adapter item, so the tap is
                    // ignored.
                    if (position != RecyclerView.NO_POSITION && getActivity() instanceof HomeListener)
                        ((HomeListener) getActivity()).openCategory(adapter.getItem(position).category);
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View row) {
            }
        });
        load(v);
        return v;
    }

    void load(View v) {
        View loader = v.findViewById(R.id.movie_list_loader);
        loader.setVisibility(View.VISIBLE);
        String lang = getString(R.string.lang);
        Threads.run(() -> {
            News news = null;
            try {
                // Any network or parse failure leaves news null, which then shows the empty view.
                news = new Gson().fromJson(Net.Get(AccountStatus.api("news?lang=" + Uri.encode(lang))), News.class);
            } catch (Exception e) {
                Logs.error("NewsFragment", Logs.exceptionToString(e));
            }
            final News answer = news;
            Threads.runOnUiThread(() -> {
                loader.setVisibility(View.GONE);
                // The empty view shows for a failed request, a missing movies key or an empty list
                // such as {"movies":[]}.
                v.findViewById(R.id.movie_list_empty).setVisibility(answer == null || answer.movies == null || answer.movies.isEmpty() ? View.VISIBLE : View.GONE);
                // After a failure, or when the fragment was detached during the request, the
                // adapter and host are left untouched.
                if (answer == null || !isAdded())
                    return;
                liveEvent = answer.live_event;
                adapter.setItems(answer.movies != null ? answer.movies : new ArrayList<>(), 0);
                if (getActivity() instanceof HomeListener)
                    ((HomeListener) getActivity()).onLiveEventChanged(liveEvent);
            });
        });
    }

    @Override
    public void onMovieClick(int position) {
        if (getActivity() instanceof HomeListener)
            ((HomeListener) getActivity()).openMovie(adapter.getItem(position));
    }
}
