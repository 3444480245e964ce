/*
 * Shows a list of other apps. onCreate passes this activity and its main-thread handler to an
 * AdLoaderThread. setAdList fills adList, and a message with what == 1 on the handler makes
 * showAdList read it. If the activity is finishing by then, the message is ignored.
 */
package mx.obbevo.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import mx.obbevo.R;

import unnamed.AdLoaderThread;
import unnamed.MovieActions;

/**
 * Promotes the publisher's other apps, listed by the API.
 */
public class CrossAppAdvertisingActivity extends AppCompatActivity {

    /**
     * One listed app. The JSON key package maps to packageName through Gson's SerializedName, and
     * toString gives the name that ArrayAdapter rows show.
     */
    public static class App {
        public String name;
        @SerializedName("package")
        public String packageName;
        public String icon;
        public String url;

        @Override
        public String toString() {
            return name;
        }
    }

    public ArrayList<App> adList;

    /**
     * Bound to the main looper, so showAdList touches views on the UI thread whichever thread
     * sends the message.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && !isFinishing())
                showAdList();
        }
    };

    public static void setAdList(CrossAppAdvertisingActivity activity, ArrayList<App> adList) {
        activity.adList = adList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crossapp_advertising);
        new AdLoaderThread(this, handler).start();
    }

    private void showAdList() {
        TextView empty = findViewById(R.id.crossapp_empty);
        ListView list = findViewById(R.id.crossapp_list);
        // When adList is null or empty, the crossapp_none text goes into the empty view and the
        // list gets no adapter.
        if (adList == null || adList.isEmpty()) {
            empty.setText(R.string.crossapp_none);
            return;
        }
        empty.setVisibility(View.GONE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, adList));
        // A tap opens the url of the tapped app through MovieActions.
        list.setOnItemClickListener((parent, view, position, id) -> MovieActions.instance.openUrl(this, adList.get(position).url, true));
    }
}
