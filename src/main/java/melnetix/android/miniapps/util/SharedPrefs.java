/*
 * Wraps one private SharedPreferences file named "MiniApps" with typed save and load calls. Each
 * save opens an editor, puts one value and commits it synchronously, ignoring the commit result.
 * Each load fetches the preferences again from the stored context and falls back to a fixed
 * default when the key is missing.
 */
package melnetix.android.miniapps.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Set;

public class SharedPrefs {

	public static final String LOAD_ERROR = "Could not load Data";

	public static final String filename = "MiniApps";
	private Context mContext;

	private SharedPreferences data;

	public SharedPrefs(Context context) {

		data = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
		mContext = context;
	}

	public void saveString(String key, String value) {

		Editor ed = data.edit();
		ed.putString(key, value);
		ed.commit();
	}

	@SuppressLint("NewApi")
	public void saveStringSet(String key, Set<String> values){

		Editor ed = data.edit();
		ed.putStringSet(key, values);
		ed.commit();
	}

	public void saveInt(String key, int value) {

		Editor ed = data.edit();
		ed.putInt(key, value);
		ed.commit();
	}

	public void saveLong(String key, long value) {

		Editor e = data.edit();
		e.putLong(key, value);
		e.commit();
	}

	public void saveBoolean(String key, boolean value) {

		Editor e = data.edit();
		e.putBoolean(key, value);
		e.commit();
	}

	/**
	 * A missing key yields LOAD_ERROR, so callers must compare against that constant rather than
	 * null.
	 */
	public String loadString(String key) {
		data = mContext.getSharedPreferences(filename, Context.MODE_PRIVATE);
		return data.getString(key, LOAD_ERROR);
	}

	/**
	 * Missing int, long and boolean keys read as 0, 0 and false, which can't be told apart from
	 * stored zeros.
	 */
	public int loadInt(String key) {
		data = mContext.getSharedPreferences(filename, Context.MODE_PRIVATE);
		return data.getInt(key, 0);
	}

	public boolean loadBoolean(String key) {
		data = mContext.getSharedPreferences(filename, Context.MODE_PRIVATE);
		return data.getBoolean(key, false);
	}

	public long loadLong(String key) {
		data = mContext.getSharedPreferences(filename, Context.MODE_PRIVATE);
		return data.getLong(key, 0l);
	}

	/**
	 * Returns null when the key is absent.
	 */
	public Set<String> loadStringSet(String key) {
		data = mContext.getSharedPreferences(filename, Context.MODE_PRIVATE);
		return data.getStringSet(key, null);
	}
}
