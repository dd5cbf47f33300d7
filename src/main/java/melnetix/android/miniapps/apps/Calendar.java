/*
 * Collects a title, a begin and end date and time, a target calendar and an all-day flag, and
 * inserts them as one event through the calendar content provider. Two GregorianCalendar fields
 * hold begin and end. The date and time picker dialogs report back through onDateSet and
 * onTimeSet, which write these fields via setDate and setTime and then refresh all four buttons.
 * datelength and timelength record the gap the user chose, so a new begin can carry the end along.
 * addEvent rejects an end before the start, otherwise resolves the provider URI and inserts.
 * onCreate must run before anything else, since it creates the calendars, buttons, pickers and
 * chooser.
 */
package melnetix.android.miniapps.apps;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.GregorianCalendar;
import java.util.TimeZone;

import melnetix.android.miniapps.R;
import melnetix.android.miniapps.dialog.CalendarChooser;
import melnetix.android.miniapps.dialog.DatePicker;
import melnetix.android.miniapps.dialog.Picker;
import melnetix.android.miniapps.dialog.TimePicker;
import melnetix.android.miniapps.listener.CalendarListener;
import melnetix.android.miniapps.preferences.PreferenceManager;
import melnetix.android.miniapps.util.ErrorLog;
import melnetix.android.miniapps.util.MyEditText;
import melnetix.android.miniapps.util.Sizes;
import melnetix.android.miniapps.util.Util;

public class Calendar extends App implements Picker.TimeSetListener, Picker.DateSetListener{

	public static final int ITEM_ID=3;
	public static final String NO_CALENDAR_ERROR="No Calendar availabe";

	/**
	 * Static, but reloaded from the context's string resources on every onCreate.
	 */
	private static String EVENT_SAVED;
	private String calendarId;
	private CalendarListener mListener;
	private Button userCalendar,dateBegin,dateEnd, timeBegin, timeEnd;
	private MyEditText etwhat;

	/**
	 * datelength is the day gap between end and begin, and timelength the hour gap; only the value
	 * 0 (and for time also 1) makes a new begin move the end too.
	 */
	private int datelength, timelength;
	private CheckBox cballday;
	private DatePicker mDatePicker;
	private TimePicker mTimePicker;
	private GregorianCalendar calendarBegin, calendarEnd;
	private boolean format12h;
	/**
	 * Index into the list manager's calendar list; 0 is the first entry, the one shown at start.
	 */
	private int calendarIndex;
	private CalendarChooser mChooser;
	public static final String DIALOG_DATE="datePicker", DIALOG_TIME="timePicker";

