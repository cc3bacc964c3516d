// Stand-in for the host's media provider (authority "media"): an in-memory table of audio rows
// under /<volume>/audio/media[/id], so that MediaStore inserts, queries and RingtoneManager work
// under Robolectric. Registered by the start command and the tests; not part of the app.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class MediaStandInProvider extends ContentProvider {
	public static final String AUTHORITY = "media";
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
				+ " title TEXT, artist TEXT, album TEXT, duration INTEGER, _size INTEGER, mime_type TEXT,"
				+ " is_ringtone INTEGER, is_alarm INTEGER, is_notification INTEGER, is_music INTEGER,"
				+ " date_added INTEGER, date_modified INTEGER, volume_name TEXT)");
		return true;
	}

	/** Row id of an item uri, or -1 for the table uri; null when the uri is not an audio uri. */
	private Long id(Uri uri) {
		List<String> s = uri.getPathSegments();
		// Only audio/media uris are served; the platform media provider also answers images,
		// video, files and the other audio tables such as albums and artists, which get null or 0
		// here.
		if (s.size() < 3 || !"audio".equals(s.get(1)) || !"media".equals(s.get(2))) {
			return null;
		}
		return s.size() > 3 ? Long.valueOf(s.get(3)) : -1L;
	}

	private String where(Uri uri, String selection) {
		return id(uri) < 0 ? selection : "_id = ?" + (selection == null ? "" : " AND (" + selection + ")");
	}

	private String[] args(Uri uri, String[] args) {
		long id = id(uri);
		if (id < 0) {
			return args;
		}
		String[] all = new String[1 + (args == null ? 0 : args.length)];
		all[0] = String.valueOf(id);
		if (args != null) {
			System.arraycopy(args, 0, all, 1, args.length);
		}
		return all;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		if (id(uri) == null) {
			return null;
		}
		Cursor c = db.query("audio", projection, where(uri, selection), args(uri, args), null, null, sort);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		Long id = id(uri);
		if (id == null) {
			return null;
		}
		if (id < 0) {
			return "vnd.android.cursor.dir/audio";
		}
		Cursor c = db.query("audio", new String[] { "mime_type" }, "_id = ?", new String[] { String.valueOf(id) }, null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (id(uri) == null) {
			return null;
		}
		ContentValues v = new ContentValues(values);
		// Only volume_name is added; the platform provider fills values such as date_added itself
		// on insert, and these stay null here unless the caller sets them.
		v.put("volume_name", uri.getPathSegments().get(0));
		long id = db.insert("audio", null, v);
		Uri base = uri.buildUpon().path(null).appendPath(uri.getPathSegments().get(0)).appendPath("audio")
				.appendPath("media").build();
		return id < 0 ? null : ContentUris.withAppendedId(base, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return id(uri) == null ? 0 : db.update("audio", values, where(uri, selection), args(uri, args));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return id(uri) == null ? 0 : db.delete("audio", where(uri, selection), args(uri, args));
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		Cursor c = query(uri, new String[] { "_data" }, null, null, null);
		try {
			if (c == null || !c.moveToFirst()) {
				throw new FileNotFoundException(uri.toString());
			}
			return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
}
