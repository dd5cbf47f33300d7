/*
 * Lets the user set hours, minutes and seconds by typing or with arrow buttons, then counts them
 * down. Starting swaps the main layout in the frame for a separately inflated countdown view and
 * starts an inner Countdown, a CountDownTimer ticking once a second that redraws that view and,
 * when WindowService is running, its notification text. Stopping swaps the views back and writes
 * the remaining time into the input fields. The TIMER_IS_RUNNING flag in SharedPrefs and the
 * Countdown handed to Keeper on destroy let a new instance reopen onto a running countdown; on
 * finish a TimerScreen activity is launched.
 */
package melnetix.android.miniapps.apps;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.TimeUnit;

import melnetix.android.miniapps.R;
import melnetix.android.miniapps.service.WindowService;
import melnetix.android.miniapps.util.InputFilterValue;
import melnetix.android.miniapps.util.Keeper;
import melnetix.android.miniapps.util.MyEditText;
import melnetix.android.miniapps.util.Sizes;
import melnetix.android.miniapps.util.TimerScreen;
import melnetix.android.miniapps.util.Util;

public class Timer extends App implements View.OnClickListener {
	
	public static final int ITEM_ID = 9;

	public static final String TIMER_IS_RUNNING = "TIMER_IS_RUNNING"; 
	public static final String TIMER_HOUR = "TIMER_HOUR";
	public static final String TIMER_MINUTE = "TIMER_MINUTE";
	public static final String TIMER_SECOND = "TIMER_SECOND";
	
	/**
	 * up and down hold the hour, minute and second arrows at indices 0, 1 and 2.
	 */
	private Button start, stop, up[], down[];
	private MyEditText hour, minutes, seconds;
	/**
	 * Values last read from the fields or taken from Countdown; onClick, startTimer and stopTimer
	 * all share them.
	 */
	private int vhour, vminute, vsecond;	
	/**
	 * Inflated on its own and swapped into the frame in place of the main layout while counting.
	 */
	private LinearLayout countdown_view;
	/**
	 * Set by startTimer or adopted from Keeper in onCreate; otherwise null.
	 */
	private Countdown countdown;
	private TextView tvhour, tvminute, tvsecond;	
	
	@Override
	public String[] getUsesLists() {
		return null;
	}

	@Override
	public void onCreate(Context ctx, Intent intent) {
		super.onCreate(ctx, intent);
		
		up = new Button[3];
		down = new Button[3];
		
		up[0] = (Button)findViewbyId(R.id.barrow_up_hour);
		up[1] = (Button)findViewbyId(R.id.barrow_up_minutes);
		up[2] = (Button)findViewbyId(R.id.barrow_up_seconds);
		
		down[0] = (Button)findViewbyId(R.id.barrow_down_hour);
		down[1] = (Button)findViewbyId(R.id.barrow_down_minutes);
		down[2] = (Button)findViewbyId(R.id.barrow_down_seconds);
		
		for(int i = 0; i < 3; i++){
			up[i].setOnClickListener(this);
			down[i].setOnClickListener(this);
		}
		
		hour = (MyEditText)findViewbyId(R.id.ethour);
		minutes = (MyEditText)findViewbyId(R.id.etminutes);
		seconds = (MyEditText)findViewbyId(R.id.etseconds);
		
		// InputFilterValue gets 0 to 99 for hours and 0 to 59 for minutes and seconds.
		hour.setFilters(new InputFilter[]{new InputFilterValue(0, 99)});
		minutes.setFilters(new InputFilter[]{new InputFilterValue(0, 59)});
		seconds.setFilters(new InputFilter[]{new InputFilterValue(0, 59)});
		
		registerEditText(hour);
		registerEditText(minutes);
		registerEditText(seconds);
		
		start = (Button)findViewbyId(R.id.bstart);
		start.setOnClickListener(this);
		
		countdown_view = (LinearLayout)inflater.inflate(R.layout.countdown, null).findViewById(R.id.countdown);
		
		tvhour = (TextView)countdown_view.findViewById(R.id.tvhour);
		tvminute = (TextView)countdown_view.findViewById(R.id.tvminute);
		tvsecond = (TextView)countdown_view.findViewById(R.id.tvsecond);
		
		// Width and height come from Sizes.TIMER in dp for this screen size and are converted to
		// pixels.
		countdown_view.setLayoutParams(new LinearLayout.LayoutParams((int)convertDpToPixel(Sizes.TIMER.getWidth(Util.getScreenSize(mContext)), mContext), (int)convertDpToPixel(Sizes.TIMER.getHeight(Util.getScreenSize(mContext)), mContext)));
		
		stop = (Button)countdown_view.findViewById(R.id.bstop);
		stop.setOnClickListener(this);
		
		// The stored flag means a countdown was running when the last instance closed, so the
		// countdown view is shown at once; Keeper's Countdown is then bound to this instance's
		// TextViews and its last tick values drawn.
		if(mSharedPrefs.loadBoolean(TIMER_IS_RUNNING)){
			getFrame().removeView(getMainLayout());
			getFrame().addView(countdown_view);
			if(Keeper.getCountdown() != null){
				countdown = Keeper.getCountdown();
				countdown.setTVhour(tvhour);
				countdown.setTVminute(tvminute);
				countdown.setTVsecond(tvsecond);
				vhour = countdown.getHour();
				vminute = countdown.getMinute();
				vsecond = countdown.getSecond();
				// With no hours left, the hour field and its colon are hidden.
				if (vhour == 0){
					tvhour.setVisibility(View.GONE);
					countdown_view.findViewById(R.id.colon_hour).setVisibility(View.GONE);
				} else {
					tvhour.setText(String.valueOf(vhour));
				}
				tvminute.setText(Util.checkZero(String.valueOf(vminute)));
				tvsecond.setText(Util.checkZero(String.valueOf(vsecond)));
			}
		}		
	}

