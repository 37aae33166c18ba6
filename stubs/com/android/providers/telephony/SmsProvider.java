package com.android.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.android.providers.MemoryDatabase;

import java.util.List;

/**
 * Stand-in for the phone's SMS store (authority "sms"), kept in an SQLite database in memory.
 * content://sms holds every message, content://sms/draft only drafts (type 3),
 * content://sms/<id> one message and content://sms/conversations/<thread id> one thread. An
 * insert without a date gets the current time, and one without a thread_id the thread of its
 * address (a new thread for a new address).
 */
public class SmsProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = MemoryDatabase.open(getContext(),
				"CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
						+ " address TEXT, person TEXT, date INTEGER, subject TEXT, body TEXT,"
						+ " read INTEGER DEFAULT 0, type INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return db.query("sms", projection, where(uri, selection), args(uri, selectionArgs), null,
				null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		if (!row.containsKey("date"))
			row.put("date", System.currentTimeMillis());
		// Threads are matched by identical address text only, unlike Android's provider, which
		// also matches the same number written another way.
		if (!row.containsKey("thread_id")) {
			String[] address = { row.getAsString("address") };
			row.put("thread_id", DatabaseUtils.queryNumEntries(db, "sms", "address = ?", address) > 0
					? DatabaseUtils.longForQuery(db, "SELECT thread_id FROM sms WHERE address = ?", address)
					: DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(thread_id), 0) + 1 FROM sms", null));
		}
		return ContentUris.withAppendedId(Uri.parse("content://sms"), db.insert("sms", null, row));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update("sms", values, where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete("sms", where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type, unlike Android.
		return null;
	}

	private static String where(Uri uri, String selection) {
		List<String> path = uri.getPathSegments();
		if (path.isEmpty())
			return selection;
		if (path.get(0).equals("draft"))
			return DatabaseUtils.concatenateWhere(selection, "type = 3");
		return DatabaseUtils.concatenateWhere(selection, path.size() == 1 ? "_id = ?" : "thread_id = ?");
	}

	private static String[] args(Uri uri, String[] selectionArgs) {
		List<String> path = uri.getPathSegments();
		if (path.isEmpty() || path.get(0).equals("draft"))
			return selectionArgs;
		return DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
	}
}
