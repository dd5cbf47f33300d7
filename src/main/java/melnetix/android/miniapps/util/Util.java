/*
 * Static helpers for a service that draws floating mini-app windows over other apps. onCreate must
 * run first, with a WindowService as the context. It builds one WindowManager.LayoutParams per
 * mini-app id into layoutMap, sizes the menu and side window from display metrics and preferences,
 * and fills the icon lookup. Other windows then fetch these params through getLayoutParams and
 * store changed ones back with updateLayoutParams. The remaining helpers are independent:
 * media-player time and progress conversions, calendar arithmetic, bitmap decoding and caching,
 * keyboard control, private-file I/O with an encrypted variant, and start checks for the music,
 * calendar and flashlight apps.
 */
package melnetix.android.miniapps.util;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import melnetix.android.miniapps.R;
import melnetix.android.miniapps.model.AudioModel;
import melnetix.android.miniapps.preferences.PreferenceManager;
import melnetix.android.miniapps.service.WindowService;

/**
 * All state is static and shared by every caller, so values set by one onCreate call stay visible
 * until the next onCreate rebuilds them.
 */
@SuppressLint("UseSparseArrays")
public class Util
{
	/*
	 *  Window default width
	 */
	public static final int WINDOW_WIDTH = 20;
	/**
	 * Default shared preferences, assigned in onCreate; the window width is read from it there.
	 */
	private static SharedPreferences prefs;
	
	/*
	 *  MiniApps id
	 */
	public static final int LAYOUT_CALCULATOR = 480338;
	/**
	 * Each id is a key into layoutMap, so ids must stay distinct or one mini-app's params would
	 * overwrite another's.
	 */
	public static final int LAYOUT_MP3PLAYER = 83237;
	public static final int LAYOUT_CALENDAR = 72635781;
	public static final int LAYOUT_CONTACT = 1964532870;
	public static final int LAYOUT_STOPWATCH = 88310803;
	public static final int LAYOUT_GALLERY = 1410748691;
	public static final int LAYOUT_TIMER = 1365325889;
	public static final int LAYOUT_BROWSER = 85020981;
	public static final int LAYOUT_CONFIRM_DIALOG = 1365721397;
	public static final int LAYOUT_EDITTEXT_DIALOG = 1362461715;
	public static final int LAYOUT_DATEPICKER = 5335109;
	public static final int LAYOUT_CHOOSER = 85332817;
	public static final int LAYOUT_TIMEPICKER = 5862727;
	public static final int LAYOUT_MENU = 481350;
	public static final int LAYOUT_WINDOW = 136273;
	
