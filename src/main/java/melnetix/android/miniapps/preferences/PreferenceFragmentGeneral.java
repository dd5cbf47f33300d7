/*
 * Main settings page: a running switch that starts or stops WindowService (a SwitchPreference on
 * ICS and later, otherwise a CheckBoxPreference), a seekbar for the overlay width, a list for the
 * menu side and a hide-notification option. Changes arrive through onPreferenceChange and
 * onValueChange, which edit Util's shared layout params and push them to the running service.
 * onCreate unchecks the switch once if a stop-from-notification flag was stored, and starts the
 * service if the switch is still checked. The about page calls resetSettings to restore defaults.
 */
package melnetix.android.miniapps.preferences;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.support.v4.preference.PreferenceFragment;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import melnetix.android.miniapps.R;
import melnetix.android.miniapps.apps.App;
import melnetix.android.miniapps.menu.Menu;
import melnetix.android.miniapps.service.AppService;
import melnetix.android.miniapps.service.WindowService;
import melnetix.android.miniapps.util.SeekBarPreference;
import melnetix.android.miniapps.util.Util;

public class PreferenceFragmentGeneral extends PreferenceFragment implements Preference.OnPreferenceChangeListener, SeekBarPreference.OnValueChangeListener, Preference.OnPreferenceClickListener {
	
	private Intent intentWindowService;
	
