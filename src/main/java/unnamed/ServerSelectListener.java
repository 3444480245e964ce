/*
 * Forwards the spinner's selection to MainActivity as the filter server. Clearing the selection
 * changes nothing.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import mx.obbevo.activities.MainActivity;

/** Stores the server chosen in the filter dialog's server spinner. */
public class ServerSelectListener implements AdapterView.OnItemSelectedListener {
    public MainActivity activity;
    public List<String> servers;

    public ServerSelectListener(MainActivity activity, List<String> servers) {
        this.activity = activity;
        this.servers = servers;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes servers directly, so the list must match the spinner's items in
        // order and length; a shorter list throws IndexOutOfBoundsException.
        MainActivity.setFilterServer(activity, servers.get(position));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
