/*
 * Abstract base for popup pickers hosted in an App window. onCreate must run before show: it
 * builds the frame through the subclass hooks getName, getSizes and getXMLLayout, wires set and
 * cancel, and reads the hour-format preference. show positions the frame, adds it under
 * getLayoutId(), dims the app, stores begin and then calls initValues. The set button calls onSet,
 * which decides itself whether to close, while cancel and the exit button close at once. Results
 * leave through the DateSetListener or TimeSetListener given beforehand.
 */
package melnetix.android.miniapps.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import melnetix.android.miniapps.R;
import melnetix.android.miniapps.apps.App;
import melnetix.android.miniapps.preferences.PreferenceManager;
import melnetix.android.miniapps.util.Sizes;
import melnetix.android.miniapps.util.Util;

@SuppressLint("WrongCall")
public abstract class Picker {

	protected TimeSetListener timeListener;
	protected DateSetListener dateListener;

	protected LinearLayout pickerLayout;
	protected LinearLayout frame;

	protected int layoutId;

	protected Context mContext;
	protected App app;
	private LayoutInflater inflater;

	private Button set, cancel;

	protected boolean format12h;
	protected boolean begin;
	
	private MyClickListener mListener;

	@SuppressLint("WrongCall")
	public void onCreate(Context context, App app_, int appLayoutId) {
		app = app_;
		mContext = context;
		layoutId = appLayoutId;

		mListener = new MyClickListener();

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The same listener is given to the frame, so its clicks go through the switch in
		// MyClickListener too.
		frame = app.loadFrame(context, getName(), 0, null,
				mListener, getSizes());
		// format12h is true only when "24hformat" is stored as false; a missing preference means
		// 24-hour format.
		format12h = !PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean("24hformat", true);
		pickerLayout = (LinearLayout) inflater
				.inflate(getXMLLayout(), null);
		set = (Button) pickerLayout.findViewById(R.id.bset);
		set.setOnClickListener(mListener);
		cancel = (Button) pickerLayout.findViewById(R.id.bcancel);
		cancel.setOnClickListener(mListener);
		onLayout(Util.getScreenSize(context), getSizes());

		frame.addView(pickerLayout);
	}

	@SuppressLint("InlinedApi")
	protected WindowManager.LayoutParams getLayoutParams() {
		return Util.getLayoutParams(getLayoutId());
	}
	
	private class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bcancel:
			// button_exit shares the close path with bcancel.
			case R.id.button_exit:
				close();
				break;

			case R.id.bset:
				onSet();
				break;
			}
		}
		
	}

	public void setDateSetListener(DateSetListener pListener) {
		dateListener = pListener;
	}

	public void setTimeSetListener(TimeSetListener pListener) {
		timeListener = pListener;
	}

	@SuppressLint("InlinedApi")
	public void onLayout(int size, Sizes sizes) {
		pickerLayout.setLayoutParams(new LinearLayout.LayoutParams(Util.convertDpToPixel(sizes.getWidth(size),
						mContext), Util.convertDpToPixel(
						sizes.getHeight(size), mContext)));
		if (app.getLayoutParams().gravity == Gravity.CENTER) {
			getLayoutParams().gravity = Gravity.CENTER;
		} else if (app.getLayoutParams().gravity == (Gravity.TOP | Gravity.LEFT)) {
			getLayoutParams().gravity = Gravity.TOP | Gravity.LEFT;
			// Under top-left gravity the picker is centred over the app, offset by half the dp
			// difference in width and height converted to pixels.
			getLayoutParams().x = app.getLayoutParams().x
					+ Util.convertDpToPixel(
							app.getSizes().getWidth(size) / 2
									- sizes.getWidth(size) / 2, mContext);
			getLayoutParams().y = app.getLayoutParams().y
					+ Util.convertDpToPixel(
							app.getSizes().getHeight(size) / 2
									- sizes.getHeight(size) / 2, mContext);
		}
	}

	public abstract void onSet();

	/**
	 * Reverses show: removes the frame, clears the dim and refreshes the app layout under
	 * layoutId.
	 */
	public void close() {
		app.removeViewFromWindow(frame);
		app.setAlpha(0);
		app.updateLayout(layoutId);
	}

	public void show(Context context, boolean begin, int... params) {
		onLayout(Util.getScreenSize(context), getSizes());
		app.addView(frame, getLayoutId());
		app.setAlpha(100);
		app.updateLayout(layoutId);

		// begin is stored before initValues so onSet can hand it back with the result.
		this.begin = begin;
		initValues(begin, params);
	}

	public abstract String getName();

	public abstract Sizes getSizes();

	public abstract int getXMLLayout();

	public abstract int getLayoutId();

	public abstract void initValues(boolean begin, int... params);

	public interface DateSetListener {
		/**
		 * month arrives 0-based from DatePicker, and begin is the flag that was passed to show.
		 */
		public abstract void onDateSet(int day, int month, int year, boolean begin);
	}

	public interface TimeSetListener {
		public abstract void onTimeSet(int hours, int mins, int id, int amPm);

		public abstract void onCancel();
	}
}
