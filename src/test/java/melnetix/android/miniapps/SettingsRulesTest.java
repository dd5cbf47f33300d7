/*
 * Checks the rules behind the settings screen against what is stored and what the overlay shows.
 * These are how often the rate prompt returns and which answers end it, how the OverlayWidth seek
 * bar and MenuPosition list reach the strip and menu in each service state, how HideNotification
 * sets the notification's priority, and how reset restores every setting and its widget. Each test
 * begins from a fresh process, opens MainActivity through Host and acts on it with the
 * SettingsScreen helpers. startMenu leaves the service running with the menu closed.
 */
package melnetix.android.miniapps;

import static melnetix.android.miniapps.SettingsScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Notification;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.support.v4.preference.PreferenceFragment;
import android.view.Gravity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import melnetix.android.miniapps.service.AppService;
import melnetix.android.miniapps.service.WindowService;
import melnetix.android.miniapps.util.SeekBarPreference;

/** The rules that the settings rest on: rate counter, seek bar, menu side, notification, reset. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

	@Before
	public void freshProcess() {
		Host.freshProcess();
	}

	// --- Rate prompt: counted starts and the stored option ---

	/** Opens the settings screen that often; returns how many rate dialogs came up. */
	private static int starts(int count) {
		// Dialogs are counted as a difference, so prompts shown before the call are not counted
		// again.
		int before = ShadowDialog.getShownDialogs().size();
		for (int i = 0; i < count; i++)
			Host.openSettings();
		return ShadowDialog.getShownDialogs().size() - before;
	}

	private static void press(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		// idle(0) runs the work the click posted, so the stored answer can be read right after.
		Host.idle(0);
	}

	@Test
	public void laterAndBackAskAgainEveryThirdStart() {
		// Opens one and two show nothing; open three shows the prompt and sets RATE_DIALOG_COUNTER
		// back to 0.
		assertEquals(0, starts(2));
		assertEquals(1, starts(1));
		assertEquals(0, appData().getInt("RATE_DIALOG_COUNTER", -1));
		// Later (the neutral button) stores "Later", and the next prompt again comes on the third
		// open after it.
		press(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("Later", appData().getString("RATE_DIALOG", null));
		assertEquals(0, starts(2));
		assertEquals(1, starts(1));
		// Cancelling the dialog, as Back does, keeps "Later" and restarts the count: three more
		// opens bring exactly one prompt.
		ShadowAlertDialog.getLatestDialog().cancel();
		assertEquals("Later", appData().getString("RATE_DIALOG", null));
		assertEquals(1, starts(3));
	}

	@Test
	public void neverEndsTheAsking() {
		starts(3);
		// Never (the negative button) stores "Never", and no later open, nine here, shows the
		// prompt.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Never", appData().getString("RATE_DIALOG", null));
		assertEquals(0, starts(9));
	}

	// --- Activation area and menu side ---

	@Test
	public void widthChosenWhileMenuIsOffOrOpenReachesTheOverlay() {
		MainActivity activity = Host.openSettings();
		// Dragging to 0.4 of the track stores 40, which becomes the strip's width when the service
		// starts.
		dragSeekBar(tab(activity, 0), "OverlayWidth", 0.4f);
		assertEquals(40, settings().getInt("OverlayWidth", -1));
		WindowService service = startMenu(activity);
		assertEquals(40, Host.params(service.getOverlayView()).width);
		Host.openMenu(service);
		// A change made while the menu is open reaches the strip once the menu closes: 0.7 gives
		// 70.
		dragSeekBar(tab(activity, 0), "OverlayWidth", 0.7f);
		Host.closeMenu(service);
		assertEquals(70, Host.params(service.getOverlayView()).width);
	}

	@Test
	public void sideChosenWhileMenuIsOffIsTheSideAtStart() {
		MainActivity activity = Host.openSettings();
		chooseSide(activity, "Right");
		// Right is stored as "1", and the service started afterward puts its strip on the right.
		assertEquals("1", settings().getString("MenuPosition", null));
		assertEquals(Gravity.RIGHT, side(startMenu(activity).getOverlayView()));
	}

	@Test
	public void sideChosenWhileMenuRunsOrIsOpenIsTheSideARestartGives() {
		MainActivity activity = Host.openSettings();
		WindowService service = startMenu(activity);
		Host.openMenu(service);
		chooseSide(activity, "Right");
		// The gravities applied live are recorded first, so the restart below must bring up the
		// new service with exactly these values.
		int menu = Host.params(service.getMenu().getParentView()).gravity;
		Host.closeMenu(service);
		int overlay = Host.params(service.getOverlayView()).gravity;

		// Two clicks on MenuSwitch stop and restart the service, and getWindowService then returns
		// the new instance.
		Host.clickPreference(tab(activity, 0), "MenuSwitch");
		Host.deliver();
		Host.clickPreference(tab(activity, 0), "MenuSwitch");
		Host.deliver();
		service = WindowService.getWindowService();
		assertEquals(overlay, Host.params(service.getOverlayView()).gravity);
		Host.openMenu(service);
		assertEquals(menu, Host.params(service.getMenu().getParentView()).gravity);
	}

	// --- Hide notification ---

	@Test
	public void hideChosenWhileMenuIsOffHoldsAtStartAndShowGoesBack() {
		MainActivity activity = Host.openSettings();
		Host.clickPreference(tab(activity, 0), "HideNotification");
		// Choosing hide while the menu is off stores the value but posts no notification; the
		// service started afterward posts at PRIORITY_MIN.
		assertTrue(settings().getBoolean("HideNotification", false));
		assertNull(Host.notification());
		startMenu(activity);
		assertEquals(Notification.PRIORITY_MIN, Host.notification().priority);

		// Unchecking hide while the service runs reposts the notification at PRIORITY_DEFAULT.
		Host.clickPreference(tab(activity, 0), "HideNotification");
		Host.deliver();
		assertEquals(Notification.PRIORITY_DEFAULT, Host.notification().priority);

		// Switched off: no notification comes back.
		Host.clickPreference(tab(activity, 0), "MenuSwitch");
		Host.deliver();
		// Toggling hide with the service stopped must neither post a notification nor start the
		// service.
		Host.clickPreference(tab(activity, 0), "HideNotification");
		Host.deliver();
		assertNull(Host.notification());
		assertFalse(AppService.isServiceRunning(activity, WindowService.class));
	}

	// --- Reset standard settings ---

	/** Moves every setting off its standard value, as the user does on the three tabs. */
	private static void changeEverything(MainActivity activity) {
		// The standard values are OverlayWidth 25 and side "2", so 0.7 and Right move both, and
		// each checkbox click flips its standard value.
		dragSeekBar(tab(activity, 0), "OverlayWidth", 0.7f);
		chooseSide(activity, "Right");
		PreferenceFragment apps = tab(activity, 1);
		for (String key : new String[] { "MusicPlayBackground", "LoadThumbnail", "24hformat", "KeepStopingTime", "KeepLightShining" })
			Host.clickPreference(apps, key);
		Host.clickPreference(tab(activity, 2), "startAtBoot");
	}

	private static void assertStandard(MainActivity activity) {
		String[] keys = { "startAtBoot", "MusicPlayBackground", "LoadThumbnail", "24hformat", "KeepStopingTime", "KeepLightShining" };
		// standard[i] is the expected value for keys[i]; LoadThumbnail is the only one off.
		boolean[] standard = { true, true, false, true, true, true };
		for (int i = 0; i < keys.length; i++) {
			// The default passed is the opposite of the standard, so a key missing from storage
			// fails rather than passing by its default.
			assertEquals(keys[i], standard[i], settings().getBoolean(keys[i], !standard[i]));
			assertEquals(keys[i], standard[i], ((CheckBoxPreference) tab(activity, 2).findPreference(keys[i])).isChecked());
		}
		PreferenceFragment general = (PreferenceFragment) activity.getPagerAdapter().getItem(0);
		assertEquals(25, settings().getInt("OverlayWidth", -1));
		// The widgets are checked as well as storage, so a reset must also refresh the seek bar
		// and list on screen.
		assertEquals(25, ((SeekBarPreference) general.findPreference("OverlayWidth")).getSeekBar().getProgress());
		assertEquals("2", settings().getString("MenuPosition", null));
		assertEquals("2", ((ListPreference) general.findPreference("MenuPosition")).getValue());
	}

	@Test
	public void resetWhileMenuIsOffRestoresValuesAndScreen() {
		MainActivity activity = Host.openSettings();
		changeEverything(activity);
		Host.clickPreference(tab(activity, 2), "ResetStandardSettings");
		assertStandard(activity);
		// Resetting with the menu off must not start the service.
		assertNull(WindowService.getWindowService());
	}

	@Test
	public void resetWhileMenuRunsMovesAndSizesTheOverlay() {
		MainActivity activity = Host.openSettings();
		WindowService service = startMenu(activity);
		changeEverything(activity);
		// Before the reset the strip sits on the right; after it the strip is on the left at width
		// 25, with no restart.
		assertEquals(Gravity.RIGHT, side(service.getOverlayView()));
		Host.clickPreference(tab(activity, 2), "ResetStandardSettings");
		assertStandard(activity);
		assertEquals(Gravity.LEFT, side(service.getOverlayView()));
		assertEquals(25, Host.params(service.getOverlayView()).width);
	}

	@Test
	public void resetWhileMenuIsOpenMovesTheMenu() {
		MainActivity activity = Host.openSettings();
		WindowService service = startMenu(activity);
		chooseSide(activity, "Right");
		Host.openMenu(service);
		Host.clickPreference(tab(activity, 2), "ResetStandardSettings");
		// A reset with the menu open moves the open menu at once, and the strip follows when the
		// menu closes.
		assertEquals(Gravity.LEFT, side(service.getMenu().getParentView()));
		Host.closeMenu(service);
		assertEquals(Gravity.LEFT, side(service.getOverlayView()));
	}
}
