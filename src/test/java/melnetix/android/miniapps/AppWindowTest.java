/*
 * Drives the overlay windows under Robolectric. Apps are opened through a WindowService started by
 * OverlayMenuTest.start, and each check reads the window list, the layout params and the
 * notification that Host reports. The tests cover dragging and closing an app's frame, handing
 * keyboard focus to a text field and taking it back, which text the service's notification shows,
 * AppService's list of running apps, and shutting everything down.
 */
package melnetix.android.miniapps;

import static melnetix.android.miniapps.Host.notification;
import static melnetix.android.miniapps.Host.params;
import static melnetix.android.miniapps.OverlayMenuTest.start;
import static melnetix.android.miniapps.Host.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.preference.PreferenceFragment;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;

import melnetix.android.miniapps.apps.App;
import melnetix.android.miniapps.apps.Calculator;
import melnetix.android.miniapps.apps.Contact;
import melnetix.android.miniapps.apps.Stopwatch;
import melnetix.android.miniapps.menu.Menu;
import melnetix.android.miniapps.service.AppService;
import melnetix.android.miniapps.service.WindowService;
import melnetix.android.miniapps.util.MyEditText;

/** The app window's frame, and the notification text; AppService's list of apps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppWindowTest {

	/**
	 * Each test starts from a fresh process state. The shadow player is given media info for
	 * /sdcard/song.mp3, 180000 ms long, which the music test plays.
	 */
	@Before
	public void setUp() {
		Host.freshProcess();
		OverlayMenuTest.device(true);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/song.mp3"), new ShadowMediaPlayer.MediaInfo(180000, 0));
	}

	/**
	 * The text line of the notification that Host reports as current.
	 */
	private static String text() {
		return notification().extras.getString(Notification.EXTRA_TEXT);
	}

	@Test
	public void frameShowsTheAppMovesWithItsToolbarLendsTheKeyboardAndCloses() {
		// The Calculator is opened after the Calendar; it is the frame closed below, while the
		// Calendar is checked to stay where it was put.
		WindowService service = start("2");
		App calendar = Host.openApp(service, 2);
		App calculator = Host.openApp(service, 0);
		assertEquals("Calendar", ((TextView) calendar.getFrame().findViewById(R.id.tvname)).getText().toString());
		assertNotNull(((ImageView) calendar.getFrame().findViewById(R.id.icon)).getDrawable());

		// Drag the Calendar by its toolbar; Android hands the drop to the layer the drag put up.
		long now = SystemClock.uptimeMillis();
		// A press at (10, 10) on the toolbar starts the move; after the idle, the app's window is
		// hidden while the drag runs.
		calendar.getFrame().findViewById(R.id.toolbar).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Host.idle(0);
		assertEquals(View.INVISIBLE, calendar.getForeground().getVisibility());
		// The window added last is taken as the drag layer.
		View layer = windows().get(windows().size() - 1);
		// DRAG_STARTED goes first, as in a real drag, and the drop at (400, 600) follows.
		layer.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).build());
		layer.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setX(400).setY(600).build());
		Host.idle(0);
		// After the drop the layer is gone, the window shows again and its params use top-left
		// gravity, so x and y are now screen coordinates.
		assertFalse(windows().contains(layer));
		assertEquals(View.VISIBLE, calendar.getForeground().getVisibility());
		LayoutParams moved = params(calendar.getForeground());
		assertEquals(Gravity.TOP | Gravity.LEFT, moved.gravity);
		int x = moved.x, y = moved.y;
		// The expected x is the drop's x less half of 480: 400 - 240 = 160.
		assertEquals(400 - 480 / 2, x);

		// Closing the Calculator leaves the Calendar where it was put.
		calculator.getFrame().findViewById(R.id.button_exit).performClick();
		Host.deliver();
		assertFalse(windows().contains(calculator.getForeground()));

		// A tap on the text field makes the window focusable; Done, or back, gives it up again.
		MyEditText what = (MyEditText) calendar.findViewbyId(R.id.etwhat);
		what.performClick();
		Host.idle(200);
		// After the tap and 200 ms, the flags are FLAG_LAYOUT_IN_SCREEN alone, so the window takes
		// focus, and x and y keep the dragged place.
		assertEquals(LayoutParams.FLAG_LAYOUT_IN_SCREEN, params(calendar.getForeground()).flags);
		assertEquals(x, params(calendar.getForeground()).x);
		assertEquals(y, params(calendar.getForeground()).y);
		// Done on the keyboard sets FLAG_NOT_FOCUSABLE again.
		what.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(LayoutParams.FLAG_NOT_FOCUSABLE, params(calendar.getForeground()).flags);
		what.performClick();
		Host.idle(200);
		// A back key released before the input method reaches MyEditText.onKeyPreIme, which makes
		// the window not focusable again.
		calendar.getForeground().dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(LayoutParams.FLAG_NOT_FOCUSABLE, params(calendar.getForeground()).flags);

		calendar.getFrame().findViewById(R.id.button_exit).performClick();
		Host.deliver();
		// With both apps closed, a single window stays and AppService has stopped.
		assertEquals(1, windows().size());
		assertFalse(AppService.isServiceRunning(Host.app(), AppService.class));
	}

	@Test
	public void notificationFollowsMusicAndTimerThenReturnsToTheDefault() {
		WindowService service = start("2");
		App player = Host.openApp(service, 1);
		player.findViewbyId(R.id.bplay).performClick();
		// Play puts the song's title and artist, joined by "-", into the notification.
		assertEquals("Song-Artist", text());

		App timer = Host.openApp(service, 7);
		// Three taps on seconds up, then start; after 1100 ms the text reads 00:02, one second
		// below the three set.
		for (int i = 0; i < 3; i++)
			timer.findViewbyId(R.id.barrow_up_seconds).performClick();
		timer.findViewbyId(R.id.bstart).performClick();
		Host.idle(1100);
		assertEquals("Timer: 00:02", text());
		player.findViewbyId(R.id.bpause).performClick();
		// Pausing the music does not take the text back from the running timer.
		assertEquals("Timer: 00:02", text());

		timer.getFrame().findViewById(R.id.bstop).performClick();
		// Stopping the timer returns the text to the menu_running string.
		assertEquals(Host.app().getString(R.string.menu_running), text());
	}

	@Test
	public void moreUrgentNotificationTextWinsUntilAnEmptyTextResetsIt() {
		WindowService service = start("2");
		// Per the steps, a lower number wins over a higher one. "other" at 3 doesn't replace
		// "music" at 2; "timer" at 1 does; after that, neither "music" at 2 nor "hidden" at -1
		// replaces it. An empty text resets to menu_running, after which "status" at 3 shows.
		String[][] steps = {
				// text, priority, shown afterwards
				{ "music", "2", "music" },
				{ "other", "3", "music" },
				{ "timer", "1", "timer" },
				{ "music", "2", "timer" },
				{ "hidden", "-1", "timer" },
				{ "", "1", Host.app().getString(R.string.menu_running) },
				{ "status", "3", "status" } };
		for (String[] step : steps) {
			service.updateNotification(step[0], WindowService.NOTIFICATION_ID, Integer.parseInt(step[1]));
			// The step itself is the assertion message, so a failure names its row.
			assertEquals(Arrays.toString(step), step[2], text());
		}
	}

	@Test
	public void appServiceForgetsAClosedAppAndStopServiceClosesTheRest() throws Exception {
		WindowService service = start("2");
		App calculator = Host.openApp(service, 0);
		App contact = Host.openApp(service, 4);
		App stopwatch = Host.openApp(service, 5);
		calculator.getFrame().findViewById(R.id.button_exit).performClick();
		Host.deliver();
		// Closing the Calculator removes only it; uuids keeps the other two in the order they
		// opened.
		assertFalse(AppService.isAppRunning(Calculator.class));
		assertTrue(AppService.isAppRunning(Contact.class));
		assertTrue(AppService.isAppRunning(Stopwatch.class));
		assertEquals(Arrays.asList(contact.getUUID(), stopwatch.getUUID()), AppService.uuids);

		// Close from the notification while the menu is open: nothing stays on screen.
		Host.openMenu(service);
		// The first notification action is sent while the menu is open. Afterwards no window is
		// left, Menu.IS_OPEN is false and both services have stopped.
		notification().actions[0].actionIntent.send();
		Host.deliver();
		assertEquals(0, windows().size());
		assertFalse(Menu.IS_OPEN);
		assertFalse(AppService.isServiceRunning(Host.app(), WindowService.class));
		assertFalse(AppService.isServiceRunning(Host.app(), AppService.class));
	}

	@Test
	public void appServiceSkipsAnAppWhoseClassIsMissing() {
		WindowService service = start("2");
		// CLS_NAME names a class that doesn't exist; AppService is expected to open nothing and
		// leave APP_IS_OPEN false.
		Intent missing = new Intent(Host.app(), AppService.class).putExtra("CLS_NAME", "melnetix.android.miniapps.apps.Missing");
		Host.app().startService(missing);
		Host.deliver();
		assertFalse(AppService.APP_IS_OPEN);
		App calculator = Host.openApp(service, 0);
		// A second try while the Calculator runs leaves only the Calculator in uuids.
		AppService.startNewApp(missing);
		assertEquals(Arrays.asList(calculator.getUUID()), AppService.uuids);
	}

	@Test
	public void switchingTheMenuOffClosesEveryOpenApp() {
		MainActivity settings = Host.openSettings();
		WindowService service = Host.startWindowService(settings);
		Host.openApp(service, 0);
		Host.openApp(service, 4);
		// Clicking MenuSwitch on the first settings page, with two apps open, leaves no window and
		// stops AppService.
		Host.clickPreference((PreferenceFragment) settings.getPagerAdapter().getItem(0), "MenuSwitch");
		Host.deliver();
		assertEquals(0, windows().size());
		assertFalse(AppService.isServiceRunning(Host.app(), AppService.class));
	}
}
