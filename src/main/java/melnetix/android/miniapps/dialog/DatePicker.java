/*
 * Date picker with arrow buttons for day, month and year plus an editable day field, shown over a
 * Calendar app. initValues loads the start or end date from the Calendar app into the labels and
 * into the counters vday, vmonth and vyear. The arrows change the counters and labels together,
 * and onSet validates the day and passes the date to the DateSetListener. vmonth is 1-based, while
 * the month list and Util.getMonthMax take a 0-based index, hence the repeated vmonth - 1.
 */
package melnetix.android.miniapps.dialog;

import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import melnetix.android.miniapps.R;
import melnetix.android.miniapps.apps.App;
import melnetix.android.miniapps.apps.Calendar;
import melnetix.android.miniapps.util.ErrorLog;
import melnetix.android.miniapps.util.InputFilterValue;
import melnetix.android.miniapps.util.Sizes;
import melnetix.android.miniapps.util.Util;

public class DatePicker extends Picker implements View.OnClickListener {

	/**
	 * The arrows keep vmonth in 1 to 12 and vyear in 1900 to 2100. vday is read from the text
	 * field only in onSet, so the arrows continue from the last value set by initValues or an
	 * arrow.
	 */
	private int vday, vmonth, vyear;
	private ArrayList<String> listMonths;

	private Button[] up;
	private Button[] down;
	private EditText day;
	private TextView month, year;

	@Override
	public void onCreate(Context context, App app, int layout) {
		super.onCreate(context, app, layout);
		up = new Button[3];
		down = new Button[3];

		up[0] = ((Button) pickerLayout.findViewById(R.id.barrow_up_day));
		up[1] = ((Button) pickerLayout.findViewById(R.id.barrow_up_month));
		up[2] = ((Button) pickerLayout.findViewById(R.id.barrow_up_year));

		down[0] = ((Button) pickerLayout.findViewById(R.id.barrow_down_day));
		down[1] = ((Button) pickerLayout.findViewById(R.id.barrow_down_month));
		down[2] = ((Button) pickerLayout.findViewById(R.id.barrow_down_year));

		for (int i = 0; i < 3; i++) {
			up[i].setOnClickListener(this);
			down[i].setOnClickListener(this);
		}

		day = ((EditText) pickerLayout.findViewById(R.id.tvday));
		month = ((TextView) pickerLayout.findViewById(R.id.tvmonth));
		year = ((TextView) pickerLayout.findViewById(R.id.tvyear));

		listMonths = app.getListManager().getCalendar().getMonths();
	}

	@Override
	public void initValues(boolean begin, int... params) {
		Calendar calendar;
		try {
			// If the host app is not a Calendar, the fields keep their previous values.
			calendar = (Calendar) app;
		} catch (ClassCastException e) {
			e.printStackTrace();
			return;
		}

		day.setText(Util.checkZero(String.valueOf(calendar.get(java.util.Calendar.DAY_OF_MONTH, begin))));
		month.setText(listMonths.get(calendar.get(java.util.Calendar.MONTH, begin)));
		year.setText(String.valueOf(calendar.get(java.util.Calendar.YEAR, begin)));

		vmonth = calendar.get(java.util.Calendar.MONTH, begin) + 1;
		vday = calendar.get(java.util.Calendar.DAY_OF_MONTH, begin);
		vyear = calendar.get(java.util.Calendar.YEAR, begin);
		
		// The day field then accepts only values up to the current month's length.
		updateInputFilter(vmonth - 1);
	}

	@Override
	public String getName() {
		return mContext.getString(R.string.setDate);
	}

	@Override
	public Sizes getSizes() {
		return Sizes.DATEPICKER;
	}

	@Override
	public int getXMLLayout() {
		return R.layout.datepicker;
	}

	@Override
	public int getLayoutId() {
		return Util.LAYOUT_DATEPICKER;
	}

