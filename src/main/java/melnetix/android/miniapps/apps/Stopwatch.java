/*
 * Runs a stopwatch inside a mini-app window: a Handler loop re-reads the clock every REFRESH_RATE
 * ms and writes hours, minutes, seconds and hundredths into four TextViews. Clicks on all four
 * buttons go to a StopwatchListener built with this instance. On large screens, laps are added as
 * rows and also kept as strings in times. saveTimes stores the shown digits, elapsedTime and the
 * laps in SharedPrefs, and loadTimes rebuilds them. When the window closes while counting,
 * onDestroy passes elapsedTime to Keeper, and the next onCreate picks it up and resumes.
 */
package melnetix.android.miniapps.apps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import melnetix.android.miniapps.R;
import melnetix.android.miniapps.listener.StopwatchListener;
import melnetix.android.miniapps.preferences.PreferenceManager;
import melnetix.android.miniapps.util.Keeper;
import melnetix.android.miniapps.util.SharedPrefs;
import melnetix.android.miniapps.util.Sizes;
import melnetix.android.miniapps.util.Util;

public class Stopwatch extends App {
	
	public static final int ITEM_ID = 6; 

	public static final String KEY_ELAPSED_TIME = "STOPWATCH_EPILAPSEDTIME";
	public static final String KEY_HOUR = "STOPWATCH_HOUR";
	public static final String KEY_MINUTE = "STOPWATCH_MINUTE";
	public static final String KEY_SECOND = "STOPWATCH_SECOND";
	public static final String KEY_MILLISECOND = "STOPWATCH_MILLISECOND";
	public static final String KEY_ROUND_COUNTER = "STOPWATCH_ROUNDCOUNTER";
	
	public static final String KEY_RUN_IN_BACKGROUND = "STOPWATCH_RUN_IN_BACKGROUND";
	
	private StopwatchListener mListener;
	
    /**
     * Milliseconds counted so far; refreshed on each tick and used to rebase startTime when
     * counting resumes.
     */
    private long elapsedTime = 0L;
    /**
     * True only between stopClick and the next start or reset, which separates a paused count from
     * one that has not begun.
     */
    private boolean stopped = false;
    /**
     * Read once in onCreate; onDestroy uses it to decide whether the count is handed to Keeper.
     */
    private boolean keepCountingInBackground;
    
	/**
	 * Wall-clock moment the count is measured from, moved back by elapsedTime on resume so ticks
	 * continue from the shown value.
	 */
	private long startTime;
	
	/**
	 * Number of laps shown; saveTimes reads times up to this index, so it must not exceed
	 * times.size().
	 */
	private int roundCounter;
	
	/**
	 * Assigned only on large screens, like tvtime and tvround; layoutround and those two TextViews
	 * give their layout params to each new lap row.
	 */
	private LinearLayout  layoutallrounds, layoutround;
	private ArrayList<String> times;
	private TextView tvhour, tvminute, tvsecond, tvmillisecond, tvround, tvtime;
	private Button bstart, bstop, bround, breset;
	
	/**
	 * Only sets how often the display is redrawn, since each tick recomputes the time from
	 * startTime.
	 */
	public static final int REFRESH_RATE = 50;
	private Handler mHandler;

	@Override
	public String[] getUsesLists() {
		return null;
	}

	@Override
	public void onCreate(Context ctx, Intent intent) {
		super.onCreate(ctx, intent);
		
		mListener = new StopwatchListener(this);
		mHandler = new Handler();
		times = new ArrayList<>();
		
		keepCountingInBackground = PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("KeepStopingTime", true);
		
		tvhour = (TextView)findViewbyId(R.id.tvhour);
		tvminute = (TextView)findViewbyId(R.id.tvminute);
		tvsecond = (TextView)findViewbyId(R.id.tvsecond);
		tvmillisecond = (TextView)findViewbyId(R.id.tvmillisecond);
		
		bstart = (Button)findViewbyId(R.id.bstart);
		bstop = (Button)findViewbyId(R.id.bstop);
		
		bstart.setOnClickListener(mListener);
		bstop.setOnClickListener(mListener);
		
		bround = (Button)findViewbyId(R.id.bround);
		breset = (Button)findViewbyId(R.id.breset);
		
		bround.setOnClickListener(mListener);
		breset.setOnClickListener(mListener);
		
		// Lap views are looked up only on large screens, so they stay null elsewhere.
		if(Util.getScreenSize(ctx) >= SCREEN_LARGE){
			layoutallrounds = (LinearLayout)findViewbyId(R.id.layoutallrounds);
			layoutround = (LinearLayout)findViewbyId(R.id.layoutround);
			tvtime = (TextView)findViewbyId(R.id.tvtime);
			tvround = (TextView)findViewbyId(R.id.tvround);
			// Empties the lap list before loadTimes refills it from storage.
			layoutallrounds.removeAllViews();
		}
		
		// Resumes a count that onDestroy handed to Keeper, with the saved rounds. On a fresh
		// instance stopped is still false, so the run-in-background flag and a nonzero
		// Keeper.elapsedTime decide. Otherwise the last saved display is restored.
		if (mSharedPrefs.loadBoolean(KEY_RUN_IN_BACKGROUND) && !stopped && Keeper.elapsedTime != 0) {
			loadTimes();
			elapsedTime = Keeper.elapsedTime;
			startClick(null);
		} else {
			loadTimes();
		}
		
	}
	