	@Override
	public void onCreate(Context context, Intent i){
		super.onCreate(context, i);
		EVENT_SAVED=context.getString(R.string.event_saved);

		mListener=new CalendarListener(this);


		//get the Buttons of the application
		timeEnd=(Button)findViewbyId(R.id.btimeend);
		timeBegin=(Button)findViewbyId(R.id.btimebegin);
		dateEnd=(Button)findViewbyId(R.id.bdateend);
		dateBegin=(Button)findViewbyId(R.id.bdatebegin);
		userCalendar=(Button)findViewbyId(R.id.busercalendar);

		userCalendar.setOnClickListener(mListener);
		dateEnd.setOnClickListener(mListener);
		dateBegin.setOnClickListener(mListener);
		timeEnd.setOnClickListener(mListener);
		timeBegin.setOnClickListener(mListener);

		//get the preferences in case of 12h or 24h format
		format12h=!PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("24hformat", true);

		findViewbyId(R.id.bset).setOnClickListener(mListener);
		// Cancel gets the generic App listener rather than the calendar listener.
		findViewbyId(R.id.bcancel).setOnClickListener(new App.ClickListener());//set cancel button to cancel the Calendar

		cballday=(CheckBox)findViewbyId(R.id.cballday);
		cballday.setOnCheckedChangeListener(mListener);

		//Get current Time and Date
		calendarBegin=(GregorianCalendar)GregorianCalendar.getInstance();
		calendarEnd=(GregorianCalendar)GregorianCalendar.getInstance();

		// set a +1 to the calendarBegin and +2 to the calendarEnd
		calendarBegin.set(calendarBegin.HOUR_OF_DAY, calendarBegin.get(calendarBegin.HOUR_OF_DAY)+1);
		calendarBegin.set(calendarBegin.MINUTE, 0);

		calendarEnd.set(calendarEnd.HOUR_OF_DAY, calendarEnd.get(calendarEnd.HOUR_OF_DAY)+2);
		calendarEnd.set(calendarEnd.MINUTE, 0);

		String current_time;
		String timeending;
		if(format12h){
			current_time=getCurrentTimeAMPM(calendarBegin);
			timeending=getCurrentTimeAMPM(calendarEnd);
		}else{
			current_time=getCurrentTime(calendarBegin);
			timeending=getCurrentTime(calendarEnd);
		}

		// These starting values match the defaults just set: same day, one hour apart.
		datelength=0;
		timelength=1;
		//Set that to the text of the layouts Button
		dateEnd.setText(getCurrentDate(calendarEnd));
		dateBegin.setText(getCurrentDate(calendarBegin));
		
		timeBegin.setText(current_time);
		timeEnd.setText(timeending);

		mDatePicker=new DatePicker();
		mDatePicker.onCreate(context, this, Util.LAYOUT_CALENDAR);
		mDatePicker.setDateSetListener(this);

		mTimePicker=new TimePicker();
		mTimePicker.onCreate(context, this, Util.LAYOUT_CALENDAR);
		mTimePicker.setTimeSetListener(this);

		//Create the CAlendarChooser Object
		mChooser=new CalendarChooser(context, this,"Calendar", Util.LAYOUT_CALENDAR);

		// The first calendar in the list is the default. calendarIndex stays 0 to match it.
		if(mListManager.getCalendar().getCalendars().size()>0){//check if there is a Calendar on the System
			String name=mListManager.getCalendar().getCalendars().get(0).getName();
			// Names of 22 or more characters get a fixed text size, 22 dip on large screens and 12
			// dip on the rest.
			if(name.length()>=22){
				userCalendar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (getScreenSize()==SCREEN_LARGE)?22:12);
			}
			userCalendar.setText(name);
			calendarId=mListManager.getCalendar().getCalendars().get(0).getId();
		}else{
			userCalendar.setText("Keine Kalender");
			calendarId="0";
		}
		etwhat=(MyEditText) findViewbyId(R.id.etwhat);
		registerEditText(etwhat);

	}

	/**
	 * Uses HOUR_OF_DAY, 0 to 23; each part passes through Util.checkZero.
	 */
	public String getCurrentTime(GregorianCalendar gCalendar){
		return Util.checkZero(gCalendar.get(gCalendar.HOUR_OF_DAY)+"")+":"+Util.checkZero(gCalendar.get(gCalendar.MINUTE)+"");
	}

	/**
	 * Gives day.month.year; GregorianCalendar months start at 0, hence the +1 on MONTH.
	 */
	public String getCurrentDate(GregorianCalendar gCalendar){
		return Util.checkZero(gCalendar.get(gCalendar.DATE)+"")+"."+Util.checkZero((gCalendar.get(gCalendar.MONTH)+1)+"")+"."+gCalendar.get(gCalendar.YEAR);
	}

	/**
	 * The hour on a 12-hour clock: HOUR runs 0 to 11, and hour 0 is 12.
	 */
	private static int hour12(GregorianCalendar gCalendar){
		// Traces: HOUR 5 gives (5+11)%12+1 = 5, HOUR 11 gives 22%12+1 = 11.
		return (gCalendar.get(GregorianCalendar.HOUR)+11)%12+1;
	}

	/**
	 * Noon produces "12:00 PM".
	 */
	public String getCurrentTimeAMPM(GregorianCalendar gCalendar){
		String ampm;
		if (gCalendar.get(gCalendar.AM_PM) == GregorianCalendar.AM) {
			ampm=" AM";
		}else{
			ampm=" PM";
		}
		return Util.checkZero(hour12(gCalendar)+"")+":"+Util.checkZero(gCalendar.get(gCalendar.MINUTE)+"")+ampm;
	}

	@Override
	public int getLayoutParamsID() {
		return Util.LAYOUT_CALENDAR;
	}

	@Override
	public int getTouchCorrection() {
		return -10;
	}

	@Override
	public String[] getUsesLists() {
		return new String[]{"CALENDAR_LIST", "CALENDAR_MONTHS_LIST"};
	}

	/**
	 * The date picker only learns which end is being edited. The time picker gets that end's
	 * current hour and minute. In 24-hour mode it gets -1 in place of AM_PM, the same marker
	 * onTimeSet reads back. id is passed through so onTimeSet can tell the begin and end buttons
	 * apart.
	 */
	public void createDialog(String DIALOG, boolean begin, int id){
		if(DIALOG.equals(DIALOG_DATE)){
			mDatePicker.show(mContext,begin);
		}else if(DIALOG.equals(DIALOG_TIME)){
			if(begin){
				if (format12h) {
					mTimePicker.show(mContext,false,hour12(calendarBegin), calendarBegin.get(calendarBegin.MINUTE),calendarBegin.get(calendarBegin.AM_PM),id);
				}else{
					mTimePicker.show(mContext,false,calendarBegin.get(calendarBegin.HOUR_OF_DAY), calendarBegin.get(calendarBegin.MINUTE),-1,id);
				}
			}else{
				if (format12h) {
					mTimePicker.show(mContext,false,hour12(calendarEnd), calendarEnd.get(calendarEnd.MINUTE),calendarEnd.get(calendarEnd.AM_PM),id);
				}else{
					mTimePicker.show(mContext,false,calendarEnd.get(calendarEnd.HOUR_OF_DAY), calendarEnd.get(calendarEnd.MINUTE),-1,id);
				}
			}
		}
	}

	public void openChooser(){
		mChooser.setSelectedCalendar(getListManager().getCalendar().getCalendars().get(calendarIndex).getName());
		mChooser.show();
	}

	/**
	 * what is a GregorianCalendar field constant such as HOUR_OF_DAY, read from the begin or the
	 * end calendar.
	 */
	public int get(int what, boolean begin){
		if(begin){
			return calendarBegin.get(what);
		}else if(!begin){
			return calendarEnd.get(what);
		}
		return 0;
	}

	@Override
	public void orientationChanged(int orientation) {
		// In landscape, screens no bigger than SCREEN_NORMAL are not supported, so a toast is
		// shown and the app closes itself.
		if(Util.isLandscape(orientation)){
			if(Util.getScreenSize(mContext)<=SCREEN_NORMAL){
				Toast.makeText(mContext, ErrorLog.SCREENSIZE_ERROR, Toast.LENGTH_LONG).show();
				onDestroy("No Supported Size");
			}
		}
	}

	/**
	 * The title is read from the field at save time. Both instants are built with
	 * Util.convertDateToMillis from day, month, year, hour and minute, the same way
	 * isEndafterStart compares them.
	 */
	public void addEvent(){
		String title=((EditText)findViewbyId(R.id.etwhat)).getText().toString();
		if(isEndafterStart()){
			addEvent(mContext,calendarId,Util.convertDateToMillis(calendarBegin.get(calendarBegin.DAY_OF_MONTH), calendarBegin.get(calendarBegin.MONTH), calendarBegin.get(calendarBegin.YEAR), calendarBegin.get(calendarBegin.HOUR_OF_DAY), calendarBegin.get(calendarBegin.MINUTE)),Util.convertDateToMillis(calendarEnd.get(calendarEnd.DAY_OF_MONTH), calendarEnd.get(calendarEnd.MONTH), calendarEnd.get(calendarEnd.YEAR), calendarEnd.get(calendarEnd.HOUR_OF_DAY), calendarEnd.get(calendarEnd.MINUTE)),title, cballday.isChecked());
		}else{
			Toast.makeText(mContext, ErrorLog.DATE_ERROR, Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * The saved toast and the clearing of the title follow a done insert; when building the URI or
	 * inserting throws, the title stays and the calendar error is shown.
	 */
	public void addEvent(Context context, String id, long beginwhen, long endwhen, String title, boolean cballday){
		try{
			Uri EVENT_URI = Uri.parse(getCalendarUriBase(context)+ "events");

			ContentResolver cr = context.getContentResolver();
			ContentValues cv = new ContentValues();
			// Column names follow the Android calendar events table; allDay takes the checkbox
			// state and eventTimezone the device's default zone ID.
			cv.put("calendar_id",id);
			cv.put("dtstart", beginwhen);
			cv.put("dtend", endwhen);
			cv.put("title", title);
			cv.put("allDay", cballday);
			cv.put("eventTimezone", TimeZone.getDefault().getID());
			cr.insert(EVENT_URI, cv);
			Toast.makeText(context, EVENT_SAVED, Toast.LENGTH_LONG).show();
			etwhat.setText("");
		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(context, ErrorLog.CALENDARS_ERROR, Toast.LENGTH_LONG).show();
		}
	}

	public void setCalendar(String name,String calendarId, int calendarIndex, boolean comefromchooser) {
		this.calendarId=calendarId;
		// openChooser uses calendarIndex to preselect this calendar's name.
		this.calendarIndex=calendarIndex;
		// Only a call coming from the chooser resets the alpha and reloads the calendar layout;
		// otherwise just the id and index are stored.
		if(comefromchooser){
			setAlpha(0);
			updateLayout(Util.LAYOUT_CALENDAR);
		}
	}

	public String getTimeEndText(){
		return timeEnd.getText().toString();
	}

	public TextView getUserCalendar(){
		return userCalendar;
	}

	/**
	 * With normal true, both time buttons are hidden and the date buttons stretch across the width
	 * with 10 dp margins. Otherwise the date buttons get a fixed width, 180 dp on large screens or
	 * 120 dp elsewhere, and the time buttons reappear. Height is wrap-content on large screens and
	 * 45 dp otherwise.
	 */
	public void changeLayout(boolean normal){
		int dateWidth;
		int height;
		if(Util.getScreenSize(mContext)==SCREEN_LARGE){
			dateWidth=180;
			height=ViewGroup.LayoutParams.WRAP_CONTENT;
		}else{
			dateWidth=120;
			height=Util.convertDpToPixel(45, mContext);
		}
		if(normal){
			timeBegin.setVisibility(View.GONE);
			timeEnd.setVisibility(View.GONE);
			LinearLayout.LayoutParams llParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height);
			llParams.leftMargin=Util.convertDpToPixel(10, getContext());
			llParams.rightMargin=Util.convertDpToPixel(10, getContext());
			dateBegin.setLayoutParams(llParams);
			dateEnd.setLayoutParams(llParams);
		}else{
			LinearLayout.LayoutParams llParams=new LinearLayout.LayoutParams(Util.convertDpToPixel(dateWidth, getContext()), height);
			llParams.leftMargin=Util.convertDpToPixel(3, getContext());
			dateBegin.setLayoutParams(llParams);
			dateEnd.setLayoutParams(llParams);

			timeBegin.setVisibility(View.VISIBLE);
			timeEnd.setVisibility(View.VISIBLE);
		}
	}

	// Fetch Calendar URI
	private String getCalendarUriBase(Context context) {

		String calendarUriBase = null;

		Uri calendars = Uri.parse("content://calendar/calendars");
		Cursor managedCursor = null;
		try {
			managedCursor = context.getContentResolver().query(calendars,null, null, null, null);
		} catch (Exception e) {
			// nothing to do here
		}

		if (managedCursor != null) {
			// The cursor is only a probe, so it is closed right away.
			managedCursor.close();
			calendarUriBase = "content://calendar/";
		} else {
			calendars = Uri.parse("content://com.android.calendar/calendars");
			try {
				managedCursor = context.getContentResolver().query(calendars,null, null, null, null);
			} catch (Exception e) {
				// nothing to do here
			}
			if (managedCursor != null) {
				managedCursor.close();
				calendarUriBase = "content://com.android.calendar/";
			}

		}
		return calendarUriBase;
	}

	@Override
	public void onTimeSet(int hourofDay, int minute, int id, int amPm) {

		// The begin time is set first. With timelength 0 the end gets the same time, with 1 it is
		// set one hour later, and with any other gap the end keeps its own time. Example: begin
		// picked as 9:30 with timelength 1 gives end 10:30.
		if(id==R.id.btimebegin){
			if (amPm != -1) {//12-hour format
				setTime(hourofDay, minute, amPm, true);
				if(timelength==0){//wenn die endZeit noch nicht gesetzt wurde
					setTime(hourofDay, minute, amPm, false);
				}else if(timelength==1){
					setTime(hourofDay+1, minute, amPm, false); //setzen auf Stundendiff von 1
				}
			}else{//24-hour format
				setTime(hourofDay, minute, -1, true);
				if(timelength==0){//wenn die EndZeit noch nicht gesetzt wurde
					setTime(hourofDay, minute, -1, false);
				}else if(timelength==1){
					setTime(hourofDay+1, minute, -1, false);
				}
			}
		}else if(id==R.id.btimeend){
			if (amPm != -1) {//12-hour format
				setTime(hourofDay, minute, amPm, false);
				// timelength becomes the end hour minus the begin hour; begin 9 and end 12 give 3,
				// after which later begin changes no longer move the end.
				timelength=calendarEnd.get(calendarEnd.HOUR_OF_DAY)-get(calendarBegin.HOUR_OF_DAY, true);
			}else{//24-hour format
				setTime(hourofDay, minute, -1, false);
				// In 24-hour mode the picked hour is used directly, giving the same difference.
				timelength=hourofDay-get(calendarBegin.HOUR_OF_DAY, true);
			}
		}
	}

	/**
	 * An amPm of -1 means hourofDay is 0 to 23. Otherwise hourofDay is 0 to 11 and amPm
	 * is the AM_PM value (0 AM, 1 PM). The button texts are always refreshed.
	 */
	private void setTime(int hourofDay,int minute, int amPm,boolean begin){
		if(begin){
			if (amPm == -1) {//24 hour format
				calendarBegin.set(calendarBegin.HOUR_OF_DAY, hourofDay);
			}else if (amPm != -1) {//12 hour format
				calendarBegin.set(calendarBegin.HOUR, hourofDay);
				calendarBegin.set(calendarBegin.AM_PM, amPm);
			}
			calendarBegin.set(calendarBegin.MINUTE, minute);
		}else if(!begin){
			if (amPm == -1) {//24 hour format
				// HOUR_OF_DAY is a static Calendar constant, so reading it through calendarBegin
				// still sets the end calendar's field.
				calendarEnd.set(calendarBegin.HOUR_OF_DAY, hourofDay);
			}else if (amPm != -1) {//12 hour format
				calendarEnd.set(calendarEnd.HOUR, hourofDay);
				calendarEnd.set(calendarEnd.AM_PM, amPm);
			}
			calendarEnd.set(calendarEnd.MINUTE, minute);
		}
		// Both time buttons and both date buttons are refreshed, because an hour past 23 rolls the
		// date. For example, begin 23:00 with timelength 1 sets end HOUR_OF_DAY to 24, which moves
		// the end to 0:00 of the next day.
		updateEventDateTime();
	}

	/**
	 * Chooses the 24-hour or AM/PM text according to the stored preference.
	 */
	private void updateEventDateTime(){
		if(!isformat12H()){
			timeBegin.setText(getCurrentTime(calendarBegin));
			timeEnd.setText(getCurrentTime(calendarEnd));
		}else{
			timeBegin.setText(getCurrentTimeAMPM(calendarBegin));
			timeEnd.setText(getCurrentTimeAMPM(calendarEnd));
		}
		dateBegin.setText(getCurrentDate(calendarBegin));
		dateEnd.setText(getCurrentDate(calendarEnd));
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onDateSet(int dayofMonth, int monthOfYear, int Year, boolean begin) {
		// A new begin date also moves the end to that date while datelength is 0; otherwise the
		// end keeps its date.
		if(begin){
			setDate(dayofMonth, monthOfYear, Year, true);
			if(datelength==0){
				setDate(dayofMonth, monthOfYear, Year, false);
			}
		}else if(!begin){
			setDate(dayofMonth, monthOfYear, Year, false);
			// datelength is the DAY_OF_YEAR difference; begin on day 40 and end on day 42 give 2.
			datelength=calendarEnd.get(calendarEnd.DAY_OF_YEAR)-calendarBegin.get(calendarBegin.DAY_OF_YEAR);
		}else{
			setDateToNextDay();
		}
	}

	/**
	 * Acts only while datelength is 0 and moves the end forward one day. It goes to the next day
	 * of the month. Once the day equals Util.getMonthMax for the month, it goes to day 1 of the
	 * next month. From December it goes to day 1 of January of the next year.
	 */
	private void setDateToNextDay(){
		if(datelength==0){	//wenn Datum noch nicht gesetzt wurde und next day gefragt wird
			if(calendarEnd.get(calendarEnd.DATE) != Util.getMonthMax(calendarEnd.get(calendarEnd.MONTH))){//wenn DATE nicht das letzte des Monates ist
				setDate(calendarEnd.get(calendarEnd.DATE)+1,calendarEnd.get(calendarEnd.MONTH),calendarEnd.get(calendarEnd.YEAR),false);
			}else if(calendarEnd.get(calendarEnd.MONTH) != GregorianCalendar.DECEMBER){//sonst wenn month nicht last des Jahres ist
				setDate(1,calendarEnd.get(calendarEnd.MONTH)+1,calendarEnd.get(calendarEnd.YEAR),false);
			}else{
				setDate(1,GregorianCalendar.JANUARY,calendarEnd.get(calendarEnd.YEAR)+1,false);
			}
		}
	}

	private boolean isEndafterStart(){
		long eventBegin=Util.convertDateToMillis(calendarBegin.get(GregorianCalendar.DAY_OF_MONTH), calendarBegin.get(GregorianCalendar.MONTH), calendarBegin.get(GregorianCalendar.YEAR), calendarBegin.get(GregorianCalendar.HOUR_OF_DAY), calendarBegin.get(GregorianCalendar.MINUTE));
		long eventEnd=Util.convertDateToMillis(calendarEnd.get(GregorianCalendar.DAY_OF_MONTH), calendarEnd.get(GregorianCalendar.MONTH), calendarEnd.get(GregorianCalendar.YEAR), calendarEnd.get(GregorianCalendar.HOUR_OF_DAY), calendarEnd.get(GregorianCalendar.MINUTE));
		// An end equal to the begin counts as valid.
		if(eventEnd-eventBegin>=0){
			return true;
		}
		return false;
	}

	/**
	 * Sets month, day and year on one calendar, then refreshes all four button texts.
	 */
	private void setDate(int dayofMonth,int monthOfYear, int Year,boolean begin){
		if(begin){
			calendarBegin.set(calendarBegin.MONTH, monthOfYear);
			calendarBegin.set(calendarBegin.DATE, dayofMonth);
			calendarBegin.set(calendarBegin.YEAR,Year);
		}else if(!begin){
			calendarEnd.set(calendarEnd.MONTH, monthOfYear);
			calendarEnd.set(calendarEnd.DATE, dayofMonth);
			calendarEnd.set(calendarEnd.YEAR, Year);
		}
		updateEventDateTime();
	}

	public boolean isformat12H(){
		return format12h;
	}

	@Override
	public Sizes getSizes() {
		return Sizes.CALENDAR;
	}
}
