package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.android.providers.MemoryDatabase;

import java.util.List;

/**
 * Stand-in for the phone's contacts store (authority "com.android.contacts"), kept in an SQLite
 * database in memory. content://com.android.contacts/contacts holds the contacts (_id,
 * display_name, has_phone_number, and the photo as data15, the column the photo query asks for);
 * .../data/phones their numbers (contact_id, data1 the number, data2 the type);
 * .../phone_lookup/<number> gives the display_name and _id of the contacts owning that number;
 * .../contacts/<id>/photo gives that contact's photo.
 */
public class ContactsProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = MemoryDatabase.open(getContext(),
				"CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT,"
						+ " has_phone_number INTEGER DEFAULT 0, data15 BLOB)",
				"CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER,"
						+ " data1 TEXT, data2 INTEGER)",
				"CREATE VIEW phone_lookup AS SELECT contacts._id AS _id, display_name,"
						+ " data1 AS number FROM contacts JOIN data ON contact_id = contacts._id");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		List<String> path = uri.getPathSegments();
		if (path.get(0).equals("phone_lookup")) {
			// Only an exact match of the stored number counts, unlike Android's phone lookup,
			// which also matches the number written another way.
			selection = "number = ?";
			selectionArgs = new String[] { path.get(1) };
		} else if (path.size() == 3) {
			selection = "_id = ?";
			selectionArgs = new String[] { path.get(1) };
		}
		return db.query(path.get(0), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(uri.getPathSegments().get(0), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(uri.getPathSegments().get(0), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// Gives no MIME type, unlike Android's provider.
		return null;
	}
}