	@Override
	public int getTouchCorrection() {
		return -10;
	}
	
	/*
	 * Stopwatch functions
	 */
	
	public void startClick(View v) {
		bstart.setVisibility(View.GONE);
		bstop.setVisibility(View.VISIBLE);
		
		if(Util.getScreenSize(mContext) >= SCREEN_LARGE){
			bround.setVisibility(View.VISIBLE);
			breset.setVisibility(View.GONE);
		}
		
		// A fresh start measures from now; otherwise startTime is moved back by the counted time.
		// Example: resuming with elapsedTime 5000 at clock T gives startTime T - 5000, so the
		// first tick shows 5000 plus the time since.
		if (!stopped && elapsedTime == 0L) {
			startTime = System.currentTimeMillis();
		} else {
			startTime = System.currentTimeMillis() - elapsedTime;
		}
		stopped = false;
		
		mHandler.removeCallbacks(startTimer);
		mHandler.removeCallbacks(Keeper.startTimer);
		// A zero delay draws the current time at once, and removing pending posts of startTimer
		// first keeps a single tick loop.
		mHandler.postDelayed(startTimer, 0L);
	}

	public void stopClick(View v) {
		bstart.setVisibility(View.VISIBLE);
		bstop.setVisibility(View.GONE);
		if(Util.getScreenSize(mContext) >= SCREEN_LARGE){
			bround.setVisibility(View.GONE);
			breset.setVisibility(View.VISIBLE);
		}
		// elapsedTime keeps its last value, so a later startClick continues from it.
		mHandler.removeCallbacks(startTimer);
		stopped = true;
		// Zeroing Keeper.elapsedTime keeps a later onCreate from resuming a background count for a
		// stopped watch.
		Keeper.elapsedTime = 0;
		saveTimes();
	}
	
	public void resetClick(View v) {
		// Clearing stopped makes resetTime call stopClick, which ends the ticks and switches the
		// buttons back; stopped is true again afterwards.
		stopped = false;
		resetTime(v);
	}
	
	public void resetTime(View v) {
		// With a null view, as when addNewEntry meets an unreadable stored lap, only the values
		// are cleared and stopClick is skipped.
		if (!stopped)
			if(v != null)
			stopClick(v);
		tvhour.setText("00");
		tvminute.setText("00");
		tvsecond.setText("00");
		tvmillisecond.setText("0");
		elapsedTime = 0L;
		if(getScreenSize() >= SCREEN_LARGE)
			layoutallrounds.removeAllViews();
		roundCounter = 0;
		times.clear();
		// Stores the zeroed display and a round count of 0, so no laps come back on the next load.
		saveTimes();
	}
	
	@Override
	public void onDestroy(String reason) {
		super.onDestroy(reason);
		// Ends the tick loop, then stores the last shown values before deciding on a background
		// handoff.
		mHandler.removeCallbacks(startTimer);
		saveTimes();
		// The count goes to Keeper only if the preference allows it, the watch was running, and
		// the display is not all zeros; the flag saved here is what onCreate checks to resume.
		if (keepCountingInBackground && !stopped && (!tvhour.getText().equals("00") || !tvminute.getText().equals("00") || !tvsecond.getText().equals("00") || !tvmillisecond.getText().equals("0"))) {
			Keeper.startBackgroundThread(mContext, elapsedTime);
			mSharedPrefs.saveBoolean(KEY_RUN_IN_BACKGROUND, true);				
		} else {
			mSharedPrefs.saveBoolean(KEY_RUN_IN_BACKGROUND, false);
			Keeper.elapsedTime = 0;
		}
	}
	
	public void roundClick() {
		if(Util.getScreenSize(mContext) >= SCREEN_LARGE){
			// Rounds are numbered from 1, and the lap time is the display text at the moment of
			// the click.
			roundCounter++;
			addNewEntry(getTime(), roundCounter);
			ScrollView scroll = (ScrollView)findViewbyId(R.id.scrollView1); 
	        // Posting defers the scroll until the new row is laid out, so FOCUS_DOWN reaches it.
	        scroll.post(new Runnable() { 
	            public void run() { 
	            	((ScrollView)findViewbyId(R.id.scrollView1)).fullScroll(View.FOCUS_DOWN);        
	            } 
	        });
		}
	}
	
