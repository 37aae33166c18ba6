/*
 * Exercises the conversation list and a single conversation on a simulated phone. Messages go
 * straight into the store with Device.sms, then MainActivity or ThreadActivity is built and idled,
 * and rows are laid out and read through Device helpers. Deletion is driven three ways, by context
 * menu, by a slide that reveals a delete box, and from the conversation's own menu, each confirmed
 * through the latest dialog. One test pins Global.whichDay to a mocked Calendar clock, so its day
 * boundaries do not depend on when the suite runs.
 */
package biz.cyvevel.android.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.QuickContactBadge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The conversation list, a conversation, deleting them, and message actions.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationsTest {
	/**
	 * Tests subtract a few milliseconds from it, so insertion order and date order agree.
	 */
	private long now = System.currentTimeMillis();
	/** Today at 00:15 local time. */
	private long quarterPastMidnight = today(0, 15);
	/** March 3, 2020, 00:15 local time. */
	private long march3 = new GregorianCalendar(2020, Calendar.MARCH, 3, 0, 15).getTimeInMillis();

	@Before
	public void phone() {
		Device.start();
		// Ann Lee is the only contact, so 5551001 shows her name and every other number shows its
		// digits.
		Device.contact("Ann Lee", "5551001", Phone.TYPE_MOBILE);
	}

	private MainActivity main() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// The idle lets the list's query results arrive before rows are read.
		Device.idle();
		return main;
	}

	private ListView threads(MainActivity main) {
		return (ListView) main.findViewById(R.id.thread_list);
	}

	private ThreadActivity open(long thread) {
		ThreadActivity activity = Robolectric.buildActivity(ThreadActivity.class,
				new Intent().putExtra("thread_id", thread)).setup().get();
		Device.idle();
		return activity;
	}

	private ListView bubbles(ThreadActivity activity) {
		return (ListView) activity.findViewById(R.id.message_list);
	}

	private static long today(int hour, int minute) {
		// Keeps the current seconds and milliseconds; only the hour and minute are replaced.
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, hour);
		today.set(Calendar.MINUTE, minute);
		return today.getTimeInMillis();
	}

	@Test
	public void listShowsOneRowPerThreadNewestFirst() {
		// Ann's three messages lie within two milliseconds before 00:15, so all fall on today and
		// the draft is the newest.
		Device.sms("5551001", "Hi", 1, quarterPastMidnight - 2, 1);
		Device.sms("5551001", "Hello", 2, quarterPastMidnight - 1, 1);
		Device.sms("5551001", "Unsent words", 3, quarterPastMidnight, 1);
		// Unread (read 0) and on an older day.
		Device.sms("5559999", "Who is this?", 1, march3, 0);

		ListView list = threads(main());

		assertEquals(2, list.getAdapter().getCount());
		View ann = Device.row(list, 0);
		// The count of 2 leaves out the draft, while the type and title come from the newest
		// message, which is the draft.
		assertEquals("Ann Lee (2)", Device.text(ann, R.id.thread_address));
		assertEquals("Draft", Device.text(ann, R.id.thread_type));
		assertEquals("Unsent words", Device.text(ann, R.id.thread_title));
		// Today's messages show a time; older ones show month and day.
		assertEquals("00:15", Device.text(ann, R.id.thread_date));
		// A read thread has no row background; the unread stranger's row has one.
		assertNull(ann.findViewById(R.id.data_box).getBackground());
		View stranger = Device.row(list, 1);
		assertEquals("5559999", Device.text(stranger, R.id.thread_address));
		assertEquals("", Device.text(stranger, R.id.thread_type));
		assertEquals("Mar 3", Device.text(stranger, R.id.thread_date));
		assertNotNull(stranger.findViewById(R.id.data_box).getBackground());
	}

	@Test
	public void tapOrViewOpensTheConversation() {
		long hi = Device.sms("5551001", "Hi", 1, now - 3, 0);
		Device.sms("5551001", "Hello", 2, now - 2, 1);
		Device.sms("5551001", "Unsent words", 3, now - 1, 1);
		MainActivity main = main();

		// A tap and the View context item both start the same screen with the thread id.
		shadowOf(threads(main)).performItemClick(0);
		Intent tapped = shadowOf(main).getNextStartedActivity();
		Device.contextMenu(Device.row(threads(main), 0), R.id.menu_view);
		assertEquals(tapped.getComponent(), shadowOf(main).getNextStartedActivity().getComponent());
		assertEquals(Device.thread(hi), tapped.getLongExtra("thread_id", 0));

		ThreadActivity thread = Robolectric.buildActivity(ThreadActivity.class, tapped).setup().get();
		Device.idle();
		// A phone requeries the cursors that a screen manages when it comes back, and fails on a
		// closed one.
		for (Cursor cursor : shadowOf(main).getManagedCursors())
			assertFalse(cursor.isClosed());
		for (Cursor cursor : shadowOf(thread).getManagedCursors())
			assertFalse(cursor.isClosed());
		ListView list = bubbles(thread);
		// Two bubbles: the draft is not a bubble, it fills the edit box instead.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Hi", Device.text(Device.row(list, 0), R.id.message_body));
		assertTrue(incoming(Device.row(list, 0)));
		assertEquals("Hello", Device.text(Device.row(list, 1), R.id.message_body));
		assertFalse(incoming(Device.row(list, 1)));
		// Opening the conversation marks its unread message as read.
		assertEquals(0, Device.count("read = 0"));
		assertEquals("Unsent words", Device.text(thread.getWindow().getDecorView(), R.id.edit_box));
	}

	/** An incoming bubble has its badge on the left. */
	private static boolean incoming(View bubble) {
		return ((ViewGroup) bubble.findViewById(R.id.data_box)).getChildAt(0) instanceof QuickContactBadge;
	}

	@Test
	public void conversationsAreDeletedFromTheListMenuBySlidingAndFromTheirScreen() {
		// One thread for each number, oldest first; the fourth also gets the newest message, so
		// the list reads fourth, third, second, first.
		long first = Device.thread(Device.sms("5551001", "one", 1, now - 4, 1));
		long second = Device.thread(Device.sms("5551002", "two", 1, now - 3, 1));
		long third = Device.thread(Device.sms("5551003", "three", 1, now - 2, 1));
		long fourth = Device.thread(Device.sms("5551004", "four", 1, now - 1, 1));
		Device.sms("5551004", "four again", 2, now, 1);
		MainActivity main = main();
		ListView list = threads(main);

		// Row 0 is the fourth thread; deleting it through the context menu removes all of its
		// messages.
		Device.contextMenu(Device.row(list, 0), R.id.menu_delete_item);
		Device.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, Device.count("thread_id = ?", fourth));
		assertEquals(3, list.getAdapter().getCount());

		// Rows 0 and 1 are now the third and second threads; sliding each from 420 to 10 marks
		// both, and one delete click with Yes removes both.
		Device.swipe(Device.row(list, 0), 420, 10);
		Device.swipe(Device.row(list, 1), 420, 10);
		Device.row(list, 1).findViewById(R.id.delete).performClick();
		Device.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, Device.count("thread_id IN (?, ?)", third, second));
		assertEquals(1, list.getAdapter().getCount());

		ThreadActivity thread = open(first);
		// Deleting from the conversation's own screen also closes that screen.
		shadowOf(thread).clickMenuItem(R.id.menu_delete);
		Device.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, Device.count(null));
		assertTrue(thread.isFinishing());
	}

	@Test
	public void messagesAreCopiedForwardedAndDeleted() {
		long thread = Device.thread(Device.sms("5551001", "Hi", 1, now - 3, 1));
		Device.sms("5551001", "Hello", 2, now - 2, 1);
		Device.sms("5551001", "Bye", 1, now - 1, 1);
		ThreadActivity activity = open(thread);
		ListView list = bubbles(activity);

		// Rows are Hi, Hello, Bye in date order.
		Device.contextMenu(Device.row(list, 0), R.id.menu_copy);
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Hi", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		Device.contextMenu(Device.row(list, 2), R.id.menu_delete_message);
		Device.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, Device.count("body = ?", "Bye"));
		assertEquals(2, list.getAdapter().getCount());

		Device.swipe(Device.row(list, 1), 420, 10);
		// Deleting a single message by sliding needs no dialog, only an idle.
		Device.row(list, 1).findViewById(R.id.delete).performClick();
		Device.idle();
		assertEquals(0, Device.count("body = ?", "Hello"));
		assertEquals(1, list.getAdapter().getCount());

		Device.contextMenu(Device.row(list, 0), R.id.menu_forward);
		// Forward starts a new message with the body in sms_body; that screen shows the recipient
		// panel and the text already filled.
		Intent forward = shadowOf(activity).getNextStartedActivity();
		assertEquals("Hi", forward.getStringExtra("sms_body"));
		ThreadActivity compose = Robolectric.buildActivity(ThreadActivity.class, forward).setup().get();
		assertEquals(View.VISIBLE, compose.findViewById(R.id.recipient_panel).getVisibility());
		assertEquals("Hi", Device.text(compose.getWindow().getDecorView(), R.id.edit_box));
	}

	@Test
	public void whichDayComparesCalendarDays() {
		// Five minutes past midnight on the first day of a year, local time; getInstance is mocked
		// to report it as now, while other Calendar methods run for real.
		final long newYear = new GregorianCalendar(2027, Calendar.JANUARY, 1, 0, 5).getTimeInMillis();
		try (MockedStatic<Calendar> clock = Mockito.mockStatic(Calendar.class, Mockito.CALLS_REAL_METHODS)) {
			clock.when(() -> Calendar.getInstance()).thenAnswer(call -> {
				Calendar calendar = new GregorianCalendar();
				calendar.setTimeInMillis(newYear);
				return calendar;
			});
			// Four minutes earlier is the same calendar day and gives 1.
			assertEquals(1, Global.whichDay(newYear - 4 * 60000));
			// Ten minutes earlier crosses midnight into the previous day and gives -1.
			assertEquals(-1, Global.whichDay(newYear - 10 * 60000));
			// Two days earlier, the same day a year earlier, and the previous day's morning all
			// give 0, though that previous day's late evening gave -1.
			assertEquals(0, Global.whichDay(newYear - 2 * 24 * 3600000L));
			assertEquals(0, Global.whichDay(new GregorianCalendar(2026, Calendar.JANUARY, 1, 9, 0).getTimeInMillis()));
			assertEquals(0, Global.whichDay(new GregorianCalendar(2025, Calendar.DECEMBER, 31, 9, 0).getTimeInMillis()));
		}
	}

	@Test
	public void rowsTakeAMissingAddressAndCountNoDrafts() {
		long thread = Device.thread(Device.sms("5551001", "Hi", 1, now - 3, 1));
		// A draft in Ann's thread that has no address column.
		ContentValues draft = new ContentValues();
		draft.put("thread_id", thread);
		draft.put("body", "Not sent yet");
		draft.put("type", 3);
		draft.put("date", now - 1);
		Device.resolver().insert(Global.SMS_CONTENT_URI, draft);
		// A second thread whose draft is its oldest message and whose newest is sent.
		Device.sms("5551002", "Old draft", 3, now - 6, 1);
		Device.sms("5551002", "one", 1, now - 5, 1);
		Device.sms("5551002", "two", 2, now - 4, 1);

		ListView list = threads(main());

		// The addressless draft row takes Ann's name from its thread.
		assertEquals("Ann Lee", Device.text(Device.row(list, 0), R.id.thread_address));
		assertEquals("Draft", Device.text(Device.row(list, 0), R.id.thread_type));
		assertEquals("Not sent yet", Device.text(Device.row(list, 0), R.id.thread_title));
		// The draft is left out of the count, and the row is still labelled Draft though the draft
		// is its oldest message.
		assertEquals("5551002 (2)", Device.text(Device.row(list, 1), R.id.thread_address));
		assertEquals("Draft", Device.text(Device.row(list, 1), R.id.thread_type));
	}

	@Test
	public void aSlideStartsInTheRightStripAndCompletesInTheLeftHalf() {
		Device.sms("5551001", "Hi", 1, now, 1);
		ListView list = threads(main());
		View deleteBox = Device.row(list, 0).findViewById(R.id.delete_box);

		// A down at 400 or at 100 is refused and one at 420 is taken, so a slide starts only right
		// of 400 in the 480-wide row.
		assertFalse(Device.touch(Device.row(list, 0), MotionEvent.ACTION_DOWN, 400));
		assertFalse(Device.touch(Device.row(list, 0), MotionEvent.ACTION_DOWN, 100));
		assertTrue(Device.swipe(Device.row(list, 0), 420, 300));
		// Ending at 300 leaves the delete box hidden; ending at 230, left of 240, half the row
		// width, shows it.
		assertEquals(View.GONE, deleteBox.getVisibility());
		Device.swipe(Device.row(list, 0), 420, 230);
		assertEquals(View.VISIBLE, deleteBox.getVisibility());
	}
}
