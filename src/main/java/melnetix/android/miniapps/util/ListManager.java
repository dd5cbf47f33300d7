/*
 * Builds the lists the mini apps show: menu entries, music tracks, calendars, month names, image
 * paths and, on request, ringtones. The constructor reads each key in the given array and fills
 * only the matching list, querying the MediaStore or calendar provider through the context's
 * content resolver. The lists are fields of the outer object, and the inner Menu, Mp3Player,
 * Calendar and Gallery objects hand them out through getters, so callers get the live lists, not
 * copies. The constructor never runs addRingtones, so it must be called separately.
 */
package melnetix.android.miniapps.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import melnetix.android.miniapps.R;
import melnetix.android.miniapps.apps.Browser;
import melnetix.android.miniapps.apps.Calculator;
import melnetix.android.miniapps.apps.Contact;
import melnetix.android.miniapps.apps.Flashlight;
import melnetix.android.miniapps.apps.Stopwatch;
import melnetix.android.miniapps.apps.Timer;
import melnetix.android.miniapps.model.AudioModel;
import melnetix.android.miniapps.model.CalendarModel;
import melnetix.android.miniapps.model.MenuModel;

public class ListManager {

	public static final String KEY_MENU_MODELS_SET = "MY_MENU_MODELS";

	/**
	 * Selection clause that keeps only rows whose IS_MUSIC column is non-zero, which leaves other
	 * audio in the store out.
	 */
	private final static String MUSIC_SELECTION = MediaStore.Audio.AudioColumns.IS_MUSIC + " != 0";
	private final static Uri MUSIC_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	private static final String[] STAR = { "*" };

	private final static Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

	/**
	 * The order matters: addCalendars reads index 0 as the id, 1 as the display name and 2 as the
	 * account name.
	 */
	private final static String[] CALENDAR_PROJECTION = new String[]{Calendars._ID, Calendars.CALENDAR_DISPLAY_NAME, Calendars.ACCOUNT_NAME};
	@SuppressLint("NewApi") private static final Uri CALENDAR_URI = CalendarContract.Calendars.CONTENT_URI;
	private static final String CALENDAR_SELECTION = Calendars.VISIBLE + "=1";

	/**
	 * These lists start empty and are only appended to, except menuModels_list, which
	 * Menu.setMenuModels can replace outright.
	 */
	List<MenuModel> menuModels_list = new ArrayList<MenuModel>();
	List<AudioModel> audioModel_list = new ArrayList<AudioModel>();
	List<CalendarModel> calendar_list = new ArrayList<CalendarModel>();
	List<String> calendar_months_list = new ArrayList<String>();
	List<Ringtone> ringtone_list = new ArrayList<Ringtone>();
	List<Uri> ringtone_uri_list = new ArrayList<Uri>();
	List<String> image_list = new ArrayList<String>();

	/**
	 * The inner helpers share this instance's state. Each getter casts an outer list to ArrayList,
	 * which holds because every field is created as an ArrayList and setMenuModels only accepts
	 * one.
	 */
	private Menu menu = new Menu();
	private Mp3Player mp3Player = new Mp3Player();
	private Calendar calendar = new Calendar();
	private Gallery gallery = new Gallery();

	private SharedPrefs prefs;
	private RingtoneManager mRingtoneManager;

