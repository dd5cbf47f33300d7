/*
 * Runs the Calendar app against a calendar provider that HostParts serves under
 * com.android.calendar, with two calendars: id 4 "Home" and id 7 "Work". The device's time zone is
 * set so the local hour is known, and dates are read back from the app's buttons in dd.MM.yyyy
 * form. Tests cover saving an event, refusing an end before the begin, a failed save, the date and
 * time pickers, 12h and 24h formats, and the calendar chooser.
 */
package melnetix.android.miniapps;

import static melnetix.android.miniapps.HostParts.tap;
import static melnetix.android.miniapps.HostParts.text;
import static melnetix.android.miniapps.HostParts.top;
import static org.junit.Assert.*;

import android.content.ContentValues;
import android.net.Uri;
import android.support.v4.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import melnetix.android.miniapps.apps.App;
import melnetix.android.miniapps.dialog.CalendarChooser;
import melnetix.android.miniapps.service.WindowService;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

	/**
	 * The zone held at construction, put back after each test because TimeZone.setDefault changes
	 * it for the whole JVM.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private SimpleDateFormat format;
	private WindowService service;

	@Before
	public void setUp() {
		Host.freshProcess();
		HostParts.serve("com.android.calendar");
		// The first row names the columns; each further row is one calendar.
		HostParts.tables.put("/calendars", new Object[][] {
				{ "_id", "calendar_displayName", "account_name" }, { "4", "Home", "me" }, { "7", "Work", "me" } });
		// At 10 o'clock the following hours fall on the same day, unlike the 23 o'clock case
		// below.
		atHour(10);
		format = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		service = Host.startWindowService(Host.openSettings());
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/** The device's time zone, chosen so that it is now that hour there. */
	private static void atHour(int hour) {
		// The offset is the wanted hour less the current UTC hour, in milliseconds: at 14 UTC,
		// atHour(10) gives -4 h, so it is 10 locally. A SimpleTimeZone built this way has no
		// daylight saving.
		int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(new SimpleTimeZone((hour - utc) * 3600000, "Test"));
	}

	/**
	 * Each call opens a new Calendar app and returns its window; the pickers its buttons open are
	 * reached through top().
	 */
	private View open() {
		return Host.openApp(service, 2).getForeground();
	}

	/** Types the time into the picker of that button; amPm is a radio button id or 0. */
	private static void setTime(View app, int button, String hour, String minute, int amPm) {
		// The picker opened by the tap is fetched before its fields are typed.
		tap(app, button);
		View picker = top();
		((TextView) picker.findViewById(R.id.tvhour)).setText(hour);
		((TextView) picker.findViewById(R.id.tvminute)).setText(minute);
		if (amPm != 0)
			tap(picker, amPm);
		tap(picker, R.id.bset);
	}

	private static String end(View app) {
		return text(app, R.id.bdateend) + " " + text(app, R.id.btimeend);
	}

	private String nextDay(View app) throws Exception {
		// Parses the begin date at midnight, adds 86400000 ms (one day) and keeps the first 10
		// characters, the date. Without daylight saving this is always the next calendar day; e.g.
		// a month's last day becomes the 1st of the next.
		return format.format(format.parse(text(app, R.id.bdatebegin) + " 00:00").getTime() + 86400000).substring(0, 10);
	}

	@Test
	public void savesTheEventInTheChosenCalendar() throws Exception {
		View app = open();
		((TextView) app.findViewById(R.id.etwhat)).setText("Meeting");
		tap(app, R.id.busercalendar);
		((ViewGroup) top().findViewById(R.id.radioGroupMain)).getChildAt(1).performClick();
		tap(top(), R.id.bset);
		assertEquals(" Work", text(app, R.id.busercalendar));

		String begin = text(app, R.id.bdatebegin);
		tap(app, R.id.bdatebegin);
		// One day up moves the begin date away from the default.
		tap(top(), R.id.barrow_up_day);
		tap(top(), R.id.bset);
		assertNotEquals(begin, text(app, R.id.bdatebegin));
		setTime(app, R.id.btimebegin, "09", "30", 0);
		setTime(app, R.id.btimeend, "11", "15", 0);
		// Checking all-day hides the time buttons, yet the times picked before still reach dtstart
		// and dtend.
		tap(app, R.id.cballday);
		assertEquals(View.GONE, app.findViewById(R.id.btimebegin).getVisibility());
		tap(app, R.id.bset);

		assertEquals(Host.app().getString(R.string.event_saved), ShadowToast.getTextOfLatestToast());
		ContentValues row = HostParts.inserted.get(0);
		assertEquals("7", row.getAsString("calendar_id"));
		assertEquals("Meeting", row.getAsString("title"));
		assertEquals(true, row.getAsBoolean("allDay"));
		// Dividing by 60000 and multiplying back drops seconds and milliseconds, so dtstart is
		// compared at whole minutes: the begin date at 09:30.
		assertEquals(format.parse(text(app, R.id.bdatebegin) + " 09:30").getTime(), row.getAsLong("dtstart") / 60000 * 60000);
		assertEquals(format.parse(text(app, R.id.bdatebegin) + " 11:15").getTime(), row.getAsLong("dtend") / 60000 * 60000);
	}

	@Test
	public void refusesAnEndBeforeTheBegin() {
		// Late in the evening the next hours lie on the next day.
		atHour(23);
		View app = open();
		// Saving the defaults at 23 o'clock must work although the end falls on the next day.
		tap(app, R.id.bset);
		assertEquals(Host.app().getString(R.string.event_saved), ShadowToast.getTextOfLatestToast());

		tap(app, R.id.bdateend);
		// One year down puts the end before the begin, so the save is refused with date_error and
		// the one earlier row is all that was inserted.
		tap(top(), R.id.barrow_down_year);
		tap(top(), R.id.bset);
		tap(app, R.id.bset);
		assertEquals(Host.app().getString(R.string.date_error), ShadowToast.getTextOfLatestToast());
		assertEquals(1, HostParts.inserted.size());
	}

	/** A calendar provider that refuses to write, as without the calendar write permission. */
	public static class Refusing extends HostParts.Provider {
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			throw new SecurityException("no write permission");
		}
	}

	@Test
	public void aFailedSaveSaysSoAndKeepsTheTitle() {
		// Refusing is registered under the same authority before the app opens, so the app's
		// insert gets the SecurityException.
		Robolectric.setupContentProvider(Refusing.class, "com.android.calendar");
		View app = open();
		((TextView) app.findViewById(R.id.etwhat)).setText("Meeting");
		tap(app, R.id.bset);
		assertEquals(Host.app().getString(R.string.calendar_error), ShadowToast.getTextOfLatestToast());
		assertEquals("Meeting", text(app, R.id.etwhat));
		assertTrue(HostParts.inserted.isEmpty());
	}

	@Test
	public void datePickerWrapsDaysAndMonths() {
		tap(open(), R.id.bdatebegin);
		View picker = top();
		// Steps the month up until March, then the day down until 01.
		while (!text(picker, R.id.tvmonth).equals("March"))
			tap(picker, R.id.barrow_up_month);
		while (!text(picker, R.id.tvday).equals("01"))
			tap(picker, R.id.barrow_down_day);
		// One more step down wraps to 31, March's last day; a month up to April then clamps 31 to
		// 30.
		tap(picker, R.id.barrow_down_day);
		assertEquals("31", text(picker, R.id.tvday));
		tap(picker, R.id.barrow_up_month);
		assertEquals("April 30", text(picker, R.id.tvmonth) + " " + text(picker, R.id.tvday));
		// Up from April 30 wraps to 01, and down goes back to 30.
		tap(picker, R.id.barrow_up_day);
		assertEquals("01", text(picker, R.id.tvday));
		tap(picker, R.id.barrow_down_day);
		// Four months down pass March, February and January to December. February cuts 30 to 28
		// and the day stays 28 after that; up from December wraps to January.
		for (int i = 0; i < 4; i++)
			tap(picker, R.id.barrow_down_month);
		assertEquals("December 28", text(picker, R.id.tvmonth) + " " + text(picker, R.id.tvday));
		tap(picker, R.id.barrow_up_month);
		assertEquals("January", text(picker, R.id.tvmonth));
	}

	@Test
	public void datePickerTakesATypedDay() {
		View app = open();
		// Whichever of 09 and 10 isn't the current day is typed, so the check sees a change.
		String day = text(app, R.id.bdatebegin).startsWith("09") ? "10" : "09";
		tap(app, R.id.bdatebegin);
		((TextView) top().findViewById(R.id.tvday)).setText(day);
		tap(top(), R.id.bset);
		assertEquals(day, text(app, R.id.bdatebegin).substring(0, 2));
	}

	@Test
	public void hourTwelveShowsAsTwelveIn12hFormat() {
		// Clicking 24hformat on the second settings page turns apps opened afterwards to 12h time,
		// as the AM/PM radio buttons show.
		Host.clickPreference((PreferenceFragment) Host.openSettings().getPagerAdapter().getItem(1), "24hformat");
		View app = open();
		// 12:30 PM shows as 12:30 on the button and as 12 in the reopened picker, not 0 or 00.
		setTime(app, R.id.btimebegin, "12", "30", R.id.radio_pm);
		assertEquals("12:30 PM", text(app, R.id.btimebegin));
		tap(app, R.id.btimebegin);
		assertEquals("12", text(top(), R.id.tvhour));
	}

	@Test
	public void aClearedFieldAsksForANumberAndKeepsThePickerOpen() {
		View app = open();
		String time = text(app, R.id.btimebegin);
		// An empty hour makes Set show numberformat_error and keeps the picker open. The arrow
		// doesn't fill the empty field, and cancel leaves the begin time unchanged.
		setTime(app, R.id.btimebegin, "", "30", 0);
		assertEquals(Host.app().getString(R.string.numberformat_error), ShadowToast.getTextOfLatestToast());
		tap(top(), R.id.barrow_up_hour);
		assertEquals("", text(top(), R.id.tvhour));
		tap(top(), R.id.bcancel);
		assertEquals(time, text(app, R.id.btimebegin));

		String date = text(app, R.id.bdatebegin);
		tap(app, R.id.bdatebegin);
		((TextView) top().findViewById(R.id.tvday)).setText("");
		tap(top(), R.id.bset);
		assertEquals("", text(top(), R.id.tvday));
		tap(top(), R.id.bcancel);
		assertEquals(date, text(app, R.id.bdatebegin));
	}

	@Test
	public void eachTimePickerKeepsItsAppsHourRange() {
		View first = open();
		// The first app is opened before the switch to 12h. Its picker still counts 12 up to 13,
		// so each picker keeps the range of the app that opened it.
		Host.clickPreference((PreferenceFragment) Host.openSettings().getPagerAdapter().getItem(1), "24hformat");
		open();
		tap(first, R.id.btimebegin);
		((TextView) top().findViewById(R.id.tvhour)).setText("12");
		tap(top(), R.id.barrow_up_hour);
		assertEquals("13", text(top(), R.id.tvhour));
	}

	@Test
	public void calendarChooserWithNothingCheckedWaitsForAChoice() {
		App calendar = Host.openApp(service, 2);
		CalendarChooser chooser = new CalendarChooser(calendar.getContext(), calendar, "Calendar", calendar.getLayoutParamsID());
		// Holidays is none of the table's calendars, so nothing is checked and Set keeps the
		// chooser open until a row is picked.
		chooser.setSelectedCalendar("Holidays");
		chooser.show();
		View frame = top();
		tap(frame, R.id.bset);
		assertTrue(Host.windows().contains(frame));
		((ViewGroup) frame.findViewById(R.id.radioGroupMain)).getChildAt(1).performClick();
		tap(frame, R.id.bset);
		assertFalse(Host.windows().contains(frame));
	}

	@Test
	public void timesIn24hAnd12hFormat() throws Exception {
		View app = open();
		// The end follows one hour after the begin: 23:30 ends at 00:30 on the next day.
		setTime(app, R.id.btimebegin, "23", "30", 0);
		assertEquals(nextDay(app) + " 00:30", end(app));

		Host.clickPreference((PreferenceFragment) Host.openSettings().getPagerAdapter().getItem(1), "24hformat");
		app = open();
		String today = text(app, R.id.bdatebegin);
		// In 12h, 12:00 AM is midnight and ends at 01:00 AM the same day. 12:15 PM is noon and
		// ends at 01:15 PM. 11:30 PM ends at 12:30 AM the next day.
		setTime(app, R.id.btimebegin, "12", "00", R.id.radio_am);
		assertEquals(today + " 12:00 AM", text(app, R.id.bdatebegin) + " " + text(app, R.id.btimebegin));
		assertEquals(today + " 01:00 AM", end(app));
		setTime(app, R.id.btimebegin, "12", "15", R.id.radio_pm);
		assertEquals(today + " 01:15 PM", end(app));
		setTime(app, R.id.btimebegin, "11", "30", R.id.radio_pm);
		assertEquals(nextDay(app) + " 12:30 AM", end(app));
	}
}
