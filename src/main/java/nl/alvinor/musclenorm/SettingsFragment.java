package nl.alvinor.musclenorm;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

/**
 * Shows the settings: force unit and reference values
 *
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * Loads the preferences from xml
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }

}
