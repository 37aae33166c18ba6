/*
 * Feeds the app a received SMS as the phone would and checks the popup. pdu packs sender, time and
 * text into SMS-DELIVER bytes. receive broadcasts them and builds the activity the app then
 * starts. opened presses that popup's open button to capture where it leads.
 */
package biz.cyvevel.android.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * An incoming SMS opens the popup.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingTest {
	/** An SMS-DELIVER PDU, GSM 7-bit, from the number, stamped at the time (whole seconds, UTC). */
	private static byte[] pdu(String from, long time, String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// No service-centre address comes first, and 0x04 starts an SMS-DELIVER.
		out.write(0);
		out.write(0x04);
		// The length counts digits, not bytes.
		out.write(from.length());
		out.write(0x81);
		// Digits go two per byte with their nibbles swapped, and an odd count is padded with F, so
		// 5551001 becomes 0x55, 0x15, 0x00, 0xF1.
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2)
			out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		out.write(0);
		out.write(0);
		// Seven bytes hold year, month, day, hour, minute, second and zone offset, each written
		// low digit first, so 30 seconds gives 0x03; months are moved up from Calendar's zero
		// base.
		Calendar stamp = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		stamp.setTimeInMillis(time);
		int[] fields = { stamp.get(Calendar.YEAR) % 100, stamp.get(Calendar.MONTH) + 1, stamp.get(Calendar.DAY_OF_MONTH),
				stamp.get(Calendar.HOUR_OF_DAY), stamp.get(Calendar.MINUTE), stamp.get(Calendar.SECOND), 0 };
		for (int field : fields)
			out.write((field % 10) << 4 | field / 10);
		out.write(text.length());
		// Each char takes 7 bits, low bits first; septets holds the pending bits and bits their
		// count. For "Hi", H waits, i joins it, 0xC8 is written and 0x34 is left for the final
		// byte.
		int bits = 0, septets = 0;
		for (char c : text.toCharArray()) {
			septets |= c << bits;
			for (bits += 7; bits >= 8; bits -= 8, septets >>= 8)
				out.write(septets & 0xFF);
		}
		if (bits > 0)
			out.write(septets);
		return out.toByteArray();
	}

	/** The phone broadcasts the PDUs; the app's receiver opens the popup. */
	private static NotificationActivity receive(byte[]... pdus) {
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus));
		Device.idle();
		// Robolectric hands out each started intent only once, so a later receive sees only its
		// own popup; if nothing was started, this is null.
		Intent popup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// A receiver has no task of its own, so the popup must be started with
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((popup.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return Robolectric.buildActivity(NotificationActivity.class, popup).setup().get();
	}

	private static Intent opened(NotificationActivity popup) {
		popup.findViewById(R.id.open_btn).performClick();
		assertTrue(popup.isFinishing());
		return shadowOf(popup).getNextStartedActivity();
	}

	@Test
	public void anIncomingSmsShowsItsSenderTimeAndBodyAndOpensItsThread() {
		Device.start();
		Device.contact("Ann Lee", "5551001", Phone.TYPE_MOBILE);
		long time = 1772532930000L;
		// The thread id of the stored message is what the open button must pass on as thread_id.
		long thread = Device.thread(Device.sms("5551001", "Hello there, friend", 1, time, 0));

		NotificationActivity popup = receive(pdu("5551001", time, "Hello there, "), pdu("5551001", time, "friend"));
		View window = popup.getWindow().getDecorView();
		assertEquals("Ann Lee", Device.text(window, R.id.message_address));
		assertEquals(new SimpleDateFormat("HH:mm").format(time), Device.text(window, R.id.message_date));
		assertEquals("Hello there, friend", Device.text(window, R.id.message_body));
		Intent open = opened(popup);
		assertEquals(ThreadActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(thread, open.getLongExtra("thread_id", 0));

		// A number with no contact is shown as the bare number and opens the main screen instead
		// of a thread.
		NotificationActivity stranger = receive(pdu("5559999", time + 60000, "Who"));
		assertEquals("5559999", Device.text(stranger.getWindow().getDecorView(), R.id.message_address));
		assertEquals(MainActivity.class.getName(), opened(stranger).getComponent().getClassName());

		NotificationActivity closed = receive(pdu("5559999", time, "Bye"));
		closed.findViewById(R.id.close_btn).performClick();
		assertTrue(closed.isFinishing());
		assertNull(shadowOf(closed).getNextStartedActivity());
		// A popup started without a message intent finishes at once.
		assertTrue(Robolectric.buildActivity(NotificationActivity.class).setup().get().isFinishing());
	}
}
