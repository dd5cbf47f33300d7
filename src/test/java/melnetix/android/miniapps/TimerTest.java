/*
 * Exercises the timer, opened with Host.openApp(..., 7). Arrows or typing set hours, minutes and
 * seconds, start swaps the fields for a countdown view and notification 35, stop brings the fields
 * back, and reaching zero starts a TimerScreen alert. Helpers read the fields and the countdown,
 * where a GONE view reads "-". alert builds TimerScreen with a registered 3 s alarm tone and keeps
 * the player it creates in alarm. The blink checks wait on real time because TimerScreen's thread
 * sleeps.
 */
package melnetix.android.miniapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import melnetix.android.miniapps.apps.App;
import melnetix.android.miniapps.service.WindowService;
import melnetix.android.miniapps.util.Keeper;
import melnetix.android.miniapps.util.TimerScreen;
import melnetix.android.miniapps.util.Util;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {

	private App timer;
	/**
	 * Set by the create listener in alert, so it is null until an alert has been built.
	 */
	private MediaPlayer alarm;

	@Before
	public void openTimer() {
		Host.freshProcess();
		timer = Host.openApp(Host.startWindowService(Host.openSettings()), 7);
	}

	/**
	 * Taps in the given order, so one call can step several arrows.
	 */
	private void tap(int... ids) {
		for (int id : ids)
			timer.findViewbyId(id).performClick();
	}

	/** Clears the field and types the text key by key. */
	private void type(int id, String keys) {
		EditText field = (EditText) timer.findViewbyId(id);
		field.getText().clear();
		// Appending one key at a time lets the field's input rules judge each key: typing "60"
		// into minutes keeps "6".
		for (char key : keys.toCharArray())
			field.append(String.valueOf(key));
	}

	private String field(int id) {
		return ((TextView) timer.findViewbyId(id)).getText().toString();
	}

	private String fields() {
		return field(R.id.ethour) + " " + field(R.id.etminutes) + " " + field(R.id.etseconds);
	}

	private static String text(View parent, int id) {
		TextView view = (TextView) parent.findViewById(id);
		// A hidden hour and colon read "-", so an hourless countdown begins "--".
		return view.getVisibility() == View.GONE ? "-" : view.getText().toString();
	}

	private String countdown() {
		View view = timer.getFrame().findViewById(R.id.countdown);
		return text(view, R.id.tvhour) + text(view, R.id.colon_hour) + text(view, R.id.tvminute) + " " + text(view, R.id.tvsecond);
	}

	private static String notificationText() {
		NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(35).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/** TimerScreen's blink thread sleeps 500 ms of real time, then posts the toggle: wait for it. */
	private static void awaitToggle(View view) {
		int before = view.getVisibility();
		// Gives up after 10 s of real time so the test fails rather than hangs, and Host.idle(0)
		// runs the posted toggle.
		long end = System.nanoTime() + 10_000_000_000L;
		while (view.getVisibility() == before && System.nanoTime() < end) {
			Thread.yield();
			Host.idle(0);
		}
		assertNotEquals(before, view.getVisibility());
	}

	/** Opens the alert that ends a timer, with a 3 s alarm tone. */
	private ActivityController<TimerScreen> alert(Intent intent) {
		DataSource tone = DataSource.toDataSource(Host.app(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
		// Registers a 3000 ms length for the default alarm URI so the shadow player can prepare
		// it.
		ShadowMediaPlayer.addMediaInfo(tone, new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> alarm = player);
		return Robolectric.buildActivity(TimerScreen.class, intent).setup();
	}

	@Test
	public void setByArrowsAndTypingCountsDownStopsAndEndsInTimerScreen() {
		tap(R.id.bstart);
		// Starting with every field at zero only shows the plsettime toast.
		assertEquals(Host.app().getString(R.string.plsettime), ShadowToast.getTextOfLatestToast());
		// Hour 0→1, minutes 00→02, and seconds 00 stepping down wraps to 59.
		tap(R.id.barrow_up_hour, R.id.barrow_up_minutes, R.id.barrow_up_minutes, R.id.barrow_down_seconds);
		assertEquals("1 02 59", fields());
		type(R.id.etseconds, "30");
		tap(R.id.bstart);
		Host.idle(0);
		assertEquals("1:02 30", countdown());
		assertEquals("Timer: 1:02:30", notificationText());
		Host.idle(2500);
		// 2500 ms takes 30 s down to 28.
		assertEquals("1:02 28", countdown());
		assertEquals("Timer: 1:02:28", notificationText());
		timer.getFrame().findViewById(R.id.bstop).performClick();
		assertNull(timer.getFrame().findViewById(R.id.countdown));
		// Stop writes the remaining time back into the fields and returns the notification to
		// menu_running.
		assertEquals("1 02 28", fields());
		assertEquals(Host.app().getString(R.string.menu_running), notificationText());

		tap(R.id.barrow_down_hour, R.id.barrow_down_minutes, R.id.barrow_down_minutes);
		type(R.id.etseconds, "2");
		tap(R.id.bstart);
		// 0 h 0 min 2 s runs out within 2500 ms, which starts the TimerScreen intent.
		Host.idle(2500);
		assertEquals(Host.app().getString(R.string.menu_running), notificationText());
		Intent end = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(TimerScreen.class.getName(), end.getComponent().getClassName());
		TimerScreen screen = alert(end).get();
		assertTrue(alarm.isPlaying());
		assertEquals(1500, shadowOf((Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		awaitToggle(screen.findViewById(R.id.tvtime));
		// Two toggles in a row show that the time keeps blinking.
		awaitToggle(screen.findViewById(R.id.tvtime));
		screen.findViewById(R.id.finish).performClick();
		assertFalse(alarm.isPlaying());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void alertClosedWithBackGoesQuietGivesTheVolumeBackAndStopsBlinking() {
		AudioManager audio = (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
		ActivityController<TimerScreen> screen = alert(null);
		assertTrue(alarm.isPlaying());
		View time = screen.get().findViewById(R.id.tvtime);
		awaitToggle(time);
		screen.get().onBackPressed();
		screen.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(alarm).getState());
		// The alarm volume set to 2 before the alert is 2 again after the activity is destroyed.
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		int shown = time.getVisibility();
		// Watches for 1.2 s of real time, more than twice the 500 ms blink, with no visibility
		// change allowed.
		for (long end = System.nanoTime() + 1_200_000_000L; System.nanoTime() < end; Host.idle(0))
			assertEquals(shown, time.getVisibility());
	}

	/** Each close of a running stopwatch hands its time to Keeper: one tick loop runs on. */
	@Test
	public void keeperRunsOneTickLoop() {
		Keeper.startBackgroundThread(Host.app(), 1000);
		Keeper.startBackgroundThread(Host.app(), 2000);
		Host.idle(200);
		int loops = 0;
		// Walks the main looper's queue through its private mMessages and next fields, counting
		// the posts whose callback is Keeper.startTimer.
		for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next"))
			loops += m.getCallback() == Keeper.startTimer ? 1 : 0;
		assertEquals(1, loops);
	}

	@Test
	public void countdownSplitsTheRestIntoHoursMinutesAndSeconds() {
		type(R.id.ethour, "1");
		tap(R.id.bstart);
		Host.idle(0);
		assertEquals("1:00 00", countdown());
		Host.idle(1500);
		// After 1500 ms, 1:00:00 becomes 59:59. The hour view is hidden and the notification drops
		// the hour.
		assertEquals("--59 59", countdown());
		assertEquals("Timer: 59:59", notificationText());
	}

	@Test
	public void anEmptyFieldCountsAsZero() {
		type(R.id.ethour, "");
		type(R.id.etminutes, "1");
		tap(R.id.bstart);
		Host.idle(0);
		assertEquals("--01 00", countdown());
	}

	@Test
	public void stopAfterAProcessRestartShowsTheFieldsAgain() {
		type(R.id.etminutes, "5");
		tap(R.id.bstart);
		timer.getFrame().findViewById(R.id.button_exit).performClick();
		Host.deliver();
		// A new process: the running flag is saved, but Keeper holds no countdown.
		Keeper.setCountdown(null);
		timer = Host.openApp(WindowService.getWindowService(), 7);
		timer.getFrame().findViewById(R.id.bstop).performClick();
		assertNull(timer.getFrame().findViewById(R.id.countdown));
		assertEquals("0 00 00", fields());
	}

	@Test
	public void typedValuesStayInTheirRange() {
		type(R.id.etminutes, "59");
		assertEquals("59", field(R.id.etminutes));
		type(R.id.etminutes, "60");
		assertEquals("6", field(R.id.etminutes));
		type(R.id.ethour, "999");
		// Hours take at most two digits, so a third key is refused.
		assertEquals("99", field(R.id.ethour));
	}

	@Test
	public void timeFormatting() {
		// 3725000 ms is 1 h 2 min 5 s. Under an hour, as with 65000 ms, the hours are left out.
		assertEquals("01:02:05", Util.milliSecondsToTimer(3725000));
		assertEquals("12:00:00", Util.milliSecondsToTimer(43200000));
		assertEquals("01:05", Util.milliSecondsToTimer(65000));
		assertEquals("05", Util.checkZero("5"));
		assertEquals("00", Util.checkZero("00"));
		assertEquals("12", Util.checkZero("12"));
	}
}
