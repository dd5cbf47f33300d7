/*
 * Shows a three-page settings screen in a tabbed pager and tints the action bar, tab strip and
 * status bar with one color. An encrypted file decides whether banner and interstitial ads are
 * loaded or the banner is hidden. On first run and on first update it seeds default preference
 * values, and each launch counts toward a rating prompt. It is registered as StopService's stop
 * listener in onCreate and onResume and unregistered in onPause and onDestroy. When
 * STOP_FROM_NOTIFICATION is set, onResume and onStopService uncheck the General page's
 * "MenuSwitch" preference and clear the flag.
 */
package melnetix.android.miniapps;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.SwitchPreference;
import android.preference.TwoStatePreference;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import melnetix.android.miniapps.preferences.PreferenceFragmentAbout;
import melnetix.android.miniapps.preferences.PreferenceFragmentApps;
import melnetix.android.miniapps.preferences.PreferenceFragmentGeneral;
import melnetix.android.miniapps.preferences.PreferenceManager;
import melnetix.android.miniapps.service.StopService;
import melnetix.android.miniapps.util.InAppBillingHandler;
import melnetix.android.miniapps.util.RateHelper;
import melnetix.android.miniapps.util.Util;

public class MainActivity extends AppCompatActivity implements StopService.OnStopListener {

	private static final String INTERSITIAL_UNIT_AD_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	private Toolbar toolbar;
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private MyPagerAdapter adapter;

	private SystemBarTintManager mTintManager;

	private int currentColor;
	private PreferenceManager mPrefManager;

	public static final String RUN_FIRST_TIME = "run_first_time";
	public static final String UPDATE_FIRST_TIME = "update_first_time";
	private RateHelper mRateHelper;
	private AdView adView;
	private InterstitialAd interstitialAd;
	private InAppBillingHandler mBillingHandler;
	/**
	 * Set once the interstitial has been shown, so it appears at most once per activity instance.
	 */
	private boolean ad_is_shown = false;
	private AdRequest request, requestinterstitial;
	/**
	 * Name of the encrypted file whose content, ADS or NoADS, selects the ad behaviour in
	 * onCreate.
	 */
	public static final String filename = "action.dat";
	public static final String ADS = "ADS";
	public static final String NO_ADS = "NoADS";
	/**
	 * Preference key recording that the ads file has already been written.
	 */
	public static final String FILE_EXITS = "FILE_EXITS";
	private static final String NEXUS_7_ANDROID_ID = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Registering here lets onStopService be called while the activity is in front.
		StopService.setOnStopListener(this);
		mPrefManager = new PreferenceManager(this);

		// get toolbar
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		// get tabs
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		// get pager
		pager = (ViewPager) findViewById(R.id.pager);

		setSupportActionBar(toolbar);

		mTintManager = new SystemBarTintManager(this);
		mTintManager.setStatusBarTintEnabled(true);

		// The adapter builds its three fragments once, in its constructor, so every getItem call
		// returns the same instances; onResume and onStopService rely on this to reach the live
		// General fragment.
		adapter = new MyPagerAdapter(getSupportFragmentManager());

		pager.setAdapter(adapter);
		pager.setBackgroundColor(Color.WHITE);
		tabs.setViewPager(pager);

		// Converts 4 dp to pixels for the screen density, for example 4 px at density 1.0 and 12
		// px at density 3.0.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		pager.setCurrentItem(0);

		// oldBackground is still null here, so the first color is applied without a transition.
		changeColor(getResources().getColor(R.color.green));

		tabs.setOnTabReselectedListener(new PagerSlidingTabStrip.OnTabReselectedListener() {

			@Override
			public void onTabReselected(int position) {
				Toast.makeText(MainActivity.this, "Tab reselected: " + position,
						Toast.LENGTH_SHORT).show();
			}
		});

		// startFirstTime saves this flag as true, so the defaults are seeded only while it reads
		// false.
		if (!mPrefManager.loadBoolean(RUN_FIRST_TIME))
			startFirstTime();

		// Write default string when we update the app for first time

		if (!mPrefManager.loadBoolean(UPDATE_FIRST_TIME))
			updateFirstTime();

		// Deal with rate helper