	@Override
	public void onSet() {
		// A cleared day shows a toast and the picker stays open.
		try {
			vday = Integer.parseInt(day.getText().toString());
		} catch (NumberFormatException e) {
			Toast.makeText(app.getContext(), ErrorLog.NUMBERFORMAT_ERROR,
					Toast.LENGTH_LONG).show();
			return;
		}
		// The typed day is checked against the month length, and the month is handed on 0-based,
		// matching java.util.Calendar.MONTH as read in initValues.
		if (vday <= Util.getMonthMax(vmonth -1)) {
			if (dateListener != null)
				dateListener.onDateSet(vday, vmonth - 1, vyear, begin);
			close();
		} else {
			Toast.makeText(app.getContext(), ErrorLog.DATE_EXISTS_ERROR,
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.barrow_up_day:
			// The day arrows wrap: in a month whose maximum is 30, up from 30 gives 1 and down
			// from 1 gives 30.
			if (vday < Util.getMonthMax(vmonth - 1)) {
				day.setText(Util.checkZero(String.valueOf(++vday)));
			} else if (vday == Util.getMonthMax(vmonth - 1)){
				vday = 1;
				day.setText(Util.checkZero(String.valueOf(vday)));
			}
			break;
		case R.id.barrow_down_day:
			if (vday > 1) {
				day.setText(Util.checkZero(String.valueOf(--vday)));
			} else if (vday == 1) {
				day.setText(String.valueOf(Util.getMonthMax(vmonth - 1)));
				vday = Util.getMonthMax(vmonth - 1);
			}
			break;
		case R.id.barrow_up_month:
			if (vmonth < 12) {
				vmonth++;
				month.setText(app.getListManager().getCalendar().getMonths().get(vmonth - 1));
				// Changing month clamps the day: vday 31 moved into a month whose maximum is 30
				// becomes 30.
				if (vday > Util.getMonthMax(vmonth - 1)) {
					day.setText(String.valueOf(Util.getMonthMax(vmonth - 1)));
					vday = Util.getMonthMax(vmonth - 1);
				}
			} else if (vmonth == 12) {
				vmonth = 1;
				month.setText(app.getListManager().getCalendar().getMonths().get(vmonth - 1));
				if (vday > Util.getMonthMax(vmonth - 1)){
					day.setText(String.valueOf(Util.getMonthMax(vmonth - 1)));
					vday = Util.getMonthMax(vmonth - 1);
				}
			}
			updateInputFilter(vmonth - 1);
			break;
		case R.id.barrow_down_month:
			if (vmonth > 1) {
				vmonth--;
				month.setText(app.getListManager().getCalendar().getMonths().get(vmonth - 1));
				if (vday > Util.getMonthMax(vmonth - 1)) {
					day.setText(String.valueOf(Util.getMonthMax(vmonth - 1)));
					vday = Util.getMonthMax(vmonth - 1);
				}
			} else if (vmonth == 1) {
				vmonth = 12;
				month.setText(app.getListManager().getCalendar().getMonths().get(vmonth - 1));
				if (vday > Util.getMonthMax(vmonth - 1)) {
					day.setText(String.valueOf(Util.getMonthMax(vmonth - 1)));
					vday = Util.getMonthMax(vmonth - 1);
				}
			}
			updateInputFilter(vmonth - 1);
			break;
		case R.id.barrow_up_year:
			// Years stop at 1900 and 2100 without wrapping.
			if (vyear < 2100) {
				vyear++;
				year.setText(Util.checkZero(String.valueOf(vyear)));
			}
			break;
		case R.id.barrow_down_year:
			if (vyear > 1900) {
				vyear--;
				year.setText(Util.checkZero(String.valueOf(vyear)));
			}
			break;
		}
	}
	
	/**
	 * month is the 0-based index, and the new filter array replaces any earlier filter.
	 */
	public void updateInputFilter(int month) {
		day.setFilters(new InputFilter[] {
				new InputFilterValue(1, Util.getMonthMax(month)) });
	}
}