	/*
	 *  Layout counter
	 */
	public static int counter = 0;
	/*
	 * Layout parameter
	 */
	public static HashMap<Integer,LayoutParams> layoutMap;
	/**
	 * Each of these objects is also stored in layoutMap, so a caller that changes the params it
	 * got from getLayoutParams changes the same object these fields point to.
	 */
	private static LayoutParams calc,mp3player,calendar,window,contact,gallery,stopwatch,timer,browser,confirmDialog,editTextDialog,datepicker,chooser,timepicker,menu;
	/*
	 * Technical stuff
	 */
	public static  int MENU_WIDTH;
	/**
	 * Degrees of tolerance around the exact orientation angles used by isLandscape and isPortrait.
	 */
	private static final int THRESHOLD = 15;
	/**
	 * TYPE_WIDTH and TYPE_HEIGHT are only selectors for getDisplayMeasure; their values matter
	 * only in that they differ.
	 */
	public static final int TYPE_WIDTH = 9913624;
	public static final int TYPE_HEIGHT = 90719877;
	
	
	/**
	 * Calling this again resets the id counter and replaces layoutMap, so params stored earlier
	 * through updateLayoutParams are lost.
	 */
	@SuppressLint("UseSparseArrays")
	public static void onCreate(Context mContext)
	{
		/*
		 * Important for mini Applications id stuff and for loading window position and width
		 */
		counter=0;
		// prefs and MENU_WIDTH must be set before the menu and window params below, because those
		// params read them.
		prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		// The cast requires the context to be the WindowService, whose window manager supplies the
		// display height; any other context throws ClassCastException.
		WindowService mService = (WindowService)mContext;
		MENU_WIDTH = getMenuWidth(mContext);
		/*
		 * Dynamic layout parameter
		 */
		layoutMap = new HashMap<Integer,LayoutParams>();
		// Every entry is a TYPE_PHONE overlay with a translucent pixel format; WRAP_CONTENT lets
		// each mini-app size itself to its layout.
		calc = new LayoutParams(WindowManager.LayoutParams.TYPE_PHONE,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,PixelFormat.TRANSLUCENT);
		calc.gravity=(Gravity.CENTER);
		calc.width = LayoutParams.WRAP_CONTENT;
		calc.height = LayoutParams.WRAP_CONTENT;
		layoutMap.put(LAYOUT_CALCULATOR, calc);
		mp3player = new LayoutParams(WindowManager.LayoutParams.TYPE_PHONE,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,PixelFormat.TRANSLUCENT);
		mp3player.gravity=(Gravity.CENTER);
		mp3player.width = LayoutParams.WRAP_CONTENT;
		mp3player.height = LayoutParams.WRAP_CONTENT;
		layoutMap.put(LAYOUT_MP3PLAYER, mp3player);
		calendar= new LayoutParams(WindowManager.LayoutParams.TYPE_PHONE,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,PixelFormat.TRANSLUCENT);
		calendar.gravity=(Gravity.CENTER);
		calendar.width = LayoutParams.WRAP_CONTENT;
		calendar.height = LayoutParams.WRAP_CONTENT;
		layoutMap.put(LAYOUT_CALENDAR, calendar);
		contact = new LayoutParams(WindowManager.LayoutParams.TYPE_PHONE,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,PixelFormat.TRANSLUCENT);
		contact.gravity=(Gravity.CENTER);
		contact.width = LayoutParams.WRAP_CONTENT;
		contact.height = LayoutParams.WRAP_CONTENT;
		layoutMap.put(LAYOUT_CONTACT, contact);
		gallery = new LayoutParams(WindowManager.LayoutParams.TYPE_PHONE,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,PixelFormat.TRANSLUCENT);
		gallery.gravity=(Gravity.CENTER);
		gallery.width = LayoutParams.WRAP_CONTENT;
		gallery.height = LayoutParams.WRAP_CONTENT;
		layoutMap.put(LAYOUT_GALLERY, gallery);
		stopwatch = new LayoutParams(WindowManager.LayoutParams.TYPE_PHONE,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,PixelFormat.TRANSLUCENT);
		stopwatch.gravity=(Gravity.CENTER);
		stopwatch.width = LayoutParams.WRAP_CONTENT;
		stopwatch.height = LayoutParams.WRAP_CONTENT;
		layoutMap.put(LAYOUT_STOPWATCH, stopwatch);
		timer = new LayoutParams(WindowManager.LayoutParams.TYPE_PHONE,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,PixelFormat.TRANSLUCENT);
		timer.gravity=(Gravity.CENTER);
		timer.width = LayoutParams.WRAP_CONTENT;
		timer.height = LayoutParams.WRAP_CONTENT;
		layoutMap.put(LAYOUT_TIMER, timer);
		browser = new LayoutParams(WindowManager.LayoutParams.TYPE_PHONE,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,PixelFormat.TRANSLUCENT);
		browser.gravity=(Gravity.CENTER);
		browser.width = LayoutParams.WRAP_CONTENT;
		browser.height = LayoutParams.WRAP_CONTENT;
		layoutMap.put(LAYOUT_BROWSER, browser);
		confirmDialog = new LayoutParams(WindowManager.LayoutParams.TYPE_PHONE,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,PixelFormat.TRANSLUCENT);
		confirmDialog.gravity=(Gravity.CENTER);
		confirmDialog.width = LayoutParams.WRAP_CONTENT;
		confirmDialog.height = LayoutParams.WRAP_CONTENT;
		layoutMap.put(LAYOUT_CONFIRM_DIALOG, confirmDialog);
		// Unlike most entries, the edit-text, date-picker and time-picker params omit
		// FLAG_NOT_FOCUSABLE, so those windows can take focus and keyboard input.
		editTextDialog= new LayoutParams(WindowManager.LayoutParams.TYPE_PHONE,WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,PixelFormat.TRANSLUCENT);
		editTextDialog.gravity=(Gravity.CENTER);
		editTextDialog.width = LayoutParams.WRAP_CONTENT;
		editTextDialog.height = LayoutParams.WRAP_CONTENT;
		layoutMap.put(LAYOUT_EDITTEXT_DIALOG, editTextDialog);
		// No gravity is set for the date and time pickers, so they keep the LayoutParams default.
		datepicker= new LayoutParams(WindowManager.LayoutParams.TYPE_PHONE,WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,PixelFormat.TRANSLUCENT);
		datepicker.width = LayoutParams.WRAP_CONTENT;
		datepicker.height = LayoutParams.WRAP_CONTENT;
		layoutMap.put(LAYOUT_DATEPICKER, datepicker);
		chooser= new LayoutParams(WindowManager.LayoutParams.TYPE_PHONE,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,PixelFormat.TRANSLUCENT);
		chooser.width = LayoutParams.WRAP_CONTENT;
		chooser.height = LayoutParams.WRAP_CONTENT;
		chooser.gravity=(Gravity.CENTER);
		layoutMap.put(LAYOUT_CHOOSER, chooser);
		timepicker= new LayoutParams(WindowManager.LayoutParams.TYPE_PHONE,WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,PixelFormat.TRANSLUCENT);
		timepicker.width = LayoutParams.WRAP_CONTENT;
		timepicker.height = LayoutParams.WRAP_CONTENT;
		layoutMap.put(LAYOUT_TIMEPICKER, timepicker);
		menu = new LayoutParams(WindowManager.LayoutParams.TYPE_PHONE,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,PixelFormat.TRANSLUCENT);
		menu.width = MENU_WIDTH;
		// The menu spans the full display height minus 25 pixels and uses the density-dependent
		// width from getMenuWidth.
		menu.height = Util.getDisplayMeasure(mService.getWindowManager(), Util.TYPE_HEIGHT)-25;
		// Left placement uses LEFT alone, while every other stored value gives RIGHT combined with
		// TOP.
		menu.gravity = isGravityLeft(mContext) ? Gravity.LEFT : (Gravity.RIGHT	| Gravity.TOP);
		layoutMap.put(LAYOUT_MENU, menu);
		window = new LayoutParams(WindowManager.LayoutParams.TYPE_PHONE,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,PixelFormat.TRANSLUCENT);
		window.gravity = isGravityLeft(mContext) ? (Gravity.LEFT) : (Gravity.RIGHT | Gravity.TOP);	
		// The side window's width comes from the saved "OverlayWidth" preference, falling back to
		// WINDOW_WIDTH (20 pixels).
		window.width = prefs.getInt("OverlayWidth", WINDOW_WIDTH);
		window.height = Util.getDisplayMeasure(mService.getWindowManager(), Util.TYPE_HEIGHT);
		layoutMap.put(LAYOUT_WINDOW, window);
		// Repeated calls put the same keys again, which just overwrites them; "Flashlight_ON" maps
		// to a separate drawable.
		iconParser.put("Calculator", R.drawable.ic_calculator);
		iconParser.put("Mp3Player", R.drawable.ic_mp3player);
		iconParser.put("Calendar", R.drawable.ic_calendar);
		iconParser.put("Flashlight", R.drawable.ic_flashlight);
		iconParser.put("Flashlight_ON", R.drawable.flashlight_on);
		iconParser.put("Contact", R.drawable.ic_contact);
		iconParser.put("Stopwatch", R.drawable.ic_stopwatch);
		iconParser.put("Gallery", R.drawable.ic_gallery);
		iconParser.put("Timer", R.drawable.ic_timer);
		iconParser.put("Browser", R.drawable.ic_browser);
	}


