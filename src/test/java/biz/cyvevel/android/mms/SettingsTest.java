/*
 * Checks that each setting governs its behaviour. By default names and bodies are reshaped, Arabic
 * bubbles align right, rows slide to reveal a delete box, and the phone vibrates. turnOff clicks
 * items on the settings screen to switch them off.
 */
package biz.cyvevel.android.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import javax.arabic.Reshape;

/**
 * The settings screen, and what each setting changes in the lists.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private static final String NAME = "سلمى";
	private static final String BODY = "مرحبا بك";
	private long thread;

	@Before
	public void phone() {
		Device.start();
		Device.contact(NAME, "5551001", Phone.TYPE_MOBILE);
		// Kept so that bubble can open this conversation.
		thread = Device.thread(Device.sms("5551001", BODY, 1, System.currentTimeMillis(), 1));
	}

	/**
	 * Builds a fresh MainActivity on each call, so its row reflects the settings as they now
	 * stand.
	 */
	private static View firstThread() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		Device.idle();
		return Device.row((ListView) main.findViewById(R.id.thread_list), 0);
	}

	private View bubble(int position) {
		ThreadActivity activity = Robolectric.buildActivity(ThreadActivity.class,
				new Intent().putExtra("thread_id", thread)).setup().get();
		Device.idle();
		return Device.row((ListView) activity.findViewById(R.id.message_list), position);
	}

	/**
	 * Only the horizontal gravity bits count, so END passes too, because its relative-direction
	 * bit lies outside the mask.
	 */
	private static boolean rightAligned(View bubble) {
		TextView body = (TextView) bubble.findViewById(R.id.message_body);
		return (body.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT;
	}

	/**
	 * A row slides only if the swipe leaves its delete box visible.
	 */
	private static boolean slides(View row) {
		Device.swipe(row, 420, 10);
		return row.findViewById(R.id.delete_box).getVisibility() == View.VISIBLE;
	}

	private static boolean vibrating() {
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		return shadowOf(vibrator).isVibrating();
	}

	/** Opens the settings from the main menu and ticks off the items at the positions. */
	private static void turnOff(int... positions) {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// The settings screen is reached as a user would reach it, through the main menu, and is
		// built from the intent that click started.
		shadowOf(main).clickMenuItem(R.id.menu_preferences);
		Preference settings = Robolectric.buildActivity(Preference.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListView items = settings.getListView();
		assertEquals(4, items.getAdapter().getCount());
		for (int position : positions)
			shadowOf(items).performItemClick(position);
		// Moves the clock a second on, so anything timed from before the clicks, such as a
		// vibration, is not counted as still running.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
	}

	@Test
	public void eachSettingTurnsItsBehaviourOff() {
		View row = firstThread();
		assertEquals(Reshape.reshape(NAME), Device.text(row, R.id.thread_address));
		assertEquals(Reshape.reshape(BODY), Device.text(row, R.id.thread_title));
		assertNotEquals(BODY, Device.text(row, R.id.thread_title));
		assertTrue(rightAligned(bubble(0)));
		assertTrue(slides(row));
		assertTrue(vibrating());

		// Positions 0, 1 and 3 between them stop reshaping, right alignment and vibration, and
		// leave swiping on.
		turnOff(0, 1, 3);
		row = firstThread();
		assertEquals(NAME, Device.text(row, R.id.thread_address));
		assertEquals(BODY, Device.text(row, R.id.thread_title));
		assertEquals(BODY, Device.text(bubble(0), R.id.message_body));
		assertFalse(rightAligned(bubble(0)));
		assertTrue(slides(row));
		assertFalse(vibrating());

		// Position 2 stops swiping both in the thread list and in a conversation.
		turnOff(2);
		assertFalse(slides(firstThread()));
		assertFalse(slides(bubble(0)));
	}

	@Test
	public void onlyArabicLettersAreReshapedAndAligned() {
		// All three share the seeded address, so they land in one thread. Their times of 1 to 3 ms
		// put them before the seeded message, so they take positions 0 to 2 and it comes last.
		Device.sms("5551001", "Hello", 1, 1, 1);
		Device.sms("5551001", "١٢٣", 1, 2, 1);
		Device.sms("5551001", "Hi مرحبا", 1, 3, 1);

		assertEquals("Hello", Device.text(bubble(0), R.id.message_body));
		assertFalse(rightAligned(bubble(0)));
		// Arabic-Indic digits are Arabic script but not letters, so they are neither reshaped nor
		// aligned right.
		assertEquals("١٢٣", Device.text(bubble(1), R.id.message_body));
		assertFalse(rightAligned(bubble(1)));
		String mixed = Device.text(bubble(2), R.id.message_body);
		assertTrue(mixed.startsWith("Hi "));
		assertNotEquals("Hi مرحبا", mixed);
		// One Arabic letter is enough to right-align a whole mixed bubble, while its Latin start
		// stays as written.
		assertTrue(rightAligned(bubble(2)));
		assertEquals(Reshape.reshape(BODY), Device.text(bubble(3), R.id.message_body));
	}
}
