/*
 * Passes clicks and a checked-state change from the calendar screen on to Calendar methods. The
 * begin date and time buttons open their dialog with begin set to true, the end buttons with
 * false, and each passes its own view id. The chooser, set and layout switch calls pass nothing
 * else.
 */
package melnetix.android.miniapps.listener;

import android.view.View;
import android.widget.CompoundButton;

import melnetix.android.miniapps.R;
import melnetix.android.miniapps.apps.Calendar;

public class CalendarListener implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private Calendar calendar;

	public CalendarListener(Calendar calendar) {
		this.calendar = calendar;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		calendar.changeLayout(isChecked);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.busercalendar:
			calendar.openChooser();
			break;
		case R.id.bdatebegin:
			calendar.createDialog(Calendar.DIALOG_DATE, true, v.getId());
			break;
		case R.id.btimebegin:
			calendar.createDialog(Calendar.DIALOG_TIME, true, v.getId());
			break;
		case R.id.bdateend:
			calendar.createDialog(Calendar.DIALOG_DATE, false, v.getId());
			break;
		case R.id.btimeend:
			calendar.createDialog(Calendar.DIALOG_TIME, false, v.getId());
			break;
		case R.id.bset:
			calendar.addEvent();
			break;
		}
	}
}
