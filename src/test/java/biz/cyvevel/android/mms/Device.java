package biz.cyvevel.android.mms;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.ByteArrayOutputStream;

import com.android.providers.contacts.ContactsProvider;
import com.android.providers.telephony.SmsProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Plays the phone for the tests and the start: registers the stand-in stores and fills them.
 */
class Device {
	static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	static void start() {
		Robolectric.setupContentProvider(SmsProvider.class, "sms");
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		// Background work runs in place; its results still wait for the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static long sms(String address, String body, int type, long date, int read) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		values.put("type", type);
		values.put("date", date);
		values.put("read", read);
		return Long.parseLong(resolver().insert(Global.SMS_CONTENT_URI, values).getLastPathSegment());
	}

	static long contact(String name, String number, int phoneType) {
		ContentValues values = new ContentValues();
		values.put("display_name", name);
		values.put("has_phone_number", 1);
		// Every contact has a photo: the host's BitmapFactory, unlike the phone's, fails on a
		// missing one.
		ByteArrayOutputStream photo = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
		values.put("data15", photo.toByteArray());
		Uri contact = resolver().insert(ContactsContract.Contacts.CONTENT_URI, values);
		values = new ContentValues();
		values.put("contact_id", contact.getLastPathSegment());
		values.put("data1", number);
		values.put("data2", phoneType);
		resolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
		return Long.parseLong(contact.getLastPathSegment());
	}
}
