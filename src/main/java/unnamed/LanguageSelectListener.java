/*
 * Maps a spinner position to a language string and stores it as the filter language. The list must
 * follow the spinner's item order, since position indexes it directly. A cleared selection leaves
 * the stored value unchanged.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import mx.obbevo.activities.MainActivity;

/** Stores the language chosen in the filter dialog's language spinner. */
public class LanguageSelectListener implements AdapterView.OnItemSelectedListener {
    public MainActivity activity;
    public List<String> languages;

    public LanguageSelectListener(MainActivity activity, List<String> languages) {
        this.activity = activity;
        this.languages = languages;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        MainActivity.setFilterLanguage(activity, languages.get(position));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
