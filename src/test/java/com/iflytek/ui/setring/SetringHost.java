/*
 * Gives the set-ring tests shared helpers: starting the server through StartHost, registering the
 * media and contacts providers, writing ring files and adding contacts. It also reads a contact's
 * ring back as a file path and waits for asynchronous page loads. addContact and contactRingPath
 * go through ContactsContract uris, so installProviders must run before them. contactRingPath
 * resolves CUSTOM_RINGTONE through pathOf against the media provider.
 */
package com.iflytek.ui.setring;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import com.iflytek.StartHost;

import server.RingServer;
import standin.ContactsStandInProvider;
import standin.MediaStandInProvider;

/** What the set-ring tests need of the host: the backend stand-in and the media and contacts providers. */
public class SetringHost {
	/** Starts the stand-in once and points the app at it (StartHost); call before the application is created. */
	public static RingServer server() throws IOException {
		return StartHost.prepare();
	}

	public static void installProviders() {
		// Each provider is registered under its own authority, so resolver calls to that authority
		// reach it for the rest of the test.
		Robolectric.setupContentProvider(MediaStandInProvider.class, MediaStandInProvider.AUTHORITY);
		Robolectric.setupContentProvider(ContactsStandInProvider.class, ContactsStandInProvider.AUTHORITY);
	}

	public static File writeFile(File file, int size) throws IOException {
		// The ring folder may not exist yet in a fresh test file system; mkdirs creates it so the
		// stream can open.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// The file holds size zero bytes; none of these helpers reads it back.
		out.write(new byte[size]);
		out.close();
		return file;
	}

	/** A contact with one number; ringUri (or null) as its own ring. Returns its id. */
	public static String addContact(Context context, String name, String number, Uri ringUri) {
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		if (ringUri != null) {
			v.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringUri.toString());
		}
		// The provider must answer the insert with a uri whose last segment is the new id, which
		// parseId reads.
		long id = ContentUris.parseId(context.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, v));
		v = new ContentValues();
		// CONTACT_ID ties the phone row to the contact just inserted.
		v.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
		v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
		context.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, v);
		// Returned as text because the tests compare it with ContactInfo.getId() and pass it to
		// contactRingPath.
		return String.valueOf(id);
	}

	/** The file path behind a ring uri (media row), or null. */
	public static String pathOf(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		Cursor c = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		try {
			// An empty cursor makes moveToFirst false, so a uri with no media row gives null.
			return c != null && c.moveToFirst() ? c.getString(0) : null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/** The contact's own ring as a file path, or null when it has none. */
	public static String contactRingPath(Context context, String contactId) {
		Cursor c = context.getContentResolver().query(
				Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId),
				new String[] { ContactsContract.Contacts.CUSTOM_RINGTONE }, null, null, null);
		try {
			// The contact must exist: on an empty cursor getString fails.
			c.moveToFirst();
			// CUSTOM_RINGTONE holds a media uri as text, so the path takes a second lookup through
			// pathOf.
			return c.getString(0) == null ? null : pathOf(context, Uri.parse(c.getString(0)));
		} finally {
			c.close();
		}
	}

	/**
	 * Runs the main looper, its clock moving with real time, until the condition holds (work on
	 * other threads posts back to it).
	 */
	public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		com.iflytek.StartHost.awaitConfig();
		// A 60-second wall-clock deadline turns a condition that never holds into a failure
		// instead of a hang.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Each round moves the main looper's clock 20 ms ahead and runs what falls due, then
			// sleeps 20 ms so background threads can post more.
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		// A last idle runs anything already due after the condition turned true, such as work
		// posted in the same round.
		ShadowLooper.idleMainLooper();
	}
}
