package melnetix.android.miniapps.preferences;

import android.os.Bundle;
import android.support.v4.preference.PreferenceFragment;

import melnetix.android.miniapps.R;

/**
 * This fragment shows the settings that the mini apps read
 */
public class PreferenceFragmentApps extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs_apps);
	}
}
