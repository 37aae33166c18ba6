/*
 * Seeds two contacts with three messages in two threads, opens the launcher list, and checks each
 * row's name and newest body.
 */
package biz.cyvevel.android.mms;

import static org.junit.Assert.assertEquals;

import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;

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
		// Ann's newest message, at now - 1, is later than Bob's only one at now - 3, so her thread
		// is listed first.
		Device.sms("5551001", "Lunch at noon?", 1, now - 2, 1);
		Device.sms("5551001", "Yes, see you there", 2, now - 1, 1);
		Device.sms("5551002", "Call me back", 1, now - 3, 0);

		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		Device.idle();
		ListView list = (ListView) main.findViewById(R.id.thread_list);

		assertEquals(2, list.getAdapter().getCount());
		View ann = Device.row(list, 0);
		View bob = Device.row(list, 1);
		// The dates are only printed, never asserted.
		for (View row : new View[] { ann, bob }) {
			System.out.println(Device.text(row, R.id.thread_address) + " | " + Device.text(row, R.id.thread_title)
					+ " | " + Device.text(row, R.id.thread_date));
		}
		// Ann's two messages show as a count after her name, while Bob's single message shows
		// none. A title is the thread's newest message, here the sent reply.
		assertEquals("Ann Lee (2)", Device.text(ann, R.id.thread_address));
		assertEquals("Yes, see you there", Device.text(ann, R.id.thread_title));
		assertEquals("Bob Ray", Device.text(bob, R.id.thread_address));
		assertEquals("Call me back", Device.text(bob, R.id.thread_title));
	}
}