	@Override
	public void onDestroy(String reason) {
		super.onDestroy(reason);
		// Passes the countdown, which may be null, to Keeper so a new instance can adopt it.
		Keeper.setCountdown(countdown);
	}
	
	@Override
	public int getTouchCorrection() {
		return -10;
	}

	@Override
	public int getLayoutParamsID() {
		return Util.LAYOUT_TIMER;
	}
	
	@Override
	public Sizes getSizes() {		
		return Sizes.TIMER;
	}

	@Override
	public void onClick(View v) {
		// Every button works from what the fields show, typed values included: the arrows step
		// from it and start counts it. An empty field counts as 0.
		vhour = hour.length() == 0 ? 0 : Integer.parseInt(hour.getText().toString());
		vminute = minutes.length() == 0 ? 0 : Integer.parseInt(minutes.getText().toString());
		vsecond = seconds.length() == 0 ? 0 : Integer.parseInt(seconds.getText().toString());
		switch(v.getId()) {
			case R.id.bstart:
				startTimer();
				break;
			case R.id.bstop:
				stopTimer();
				break;
			case R.id.barrow_up_hour:
				vhour++;
				// The hour field's left margin is 12dp from 10 hours on and 22dp below that,
				// making room for the second digit.
				if(vhour >= 10)
					((LinearLayout.LayoutParams)hour.getLayoutParams()).leftMargin = Util.convertDpToPixel(12, mContext);
				hour.setText(String.valueOf(vhour));
				break;
			case R.id.barrow_down_hour:
				// Hours stop at 0, while minutes and seconds below wrap: 59 up becomes 00 and 00
				// down becomes 59.
				if(vhour > 0) {
					vhour--;
					if(vhour < 10)
						((LinearLayout.LayoutParams)hour.getLayoutParams()).leftMargin = Util.convertDpToPixel(22, mContext);
					hour.setText(String.valueOf(vhour));
				}
				break;
			case R.id.barrow_up_minutes:
				if(vminute < 59) {
					vminute++;
				} else if(vminute == 59) {
					vminute = 0;
				}
				minutes.setText(Util.checkZero(String.valueOf(vminute)));
				break;
			case R.id.barrow_down_minutes:
				if(vminute > 0) {
					vminute--;
				} else if(vminute == 0) {
					vminute = 59;
				}
				minutes.setText(Util.checkZero(String.valueOf(vminute)));
				break;
			case R.id.barrow_up_seconds:
				if(vsecond < 59) {
					vsecond++;
				} else if(vsecond == 59) {
					vsecond = 0;
				}
				seconds.setText(Util.checkZero(String.valueOf(vsecond)));
				break;
			case R.id.barrow_down_seconds:
				if(vsecond > 0) {
					vsecond--;
				} else if(vsecond == 0) {
					vsecond = 59;
				}
				seconds.setText(Util.checkZero(String.valueOf(vsecond)));
				break;
		}
	}
	
	/**
	 * An inner class, so it keeps using the creating Timer's mContext and mSharedPrefs, even after
	 * a later instance adopts it through Keeper. The hour colon is found beside the given hour
	 * view.
	 */
	public class Countdown extends CountDownTimer {
		
		/**
		 * Remaining time as of the last tick; stopTimer and a new Timer read it.
		 */
		private int hour, minute, second;
		private TextView mtvhour, mtvminute, mtvsecond;
		
		public int getHour(){
			return this.hour;
		}
		
		public int getMinute(){
			return this.minute;
		}
		
		public int getSecond(){
			return this.second;
		}
		
		public void setTVhour(TextView tvhour){
			this.mtvhour = tvhour;
		}
		
		public void setTVminute(TextView tvminute){
			this.mtvminute = tvminute;
		}
		
