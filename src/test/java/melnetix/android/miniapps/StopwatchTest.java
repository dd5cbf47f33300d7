/*
 * Drives the stopwatch, opened with Host.openApp(service, 5), by clicking its buttons and moving
 * the clock with Host.idle, then reads its hour, minute, second and millisecond TextViews and the
 * rows under layoutallrounds. Every test begins with Host.freshProcess in setUp. The close helper
 * taps the frame's exit button and then calls Host.deliver, so the close has been handled before
 * the test reopens the app or reads it.
 */
package melnetix.android.miniapps;

import static org.junit.Assert.assertEquals;

import android.support.v4.preference.PreferenceFragment;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import melnetix.android.miniapps.apps.App;
import melnetix.android.miniapps.apps.Stopwatch;
import melnetix.android.miniapps.service.WindowService;
import melnetix.android.miniapps.util.SharedPrefs;

/**
 * A large screen shows the rounds. The stopwatch reads the wall clock: its packages are
 * instrumented, so that clock is the host's clock that Host.idle moves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large", instrumentedPackages = { "melnetix.android.miniapps.apps", "melnetix.android.miniapps.util" })
public class StopwatchTest {

	@Before
	public void setUp() {
		Host.freshProcess();
	}

	private static String text(App app, int id) {
		return ((TextView) app.findViewbyId(id)).getText().toString();
	}

	private static String shown(App app) {
		// Joins the four fields as h:m:s.f. After a stop the fraction shows hundredths, as
		// showsHundredthsOfASecond checks, while a reset shows a single "0".
		return text(app, R.id.tvhour) + ":" + text(app, R.id.tvminute) + ":" + text(app, R.id.tvsecond) + "." + text(app, R.id.tvmillisecond);
	}

	private static void tap(App app, int id) {
		app.findViewbyId(id).performClick();
	}

	private static void close(App app) {
		app.getFrame().findViewById(R.id.button_exit).performClick();
		Host.deliver();
	}

	private static LinearLayout rounds(App app) {
		return (LinearLayout) app.findViewbyId(R.id.layoutallrounds);
	}

	@Test
	public void startStopGoOnRoundsResetAndRunsOnWhenClosed() {
		WindowService service = Host.startWindowService(Host.openSettings());
		App app = Host.openApp(service, 5);
		tap(app, R.id.bstart);
		// Running 1250 ms gives second "01". The stopped 3000 ms add nothing, and 1000 ms more
		// make 2250 ms, so the second reads "02".
		Host.idle(1250);
		assertEquals("01", text(app, R.id.tvsecond));
		tap(app, R.id.bstop);
		Host.idle(3000);
		assertEquals("01", text(app, R.id.tvsecond));
		tap(app, R.id.bstart);
		Host.idle(1000);
		assertEquals("02", text(app, R.id.tvsecond));
		tap(app, R.id.bround);
		LinearLayout row = (LinearLayout) rounds(app).getChildAt(0);
		assertEquals("Round 1", ((TextView) row.getChildAt(0)).getText().toString());
		// The round row holds its label first and then the time shown at the moment of the tap.
		assertEquals(shown(app), ((TextView) row.getChildAt(1)).getText().toString());

		close(app);
		// The stopwatch keeps running while closed: 2250 + 60000 + 100 ms is about 62 s, so the
		// display begins "00:01".
		Host.idle(60000);
		app = Host.openApp(service, 5);
		Host.idle(100);
		assertEquals("00:01", shown(app).substring(0, 5));
		tap(app, R.id.bstop);
		tap(app, R.id.breset);
		// Stop and then reset zero the display and remove every round row.
		assertEquals("00:00:00.0", shown(app));
		assertEquals(0, rounds(app).getChildCount());
	}

	@Test
	public void showsHundredthsOfASecond() {
		App app = Host.openApp(Host.startWindowService(Host.openSettings()), 5);
		tap(app, R.id.bstart);
		Host.idle(1250);
		tap(app, R.id.bstop);
		long ms = new SharedPrefs(Host.app()).loadLong(Stopwatch.KEY_ELAPSED_TIME);
		// Builds the expected text from the saved elapsed milliseconds. For 1250 ms it is
		// "00:00:01.25".
		assertEquals(String.format("00:00:%02d.%02d", ms / 1000, ms % 1000 / 10), shown(app));
	}

	@Test
	public void aClosedStopwatchNoLongerTicks() {
		App app = Host.openApp(Host.startWindowService(Host.openSettings()), 5);
		tap(app, R.id.bstart);
		Host.idle(1000);
		close(app);
		String atClose = shown(app);
		Host.idle(1000);
		// Once closed, the view no longer changes, although the clock moves another second.
		assertEquals(atClose, shown(app));
	}

	@Test
	public void roundsComeBackWhenReopenedWhileRunningOnAndStaySaved() {
		WindowService service = Host.startWindowService(Host.openSettings());
		App app = Host.openApp(service, 5);
		tap(app, R.id.bstart);
		Host.idle(1000);
		tap(app, R.id.bround);
		close(app);
		app = Host.openApp(service, 5);
		// A round taken before the close is rebuilt on reopen while the stopwatch is still
		// running.
		assertEquals(1, rounds(app).getChildCount());
		tap(app, R.id.bstop);
		close(app);
		assertEquals(1, rounds(Host.openApp(service, 5)).getChildCount());
	}

	@Test
	public void closedWithoutKeepingItShowsTheSavedTimeAndRoundsAndGoesOnFromThem() {
		MainActivity settings = Host.openSettings();
		// Clicks the preference on the pager's second page before the service starts.
		Host.clickPreference((PreferenceFragment) settings.getPagerAdapter().getItem(1), "KeepStopingTime");
		WindowService service = Host.startWindowService(settings);
		App app = Host.openApp(service, 5);
		tap(app, R.id.bstart);
		Host.idle(1000);
		tap(app, R.id.bround);
		Host.idle(1000);
		tap(app, R.id.bround);
		String atClose = shown(app);
		close(app);
		Host.idle(5000);

		app = Host.openApp(service, 5);
		Host.idle(1000);
		// The 5 s closed and 1 s open do not move the display: it shows the saved time. Starting
		// it again adds 1.5 s to about 2 s, so the second reads "03".
		assertEquals(atClose, shown(app));
		assertEquals(2, rounds(app).getChildCount());
		assertEquals("Round 2", ((TextView) ((LinearLayout) rounds(app).getChildAt(1)).getChildAt(0)).getText().toString());
		tap(app, R.id.bstart);
		Host.idle(1500);
		assertEquals("03", text(app, R.id.tvsecond));
	}
}