	/**
	 * Decode picture as bitmap to load it without a memory warning
	 * @param filePath 
	 * @return Bitmap
	 */
	public static Bitmap decodeSampledBitmap(String filePath) 
	{

		// The first decode with inJustDecodeBounds reads only the image size into options, without
		// allocating pixels.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		// Scaling follows whichever side is further from 100 pixels.
		Boolean scaleByHeight = Math.abs(options.outHeight - 100) >= Math
				.abs(options.outWidth - 100);
		// Images with fewer than 8192 pixels keep the default sample size and are decoded at full
		// size.
		if (options.outHeight * options.outWidth * 2 >= 16384) 
		{
			// Integer division, then rounding down to a power of two; a 1200x800 image scales by
			// height: 1200/100 = 12, floor(log2 12) = 3, so inSampleSize = 8 and the bitmap
			// decodes at 150x100.
			double sampleSize = scaleByHeight
					? options.outHeight / 100
							: options.outWidth / 100;
					// When the chosen side is under 100, sampleSize is 0, log gives negative
					// infinity and inSampleSize becomes 0, which BitmapFactory handles like 1.
					options.inSampleSize = (int) Math.pow(2d,
							Math.floor(Math.log(sampleSize) / Math.log(2d)));
		}
		options.inJustDecodeBounds = false;
		// A small scratch buffer for the decoder; the second decode uses the computed
		// inSampleSize.
		options.inTempStorage = new byte[512];
		Bitmap output = BitmapFactory.decodeFile(filePath, options);

		return output;
	}

