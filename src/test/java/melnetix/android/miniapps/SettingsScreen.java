package melnetix.android.miniapps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.preference.PreferenceFragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import melnetix.android.miniapps.service.WindowService;
import melnetix.android.miniapps.util.SeekBarPreference;
import melnetix.android.miniapps.util.Util;

/** The user's steps on the settings screen and what the tests read back, for the settings tests. */
final class SettingsScreen {

	private SettingsScreen() {
	}

	/** The values the preference screens store. */
	static SharedPreferences settings() {
		return android.preference.PreferenceManager.getDefaultSharedPreferences(Host.app());
	}

	/** The app's own stored state (first run, rate prompt, stop flag). */
	static SharedPreferences appData() {
		return Host.app().getSharedPreferences("MiniApps", Context.MODE_PRIVATE);
	}

	/** Shows the tab at that position and returns its fragment. */
	static PreferenceFragment tab(MainActivity activity, int position) {
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position, false);
		Host.idle(0);
		return (PreferenceFragment) activity.getPagerAdapter().getItem(position);
	}

	/** Switches the menu on and closes the menu that the first run's introduction opened. */
	static WindowService startMenu(MainActivity activity) {
		tab(activity, 0);
		WindowService service = Host.startWindowService(activity);
		Host.closeMenu(service);
		return service;
	}

	/** Picks the entry with that text in the list dialog that a ListPreference opened. */
	static void pickEntry(String entry) {
		ListView list = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
		for (int i = 0; i < list.getCount(); i++)
			if (entry.equals(list.getItemAtPosition(i).toString()))
				list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
		Host.idle(0);
	}

	static void chooseSide(MainActivity activity, String side) {
		Host.clickPreference(tab(activity, 0), "MenuPosition");
		pickEntry(side);
	}

	/** Drags the seek bar of the preference with that key to that share of its width. */
	static void dragSeekBar(PreferenceFragment fragment, String key, float share) {
		SeekBar bar = ((SeekBarPreference) fragment.findPreference(key)).getSeekBar();
		float x = bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		Host.fling(bar, bar.getWidth() / 2f, x, bar.getHeight() / 2f);
		Host.idle(0);
	}

	/** Presses Close on the service's notification and hands the StopService intent on. */
	static void pressClose() throws Exception {
		Host.notification().actions[0].actionIntent.send();
		Host.deliver();
		Host.idle(1000);
	}

	/** The screen side of the window: Gravity.LEFT or Gravity.RIGHT. */
	static int side(View window) {
		return Host.params(window).gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
	}

	static int logged(String tag, String msg) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (item.msg.equals(msg))
				n++;
		return n;
	}

	/** The ad requests that play-services-ads started (banner and interstitial). */
	static int adRequests() {
		return logged("Ads", "Starting ad request.");
	}

	static String adsFile(Context context) throws Exception {
		return Util.readEncryptedStream(context, MainActivity.filename, "ENCRYPTION_PASSWORD_PLACEHOLDER");
	}
}
