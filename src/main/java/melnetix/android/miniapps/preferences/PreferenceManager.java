/*
 * Stores and reads the app's settings in one private preferences file named by filename, keyed by
 * the string constants below. Each save method opens an editor, puts one value and commits it at
 * once, so a value is written before the next save starts. Each load method first fetches the
 * preferences again from the stored context and then reads the key. A missing key gives a fixed
 * default: LOAD_ERROR for strings, 0 for numbers, false for booleans and null for string sets. The
 * static getDefaultSharedPreferences reads Android's default preferences, which are a separate
 * file from filename.
 */
package melnetix.android.miniapps.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class PreferenceManager {
	
	//Error msg in case the data could not be loaded.
	public static final String LOAD_ERROR = "Could not load Data";
	
	
	//Used Keys (to save and load)
	
	public static final String PREFERENCE_KEY_DOWNLAOD_PRO = "DownlaodMiniAppsPro";
	public static final String PREFERENCE_KEY_MUSIC_BACKGROUND = "MusicPlayBackground";
	public static final String PREFERENCE_KEY_START_BOOT = "startAtBoot";
	public static final String PREFERENCE_KEY_SHORTCUTS = "shortcuts";
	public static final String PREFERENCE_KEY_RESET_STANDARD_SETTINGS = "ResetStandardSettings";
	public static final String PREFERENCE_KEY_HIDE_NOTIFICATION = "HideNotification";
	public static final String PREFERENCE_KEY_MENU_RUNNING = "MenuSwitch";
	public static final String PREFERENCE_KEY_MENU_POSITION = "MenuPosition";
	public static final String PREFERENCE_KEY_HELP = "Help";
	public static final String PREFERENCE_KEY_SEND_EMAIL ="SendEmail";
	public static final String PREFERENCE_KEY_SHOW_INTRO = "ShowIntro";
	public static final String PREFERENCE_KEY_LIGHT_SHINING = "KeepLightShining";
	public static final String PREFERENCE_KEY_KEEP_STOP_TIME = "KeepStopingTime";
	public static final String PREFERENCE_KEY_24H_FORMAT = "24hformat";
	public static final String PREFERENCE_KEY_REMOVE_AD = "removeAd";
	public static final String PREFERENCE_KEY_OVERLAY_WIDTH = "OverlayWidth";
	/**
	 * The key string is the same as the constant's name; WindowService.openMenu reads this flag
	 * and clears it after rebuilding the menu.
	 */
	public static final String UPDATE_MENU_BEFORE_NEXT_OPENING = "UPDATE_MENU_BEFORE_NEXT_OPENING";
	public static final String PREFERENCE_KEY_LOAD_THUMBNAIL = "LoadThumbnail";
	
	//file name to save and load
	public static final String filename = "MiniApps";
	
	
	/*MODE_PRIVATE: access only from the same Application, the file will be deleted, when the Application is deleted
	 * Other modes:
	 * MODE_WORLD_READABLE
	 * MODE_WORLD_WRITEABLE
	 * MODE_MULTI_PROCESS
	 * MODE_WORLD_READABLE + MODE_WORLD_WRITEABLE (with |)
	 * */
	private SharedPreferences data;
	/**
	 * Kept so that each load method can fetch the preferences again, rather than reading only the
	 * object made in the constructor.
	 */
	private Context mContext;
	
	public PreferenceManager(Context context){
		
		data = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
		mContext = context;
	}
	
	public void saveString (String key, String value) {
		
		SharedPreferences.Editor editor = data.edit();
		editor.putString(key,value);
		// commit writes to storage synchronously and returns whether it worked; that result is
		// dropped here, so a failed write goes unnoticed.
		editor.commit();
	}
	
	/**
	 * putStringSet needs API level 11, and the annotation only silences the lint warning for that,
	 * so this must not run on older devices.
	 */
	@SuppressLint("NewApi")
	public void saveStringSet (String key, Set<String> value){
		
		SharedPreferences.Editor editor = data.edit();
		editor.putStringSet(key, value);
		editor.commit();
	}
	
	public void saveInt (String key, int value) {
		
		SharedPreferences.Editor editor = data.edit();
		editor.putInt(key,value);
		editor.commit();
	}
	
	public void saveLong (String key, long value){
		
		SharedPreferences.Editor editor = data.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	public void saveBoolean (String key, boolean value) {
		
		SharedPreferences.Editor editor = data.edit();
		editor.putBoolean(key,value);
		editor.commit();
	}
	
	public String loadString (String key){
		
		data = mContext.getSharedPreferences(filename, Context.MODE_PRIVATE);
		// A missing key returns LOAD_ERROR, so a caller cannot tell a missing value from a stored
		// string that equals LOAD_ERROR.
		return data.getString(key, LOAD_ERROR);
	}
	
	public int loadInt (String key) {
		
		data = mContext.getSharedPreferences(filename, Context.MODE_PRIVATE);
		// Returns 0 when the key is missing, the same as a stored 0.
		return data.getInt(key, 0);
	}
	
	public boolean loadBoolean (String key){
		
		data = mContext.getSharedPreferences(filename, Context.MODE_PRIVATE);
		return data.getBoolean(key, false);
	}
	
	public long loadLong (String key) {
		
		data = mContext.getSharedPreferences(filename, Context.MODE_PRIVATE);
		return data.getLong(key, 0);
	}
	
	@SuppressLint("NewApi")
	public Set<String> loadStringSet (String key) {
		
		data = mContext.getSharedPreferences(filename, Context.MODE_PRIVATE);
		// Returns null when the key is missing, so callers must check for null before using the
		// set.
		return data.getStringSet(key, null);
	}
	
	
	/*Androids default PreferenceManager for the PreferencesActivity*/
	public static SharedPreferences getDefaultSharedPreferences(Context context) {
		// The default file differs from filename; WindowService reads "HideNotification" from
		// here, not from the MiniApps file.
		return android.preference.PreferenceManager
				.getDefaultSharedPreferences(context);
	}

	
}
