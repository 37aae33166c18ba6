/*
 * Holds the SMS provider URIs and an app font, loaded from assets on each construction. Its static
 * helpers keep no state: they look up a contact's name, id and photo by phone number, place a
 * timestamp as today, yesterday or earlier, and map a phone type code to a localized label.
 */
package biz.cyvevel.android.mms;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.entity.ContactInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.InputStream;
import java.util.Calendar;

public class Global {
	public static final Uri SMS_CONTENT_URI = Uri.parse("content://sms");
	public static final Uri CONVERSATIONS_CONTENT_URI = Uri
			.parse("content://sms/conversations/");
	public static final Uri DRAFT_CONTENT_URI = Uri.parse("content://sms/draft");
	public Typeface typeface;

	public static final String ADS_ID = "YOUR_ADMOB_PUBLISHER_ID";

	public Global(Context context) {
		typeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/Sans-Serif_Latin-Regular.ttf");
	}

	public static ContactInfo getContactName(Context context, String phoneNumber) {
		ContactInfo info = new ContactInfo();
		info.setPhoneNumber(phoneNumber);

		// The number is URI-encoded so characters such as '+' or '#' stay inside one path segment.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

		String[] projection = new String[] { ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.Contacts._ID };

		Cursor cursor = context.getContentResolver().query(uri, projection,
				null, null, null);
		
		// With no matching contact, the display name falls back to the raw number, while id and
		// photo keep whatever the new ContactInfo starts with.
		if (cursor.getCount() == 0){
			info.setDisplayName(phoneNumber);
		}
		
		// Each row overwrites the previous one, so with several matches the last row wins.
		while (cursor.moveToNext()) {
			info.setDisplayName(cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
			info.setPhoto(getPhoto(context,
					cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID))));
			info.setId(cursor.getLong(cursor
					.getColumnIndex(ContactsContract.Contacts._ID)));
		}

		cursor.close();

		return info;
	}

	public static Bitmap getPhoto(Context context, Long contactId) {
		Uri contactUri = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, contactId);
		InputStream photoDataStream = ContactsContract.Contacts
				.openContactPhotoInputStream(context.getContentResolver(),
						contactUri);
		Bitmap photo = BitmapFactory.decodeStream(photoDataStream);
		return photo;
	}

	/**
	 * Compares year and day-of-year in the default time zone: 1 for today, -1 for yesterday, 0 for
	 * anything else, future times included. Because yesterday is built with add, a time on Dec 31
	 * checked on Jan 1 of the next year still gives -1.
	 */
	public static int whichDay(long time) {
		Calendar today = Calendar.getInstance();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);

		Calendar current = Calendar.getInstance();
		current.setTimeInMillis(time);
		if (today.get(Calendar.YEAR) == current.get(Calendar.YEAR)
				&& today.get(Calendar.DAY_OF_YEAR) == current
						.get(Calendar.DAY_OF_YEAR)) {
			return 1;
		} else if (yesterday.get(Calendar.YEAR) == current.get(Calendar.YEAR)
				&& yesterday.get(Calendar.DAY_OF_YEAR) == current
						.get(Calendar.DAY_OF_YEAR))
			return -1;
		else
			return 0;

	}
	
	public static CharSequence phoneType(Context context, int PHONE_TYPE) {
		CharSequence
		type;
		// Any code other than home, mobile or work, custom types included, gets the "other" label.
		switch (PHONE_TYPE) {
		case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
			type = context.getText(R.string.PHONE_TYPE_HOME);
			break;
		case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
			type = context.getText(R.string.PHONE_TYPE_MOBILE);
			break;
		case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
			type = context.getText(R.string.PHONE_TYPE_WORK);
			break;
		default:
			type = context.getText(R.string.PHONE_TYPE_OTHER);
		}
		return type;
	}

}
