/*
 * Shows the "about" preferences. Each click goes through onPreferenceClick, which switches on the
 * preference key to open the billing flow, a help dialog, the introduction, a feedback mail or a
 * settings reset. The reset writes defaults into the shared preferences, updates the visible
 * checkboxes, moves overlay and menu to the left through the running service, and then calls
 * resetSettings on each general settings page held by the activity's pager.
 */
package melnetix.android.miniapps.preferences;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.support.v4.preference.PreferenceFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import melnetix.android.miniapps.MainActivity;
import melnetix.android.miniapps.R;
import melnetix.android.miniapps.menu.Menu;
import melnetix.android.miniapps.service.WindowService;
import melnetix.android.miniapps.util.Util;

/**
 * This fragment shows the "about" preferences
 */

public class PreferenceFragmentAbout extends PreferenceFragment implements android.preference.Preference.OnPreferenceClickListener {

	/**
	 * Each is looked up by a key that must exist in prefs_about, and each uses this fragment as
	 * its click listener.
	 */
	private Preference mPreferenceIntroduction;
	private Preference mPreferenceResetSettings;
	private Preference mPreferenceSendMail;
	private Preference mPreferenceHelp;
	private Preference mPreferenceRemoveAd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs_about);
		
		mPreferenceIntroduction = findPreference("ShowIntro");
		mPreferenceIntroduction.setOnPreferenceClickListener(this);
		
		mPreferenceResetSettings = findPreference("ResetStandardSettings");
		mPreferenceResetSettings.setOnPreferenceClickListener(this);
		
		mPreferenceSendMail = findPreference("SendEmail");
		mPreferenceSendMail.setOnPreferenceClickListener(this);
		
		mPreferenceHelp = findPreference("Help");
		mPreferenceHelp.setOnPreferenceClickListener(this);
		
		mPreferenceRemoveAd = (Preference) findPreference("removeAd");
		mPreferenceRemoveAd.setOnPreferenceClickListener(this);

	}

	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	private void resetSettings() {
		// All values below are batched in this editor and written together by commit at the end.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
		editor.putInt("OverlayWidth", 25);
		// Each checkbox is set next to its editor value so the screen matches what is stored.
		editor.putBoolean("startAtBoot", true);
		((CheckBoxPreference) findPreference("startAtBoot")).setChecked(true);
		// "2" is the value that the general settings page turns into Gravity.LEFT, which matches
		// the gravity set just below.
		editor.putString("MenuPosition", "2");
		
		// The layout parameters exist once the service has run
		if(WindowService.getWindowService() != null) {
			Util.getLayoutParams(Util.LAYOUT_WINDOW).gravity = Gravity.LEFT;
			Util.getLayoutParams(Util.LAYOUT_MENU).gravity = Gravity.LEFT;
		}
		
		// Only one window is pushed: the overlay while the menu is closed, or the menu params
		// while it is open.
		if(WindowService.getWindowService() != null && !Menu.IS_OPEN) {
			WindowService.getWindowService().updateOverlayView(Util.getLayoutParams(Util.LAYOUT_WINDOW));
		} else if(Menu.IS_OPEN) {
			WindowService.getWindowService().updateMenu(Util.getLayoutParams(Util.LAYOUT_MENU));
		}
		
		editor.putBoolean("MusicPlayBackground", true);
		((CheckBoxPreference) findPreference("MusicPlayBackground")).setChecked(true);
		editor.putBoolean("KeepLightShining", true);
		((CheckBoxPreference) findPreference("KeepLightShining")).setChecked(true);
		editor.putBoolean("LoadThumbnail", false);
		((CheckBoxPreference) findPreference("LoadThumbnail")).setChecked(false);
		editor.putBoolean("24hformat", true);
		((CheckBoxPreference) findPreference("24hformat")).setChecked(true);
		editor.putBoolean("KeepStopingTime", true);
		((CheckBoxPreference) findPreference("KeepStopingTime")).setChecked(true);
		editor.commit();
		
		// The general page then resets its width seekbar and menu-side list, and through
		// onValueChange its overlay width.
		MainActivity.MyPagerAdapter adapter = ((MainActivity) getActivity()).getPagerAdapter();
		
		// instanceof picks out the general settings pages among the pager's fragments.
		for(int i = 0; i < adapter.getCount(); i++) {
			if(adapter.getItem(i) instanceof PreferenceFragmentGeneral) {
				((PreferenceFragmentGeneral) adapter.getItem(i)).resetSettings();
			}
		}
	}
	
	

	@Override
	public boolean onPreferenceClick(Preference preference) {		
		// Only removeAd reports the click as handled; every other case returns false.
		switch(preference.getKey()) {
		case "removeAd":
			((MainActivity) getActivity()).getInAppBillingHandler().onRemoveAdClick();
			return true;
		case "Help":
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getString(R.string.help));
			builder.setMessage(getString(R.string.helpdialog));
			builder.setNeutralButton(getString(R.string.done), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
				
			});
			
			AlertDialog dialog = builder.create();
			dialog.show();
			
			return false;
		case "ShowIntro":
			// The introduction needs the running service; without it a toast is shown instead.
			if(WindowService.getWindowService() != null) {
				WindowService.getWindowService().showIntroduction();
			} else {
				Toast.makeText(getActivity(), getString(R.string.start_menu), Toast.LENGTH_LONG).show();
			}
			return false;
		case "ResetStandardSettings":
			resetSettings();
			return false;
		case "SendEmail":
			// A plain-text send intent with a fixed recipient and subject, so the user can pick a
			// mail app.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"feedback@mail.example"});
			intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
			startActivity(intent);
			return false;
		default:
			return false;
		}
	}

}
