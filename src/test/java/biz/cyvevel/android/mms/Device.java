/*
 * Test helper that prepares the simulated phone and reads it back. start registers the SMS and
 * contacts providers, declares the messaging feature, adds the radio's SMS service binder and
 * makes async work run in place; it must run before any other helper in each test. sms and contact
 * write rows through the application's ContentResolver, and count and thread query them back. The
 * view helpers lay lists out, open context menus, answer dialogs and send touch events, idling the
 * main looper wherever the screen reacts later.
 */
package biz.cyvevel.android.mms;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telephony.ISms;

import java.io.ByteArrayOutputStream;

import com.android.providers.contacts.ContactsProvider;
import com.android.providers.telephony.SmsProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * Plays the phone for the tests and the start: registers the stand-in stores and fills them.
 */
class Device {
	static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	static void start() {
		// Each provider is registered under its authority, sms or com.android.contacts, so
		// resolver calls made by both the app and the helpers reach it.
		Robolectric.setupContentProvider(SmsProvider.class, "sms");
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
		// The radio's SMS service, which SmsManager asks for the subscription to divide messages by.
		ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
			@Override
			public IBinder asBinder() {
				return new Binder();
			}
		});
		// Background work runs in place; its results still wait for the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * type and read use the Message column values; returns the new row id parsed from the last
	 * segment of the inserted URI.
	 */
	static long sms(String address, String body, int type, long date, int read) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		values.put("type", type);
		values.put("date", date);
		values.put("read", read);
		return Long.parseLong(resolver().insert(Global.SMS_CONTENT_URI, values).getLastPathSegment());
	}

	/** How many stored messages match the selection, its '?' bound to the values in order. */
	static int count(String selection, Object... values) {
		String[] args = new String[values.length];
		for (int i = 0; i < values.length; i++)
			args[i] = String.valueOf(values[i]);
		// A null selection counts every row; with no values the args array is empty.
		Cursor cursor = resolver().query(Global.SMS_CONTENT_URI, null, selection, args, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	static long thread(long message) {
		Cursor cursor = resolver().query(Global.SMS_CONTENT_URI, new String[] { "thread_id" }, "_id = ?",
				new String[] { String.valueOf(message) }, null);
		// The message must exist, since the first row is read without a check.
		cursor.moveToFirst();
		long thread = cursor.getLong(0);
		cursor.close();
		return thread;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lays the list out on a 480 x 800 screen so that its rows exist. */
	static View row(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// getChildAt indexes the laid-out children, which match adapter positions only while the
		// list is scrolled to its top.
		return list.getChildAt(position);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Long-presses the view and picks the item from the context menu that opens. */
	static void contextMenu(View view, int itemId) {
		view.performLongClick();
		idle();
		// The context menu appears as an alert dialog whose list items are the menu items.
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			// Clicks every item with that id; if none matches, nothing is clicked.
			if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId)
				shadowOf(items).performItemClick(i);
		}
		idle();
	}

	/** Presses the latest dialog's button: Yes (BUTTON_POSITIVE) or No. */
	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	/** A finger put down at fromX, slid and lifted at toX. */
	static boolean swipe(View view, float fromX, float toX) {
		// Returns the down result because it tells whether the row accepted the start of the
		// slide.
		boolean down = touch(view, MotionEvent.ACTION_DOWN, fromX);
		touch(view, MotionEvent.ACTION_MOVE, toX);
		touch(view, MotionEvent.ACTION_UP, toX);
		return down;
	}

	static boolean touch(View view, int action, float x) {
		// Both event times are 0, and y stays at 10 for every event.
		return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
	}

	/**
	 * Inserts the contact with its name and photo, then a phone row linked by contact_id, with the
	 * number in data1 and the phone type in data2; returns the contact id.
	 */
	static long contact(String name, String number, int phoneType) {
		ContentValues values = new ContentValues();
		values.put("display_name", name);
		values.put("has_phone_number", 1);
		// Every contact has a photo: the host's BitmapFactory, unlike the phone's, fails on a
		// missing one.
		ByteArrayOutputStream photo = new ByteArrayOutputStream();
		// A 4 x 4 PNG at full quality, which is enough for the photo to decode.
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
