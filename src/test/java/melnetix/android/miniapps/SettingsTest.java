/*
 * Walks MainActivity's screens as a user would: the opening state and first-run data, the rate
 * prompt, the menu switch, width and side, notification hiding, the Apps and About tabs, ad
 * removal through in-app billing, and stopping the service from its notification. Each test builds
 * a fresh activity through its full lifecycle and keeps it as screen and activity, so later steps
 * can pause, stop, restart or destroy it. Actions go through Host and SettingsScreen, and checks
 * read the stored preferences, the app's own data, the window list and Robolectric's logs, dialogs
 * and started intents. PaidStore supplies billing answers that report success.
 */
package melnetix.android.miniapps;

import static melnetix.android.miniapps.SettingsScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.preference.CheckBoxPreference;
import android.preference.SwitchPreference;
import android.support.v4.preference.PreferenceFragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.melnetix.inappbilling.IabHelper;
import com.melnetix.inappbilling.IabResult;
import com.melnetix.inappbilling.Inventory;
import com.melnetix.inappbilling.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import melnetix.android.miniapps.menu.Menu;
import melnetix.android.miniapps.service.AppService;
import melnetix.android.miniapps.service.WindowService;

/** The settings screen, each task run from MainActivity as the user does it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The controller is kept so tests can drive the activity's lifecycle after setup, as the stop
	 * tests do.
	 */
	private ActivityController<MainActivity> screen;
	private MainActivity activity;

	@Before
	public void open() {
		Host.freshProcess();
		screen = Robolectric.buildActivity(MainActivity.class).setup();
		activity = screen.get();
	}

	@Test
	public void openApp() throws Exception {
		assertNotNull(activity.getSupportActionBar());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// The tab strip holds three tabs, titled by the pager adapter in the order General, Apps,
		// About.
		assertEquals(3, ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0)).getChildCount());
		String[] titles = { "General", "Apps", "About" };
		for (int i = 0; i < 3; i++)
			assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
		assertEquals(activity.getResources().getColor(R.color.green),
				((ColorDrawable) activity.findViewById(R.id.tabs).getBackground()).getColor());
		// One setup marks the first run and first update as done, keeps the rate answer at "Later"
		// and counts this open as 1.
		assertTrue(appData().getBoolean(MainActivity.RUN_FIRST_TIME, false));
		assertTrue(appData().getBoolean(MainActivity.UPDATE_FIRST_TIME, false));
		assertEquals("Later", appData().getString("RATE_DIALOG", null));
		assertEquals(1, appData().getInt("RATE_DIALOG_COUNTER", -1));

		// The ads file is 16 bytes on disk and does not contain the plain marker, yet adsFile's
		// decrypting read returns "ADS". With that value the ad view shows and two ad requests are
		// logged, a banner and an interstitial.
		byte[] onDisk = Files.readAllBytes(activity.getFileStreamPath(MainActivity.filename).toPath());
		assertEquals(16, onDisk.length);
		assertFalse(new String(onDisk, StandardCharsets.ISO_8859_1).contains("ADS"));
		assertEquals("ADS", adsFile(activity));
		assertEquals(View.VISIBLE, activity.getAdView().getVisibility());
		assertEquals(2, adRequests());
		assertEquals(1, logged("Mini Apps", "In-App billing setup ok"));
	}

	@Test
	public void ratePrompt() {
		// Setup was open 1 and this is open 2, with no prompt; open 3 shows the rate dialog.
		Host.openSettings();
		assertNull(ShadowAlertDialog.getLatestDialog());
		MainActivity third = Host.openSettings();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(third.getString(R.string.title_rate), shadowOf(dialog).getTitle());
		// Yes starts a VIEW intent with the market scheme, stores "Yes" and dismisses the dialog.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle(0);
		Intent market = shadowOf(third).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market", market.getData().getScheme());
		assertEquals("Yes", appData().getString("RATE_DIALOG", null));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void menuSwitch() {
		WindowService service = startMenu(activity);
		assertTrue(settings().getBoolean("MenuSwitch", false));
		assertTrue(Host.windows().contains(service.getOverlayView()));

		// With an app open and the menu opened over it there are two windows, and switching off
		// must tear down both within a second.
		Host.openApp(service, 0);
		Host.openMenu(service);
		assertEquals(2, Host.windows().size());
		Host.clickPreference(tab(activity, 0), "MenuSwitch");
		Host.deliver();
		Host.idle(1000);
		assertFalse(settings().getBoolean("MenuSwitch", true));
		assertStopped();
	}

	/** Menu closed, apps destroyed, services stopped: only the settings screen is on screen. */
	private void assertStopped() {
		assertFalse(Menu.IS_OPEN);
		assertFalse(AppService.APP_IS_OPEN);
		assertFalse(AppService.isServiceRunning(activity, WindowService.class));
		assertFalse(AppService.isServiceRunning(activity, AppService.class));
		assertTrue(Host.windows().isEmpty());
	}

	@Test
	public void activationArea() {
		WindowService service = startMenu(activity);
		// 0.6 of the track stores 60. After 100 ms of idling the strip has been laid out again at
		// 60 px, so the view's real width is checked, not just its params.
		dragSeekBar(tab(activity, 0), "OverlayWidth", 0.6f);
		assertEquals(60, settings().getInt("OverlayWidth", -1));
		Host.idle(100);
		assertEquals(60, service.getOverlayView().getWidth());
	}

	@Test
	public void menuSide() {
		WindowService service = startMenu(activity);
		// Right stores "1" and moves the running strip at once, and the menu then opens on the
		// same side; Left stores "2" and brings the strip back.
		chooseSide(activity, "Right");
		assertEquals("1", settings().getString("MenuPosition", null));
		assertEquals(Gravity.RIGHT, side(service.getOverlayView()));
		Host.openMenu(service);
		assertEquals(Gravity.RIGHT, side(service.getMenu().getParentView()));
		Host.closeMenu(service);

		chooseSide(activity, "Left");
		assertEquals("2", settings().getString("MenuPosition", null));
		assertEquals(Gravity.LEFT, side(service.getOverlayView()));
	}

	@Test
	public void hideNotification() {
		startMenu(activity);
		assertEquals(Notification.PRIORITY_DEFAULT, Host.notification().priority);
		// Hiding while the service runs keeps the service up and reposts the notification at
		// PRIORITY_MIN, with Close still its first action.
		Host.clickPreference(tab(activity, 0), "HideNotification");
		Host.deliver();
		assertTrue(settings().getBoolean("HideNotification", false));
		assertTrue(AppService.isServiceRunning(activity, WindowService.class));
		assertEquals(Notification.PRIORITY_MIN, Host.notification().priority);
		assertEquals(activity.getString(R.string.close), Host.notification().actions[0].title.toString());
	}

	@Test
	public void appsTab() {
		PreferenceFragment apps = tab(activity, 1);
		// 24hformat starts on and LoadThumbnail off, and one click flips each.
		assertTrue(settings().getBoolean("24hformat", false));
		Host.clickPreference(apps, "24hformat");
		Host.clickPreference(apps, "LoadThumbnail");
		assertFalse(settings().getBoolean("24hformat", true));
		assertTrue(settings().getBoolean("LoadThumbnail", false));
	}

	/** A mail app on the device; starting an intent that no app takes fails, as on a device. */
	private static void installMailApp() throws Exception {
		// checkActivities(true) makes startActivity fail for any intent no activity resolves, so
		// SendEmail needs this ACTION_SEND text/plain activity with the default category.
		ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "text/plain");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(mail);
		shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(mail, filter);
		shadowOf(Host.app()).checkActivities(true);
	}

	@Test
	public void about() throws Exception {
		PreferenceFragment about = tab(activity, 2);
		// With the menu off, Show intro only shows a toast asking the user to start the menu.
		Host.clickPreference(about, "ShowIntro");
		assertEquals(activity.getString(R.string.start_menu), ShadowToast.getTextOfLatestToast());

		Host.clickPreference(about, "Help");
		AlertDialog help = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.helpdialog), shadowOf(help).getMessage());
		// The help dialog's neutral button dismisses it.
		help.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Host.idle(0);
		assertFalse(help.isShowing());

		installMailApp();
		Host.clickPreference(about, "SendEmail");
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		Host.clickPreference(about, "LoadThumbnail");
		// Reset restores side "2", width 25 and LoadThumbnail off, both in storage and on the
		// checkbox.
		Host.clickPreference(about, "ResetStandardSettings");
		assertEquals("2", settings().getString("MenuPosition", null));
		assertEquals(25, settings().getInt("OverlayWidth", -1));
		assertFalse(settings().getBoolean("LoadThumbnail", true));
		assertFalse(((CheckBoxPreference) about.findPreference("LoadThumbnail")).isChecked());

		// With the menu running, the hand slides in from the menu's side and the menu opens.
		WindowService service = startMenu(activity);
		// Clearing introBitmap first proves that Show intro loads it again. After 4 s the
		// introduction has finished and left the menu open.
		ReflectionHelpers.setField(service, "introBitmap", null);
		Host.clickPreference(tab(activity, 2), "ShowIntro");
		Host.idle(4000);
		assertNotNull(ReflectionHelpers.getField(service, "introBitmap"));
		assertTrue(Menu.IS_OPEN);
	}

	@Test
	public void removeAds() throws Exception {
		Host.clickPreference(tab(activity, 2), "removeAd");
		// With the default billing helper the purchase fails and is logged once, and the ads file
		// and ad view stay as they were.
		assertEquals(1, logged("Mini Apps", "onIabPurchaseFaildedListneer"));
		assertEquals("ADS", adsFile(activity));
		assertEquals(View.VISIBLE, activity.getAdView().getVisibility());
	}

	/** The billing stand-in made to answer paid: the purchase, the inventory holding it, the consume. */
	private static class PaidStore extends IabHelper {
		PaidStore(Context context) {
			super(context, "key");
		}

		@Override
		public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
			listener.onIabPurchaseFinished(new IabResult(IabResult.RESULT_OK, "Paid"), new Purchase(sku));
		}

		@Override
		public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
			// The inventory holds a purchase for any sku asked about.
			listener.onQueryInventoryFinished(new IabResult(IabResult.RESULT_OK, "Inventory"), new Inventory() {
				@Override
				public Purchase getPurchase(String sku) {
					return new Purchase(sku);
				}
			});
		}

		@Override
		public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
			listener.onConsumeFinished(purchase, new IabResult(IabResult.RESULT_OK, "Consumed"));
		}
	}

	@Test
	public void removeAdsPaid() throws Exception {
		// The billing handler's mHelper is replaced by reflection so removeAd runs against
		// PaidStore; the ads file then reads "NoADS" and the ad view is gone.
		ReflectionHelpers.setField(activity.getInAppBillingHandler(), "mHelper", new PaidStore(activity));
		Host.clickPreference(tab(activity, 2), "removeAd");
		assertEquals("NoADS", adsFile(activity));
		assertEquals(View.GONE, activity.getAdView().getVisibility());

		// The log is cleared so the next open's ad requests are counted alone: a new activity
		// reads the stored "NoADS", hides the ad and requests none.
		ShadowLog.clear();
		assertEquals(View.GONE, Host.openSettings().getAdView().getVisibility());
		assertEquals(0, adRequests());
	}

	private static boolean menuSwitchOn(MainActivity activity) {
		// Reads the switch widget on the General tab, which can differ from the stored MenuSwitch
		// value, so the stop tests check both.
		return ((SwitchPreference) tab(activity, 0).findPreference("MenuSwitch")).isChecked();
	}

	@Test
	public void stopFromNotification() throws Exception {
		WindowService service = startMenu(activity);
		Host.openApp(service, 0);
		Host.openMenu(service);
		// Close on the notification must stop everything, remove the notification and turn the
		// switch off both in storage and on screen.
		pressClose();
		assertStopped();
		assertNull(Host.notification());
		assertFalse(menuSwitchOn(activity));
		assertFalse(settings().getBoolean("MenuSwitch", true));
	}

	@Test
	public void stopWhileSettingsPausedThenResume() throws Exception {
		startMenu(activity);
		// The service stops while the activity is paused and stopped, and on resume the switch
		// must show off.
		screen.pause().stop();
		pressClose();
		screen.restart().resume();
		assertFalse(menuSwitchOn(activity));
		assertFalse(settings().getBoolean("MenuSwitch", true));
	}

	@Test
	public void stopWhileSettingsClosedThenOpen() throws Exception {
		startMenu(activity);
		// With the activity destroyed, a new one must open with the switch off, the stored value
		// off and no service running; deliver first hands on any intent the new activity sent.
		screen.pause().stop().destroy();
		pressClose();
		MainActivity again = Host.openSettings();
		Host.deliver();
		assertFalse(menuSwitchOn(again));
		assertFalse(settings().getBoolean("MenuSwitch", true));
		assertFalse(AppService.isServiceRunning(again, WindowService.class));
	}
}
