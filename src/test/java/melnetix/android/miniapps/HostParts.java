/*
 * Supplies the host side for tests: a content provider that answers queries from in-memory tables
 * keyed by uri path and records inserts. It also has helpers that find the topmost window, tap a
 * view in it and read a view's text. Call serve before filling tables, because serve clears both
 * the tables and the insert list and registers the provider under the given authority.
 */
package melnetix.android.miniapps;

import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.util.*;

/** The host's parts: content providers (rows by uri path, inserts recorded), windows on screen. */
public final class HostParts {

	/** Tables by uri path; the first row holds the column names. */
	static final Map<String, Object[][]> tables = new HashMap<>();
	/**
	 * Values of each insert in order; its size after adding gives the id appended to the returned
	 * uri.
	 */
	static final List<ContentValues> inserted = new ArrayList<>();

	static void serve(String authority) {
		tables.clear();
		inserted.clear();
		Robolectric.setupContentProvider(Provider.class, authority);
	}

	/** The window added last, e.g. a dialog or picker. */
	static View top() {
		List<View> windows = Host.windows();
		// With no window on screen, the index is -1 and get throws.
		return windows.get(windows.size() - 1);
	}

	static void tap(View root, int id) {
		root.findViewById(id).performClick();
		// Lets work posted by the click run for 100 ms.
		Host.idle(100);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static class Provider extends ContentProvider {

		@Override
		public boolean onCreate() { return true; }

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A path with no table gives a null cursor.
			Object[][] table = tables.get(uri.getPath());
			if (table == null)
				return null;
			// MatrixCursor takes its column names as a String array, so the first row is copied
			// into one; the other rows are added as they stand.
			MatrixCursor cursor = new MatrixCursor(java.util.Arrays.copyOf(table[0], table[0].length, String[].class));
			for (int i = 1; i < table.length; i++)
				cursor.addRow(table[i]);
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			inserted.add(values);
			// The first insert returns the uri with "/1" appended, the second "/2", and so on.
			return Uri.withAppendedPath(uri, String.valueOf(inserted.size()));
		}

		@Override
		public String getType(Uri uri) { return null; }

		@Override
		public int delete(Uri uri, String selection, String[] args) { return 0; }

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
