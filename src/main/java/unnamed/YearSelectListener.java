/*
 * Writes the chosen year into MainActivity's filter. An empty selection leaves the filter as it
 * was.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import mx.obbevo.activities.MainActivity;

/** Stores the year chosen in the filter dialog's year spinner. */
public class YearSelectListener implements AdapterView.OnItemSelectedListener {
    public MainActivity activity;

    public YearSelectListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Reads the item from MainActivity's year spinner, not from parent, and stores its
        // toString text; an Integer item is stored as its digits.
        MainActivity.setFilterYear(activity, MainActivity.getYearSpinner(activity).getItemAtPosition(position).toString());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