	/**
	 * Each entry of uses_list is matched against the LIST_ constants. Unknown entries are skipped,
	 * and a repeated entry runs its loader again, appending duplicates. Example: {"CALENDAR_LIST",
	 * "IMAGES_LIST"} fills calendar_list and image_list and leaves the others empty. A null or
	 * empty array loads nothing, but the prefs and ringtone manager are still created.
	 */
	public ListManager(Context context, String[] uses_list) {

		prefs = new SharedPrefs(context);
		mRingtoneManager = new RingtoneManager(context);

		if (uses_list != null && uses_list.length != 0) {

			for (int i = 0; i < uses_list.length; i++) {

				if (uses_list[i].equals(Menu.LIST_MENU_MODELS)) {
					addDefaultMenuModels(context);
				} else if (uses_list[i].equals(Mp3Player.LIST_AUDIOMODELS)) {
					// Each queried cursor is handed to an add method, which closes it.
					Cursor music_cursor = context.getContentResolver().query(MUSIC_URI, STAR, MUSIC_SELECTION, null, null);
					addAudioModels(context, music_cursor);
				} else if (uses_list[i].equals(Calendar.LIST_CALENDARS)) {
					Cursor calendar_cursor = context.getContentResolver().query(CALENDAR_URI, CALENDAR_PROJECTION, CALENDAR_SELECTION, null, null);
					addCalendars(calendar_cursor);
				} else if (uses_list[i].equals(Calendar.LIST_CALENDAR_MONTHS)) {
					addMonths(context);
				} else if (uses_list[i].equals(Gallery.LIST_IMAGES)) {
					// Sorted by DATE_ADDED descending, so image_list ends up newest first.
					Cursor cursor = context.getContentResolver().query(IMAGE_URI, null, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
					addImages(cursor, context);
				}
			}
		}
	}

	/**
	 * The month names from the resource array are copied in; the unmodifiable wrapper does not
	 * make calendar_months_list read-only, because addAll copies the elements.
	 */
	private void addMonths(Context context) {
		calendar_months_list.addAll(Collections.unmodifiableList(Arrays.asList(context.getResources().getStringArray(R.array.months))));
	}

	/**
	 * Column indexes are looked up once before the loop, in projection order, and the id is read
	 * as a string. An empty result adds nothing, and the cursor is closed in both cases.
	 */
	private void addCalendars(Cursor cursor) {
		if (cursor.moveToFirst()) {
			int nameCol = cursor.getColumnIndex(CALENDAR_PROJECTION[1]);
			int idCol = cursor.getColumnIndex(CALENDAR_PROJECTION[0]);
			int accountCol = cursor.getColumnIndex(CALENDAR_PROJECTION[2]);

			do {
				String calName = cursor.getString(nameCol);
				String calID = cursor.getString(idCol);
				String calAccountName = cursor.getString(accountCol);

				CalendarModel info = new CalendarModel(calID, calName);
				info.setAccountName(calAccountName);

				calendar_list.add(info);

			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	/**
	 * Appends nine entries whose captions come from the caption array by position, so that array
	 * needs at least nine items. The last argument repeats the caption index, 0 to 8. Calling this
	 * again appends a second set.
	 */
	public void addDefaultMenuModels(Context context) {

		// captions are kept in a string array resource
		String[] names = context.getResources().getStringArray(R.array.caption);

		menuModels_list.add(new MenuModel("Calculator", names[0], Calculator.class.getName(), R.layout.calculator, 0));
		menuModels_list.add(new MenuModel("Mp3Player", names[1], melnetix.android.miniapps.apps.Mp3Player.class.getName(), R.layout.mp3player, 1));
		menuModels_list.add(new MenuModel("Calendar", names[2], melnetix.android.miniapps.apps.Calendar.class.getName(), R.layout.calendar, 2));
		menuModels_list.add(new MenuModel("Flashlight", names[3], Flashlight.class.getName(), 0, 3));
		menuModels_list.add(new MenuModel("Contact", names[4], Contact.class.getName(), R.layout.contact, 4));
		menuModels_list.add(new MenuModel("Stopwatch", names[5], Stopwatch.class.getName(), R.layout.stopwatch, 5));
		menuModels_list.add(new MenuModel("Gallery", names[6], melnetix.android.miniapps.apps.Gallery.class.getName(), R.layout.gallery, 6));
		menuModels_list.add(new MenuModel("Timer", names[7], Timer.class.getName(), R.layout.timer, 7));
		menuModels_list.add(new MenuModel("Browser", names[8], Browser.class.getName(), R.layout.browser, 8));
	}

	/**
	 * A null cursor leaves the list unchanged. Column indexes are looked up again for every row.
	 * After all rows are added, the whole list is sorted by AudioModel's natural ordering, so the
	 * result is not in query order.
	 */
	private void addAudioModels(Context context, Cursor cursor) {
		if (cursor != null && cursor.moveToFirst()) {

			do {
				String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
				int song_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
				String fullpath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
				String album_name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));
				int album_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));
				String artist_name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
				int artist_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST_ID));
				int length = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));

				AudioModel model = new AudioModel(fullpath);
				model.setAlbum(album_name);
				model.setArtist(artist_name);
				model.setTitle(title);
				model.setAlbumId(album_id);
				model.setArtistId(artist_id);
				model.setId(song_id);
				model.setLength(length);

				audioModel_list.add(model);

			} while (cursor.moveToNext());

			Collections.sort(audioModel_list);
		}
		if (cursor != null)
			cursor.close();
	}

	/**
	 * Takes column 1 of each row as a string. Because the query passed a null projection, which
	 * column that is depends on the provider's column order. A null cursor is ignored.
	 */
	public void addImages(Cursor cursor, Context context) {

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					String strUri = cursor.getString(1);
					image_list.add(strUri);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
	}

	/**
	 * Ringtones and their URIs are fetched by the same cursor position, so ringtone_list and
	 * ringtone_uri_list stay aligned by index. Each call appends the full set again.
	 */
	public void addRingtones(Context context) {
		Cursor cursor = mRingtoneManager.getCursor();
		if (cursor.moveToFirst()) {
			do {
				Ringtone r = mRingtoneManager.getRingtone(cursor.getPosition()); 
				ringtone_list.add(r);
				ringtone_uri_list.add(mRingtoneManager.getRingtoneUri(cursor.getPosition()));
			} while (cursor.moveToNext());
		}
	}

	public Menu getMenu() {
		return menu;
	}

	public Mp3Player getMp3Player() {
		return mp3Player;
	}

	public Calendar getCalendar() {
		return calendar;
	}

	public Gallery getGallery() {
		return gallery;
	}

	public class Menu {

		public static final String LIST_MENU_MODELS = "MENU_MODELS_LIST";

		/**
		 * Replaces the outer list reference, so later getMenuModels calls return the given list,
		 * and lists obtained earlier no longer see changes.
		 */
		public void setMenuModels(ArrayList<MenuModel> mMenuModels) {

			menuModels_list = mMenuModels;
		}

		public ArrayList<MenuModel> getMenuModels() {
			return (ArrayList<MenuModel>) menuModels_list;
		}
	}

	public class Mp3Player {

		public static final String LIST_AUDIOMODELS = "AUDIOMODEL_LIST";

		public ArrayList<AudioModel> getAudioModels() {
			return (ArrayList<AudioModel>) audioModel_list;
		}
	}

	public class Calendar {

		public static final String LIST_CALENDARS = "CALENDAR_LIST";
		public static final String LIST_CALENDAR_MONTHS = "CALENDAR_MONTHS_LIST";

		public ArrayList<CalendarModel> getCalendars() {
			return (ArrayList<CalendarModel>) calendar_list;
		}

		public ArrayList<String> getMonths() {
			return (ArrayList<String>) calendar_months_list;
		}
	}

	public class Gallery {

		public static final String LIST_IMAGES = "IMAGES_LIST";

		public ArrayList<String> getImages() {

			return (ArrayList<String>) image_list;
		}

	}
}
