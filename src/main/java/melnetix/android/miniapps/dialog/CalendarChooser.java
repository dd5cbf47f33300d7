/*
 * Lists the calendars from the app's list manager as radio entries of a Chooser and shows the
 * highlighted name in the app's user calendar view. On confirmation it passes the chosen name and
 * id to the Calendar app. setSelectedCalendar must be called before show, which checks the
 * matching entry.
 */
package melnetix.android.miniapps.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.widget.Toast;

import melnetix.android.miniapps.apps.App;
import melnetix.android.miniapps.apps.Calendar;
import melnetix.android.miniapps.model.ChooserModel;
import melnetix.android.miniapps.util.ErrorLog;
import melnetix.android.miniapps.util.Util;

public class CalendarChooser extends Chooser {

	private ChooserModel[] entries;
	private String selectedCalendar;
	private Calendar calendar;

	public CalendarChooser(Context context, App app, String name, int layoutId) {
		super(context, app, name, layoutId);

		// Entries follow the order of getCalendars(), so a radio index maps back to the same list
		// position in onChoose.
		entries = new ChooserModel[app.getListManager().getCalendar()
				.getCalendars().size()];

		for (int i = 0; i < app.getListManager().getCalendar().getCalendars()
				.size(); i++) {
			entries[i] = new ChooserModel(app.getListManager().getCalendar()
					.getCalendars().get(i).getName());
		}

		calendar = (Calendar) app;
		// setEntries reads entries[0], so with no calendars it is skipped and only a toast is
		// shown.
		if (entries.length != 0)
			setEntries(entries);
		else {
			Toast.makeText(context, ErrorLog.CALENDARS_ERROR, Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void show() {
		super.show();
		for (int i = 0; i < entries.length; i++) {
			// Matching ignores case, and every entry with that name gets checked.
			if (selectedCalendar.equalsIgnoreCase(entries[i].getText())) {
				setChecked(i, true);
			}
		}
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onChoose(String text, int id, int index) {
		String calendarId = calendar.getListManager().getCalendar()
				.getCalendars().get(index).getId();
		// Save the new calendar
		calendar.setCalendar(text, calendarId, index, true);
	}

	@Override
	public void onSelected(String text, int id, int index) {
		// Names of 22 or more characters get a smaller font: a 25-character name on a screen below
		// SCREEN_LARGE is set at 12 sp instead of 15.
		if (text.length() >= 22) {
			calendar.getUserCalendar().setTextSize(
					TypedValue.COMPLEX_UNIT_SP,
					(Util.getScreenSize(mContext) < App.SCREEN_LARGE) ? 12 : 22);
		} else {
			calendar.getUserCalendar().setTextSize(
					TypedValue.COMPLEX_UNIT_SP,
					(Util.getScreenSize(mContext) < App.SCREEN_LARGE) ? 15 : 25);
		}
		calendar.getUserCalendar().setText(" " + text);
	}

	public void setSelectedCalendar(String selectedCalendar) {
		this.selectedCalendar = selectedCalendar;
	}
}
