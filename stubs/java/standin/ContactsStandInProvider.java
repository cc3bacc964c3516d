// Stand-in for the host's contacts provider (authority "com.android.contacts"): in-memory
// contacts with their phone numbers, answering contacts[/id], data[/phones] queries and
// CUSTOM_RINGTONE updates under Robolectric. Registered by the start command and the tests.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.List;

public class ContactsStandInProvider extends ContentProvider {
	public static final String AUTHORITY = ContactsContract.AUTHORITY;
	private static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
				+ " custom_ringtone TEXT, has_phone_number INTEGER DEFAULT 0, starred INTEGER DEFAULT 0,"
				+ " send_to_voicemail INTEGER DEFAULT 0, sort_key TEXT, lookup TEXT, photo_id INTEGER)");
		db.execSQL("CREATE TABLE data_rows (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
				+ " raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 INTEGER, data3 TEXT)");
		db.execSQL("CREATE VIEW data AS SELECT d._id AS _id, d.contact_id AS contact_id, d.raw_contact_id AS"
				+ " raw_contact_id, d.mimetype AS mimetype, d.data1 AS data1, d.data2 AS data2, d.data3 AS data3,"
				+ " c.display_name AS display_name, c.custom_ringtone AS custom_ringtone, c.starred AS starred,"
				+ " c.has_phone_number AS has_phone_number, c.sort_key AS sort_key, c.lookup AS lookup"
				+ " FROM data_rows d JOIN contacts c ON c._id = d.contact_id");
		return true;
	}

	private static String and(String a, String b) {
		return a == null ? b : b == null ? a : "(" + a + ") AND (" + b + ")";
	}

	/** Puts the values of conditions placed before the caller's selection ahead of its arguments. */
	private static String[] args(String[] args, String... first) {
		String[] all = new String[first.length + (args == null ? 0 : args.length)];
		System.arraycopy(first, 0, all, 0, first.length);
		if (args != null) {
			System.arraycopy(args, 0, all, first.length, args.length);
		}
		return all;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		List<String> s = uri.getPathSegments();
		String table;
		String where = selection;
		if (s.isEmpty()) {
			return null;
		} else if ("contacts".equals(s.get(0))) {
			table = "contacts";
			if (s.size() > 1) {
				where = and("_id = ?", selection);
				args = args(args, s.get(1));
			}
		} else if ("data".equals(s.get(0))) {
			table = "data";
			if (s.size() > 1 && "phones".equals(s.get(1))) {
				where = and("mimetype = ?", selection);
				args = args(args, PHONE);
				if (s.size() > 2) {
					where = and("_id = ?", where);
					args = args(args, s.get(2));
				}
			}
		} else {
			return null;
		}
		Cursor c = db.query(table, projection, where, args, null, null, sort);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		// Null for every uri; Android's contacts provider returns the MIME type of contact and
		// data uris.
		return null;
	}

	/** contacts: {display_name}; data/phones (or data with contact_id): {contact_id, data1 = number}. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		List<String> s = uri.getPathSegments();
		if ("contacts".equals(s.get(0))) {
			// Android's contacts provider rejects inserts into contacts, since it builds them from
			// raw contacts; here a row is added directly and its id returned.
			return ContentUris.withAppendedId(uri, db.insert("contacts", null, values));
		}
		if ("data".equals(s.get(0))) {
			ContentValues v = new ContentValues(values);
			if (!v.containsKey("mimetype")) {
				v.put("mimetype", PHONE);
			}
			// Data rows are tied to a contact by contact_id here; Android's provider requires
			// raw_contact_id on a data insert and finds the contact itself.
			long id = db.insert("data_rows", null, v);
			if (PHONE.equals(v.getAsString("mimetype"))) {
				ContentValues c = new ContentValues();
				c.put("has_phone_number", 1);
				db.update("contacts", c, "_id = ?", new String[] { v.getAsString("contact_id") });
			}
			getContext().getContentResolver().notifyChange(uri, null);
			return ContentUris.withAppendedId(uri, id);
		}
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		List<String> s = uri.getPathSegments();
		if (!"contacts".equals(s.get(0))) {
			return 0;
		}
		String where = selection;
		if (s.size() > 1) {
			where = and("_id = ?", selection);
			args = args(args, s.get(1));
		}
		int n = db.update("contacts", values, where, args);
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		// Nothing is deleted and 0 is returned; the platform provider deletes the matched rows.
		return 0;
	}
}