	/**
	 * Helper built on the activity, used here only to read and clear the stop-from-notification
	 * flag.
	 */
	private PreferenceManager mPreferenceManager;
	private SeekBarPreference mSeekBarPreferenceActivationArea;
	private CheckBoxPreference mCheckBoxPreferenceRunning;
	private SwitchPreference mSwitchPreferenceRunning;
	private ListPreference mListPreferenceMenuSide;
	private Preference mPreferenceHideNotification;
	
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs_general);
		
		intentWindowService = new Intent(getActivity(), WindowService.class);
		mPreferenceManager = new PreferenceManager(getActivity());
		
		// Only one of the two running fields is set, depending on the Android version; the checks
		// below test for null to tell which one.
		if(Util.AndroidVersionMinICS()) {
			mSwitchPreferenceRunning = (SwitchPreference) findPreference("MenuSwitch");
		} else {
			mCheckBoxPreferenceRunning = (CheckBoxPreference) findPreference("MenuSwitch");
		}

		if(mPreferenceManager.loadBoolean("STOP_FROM_NOTIFICATION")) {
			if(Util.AndroidVersionMinICS()) {
				mSwitchPreferenceRunning.setChecked(false);
			} else {
				mCheckBoxPreferenceRunning.setChecked(false);
			}
			
			// Cleared right after use, so the flag unchecks the switch only once.
			mPreferenceManager.saveBoolean("STOP_FROM_NOTIFICATION", false);
		}
		
		if(Util.AndroidVersionMinICS() && mSwitchPreferenceRunning != null) {
			mSwitchPreferenceRunning.setOnPreferenceChangeListener(this);
		} else {
			mCheckBoxPreferenceRunning.setOnPreferenceChangeListener(this);
		}
		
		// && binds tighter than ||, so the service starts when whichever running preference exists
		// is checked.
		if((Util.AndroidVersionMinICS() && mSwitchPreferenceRunning != null) && mSwitchPreferenceRunning.isChecked() 
				|| (mCheckBoxPreferenceRunning != null && mCheckBoxPreferenceRunning.isChecked())) {
			startAll();
		}
			
		mSeekBarPreferenceActivationArea = (SeekBarPreference) findPreference("OverlayWidth");
		mSeekBarPreferenceActivationArea.setOnValueChangeListener(this);
		
		mListPreferenceMenuSide = (ListPreference) findPreference("MenuPosition");
		mListPreferenceMenuSide.setOnPreferenceChangeListener(this);
		
		mPreferenceHideNotification = findPreference("HideNotification");
		mPreferenceHideNotification.setOnPreferenceChangeListener(this);
	}
		

	@Override
	public boolean onPreferenceClick(Preference preference) {		
		// HideNotification is the only key handled; any other key returns false.
		boolean returnable = false;
		
		switch(preference.getKey()) {
		case "HideNotification":
			WindowService.getWindowService().updateNotification("", WindowService.NOTIFICATION_ID, -1);
			returnable = true;
			break;
		}
		
		return returnable;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return false;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		switch(preference.getKey()) {
		case "HideNotification":
			// The notification is updated first while the menu runs; then, if the service is
			// switched on, it is stopped and started again.
			if (WindowService.getWindowService() != null)
				WindowService.getWindowService().updateNotification("", WindowService.NOTIFICATION_ID, -1);
			// The restart happens only while the running switch is on.
			if((Util.AndroidVersionMinICS() && mSwitchPreferenceRunning.isChecked()) || (!Util.AndroidVersionMinICS() && mCheckBoxPreferenceRunning.isChecked())) {
				stopAll();
				startAll();
			}
			return true;
		case "MenuPosition":
			ListPreference pref = (ListPreference) preference;
			
			if(pref != null) {
				// The new value is not stored yet while this listener runs
				String option = String.valueOf(newValue);
				// The layout parameters exist once the service has run
				if(WindowService.getWindowService() != null) {
					// Example: option "2" gives Gravity.LEFT; any other value gives Gravity.RIGHT
					// | Gravity.TOP, because | binds tighter than ?:.
					Util.getLayoutParams(Util.LAYOUT_WINDOW).gravity = option.equals("2") ? Gravity.LEFT : Gravity.RIGHT | Gravity.TOP;
					Util.getLayoutParams(Util.LAYOUT_MENU).gravity = option.equals("2") ? Gravity.LEFT : Gravity.RIGHT | Gravity.TOP;
				}
				
				// Same choice as in the about page: push the overlay while the menu is closed, or
				// the menu params while it is open.
				if(WindowService.getWindowService() != null && !Menu.IS_OPEN) {
					WindowService.getWindowService().updateOverlayView(Util.getLayoutParams(Util.LAYOUT_WINDOW));
				} else if(Menu.IS_OPEN) {
					WindowService.getWindowService().updateMenu(Util.getLayoutParams(Util.LAYOUT_MENU));
				}
			}
			return true;
		case "MenuSwitch":
			// The running preference delivers a Boolean, so the cast holds for "MenuSwitch".
			boolean start = ((Boolean) newValue);
			if(start) {
				startAll();
			} else if(!start) {	
				stopAll();
			}
			
			return true;
		}
		
		return false;
	}
	
	private void stopAll() {
		// The menu is closed before the services stop.
		if(Menu.IS_OPEN) {
			WindowService.getWindowService().closeMenu(); 
		}
		
		if(AppService.APP_IS_OPEN && App.getApp() != null) {
			// size is read once from started_apps; destroy removes each app from uuids, so the
			// first entry is destroyed each time.
			int size = AppService.started_apps.size();
			for (int i = 0; i < size; i++) {
				AppService.destroy(AppService.uuids.get(0));
			}
			
			AppService.APP_IS_OPEN = false;
		}
		
		// Set to 0 before both services are stopped.
		Util.counter = 0;
		getActivity().stopService(intentWindowService);
		getActivity().stopService(new Intent(getActivity(), AppService.class));
	}
	
	private void startAll() {
		getActivity().startService(intentWindowService);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onValueChange(int value) {
		// The width is pushed only while the service is switched on; value is used directly as the
		// window width, so 25 gives a 25 px wide strip.
		if((mSwitchPreferenceRunning != null && mSwitchPreferenceRunning.isChecked()) || (mCheckBoxPreferenceRunning != null && mCheckBoxPreferenceRunning.isChecked())) {
			WindowManager.LayoutParams params = Util.getLayoutParams(Util.LAYOUT_WINDOW);
			params.width = value;
			
			WindowService.getWindowService().updateOverlayView(params);
		}
	}
	
	public void resetSettings() {
		onValueChange(25);
		// fromUser is false, so the seekbar moves to 25 without counting as a user change.
		mSeekBarPreferenceActivationArea.onProgressChanged(mSeekBarPreferenceActivationArea.getSeekBar(), 25, false);
		// setValue stores "2" without calling onPreferenceChange, so the gravity change comes from
		// the about page's reset, not from here.
		mListPreferenceMenuSide.setValue("2");
	}
}