	public static int convertDpToPixel(int dp, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Scales by densityDpi over the 160 dpi baseline: 10 dp at 480 dpi gives 30 px; the result
		// is truncated, not rounded.
		int px = (int)(dp * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
		return px;      
	}
	/*
	 * Getter for layout parameter
	 */
	public static LayoutParams getLayoutParams(int value){
		// layoutMap is null until onCreate has run; ids that were never stored return null.
		return layoutMap.get(value);
	}

	/**
	 * 
	 * @param manager 
	 * @param type
	 * @return width or height of the display
	 */
	public static int getDisplayMeasure(WindowManager manager, int type){
		int width = 0;
		int height = 0;

		// Uses the default display's current size, which follows the device's rotation.
		Display display =  manager.getDefaultDisplay();	

		Point size = new Point();
		display.getSize(size);
		width = size.x;
		height = size.y;
		//check type 
		if(type == TYPE_HEIGHT)
			return height;
		else if(type == TYPE_WIDTH)
			return width;
		else 
			return 0;
	}

	/**
	 * Pre-increment, so the first id after onCreate resets counter is 1; ids are unique only until
	 * the next onCreate.
	 */
	public static int generateId() 
	{
		return ++counter;
	}

	@SuppressWarnings("deprecation")
	public static int getScreenSize(Context ctx)
	{
		// Masking keeps only the size bucket (small, normal, large or xlarge) from the packed
		// screenLayout value.
		int i = ctx.getResources().getConfiguration().screenLayout;
		return i & Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	private static int getMenuWidth(Context context)
	{
		// The returned width is in raw pixels and is used directly as the menu's LayoutParams
		// width.
		int width = 200;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float density  = metrics.density;
		// Only displays with density of 2 or more get a wider menu; every other combination,
		// including xlarge screens, keeps 200.
		if(density>=2)
		{
			/*
			 * Wider menu on large and normal screens with high density
			 */
			if(getScreenSize(context)==Configuration.SCREENLAYOUT_SIZE_LARGE)
			{
				width=325;
			}else if(getScreenSize(context)==Configuration.SCREENLAYOUT_SIZE_NORMAL){
				width=250;
			}	
			
		}
		return width;
	}

	/**
	 * Formats as mm:ss, or hh:mm:ss when there is at least one whole hour: 3725000 ms gives
	 * "01:02:05" and 65000 ms gives "01:05".
	 */
	@SuppressWarnings("boxing")
	public static String milliSecondsToTimer(long milliseconds){
		String finalTimerString = "";
		String secondsString = "";

		// Convert total duration into time
		int hours = (int)( milliseconds / (1000*60*60));
		// Hours are removed by the modulo first, so minutes and seconds stay in 0 to 59.
		int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
		int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
		// Add hours if there, prepending 0 if it is one digit
		if(hours > 0){
			if(hours < 10){
				finalTimerString = "0" + hours + ":";
			}else{
				finalTimerString = hours + ":";
			}
		}

		// Prepending 0 to seconds if it is one digit
		if(seconds < 10){ 
			secondsString = "0" + seconds;
		}else{
			secondsString = "" + seconds;}

		// Prepending 0 to minutes if needed, cause if 3:2 is bad layout :)
		String minuteString = minutes+"";
		if(minutes < 10)
		{
			minuteString = "0"+minuteString;
		}

		finalTimerString = finalTimerString + minuteString + ":" + secondsString;

		// return timer string
		return finalTimerString;
	}

	/**
	 * Both durations are cut to whole seconds before dividing: 30500 of 120000 ms gives 30/120, so
	 * 25.
	 */
	public static int getProgressPercentage(long currentDuration, long totalDuration)
	{
		long currentSeconds = (int) (currentDuration / 1000);
		long totalSeconds = (int) (totalDuration / 1000);

		// calculating percentage
		double percentage = (((double) currentSeconds / totalSeconds) * 100);

		// return percentage
		return (int) percentage;
	}

	/**
	 * Inverse of getProgressPercentage: progress 50 of 125500 ms uses 125 whole seconds, 62.5
	 * truncates to 62, and 62000 ms is returned.
	 */
	public static int progressToTimer(int progress, int totalDuration) {
		int currentDuration = 0;
		totalDuration = totalDuration / 1000;
		currentDuration = (int) ((((double) progress) / 100) * totalDuration);

		// return current duration in milliseconds
		return currentDuration * 1000;
	}

	public static ArrayList<AudioModel> createRandomList(ArrayList<AudioModel> songs,AudioModel first)
	{
		ArrayList<AudioModel> shuffled = new ArrayList<AudioModel>();
		ArrayList<Integer> usedIndexes = new ArrayList<Integer>();
		Random random = new Random();
		// Random indexes are drawn and repeats rejected until every index has been used once, so
		// the result is a permutation of songs. An empty list yields an empty result.
		for(int i=0; i<songs.size(); i++)
		{
			int p = random.nextInt(songs.size());
			while(usedIndexes.contains(p)){
				p = random.nextInt(songs.size());
			}
			usedIndexes.add(p);
			shuffled.add(songs.get(p));
		}  
		// first is moved to the front of the shuffled list, so the result keeps songs.size() entries.
		if(first!=null){
			// remove uses AudioModel.equals and drops only the first matching entry.
			shuffled.remove(first);
			shuffled.add(0, first);
		}
		return shuffled;
	}

	/**
	 * month is zero-based as in Calendar; seconds and milliseconds keep the current time's values
	 * because set does not clear them.
	 */
	public static long convertDateToMillis(int day, int month, int year, int hour, int minute)
	{
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, day, hour, minute);
		return cal.getTimeInMillis();
	}
	
	public static void openKeyboard(Context context)
	{
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED toggles the keyboard even when no view asked for it.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
	}
	
	public static void hideKeyboard(Context mContext, IBinder token)
	{
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The token must belong to the window whose input should be hidden.
		imm.hideSoftInputFromWindow(token,0);
	}
	
	/**
	 * value is a Calendar DAY_OF_WEEK constant and is resolved within the current week, so a day
	 * and time already passed this week gives a negative result.
	 */
	public static long convertNowTimeToTimeMillis(int value, int hour, int minute)
	{
		/*
		 *  Get a date that is now
		 */
		Calendar now = Calendar.getInstance();
		/*
		 *  Create a date that is at the chosen hour, min and value
		 */
		Calendar chosen = Calendar.getInstance();
		chosen.set(Calendar.HOUR_OF_DAY,hour);
		chosen.set(Calendar.MINUTE,minute);
		chosen.set(Calendar.DAY_OF_WEEK,value);
		chosen.set(Calendar.SECOND,0);

		return chosen.getTimeInMillis() - now.getTimeInMillis();
	}

	/**
	 * Pads a numeric string below 10 with one leading zero: "5" becomes "05", "00" is left as is,
	 * and text that does not parse is returned unchanged.
	 */
	public static String checkZero(String txt)
	{
		try
		{
			if(!txt.equals("00"))
			{
				if(Integer.parseInt(txt)<10)
				{
					// The check uses the parsed value, so an already padded "07" also receives a
					// zero, giving "007".
					txt=0+txt;
				}
			}
		}
		catch(NumberFormatException e){
			//do nothing
		}
		return txt;
	}

	public static int getMonthMax(int which)
	{
		Calendar cal = Calendar.getInstance();
		// Avoid rolling over into the next month when today's day does not exist in that month
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// which is a zero-based month of the current year, so 1 gives 28 or 29 depending on the
		// year.
		cal.set(Calendar.MONTH, which);
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public static Bitmap loadThumbnail(Context mContext,int album_id)
	{
		Bitmap buffer = null;
		// MediaStore album-art URIs are this base path with the album id appended.
		Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
		Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, album_id);
		// The cache is keyed by album id and never evicted.
		if(!albumArtCache.containsKey(album_id))
		{
			try {
				buffer = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), albumArtUri);
				if(buffer!=null){
					// Album art is scaled to a 35x35 thumbnail; a missing image, a null result or
					// a read error falls back to the music-player icon.
					buffer = Bitmap.createScaledBitmap(buffer, 35, 35, true);}else{
						buffer=BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_mp3player);
					}
			} catch (FileNotFoundException exception) {
				exception.printStackTrace();
				buffer=BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_mp3player);
			} catch (IOException e) {
				e.printStackTrace();
				buffer=BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_mp3player);
			} 
			// The fallback icon is cached too, so an album whose art failed once is not retried.
			albumArtCache.put(album_id, buffer);
		}else{
			buffer = albumArtCache.get(album_id);
		}
		return buffer;
	}
	
	public static String[] concatStringArrays(String[] a, String[] b)
	{
		// A null side returns the other array itself, not a copy; two nulls return null.
		if(a==null)
		{
			return b;
		}else if(b==null)
		{
			return a;
		}else{
			List<String> list = new ArrayList<String>(a.length + b.length);
			Collections.addAll(list, a);
			Collections.addAll(list, b);
			return list.toArray(new String[list.size()]);
		}
	}

	/**
	 * Check if orientation is in Y allowed area
	 * @param value 
	 * @return Y-Area is allowed or not
	 */
	public static boolean inYArea(int value,int nMax,int pMax)
	{
		// True when value lies between nMax and pMax, given nMax <= 0 <= pMax.
		return ((value >= nMax) && (value <= 0)) || ((value <= pMax) && (value >= 0));
	}

	public static boolean isGravityLeft(Context mContext)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		// "2" means left; when the key is absent the default never equals "2" or "1", so both
		// isGravityLeft and isGravityRight are false.
		return prefs.getString("MenuPosition", "Fuck").equals("2");
	}


	public static boolean isGravityRight(Context mContext)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		return prefs.getString("MenuPosition", "Fuck").equals("1");
	}

	/**
	 * Check if orientation is in Landscape allowed area
	 * @param orientation
	 * @return Landscape-Orientation is allowed or not
	 */
	public static boolean isLandscape(int orientation)
	{
		// With THRESHOLD 15 this accepts 75 to 105 and 255 to 285, inclusive.
		return (((orientation >= (90 - THRESHOLD)) && (orientation <= (90 + THRESHOLD))) || ((orientation >= (270 - THRESHOLD)) && (orientation <= (270 + THRESHOLD))));
	}

	/**
	 * Check if orientation is in Portrait allowed area
	 * @param orientation
	 * @return Portrait-Orientation is allowed or not
	 */
	public static boolean isPortrait(int orientation)
	{
		// Accepts 345 to 360, 0 to 15 and 165 to 195, inclusive.
		return ((orientation >= (360 - THRESHOLD)) && (orientation <= 360) || (orientation >= 0 && orientation <= (0 + THRESHOLD))) || (orientation >= (180 - THRESHOLD)) && (orientation <= (180+ THRESHOLD));
	}

	public static void updateLayoutParams(int id,LayoutParams mParams)
	{
		// Replaces the entry for id, so later getLayoutParams calls return mParams.
		layoutMap.put(id, mParams);
	}
	
	/**
	 * The cases cover the same key ids as getStartLog, which gives the message to show when this
	 * returns false.
	 */
	public static boolean isStartPossible(Context mContext,int keyClickId)
	{
		switch(keyClickId)
		{
		case 2:
			ListManager mList = new ListManager(mContext, new String[]{"AUDIOMODEL_LIST"});
			// The music player starts only when the stored audio list holds at least one song.
			return mList.getMp3Player().getAudioModels().size()!=0;
		case 3:
			ListManager m = new ListManager(mContext, new String[]{"CALENDAR_LIST"});
			// The calendar also needs at least one calendar and Android 4.0 or newer.
			return m.getCalendar().getCalendars().size()!=0 && Util.AndroidVersionMinICS();
		case 4:
			// The flashlight needs camera flash hardware and the "support_flash" flag saved
			// earlier in SharedPrefs.
			if(mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
				SharedPrefs prefs = new SharedPrefs(mContext);
				return prefs.loadBoolean("support_flash");
			}else{
				return false;
			}
		default:
			return true;
		}
	}
	
	/**
	 * Returns the empty string for ids that have no start check.
	 */
	public static String getStartLog(int keyClickId)
	{
		switch(keyClickId)
		{
		case 2:
			return ErrorLog.MUSIC_ERROR;
		case 3:
			return ErrorLog.CALENDARS_ERROR;
		case 4:
			return ErrorLog.FLASHLIGHT_ERROR;
		default:
			return "";
		}
	}

	/**
	 * Counts exact char matches, so the count is case-sensitive.
	 */
	public static int countLetter(String a,char letter)
	{
		int counter = 0;
		for(int i=0; i<a.length(); i++)
		{
			if(a.charAt(i)==letter)
			{
				counter++;
			}
		}
		return counter;
	}

	public static boolean isInternetConnection(Context mContext)
	{
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// No active network gives false; a network still connecting counts as available.
		return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
	}
	
	public static String readStream(Context mContext, String pFilename) throws IOException 
	{
		// Reads the app's private file; a missing file throws FileNotFoundException.
		BufferedReader reader = new BufferedReader(new InputStreamReader(mContext.openFileInput(pFilename)));
		String line = null;
		String txt="";
		while((line = reader.readLine()) != null) 
		{
			// Lines are joined without separators, so line breaks in the file are lost.
			txt += line;
		}
		return txt;
	}
	
	public static void writeStream(Context mContext, String filename, String data) throws IOException 
	{
	    // Mode 0 is MODE_PRIVATE, which replaces any earlier contents of the file.
	    OutputStreamWriter out = new OutputStreamWriter(mContext.openFileOutput(filename, 0));
	    out.write(data);
	    out.close();
	}
	
	/**
	 * Cipher name handed to CryptoSimple for both encryption and decryption.
	 */
	public static final String DEFAULT_ENCRYPTION_METHOD = "AES";

	public static String readEncryptedStream(Context mContext, String pFilename, String pass) 
			throws FileNotFoundException, GeneralSecurityException, IOException
	{
		// The decrypted text goes through a private temporary file, which is read back with
		// readStream and deleted after reading.
		final String help = "help.dat";
		CryptoSimple.decrypt(mContext.openFileInput(pFilename), mContext.openFileOutput(help, 0),DEFAULT_ENCRYPTION_METHOD, pass);
		String data = readStream(mContext, help);
		mContext.deleteFile(help);
		return data;
	}
	
	public static void writeEncryptedStream(Context mContext, String filename, String data, String pass) 
			throws FileNotFoundException, GeneralSecurityException, IOException
	{
		writeStream(mContext, filename, data);
		// CryptoSimple.encrypt is given the data and a new private output stream for the same file
		// name.
		CryptoSimple.encrypt(data, mContext.openFileOutput(filename, 0),DEFAULT_ENCRYPTION_METHOD, pass);
	}
	
	/**
	 * Holds one bitmap per album id for loadThumbnail, including the fallback icon.
	 */
	private static HashMap<Integer,Bitmap> albumArtCache = new HashMap<Integer, Bitmap>();
	
	public static boolean AndroidVersionMinICS()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
	
	public static boolean AndroidVersionMinLollipop()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}
	
	public static Bitmap drawableToBitmap(Drawable drawable) 
	{
	    // A BitmapDrawable that holds a bitmap returns that bitmap object itself, so the caller
	    // shares it with the drawable.
	    if (drawable instanceof BitmapDrawable) 
	    {
	        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
	        if (bitmapDrawable.getBitmap() != null) {
	            return bitmapDrawable.getBitmap();
	        }
	    }

	    Bitmap bitmap;
	    // Drawables with no intrinsic size, such as plain colors, are drawn into a 1x1 bitmap.
	    if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
	        bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); 
	    } else {
	        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
	    }

	    Canvas canvas = new Canvas(bitmap);
	    // setBounds changes the drawable's own bounds as a side effect of drawing it.
	    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	    drawable.draw(canvas);
	    return bitmap;
	}
	
	public static boolean isSystemPackage(ApplicationInfo applicationInfo) 
	{
        // FLAG_SYSTEM is set for apps installed in the system image.
        return ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
	}
	
	public static boolean isInstalledPackage(ApplicationInfo applicationInfo)
	{
		return ((applicationInfo.flags & ApplicationInfo.FLAG_INSTALLED) != 0);
	}
	
	public static boolean isDefaultMiniApp(Context mContext,String caption)
	{
		// Linear search through the captions in R.array.caption; the match is exact and
		// case-sensitive.
		String[] a = mContext.getResources().getStringArray(R.array.caption);
		for(int i=0; i<a.length; i++)
		{
			if(a[i].equals(caption))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Filled by onCreate; maps icon names to drawable resource ids.
	 */
	private static HashMap<String,Integer> iconParser = new HashMap<String,Integer>();
	
	public static int parseIcon(String str)
	{
		// Call isIconParsable first: for an unknown name, get returns null and unboxing it throws
		// NullPointerException.
		return iconParser.get(str);
	}
	
	public static boolean isIconParsable(String str)
	{
		return iconParser.containsKey(str);
	}
	
	/**
	 * colorPrimary is defined by AppCompat themes, so having a value for it shows whether such a
	 * theme is in use.
	 */
	private static final int[] APPCOMPAT_CHECK_ATTRS = {R.attr.colorPrimary};
	
    /**
     * Only logs when the theme check fails; it does not throw.
     */
    public static void checkAppCompatTheme(Context context) {
        TypedArray a = context.obtainStyledAttributes(APPCOMPAT_CHECK_ATTRS);
        final boolean failed = !a.hasValue(0);
        if (a != null) {
            a.recycle();
        }
        if (failed) {
            Log.i("You need to use a Theme.AppCompat theme ","(or descendant) with the design library.");
        }
    }
}
