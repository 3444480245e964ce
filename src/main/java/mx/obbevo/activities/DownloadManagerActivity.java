/*
 * Shows every download the Fetch engine knows in a two-line list, with a title on the first line
 * and a status text on the second. While the activity is started it is registered with
 * EventDispatcher, and any DownloadEvent reloads the whole list from Fetch. onStart reloads it as
 * well, so changes made while the activity was stopped appear on return. Titles come from the
 * movies table by the download's tag and are cached per file path.
 */
package mx.obbevo.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;

import java.io.File;
import java.util.HashMap;

import mx.obbevo.R;
import mx.obbevo.downloadmanager.DownloadEvent;

import unnamed.EventDispatcher;
import unnamed.MovieDatabase;

/**
 * Lists the download engine's downloads with their title and status, and follows their events.
 */
public class DownloadManagerActivity extends AppCompatActivity implements EventDispatcher.Subscriber {
    private ArrayAdapter<Download> adapter;
    private final HashMap<String, String> titles = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_manager);
        setTitle(R.string.download_manager_title);
        // Uses simple_list_item_2 with text1 as the adapter's text field. getView then overwrites
        // both lines, so the text Download.toString gives is replaced.
        adapter = new ArrayAdapter<Download>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Download download = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(title(download));
                ((TextView) view.findViewById(android.R.id.text2)).setText(status(download));
                return view;
            }
        };
        ListView list = findViewById(R.id.download_list);
        list.setEmptyView(findViewById(R.id.download_empty));
        list.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so events reach this activity only while it is
        // started.
        EventDispatcher.getInstance().register(this);
        refresh();
    }

    @Override
    protected void onStop() {
        EventDispatcher.getInstance().unregister(this);
        super.onStop();
    }

    @Override
    public void onEvent(Object event) {
        if (event instanceof DownloadEvent) refresh();
    }

    private void refresh() {
        // Clearing first makes each refresh rebuild the list instead of appending duplicates.
        adapter.clear();
        adapter.addAll(Fetch.getInstance().getDownloads());
    }

    /** The movie's title from the local database, else the file name. */
    private String title(Download download) {
        // The cache is keyed by file path, so the database is queried once per file for the
        // activity's life. The file-name fallback is cached too, so a title added to the database
        // later is not picked up.
        String title = titles.get(download.getFile());
        if (title == null) {
            title = new File(download.getFile()).getName();
            // The download's tag is used as the movie id. Any query failure leaves the file name
            // as the title.
            try (Cursor cursor = MovieDatabase.getInstance().rawQuery("SELECT title FROM movies WHERE id = ?", new String[]{download.getTag()})) {
                if (cursor.moveToFirst()) title = cursor.getString(0);
            } catch (Exception ignore) {
            }
            titles.put(download.getFile(), title);
        }
        return title;
    }

    private String status(Download download) {
        switch (download.getStatus()) {
            case DOWNLOADING:
                // A negative progress shows as 0; for example -1 gives 0 and 42 gives 42 in the
                // percent_progress text.
                return getString(R.string.downloading_text) + " " + getString(R.string.percent_progress, Math.max(download.getProgress(), 0));
            case PAUSED:
                return getString(R.string.download_paused);
            case COMPLETED:
                return getString(R.string.download_ok_notification);
            case FAILED:
                return getString(R.string.download_ko_notification);
            // Every other status shows the waiting text.
            default:
                return getString(R.string.waiting);
        }
    }
}
