package biz.cyvevel.android.mms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the launcher screen opens on a phone holding two conversations and prints its rows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherListsTheConversations() {
		Device.start();
		long now = System.currentTimeMillis();
		Device.contact("Ann Lee", "5551001", Phone.TYPE_MOBILE);
		Device.contact("Bob Ray", "5551002", Phone.TYPE_HOME);
		Device.sms("5551001", "Lunch at noon?", 1, now - 60000, 1);
		Device.sms("5551001", "Yes, see you there", 2, now - 30000, 1);
		Device.sms("5551002", "Call me back", 1, now - 90000, 0);

		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) main.findViewById(R.id.thread_list);
		list.layout(0, 0, 480, 800);

		assertEquals(2, list.getChildCount());
		for (int i = 0; i < list.getChildCount(); i++) {
			System.out.println(text(list, i, R.id.thread_address) + " | " + text(list, i, R.id.thread_title)
					+ " | " + text(list, i, R.id.thread_date));
		}
		assertEquals("Ann Lee (2)", text(list, 0, R.id.thread_address));
		assertEquals("Yes, see you there", text(list, 0, R.id.thread_title));
		assertEquals("Bob Ray", text(list, 1, R.id.thread_address));
		assertEquals("Call me back", text(list, 1, R.id.thread_title));
	}

	private static String text(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}
}
