/*
 * Drives the overlay menu service through Robolectric on a 360x640dp xhdpi screen. Each test
 * resets process state and seeds the media store and calendar providers as empty, then starts
 * WindowService either with the settings switch or through start, which stores the menu side
 * first. Host carries out the user's gestures and reads back the window list, layout params and
 * notification, while the static Menu.IS_OPEN and AppService.started_apps expose the service's
 * state. The tests cover the first-run introduction, the edge strip, fling direction by side, the
 * nine-item list, opening apps side by side, sensor release, and apps that refuse to start when
 * the device lacks songs, calendars or a flash.
 */
package melnetix.android.miniapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.support.v4.preference.PreferenceFragment;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import melnetix.android.miniapps.apps.App;
import melnetix.android.miniapps.apps.Calculator;
import melnetix.android.miniapps.apps.Calendar;
import melnetix.android.miniapps.apps.Contact;
import melnetix.android.miniapps.apps.Flashlight;
import melnetix.android.miniapps.apps.Mp3Player;
import melnetix.android.miniapps.menu.Menu;
import melnetix.android.miniapps.menu.OverlayView;
import melnetix.android.miniapps.service.AppService;
import melnetix.android.miniapps.service.WindowService;

/** The overlay service, its side menu, and opening apps from it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OverlayMenuTest {

	/**
	 * Column names for the song table; the data row in device lines up with them, ending with the
	 * duration in milliseconds (180000 is three minutes).
	 */
	private static final Object[] SONG_COLUMNS = { "_id", "title", "_data", "album", "album_id", "artist", "artist_id", "duration" };
	private static final Object[] CALENDAR_COLUMNS = { "_id", "calendar_displayName", "account_name" };

	@Before
	public void setUp() {
		Host.freshProcess();
		// Every test starts from a device with no songs and no calendars; the flashlight test
		// calls device(true) itself to add them later.
		device(false);
	}

	/** The device's media store and calendar provider: one song and one calendar, or none. */
	static void device(boolean one) {
		HostParts.serve(MediaStore.AUTHORITY);
		Robolectric.setupContentProvider(HostParts.Provider.class, CalendarContract.AUTHORITY);
		// Each table handed to HostParts.tables starts with its row of column names, and with
		// one=false that row is all there is, so the device then has nothing to list.
		HostParts.tables.put("/external/audio/media", one ? new Object[][] { SONG_COLUMNS, { 1, "Song", "/sdcard/song.mp3", "Album", 1, "Artist", 1, 180000 } } : new Object[][] { SONG_COLUMNS });
		HostParts.tables.put("/calendars", one ? new Object[][] { CALENDAR_COLUMNS, { "1", "Home", "me@example.org" } } : new Object[][] { CALENDAR_COLUMNS });
	}

	/** The user switches the menu on in the settings, then leaves them for another app. */
	static WindowService start(String side) {
		// MenuPosition is committed before the activity is built, so the service started from it
		// reads the chosen side: "2" gives a left strip and "1" a right one.
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString("MenuPosition", side).commit();
		ActivityController<MainActivity> settings = Robolectric.buildActivity(MainActivity.class).setup();
		WindowService service = Host.startWindowService(settings.get());
		// Pausing and stopping the settings activity models the user leaving for another app while
		// the service keeps running.
		settings.pause().stop();
		return service;
	}

	@Test
	public void startShowsStripNotificationAndIntroduction() {
		MainActivity settings = Host.openSettings();
		// Frames now run only as time passes, so the introduction can be watched.
		ShadowChoreographer.setPaused(true);
		// Clicking MenuSwitch turns the menu on, and deliver hands the resulting start on;
		// frames(1000) then steps 63 frames of 16 ms, 1008 ms in all.
		Host.clickPreference((PreferenceFragment) settings.getPagerAdapter().getItem(0), "MenuSwitch");
		Host.deliver();
		frames(1000);
		// Partway through the introduction two windows show: the hand at index 0 and the menu's
		// parent view, with the menu not yet counted as open.
		assertEquals(2, Host.windows().size());
		assertTrue(Host.windows().get(0) instanceof LinearLayout); // the hand
		assertEquals(WindowService.getWindowService().getMenu().getParentView(), Host.windows().get(1));
		assertFalse(Menu.IS_OPEN);
		// Another 188 steps (3008 ms, about four seconds in all) end the introduction: the hand
		// window is gone and the menu alone is open.
		frames(3000);
		assertEquals(1, Host.windows().size());
		assertTrue(Menu.IS_OPEN);
		ShadowChoreographer.setPaused(false);

		Notification n = Host.notification();
		assertEquals(Host.app().getString(R.string.menu_running), n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(Host.app().getString(R.string.close), n.actions[0].title.toString());
		// The service runs in the foreground under NOTIFICATION_ID, the same notification that
		// carries the Close action.
		assertEquals(WindowService.NOTIFICATION_ID, shadowOf(WindowService.getWindowService()).getLastForegroundNotificationId());
		Host.closeMenu(WindowService.getWindowService());
		View strip = Host.windows().get(0);
		assertTrue(strip instanceof OverlayView);
		// The strip sits on the left, the standard side. Its width equals the standard
		// OverlayWidth of 25, and its height is 1280 px, the 640dp screen at xhdpi's factor of 2.
		assertEquals(Gravity.LEFT, Host.params(strip).gravity);
		assertEquals(25, Host.params(strip).width);
		assertEquals(1280, Host.params(strip).height);
	}

	/**
	 * Advances time in 16 ms steps, about one frame each, while the choreographer is paused. The
	 * count rounds up, so frames(1000) runs 63 steps.
	 */
	private static void frames(int millis) {
		for (int t = 0; t < millis; t += 16)
			Host.idle(16);
	}

	@Test
	public void flingsOpenTheMenuOfNineAppsAndCloseIt() {
		// start lets the first-run introduction open the menu, so it is closed first to test
		// opening it by fling.
		WindowService service = start("2");
		Host.closeMenu(service);
		assertFalse(Menu.IS_OPEN);

		Menu menu = Host.openMenu(service);
		assertTrue(Menu.IS_OPEN);
		// While open, the menu replaces the strip as the only window, at index 0.
		assertEquals(menu.getParentView(), Host.windows().get(0));
		ListView list = (ListView) menu.getMainLayout().findViewById(R.id.listview);
		String[] names = Host.app().getResources().getStringArray(R.array.caption);
		// The list shows one row per entry of R.array.caption, nine here, in array order, each
		// with its caption and an icon.
		assertEquals(9, list.getChildCount());
		for (int i = 0; i < 9; i++) {
			assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.label)).getText().toString());
			assertNotNull(((ImageView) list.getChildAt(i).findViewById(R.id.icon)).getDrawable());
		}

		Host.closeMenu(service);
		assertFalse(Menu.IS_OPEN);
		// Closing puts the strip back as the first window.
		assertTrue(Host.windows().get(0) instanceof OverlayView);
	}

	@Test
	public void tapsOpenAppsSideBySide() {
		WindowService service = start("2");
		// Menu position 0 is Calculator and 4 is Contact; tapping an app also closes the menu.
		App calculator = Host.openApp(service, 0);
		assertTrue(calculator instanceof Calculator);
		assertFalse(Menu.IS_OPEN);
		App contact = Host.openApp(service, 4);
		assertTrue(contact instanceof Contact);
		// Both app windows stay on screen together, and started_apps holds exactly the two open
		// apps.
		assertTrue(Host.windows().contains(calculator.getForeground()));
		assertTrue(Host.windows().contains(contact.getForeground()));
		assertEquals(2, AppService.started_apps.size());
	}

	@Test
	public void onTheLeftFlingsRightOpenAndFlingsLeftClose() {
		flingsFromTheMenuSide(true);
	}

	@Test
	public void onTheRightFlingsLeftOpenAndFlingsRightClose() {
		flingsFromTheMenuSide(false);
	}

	/**
	 * The expected gravity parses as left ? LEFT : (RIGHT | TOP), since | binds tighter than ?:,
	 * so only the right-side window carries TOP.
	 */
	private static void flingsFromTheMenuSide(boolean left) {
		WindowService service = start(left ? "2" : "1");
		Host.closeMenu(service);
		assertEquals(left ? Gravity.LEFT : Gravity.RIGHT | Gravity.TOP, Host.params(Host.windows().get(0)).gravity);

		// Toward the edge on the strip: nothing; away from it: open.
		View strip = service.getOverlayView();
		// Arguments are start x, end x, then y. On the left the finger moves from 200 to 2, toward
		// the edge; on the right it moves from 200 px short of the right edge to 2 px short of it.
		Host.fling(strip, left ? 200 : strip.getWidth() - 200, left ? 2 : strip.getWidth() - 2, 300);
		Host.idle(1000);
		assertFalse(Menu.IS_OPEN);
		Host.openMenu(service);
		assertTrue(Menu.IS_OPEN);
		assertEquals(left ? Gravity.LEFT : Gravity.RIGHT | Gravity.TOP, Host.params(Host.windows().get(0)).gravity);

		// Away from the edge on the menu: it stays; toward it: it closes.
		Host.fling(service.getMenu().getParentView(), left ? 20 : 180, left ? 180 : 20, 30);
		Host.idle(1000);
		assertTrue(Menu.IS_OPEN);
		Host.closeMenu(service);
		assertFalse(Menu.IS_OPEN);
	}

	@Test
	public void switchingTheMenuOffReleasesTheOrientationSensor() {
		MainActivity settings = Host.openSettings();
		Host.startWindowService(settings);
		SensorManager sensors = (SensorManager) Host.app().getSystemService(Context.SENSOR_SERVICE);
		// While the service runs it holds at least one sensor listener, and switching the menu off
		// must unregister every one.
		assertFalse(shadowOf(sensors).getListeners().isEmpty());
		Host.clickPreference((PreferenceFragment) settings.getPagerAdapter().getItem(0), "MenuSwitch");
		Host.deliver();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void mp3CalendarAndFlashlightStartOnlyWhenTheDeviceHasWhatTheyNeed() {
		WindowService service = start("2");
		// Positions 1, 2 and 3 are the music player, calendar and flashlight. errors[position - 1]
		// is the toast each one shows when it cannot start, and tapMenuItem then yields no app.
		int[] errors = { R.string.music_error, R.string.calendar_error, R.string.flashlight_error };
		for (int position = 1; position <= 3; position++) {
			assertEquals(null, Host.tapMenuItem(service, position));
			assertEquals(Host.app().getString(errors[position - 1]), ShadowToast.getTextOfLatestToast());
		}
		// A refused app leaves the menu open.
		assertTrue(Menu.IS_OPEN);

		device(true);
		// Adding one song, one calendar and the camera-flash feature lets all three apps open.
		shadowOf(Host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		assertTrue(Host.openApp(service, 1) instanceof Mp3Player);
		assertTrue(Host.openApp(service, 2) instanceof Calendar);
		assertTrue(Host.openApp(service, 3) instanceof Flashlight);
		ListView list = (ListView) service.getMenu().getMainLayout().findViewById(R.id.listview);
		// With the flashlight open its menu label is yellow, and tapping the same item again turns
		// it back to white.
		assertEquals(Color.YELLOW, ((TextView) list.getChildAt(3).findViewById(R.id.label)).getCurrentTextColor());
		Host.tapMenuItem(service, 3);
		assertEquals(Color.WHITE, ((TextView) list.getChildAt(3).findViewById(R.id.label)).getCurrentTextColor());
	}
}