		mRateHelper = new RateHelper(mPrefManager);
		// The dialog is built only when the stored option is "Later" and the count is exactly 3;
		// the count is reset before the dialog is built.
		mRateHelper.count();

		if (mRateHelper.getOption().equals("Later")
				&& mRateHelper.getCount() == 3) {
			mRateHelper.resetCount();
			mRateHelper.buildDialog(this);
		}

		// register ads file
		if (!mPrefManager.loadBoolean(FILE_EXITS)) {
			// The flag is saved before the write, so the file is written with ADS on one launch
			// only and later launches keep whatever it holds.
			mPrefManager.saveBoolean(FILE_EXITS, true);
			String save = ADS;

			try {
				Util.writeEncryptedStream(this, filename, save, "ENCRYPTION_PASSWORD_PLACEHOLDER");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (GeneralSecurityException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		// In App Billing
		mBillingHandler = new InAppBillingHandler(this);

		// Check if ads should be shown or not
		final String android_id = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);

		// The file is decrypted with the same password used to write it. ADS loads both ad types,
		// NoADS hides the banner, and any other content leaves the banner as laid out with no
		// request. A read error is only printed.
		try {
			if (Util.readEncryptedStream(this, filename, "ENCRYPTION_PASSWORD_PLACEHOLDER").equals(
					ADS)) {

				Log.i("ANDROID_ID", android_id);

				// Ad Requests

				interstitialAd = new InterstitialAd(this);
				interstitialAd.setAdUnitId(INTERSITIAL_UNIT_AD_ID);
				requestinterstitial = new AdRequest.Builder().addTestDevice(
						NEXUS_7_ANDROID_ID).build();
				interstitialAd.loadAd(requestinterstitial);
				// Showing from onAdLoaded puts the interstitial on screen as soon as it has
				// loaded.
				interstitialAd.setAdListener(new AdListener() {

					@Override
					public void onAdLoaded() {
						displayInterstitial();
					}

				});

				adView = (AdView) findViewById(R.id.adView);
				request = new AdRequest.Builder().addTestDevice(
						NEXUS_7_ANDROID_ID).build();

				adView.loadAd(request);
			} else if (Util.readEncryptedStream(this, filename, "ENCRYPTION_PASSWORD_PLACEHOLDER")
					.equals(NO_ADS)) {

				adView = (AdView) findViewById(R.id.adView);
				adView.setVisibility(View.GONE);

			}

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (GeneralSecurityException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Util.checkAppCompatTheme(this);

	}

	public void displayInterstitial() {
		// interstitialAd is only created in the ADS branch, and this method is only called from
		// that ad's listener.
		if (interstitialAd.isLoaded() && ad_is_shown == false) {
			interstitialAd.show();
			ad_is_shown = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		StopService.unregisterListener();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removed here and added again in onResume.
		StopService.unregisterListener();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		StopService.setOnStopListener(this);

		PreferenceFragmentGeneral prefs = null;
		if (adapter != null) {
			// The loop keeps the last match; with the adapter's fixed list that is the fragment at
			// position 0.
			for (int i = 0; i < adapter.getCount(); i++) {

				if (adapter.getItem(i) instanceof PreferenceFragmentGeneral) {
					prefs = (PreferenceFragmentGeneral) adapter.getItem(i);
				}

			}
		}

		// Before the General fragment has created its preferences, its onCreate turns the switch
		// off and clears the flag instead.
		if (mPrefManager.loadBoolean("STOP_FROM_NOTIFICATION")
				&& prefs != null && prefs.findPreference("MenuSwitch") != null) {
			// From ICS on the preference is a SwitchPreference, otherwise a CheckBoxPreference, so
			// the cast must match the version check.
			if (Util.AndroidVersionMinICS()) {
				SwitchPreference sw_pref = (SwitchPreference) prefs
						.findPreference("MenuSwitch");
				sw_pref.setChecked(false);
			} else {
				CheckBoxPreference cb_pref = (CheckBoxPreference) prefs
						.findPreference("MenuSwitch");
				cb_pref.setChecked(false);
			}

			// Clearing the flag makes each notification stop uncheck the switch only once.
			mPrefManager.saveBoolean("STOP_FROM_NOTIFICATION", false);
		}

	}

	/**
	 * Last background set on the action bar, used as the start of the next color transition.
	 */
	private Drawable oldBackground = null;

	private void changeColor(int newColor) {

		tabs.setBackgroundColor(newColor);
		tabs.setTextColorResource(R.color.white);
		mTintManager.setTintColor(newColor);

		Drawable colorDrawable = new ColorDrawable(newColor);
		Drawable bottomDrawable = new ColorDrawable(getResources().getColor(
				android.R.color.transparent));
		// The color layer is drawn over a transparent layer.
		LayerDrawable ld = new LayerDrawable(new Drawable[] { colorDrawable,
				bottomDrawable });

		if (oldBackground == null) {

			getSupportActionBar().setBackgroundDrawable(ld);

		} else {

			// Cross-fades from the previous background to the new one over 200 ms.
			TransitionDrawable td = new TransitionDrawable(new Drawable[] {
					oldBackground, ld });
			getSupportActionBar().setBackgroundDrawable(td);
			td.startTransition(200);

		}

		oldBackground = ld;

		// Kept so onSaveInstanceState can store it and onRestoreInstanceState can reapply it.
		currentColor = newColor;

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentColor", currentColor);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// onCreate has already applied green by now, so this call fades from green to the restored
		// color.
		currentColor = savedInstanceState.getInt("currentColor");
		changeColor(currentColor);
	}

	public MyPagerAdapter getPagerAdapter() {
		return adapter;
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Pages in tab order: General, Apps, About.
		 */
		private List<Fragment> preferenceFragments = new ArrayList<Fragment>();

		public MyPagerAdapter(FragmentManager pFragmentManager) {
			super(pFragmentManager);

			preferenceFragments.add(new PreferenceFragmentGeneral());
			preferenceFragments.add(new PreferenceFragmentApps());
			preferenceFragments.add(new PreferenceFragmentAbout());

		}

		@Override
		public CharSequence getPageTitle(int pPosition) {
			// Titles and the page count both come from this string array, so it must have no more
			// than three entries or getItem throws IndexOutOfBoundsException.
			return getResources().getStringArray(
					R.array.action_bar_main_titles)[pPosition];
		}

		@Override
		public int getCount() {
			return getResources().getStringArray(
					R.array.action_bar_main_titles).length;
		}

		@Override
		public Fragment getItem(int pPosition) {
			return preferenceFragments.get(pPosition);
		}

	}

	public void startFirstTime() {

		// Seeds first-run defaults; saving RUN_FIRST_TIME keeps onCreate from calling this again.
		mPrefManager.saveBoolean(RUN_FIRST_TIME, true);
		mPrefManager.saveInt("crash_counter", 0);
		mPrefManager.saveBoolean("support_flash", true);

	}

	public void updateFirstTime() {

		// Sets the rate option to "Later" with its counter at zero, then saves UPDATE_FIRST_TIME
		// so this runs once.
		mPrefManager.saveString("RATE_DIALOG", "Later");
		mPrefManager.saveInt("RATE_DIALOG_COUNTER", 0);
		mPrefManager.saveBoolean(UPDATE_FIRST_TIME, true);
		mPrefManager.saveBoolean("TIMER_IS_RUNNING", false);

	}

	@Override
	public void onStopService() {

		PreferenceFragmentGeneral prefs = null;
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {

				if (adapter.getItem(i) instanceof PreferenceFragmentGeneral) {
					prefs = (PreferenceFragmentGeneral) adapter.getItem(i);
				}

			}
		}

		// Same uncheck-and-clear as onResume, cast to TwoStatePreference, which covers both the
		// switch and the checkbox type.
		if (mPrefManager.loadBoolean("STOP_FROM_NOTIFICATION")
				&& prefs != null) {
			((TwoStatePreference) prefs.findPreference("MenuSwitch")).setChecked(false);
			mPrefManager.saveBoolean("STOP_FROM_NOTIFICATION", false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super.onActivityResult runs only when the billing handler returns true for this result.
		if (mBillingHandler.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	public InAppBillingHandler getInAppBillingHandler() {
		return mBillingHandler;
	}

	/**
	 * Returns null when the ads file could not be read or held neither ADS nor NoADS.
	 */
	public View getAdView() {
		return adView;
	}
}
