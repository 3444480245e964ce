/*
 * Shows the preferences declared in R.xml.settings. The download_directory entry's summary shows
 * its value: first the directory DownloadUtils reports, then each newly chosen value.
 */
package mx.obbevo.activities;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import mx.obbevo.R;
import mx.obbevo.downloadmanager.DownloadUtils;

/**
 * The download manager's settings, kept in the default shared preferences the download code reads.
 */
@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        Preference directory = findPreference("download_directory");
        directory.setSummary(DownloadUtils.getDownloadDirectory());
        directory.setOnPreferenceChangeListener((preference, value) -> {
            preference.setSummary((String) value);
            // Returning true lets the new value be saved.
            return true;
        });
    }
}