		public void setTVsecond(TextView tvsecond){
			this.mtvsecond = tvsecond;
		}

		public Countdown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Example: 3723999 ms gives hours 1, minutes 62 - 60 = 2 and seconds 3723 - 3720 = 3.
			hour = (int)TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
			minute = (int) (TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)));
			second = (int) (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
			// Below one hour the hour field is hidden, and its colon is found through the hour
			// view's parent.
			if (hour == 0){
				mtvhour.setVisibility(View.GONE);
				((View) mtvhour.getParent()).findViewById(R.id.colon_hour).setVisibility(View.GONE);
			} else {
				if (mtvhour != null)
					mtvhour.setText(String.valueOf(hour));
			}
			if (mtvminute != null && mtvsecond != null){
				mtvminute.setText(Util.checkZero(String.valueOf(minute)));
			}
			mtvsecond.setText(Util.checkZero(String.valueOf(second)));
			// The notification reads for example "Timer: 02:03", or "Timer: 1:02:03" once hours
			// are left.
			if(WindowService.getWindowService() != null){
				String time = null;
				if(hour == 0)
					time = "Timer: " + Util.checkZero(String.valueOf(minute)) + ":" + Util.checkZero(String.valueOf(second));
				else
					time = "Timer: " + String.valueOf(hour) + ":" + Util.checkZero(String.valueOf(minute)) + ":" + Util.checkZero(String.valueOf(second));
				WindowService.getWindowService().updateNotification(time, WindowService.NOTIFICATION_ID, 1);
			}
		}

		@Override
		public void onFinish() {
			// mContext and mSharedPrefs belong to the Timer that created this countdown.
			Intent i = new Intent(mContext, TimerScreen.class);
			mSharedPrefs.saveBoolean(TIMER_IS_RUNNING, false);
			if(WindowService.getWindowService() != null){
				WindowService.getWindowService().updateNotification("", WindowService.NOTIFICATION_ID, 1);
			}
			// The new-task flag lets the activity start from a context that is not an Activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(i);
			// Closes the Timer that created this countdown; its onDestroy also hands the countdown
			// to Keeper.
			onDestroy("Finish");
		}
	}
	
	private void startTimer(){
		// onClick has just read vhour, vminute and vsecond from the text fields.
		if(vhour == 0 && vminute == 0 && vsecond == 0){
			// All-zero input shows a toast and starts nothing.
			Toast.makeText(mContext, mContext.getString(R.string.plsettime), Toast.LENGTH_LONG).show();
		} else {
			tvhour.setText(String.valueOf(vhour));
			tvminute.setText(Util.checkZero(String.valueOf(vminute)));
			tvsecond.setText(Util.checkZero(String.valueOf(vsecond)));
			getFrame().removeView(getMainLayout());
			getFrame().addView(countdown_view);
			if (vhour == 0){
				tvhour.setVisibility(View.GONE);
				countdown_view.findViewById(R.id.colon_hour).setVisibility(View.GONE);
			} else {
				tvhour.setVisibility(View.VISIBLE);
				countdown_view.findViewById(R.id.colon_hour).setVisibility(View.VISIBLE);
			}
			
			// Example: 1 h 2 min 3 s gives 3600000 + 120000 + 3000 = 3723000 ms, with a tick each
			// 1000 ms.
			long time = TimeUnit.HOURS.toMillis(vhour) + TimeUnit.MINUTES.toMillis(vminute) + TimeUnit.SECONDS.toMillis(vsecond);
			countdown = new Timer.Countdown(time, 1000);
			countdown.setTVhour(tvhour);
			countdown.setTVminute(tvminute);
			countdown.setTVsecond(tvsecond);
			countdown.start();
			// The flag lets a reopened Timer go straight to the countdown view.
			mSharedPrefs.saveBoolean(TIMER_IS_RUNNING, true);
		}
	}
	
	private void stopTimer(){
		// countdown is null when the running flag outlived the process and Keeper held none.
		if (countdown != null)
			countdown.cancel();
		getFrame().removeView(countdown_view);
		getFrame().addView(getMainLayout());
		if (countdown != null) {
			// Copies the remaining time from the last tick into the fields, so a new start
			// continues from where it stopped.
			vhour = countdown.getHour();
			vminute = countdown.getMinute();
			vsecond = countdown.getSecond();
		}
		hour.setText(String.valueOf(vhour));
		minutes.setText(Util.checkZero(String.valueOf(vminute)));
		seconds.setText(Util.checkZero(String.valueOf(vsecond)));
		// Clearing the flag and blanking the notification mark the countdown as no longer running.
		mSharedPrefs.saveBoolean(TIMER_IS_RUNNING, false);
		if(WindowService.getWindowService() != null){
			WindowService.getWindowService().updateNotification("", WindowService.NOTIFICATION_ID, 1);
		}
	}
	
}
