/*
 * Tests that the contact app at menu position 4 saves a typed name and number as a new contact,
 * then shows a toast and empties both fields. A stub provider registered under the contacts
 * authority records each insert's uri and values in order. The test reads those lists back after
 * the save button is clicked.
 */
package melnetix.android.miniapps;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import melnetix.android.miniapps.apps.App;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {

	/** The device's contacts provider (the host's part): keeps the inserted rows. */
	public static class ContactsProvider extends ContentProvider {
		/**
		 * uris and rows are parallel: index i holds the uri and the values of the i-th insert.
		 */
		final List<Uri> uris = new ArrayList<>();
		final List<ContentValues> rows = new ArrayList<>();

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			uris.add(uri);
			rows.add(values);
			// The id is 41 plus the count after adding. The first insert, the raw contact,
			// therefore gets 42, the id both data rows are expected to carry.
			return ContentUris.withAppendedId(uri, 41 + rows.size());
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void savesNameAndNumberAsNewContact() {
		Host.freshProcess();
		ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		App app = Host.openApp(Host.startWindowService(Host.openSettings()), 4);
		TextView name = (TextView) app.findViewbyId(R.id.etname);
		TextView number = (TextView) app.findViewbyId(R.id.etnumber);
		name.setText("Anna Berg");
		number.setText("0171 2345");
		app.findViewbyId(R.id.bset).performClick();

		// Three inserts are expected in this order: the raw contact, then the name row and the
		// phone row, both into the data table.
		assertEquals(ContactsContract.RawContacts.CONTENT_URI, contacts.uris.get(0));
		assertEquals(ContactsContract.Data.CONTENT_URI, contacts.uris.get(1));
		assertEquals(ContactsContract.Data.CONTENT_URI, contacts.uris.get(2));
		// Row 0, the raw contact's own values, is not checked.
		ContentValues nameRow = contacts.rows.get(1), phoneRow = contacts.rows.get(2);
		assertEquals(42L, nameRow.getAsLong(StructuredName.RAW_CONTACT_ID).longValue());
		assertEquals(StructuredName.CONTENT_ITEM_TYPE, nameRow.getAsString(StructuredName.MIMETYPE));
		assertEquals("Anna Berg", nameRow.getAsString(StructuredName.DISPLAY_NAME));
		assertEquals(42L, phoneRow.getAsLong(Phone.RAW_CONTACT_ID).longValue());
		assertEquals(Phone.CONTENT_ITEM_TYPE, phoneRow.getAsString(Phone.MIMETYPE));
		assertEquals("0171 2345", phoneRow.getAsString(Phone.NUMBER));
		assertEquals(Phone.TYPE_MOBILE, phoneRow.getAsInteger(Phone.TYPE).intValue());
		assertEquals(app.getContext().getString(R.string.contact_saved), ShadowToast.getTextOfLatestToast());
		// Both fields are expected to be empty after a successful save.
		assertEquals("", name.getText().toString());
		assertEquals("", number.getText().toString());
	}
}
