/*
 * Runs an hour and minute picker that uses 12-hour form with AM and PM radio buttons when the app
 * is a Calendar set to 12-hour time, and 24-hour form otherwise. onCreate wires the arrow buttons
 * and the two text fields, and it must run before show or initValues, because they use those
 * views. show keeps the caller's id from data[3], and initValues fills the fields and vhour and
 * vminute from data. Arrow presses and Enter keep vhour and vminute in step with the text. onSet
 * reads both fields again and reports the time to timeListener, while close reports a cancel.
 */
package melnetix.android.miniapps.dialog;

import android.content.Context;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import melnetix.android.miniapps.R;
import melnetix.android.miniapps.apps.App;
import melnetix.android.miniapps.apps.Calendar;
import melnetix.android.miniapps.util.ErrorLog;
import melnetix.android.miniapps.util.InputFilterValue;
import melnetix.android.miniapps.util.Sizes;
import melnetix.android.miniapps.util.Util;

public class TimePicker extends Picker implements View.OnClickListener,
		View.OnKeyListener {
	/**
	 * Index 0 holds the hour arrows and index 1 the minute arrows, as onCreate fills them.
	 */
	private Button[] up, down;
	private EditText hour, minute;
	private RadioButton rbAM, rbPM;
	private int id;
	/**
	 * Each picker's own range, set in onCreate: 1..12 in 12-hour format, 0..23 otherwise.
	 */
	private int max_hour, min_hour;
	/**
	 * These are the last numeric hour and minute, kept in step with the shown text by arrows,
	 * Enter and readFields.
	 */
	private int vhour, vminute;

	@Override
	public void onCreate(Context context, App app, int layout){
		super.onCreate(context, app, layout);
		up = new Button[2];
		down = new Button[2];
		up[0] = (Button) pickerLayout.findViewById(R.id.barrow_up_hour);
		up[1] = (Button) pickerLayout.findViewById(R.id.barrow_up_minute);
		down[0] = (Button) pickerLayout.findViewById(R.id.barrow_down_hour);
		down[1] = (Button) pickerLayout.findViewById(R.id.barrow_down_minute);
		for (int i = 0; i < 2; i++){
			up[i].setOnClickListener(this);
			down[i].setOnClickListener(this);
		}
		hour = (EditText) pickerLayout.findViewById(R.id.tvhour);
		minute = (EditText) pickerLayout.findViewById(R.id.tvminute);
		hour.setFilters(new InputFilter[] { new InputFilterValue(0, 23)});
		minute.setFilters(new InputFilter[] { new InputFilterValue(0, 59)});
		hour.setOnKeyListener(this);
		minute.setOnKeyListener(this);
		// The radio buttons are looked up only in 12-hour format, where getXMLLayout chose the
		// timepicker12h layout, so in 24-hour format they stay null.
		if(isFormat12Hour()){
			rbAM = (RadioButton) pickerLayout.findViewById(R.id.radio_am);
			rbPM = (RadioButton) pickerLayout.findViewById(R.id.radio_pm);
			max_hour = 12;
			min_hour = 1;
		}else{
			max_hour = 23;
			min_hour = 0;
		}
	}

	private boolean isFormat12Hour(){
		// Only a Calendar app can ask for 12-hour form, and any other app gets 24-hour form.
		return app instanceof Calendar && ((Calendar)app).isformat12H();
	}
	
	@Override
	public void onClick(View v) {
		// The fields are read again on every press, so typed text counts even without Enter. A
		// cleared field only shows a toast.
		if (!readFields())
			return;

		switch (v.getId()) {
		case R.id.barrow_up_hour:
			// The hour wraps at the ends of the range: in 12-hour format up from 12 gives 1 and
			// down from 1 gives 12, and in 24-hour format up from 23 gives 0.
			if (vhour < max_hour) {
				vhour++;
				hour.setText(Util.checkZero(String.valueOf(vhour)));
			}else{
				// A value above max_hour, such as a typed 15 in 12-hour format, matches neither
				// branch and is left as it is.
				if(vhour == max_hour){
					vhour = min_hour;
					hour.setText(Util.checkZero(String.valueOf(vhour)));
				}
			}
			break;
		case R.id.barrow_down_hour:
			if (vhour > min_hour) {
				vhour--;
				hour.setText(Util.checkZero(String.valueOf(vhour)));
			}else{
				if(vhour == min_hour){
					vhour = max_hour;
					hour.setText(Util.checkZero(String.valueOf(vhour)));
				}
			}
			break;
		case R.id.barrow_up_minute:
			// Minutes wrap the same way in both formats: up from 59 gives 0 and down from 0 gives
			// 59.
			if (vminute < 59) {
				vminute++;
				minute.setText(Util.checkZero(String.valueOf(vminute)));
			}else{
				if(vminute == 59){
					vminute = 0;
					minute.setText(Util.checkZero(String.valueOf(vminute)));
				}
			}
			break;
		case R.id.barrow_down_minute:
			if (vminute > 0) {
				vminute--;
				minute.setText(Util.checkZero(String.valueOf(vminute)));
			}else{
				if(vminute == 0){
					vminute = 59;
					minute.setText(Util.checkZero(String.valueOf(vminute)));
				}
			}
			break;
		}
	}

	@Override
	public void close(){
		super.close();
		// timeListener is told about the cancel after the picker's own close has run, and only
		// when a listener is set.
		if(timeListener !=null){
			timeListener.onCancel();
		}
	}
	
	@Override
	public void show(Context context, boolean begin, int...data){
		super.show(context, begin, data);
		// Callers must pass at least four values, and the fourth is handed back as the id in
		// onTimeSet.
		this.id = data[3];
	}
	
	@Override
	public void initValues(boolean begin, int... data) {
		// data holds the hour at index 0, the minute at 1, and at 2 the AM/PM flag, which is 0 for
		// AM, 1 for PM and -1 for none.
		int starthour = data[0];
		int startminute = data[1];
		int am_pm = data[2];
		hour.setText(Util.checkZero(String.valueOf(starthour)));
		minute.setText(Util.checkZero(String.valueOf(startminute)));
		// The values are set together with the text, so the first arrow press starts from the
		// shown time.
		vminute = startminute;
		vhour = starthour;
		// Any flag other than 0 or 1 leaves both radio buttons as they were.
		if(am_pm != -1){
			if(am_pm == 0){
				rbAM.setChecked(true);
				rbPM.setChecked(false);
			}
			if(am_pm == 1){
				rbAM.setChecked(false);
				rbPM.setChecked(true);
			}
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only an Enter key-down is consumed; other keys return false, so the EditText still takes
		// normal typing.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			TextView tv = (TextView) v;
			// The text is rewritten through Util.checkZero before it is parsed, so the field shows
			// the same form the arrows write.
			tv.setText(Util.checkZero(tv.getText().toString()));
			try {
				switch (v.getId()) {
				case R.id.tvhour:
					vhour = Integer.parseInt(tv.getText().toString());
					break;
				case R.id.tvminute:
					vminute = Integer.parseInt(tv.getText().toString());
					break;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				Toast.makeText(app.getContext(), ErrorLog.NUMBERFORMAT_ERROR,
						Toast.LENGTH_LONG).show();
			}
			return true;
		}
		return false;
	}

	@Override
	public String getName() {
		return mContext.getString(R.string.setTime);
	}

	@Override
	public Sizes getSizes() {
		return Sizes.TIMEPICKER;
	}

	@Override
	public int getXMLLayout() {
		return isFormat12Hour() ? R.layout.timepicker12h : R.layout.timepicker;
	}

	@Override
	public int getLayoutId() {
		return Util.LAYOUT_TIMEPICKER;
	}

	/**
	 * Reads both fields into vhour and vminute. A cleared field shows a toast and gives false.
	 */
	private boolean readFields() {
		try {
			// If the hour parses but the minute fails, vhour is already updated when false is
			// returned.
			vhour = Integer.parseInt(hour.getText().toString());
			vminute = Integer.parseInt(minute.getText().toString());
			return true;
		} catch (NumberFormatException e) {
			Toast.makeText(app.getContext(), ErrorLog.NUMBERFORMAT_ERROR,
					Toast.LENGTH_LONG).show();
			return false;
		}
	}

	@Override
	public void onSet() {
		// A cleared field shows a toast and the picker stays open.
		if (!readFields())
			return;
		if(timeListener != null){
			// AM is reported as 0 and PM as 1, and 12 as hour 0. 24-hour format reports -1.
			if(isFormat12Hour()){
				// For example, 12:30 with PM checked is reported as (0, 30, id, 1), and 7:05 with
				// AM checked as (7, 5, id, 0).
				timeListener.onTimeSet(vhour % 12, vminute, id, 
						rbAM.isChecked() ? 0 : 1);
			}else{
				timeListener.onTimeSet(vhour, vminute, id, -1);
			}
		}
		// Picker's close, so a set time is not also reported through onCancel.
		super.close();
	}
}