	public void addNewEntry(String time, int round) {
		// LOAD_ERROR means a stored lap could not be read; the whole watch is then reset instead
		// of showing that lap.
		if (!time.equals(SharedPrefs.LOAD_ERROR)) {
			final LinearLayout layout = new LinearLayout(mContext);
			layout.setLayoutParams(layoutround.getLayoutParams());
			// Two-digit round numbers make the label wider, so the time margin drops from 150dp to
			// 136dp. This edits tvtime's params, which each new row copies.
			if (round >= 10)
				((LinearLayout.LayoutParams)tvtime.getLayoutParams()).leftMargin = Util.convertDpToPixel(136, mContext);
			else
				((LinearLayout.LayoutParams)tvtime.getLayoutParams()).leftMargin = Util.convertDpToPixel(150, mContext);
			
			final TextView showtime = new TextView(mContext);
			showtime.setLayoutParams(new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) tvtime.getLayoutParams()));
			showtime.setTextColor(Color.WHITE);
			showtime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
			showtime.setText(time);
			
			final TextView showround = new TextView(mContext);
			showround.setLayoutParams(tvround.getLayoutParams());
			showround.setTextColor(Color.WHITE);
			showround.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
			showround.setText(getContext().getString(R.string.round) + " " + round);
			
			layout.addView(showround);
			layout.addView(showtime);
			// times stays in lap order, entry i holding round i + 1, which saveTimes relies on.
			times.add(time);
			layoutallrounds.addView(layout);
		} else {
			resetTime(null);
		}
	}
	
	/**
	 * Stopwatch handling stuff
	 */

	private Runnable startTimer = new Runnable() {
		public void run() {
			// Each tick derives the time from startTime rather than adding REFRESH_RATE, so late
			// ticks do not build up drift.
			elapsedTime = System.currentTimeMillis() - startTime;
			updateTimer(elapsedTime);
			mHandler.postDelayed(this, REFRESH_RATE);
		}
	};

	/**
	 * Example: 3723456 ms gives seconds 3723, minutes 62, hours 1. The display is 01:02:03, and
	 * milliseconds holds the hundredths, 3723456 / 10 % 100 = 45.
	 */
	private void updateTimer(float time) {
		int milliseconds = (int) time;
		int seconds = (int) time / 1000;
		int minutes = seconds / 60;
		int hours = minutes / 60;
		milliseconds = milliseconds / 10 % 100;
		seconds = seconds % 60;
		minutes = minutes % 60;
		tvhour.setText(Util.checkZero(String.valueOf(hours)));
		tvminute.setText(Util.checkZero(String.valueOf(minutes)));
		tvsecond.setText(Util.checkZero(String.valueOf(seconds)));
		tvmillisecond.setText(Util.checkZero(String.valueOf(milliseconds)));
	}
	
	public void saveTimes() {
		mSharedPrefs.saveString(KEY_HOUR, tvhour.getText().toString());
		mSharedPrefs.saveString(KEY_MINUTE, tvminute.getText().toString());
		mSharedPrefs.saveString(KEY_SECOND, tvsecond.getText().toString());
		mSharedPrefs.saveString(KEY_MILLISECOND, tvmillisecond.getText().toString());
		mSharedPrefs.saveLong(KEY_ELAPSED_TIME, elapsedTime);
		// A round count of 0 is written first, so small screens and runs without laps store none;
		// otherwise laps go to keys Round0, Round1 and so on.
		mSharedPrefs.saveInt(KEY_ROUND_COUNTER, 0);
		if(getScreenSize() >= SCREEN_LARGE && roundCounter != 0){
			mSharedPrefs.saveInt(KEY_ROUND_COUNTER, roundCounter);
			for(int i = 0; i < roundCounter; i++) {
				mSharedPrefs.saveString("Round" + i, times.get(i));
			}		
		}
	}
	
	public String getTime() {
		// Joins the four displayed values as shown, for example 00:01:05.42.
		return tvhour.getText() + ":" + tvminute.getText() + ":" + tvsecond.getText() + "." + tvmillisecond.getText();
	}
	
	public void loadTimes() {
		// A missing hour key means nothing was saved yet; saving first seeds every key from the
		// current display so the loads below find values.
		if(mSharedPrefs.loadString(Stopwatch.KEY_HOUR).equals(SharedPrefs.LOAD_ERROR))
			saveTimes();
		tvhour.setText(mSharedPrefs.loadString(KEY_HOUR));
		tvminute.setText(mSharedPrefs.loadString(KEY_MINUTE));
		tvsecond.setText(mSharedPrefs.loadString(KEY_SECOND));
		tvmillisecond.setText(mSharedPrefs.loadString(KEY_MILLISECOND));
		elapsedTime = mSharedPrefs.loadLong(KEY_ELAPSED_TIME);
		// Each stored lap is re-added through addNewEntry with a 1-based number, which also
		// refills times.
		if(mSharedPrefs.loadInt(Stopwatch.KEY_ROUND_COUNTER) != 0){
			roundCounter = mSharedPrefs.loadInt(KEY_ROUND_COUNTER);
			for(int i = 0; i < roundCounter; i++) {
				addNewEntry(mSharedPrefs.loadString("Round" + i), i + 1);
			}
		}
	}

	@Override
	public int getLayoutParamsID() {
		return Util.LAYOUT_STOPWATCH;
	}
	
	@Override
	public Sizes getSizes() {		
		return Sizes.STOPWATCH;
	}
	

}
