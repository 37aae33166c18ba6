/*
 * Drives the compose and conversation screen end to end on a simulated phone. Each test starts
 * ThreadActivity from an intent, fills the recipient and body fields, clicks send or presses back,
 * then checks the rows left in the message store, the radio's last send and the latest toast.
 * Every step that starts work is followed by Device.idle, so async loads and reports reach the
 * main looper before any assertion. Sent reports are replayed by firing the PendingIntent of the
 * radio's last single-part send with a chosen result code.
 */
package biz.cyvevel.android.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * A new message, its recipients, sending, drafts, and a message to a given number.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposeTest {
	@Before
	public void phone() {
		// A fresh store for each test with two contacts; only Ann's name contains "an", which the
		// suggestion test relies on.
		Device.start();
		Device.contact("Ann Lee", "5551001", Phone.TYPE_MOBILE);
		Device.contact("Bob Ray", "5551003", Phone.TYPE_HOME);
	}

	private ThreadActivity start(Intent intent) {
		// setup runs create, start and resume; the idle after it lets the conversation's queries
		// finish before the test reads any views.
		ThreadActivity activity = Robolectric.buildActivity(ThreadActivity.class, intent).setup().get();
		Device.idle();
		return activity;
	}

	private ThreadActivity compose() {
		// A thread id of 0 opens an empty new message instead of an existing conversation.
		return start(new Intent().putExtra("thread_id", 0L));
	}

	private static MultiAutoCompleteTextView to(Activity activity) {
		return (MultiAutoCompleteTextView) activity.findViewById(R.id.recipient_txt);
	}

	private static EditText body(Activity activity) {
		return (EditText) activity.findViewById(R.id.edit_box);
	}

	private static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Device.idle();
	}

	private static void send(Activity activity, String text) {
		body(activity).setText(text);
		activity.findViewById(R.id.send_btn).performClick();
		Device.idle();
	}

	private static ShadowSmsManager radio() {
		// Every send here goes through the default SmsManager, so its shadow holds the parameters
		// of the last single-part and last multipart send.
		return shadowOf(SmsManager.getDefault());
	}

	/** The radio's sent report for the last send. */
	private static void report(int resultCode) throws Exception {
		// Always fires the intent of the last single-part send, even after multipart sends; the
		// assertions show that rows are matched by the order of the reports, not by which intent
		// fires.
		PendingIntent sent = radio().getLastSentTextMessageParams().getSentIntent();
		// The code arrives as the broadcast's result code, as the radio would supply it.
		sent.send(RuntimeEnvironment.getApplication(), resultCode, null);
		Device.idle();
	}

	@Test
	public void composeSuggestsContactsWhileTyping() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// The compose button and the compose menu item both start a new message; only the menu's
		// intent is checked for thread id 0, and the button's intent opens the screen.
		main.findViewById(R.id.compose_btn).performClick();
		Intent fromButton = shadowOf(main).getNextStartedActivity();
		shadowOf(main).clickMenuItem(R.id.menu_compose);
		assertEquals(0L, shadowOf(main).getNextStartedActivity().getLongExtra("thread_id", -1));

		ThreadActivity activity = start(fromButton);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.recipient_panel).getVisibility());
		MultiAutoCompleteTextView to = to(activity);
		to.requestFocus();
		// Real key events rather than setText, so the field's watchers and filtering run as they
		// do when typing.
		for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("an".toCharArray()))
			to.dispatchKeyEvent(key);
		// Filtering can post to loopers other than the main one, so all of them are drained first.
		for (Looper looper : ShadowLooper.getAllLoopers())
			shadowOf(looper).idle();
		Device.idle();
		ListAdapter suggestions = to.getAdapter();
		// Bob Ray has no "an" in it, so only Ann Lee is offered.
		assertEquals(1, suggestions.getCount());
		View row = suggestions.getView(0, null, null);
		assertEquals("Ann Lee", Device.text(row, R.id.recipient_name));
		assertEquals("Mobile", Device.text(row, R.id.recipient_type));
		assertEquals("5551001", Device.text(row, R.id.recipient_number));
		to.showDropDown();
		// Committing completion 0 picks the first suggestion; the tokenizer then appends a
		// separator, which the regex strips before the compare.
		to.onCommitCompletion(new CompletionInfo(0, 0, null));
		assertEquals("Ann Lee <5551001>", to.getText().toString().replaceAll(",\\s*$", ""));
	}

	@Test
	public void pickedNumbersFillTheRecipientField() {
		// A third contact whose name sorts first.
		Device.contact("Al Bo", "5551009", Phone.TYPE_WORK);
		ThreadActivity activity = compose();
		// Bob is already a recipient, so his picker row should open checked.
		to(activity).setText("Bob Ray <5551003>");
		View pick = activity.findViewById(R.id.pick_btn);
		assertTrue(pick.isEnabled());
		pick.performClick();
		Intent pickIntent = shadowOf(activity).getNextStartedActivityForResult().intent;

		// Interrupted while the contacts load, then back.
		List<Runnable> loading = new ArrayList<Runnable>();
		// Load tasks are held instead of run, so the picker is paused and resumed before any
		// contacts arrive.
		ShadowPausedAsyncTask.overrideExecutor(loading::add);
		PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, pickIntent).setup().pause().resume().get();
		// Restores in-place running, as Device.start set it, before the held loads run.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		for (Runnable load : loading)
			load.run();
		Device.idle();
		ListView list = picker.getListView();
		// Three contacts sorted by name: Al Bo, Ann Lee, Bob Ray.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Al Bo", Device.text(Device.row(list, 0), R.id.picker_name));
		// The number carries its type label, Work for TYPE_WORK.
		assertEquals("Work: 5551009", Device.text(Device.row(list, 0), R.id.picker_number));
		assertEquals("Ann Lee", Device.text(Device.row(list, 1), R.id.picker_name));
		assertTrue(((CheckBox) Device.row(list, 2).findViewById(R.id.picker_select)).isChecked());
		// Selects Ann; back then returns every checked number as the result.
		shadowOf(list).performItemClick(1);
		picker.onBackPressed();

		// Passes the picker's result to the compose screen; the field then holds both recipients
		// in no fixed order, so sets are compared.
		shadowOf(activity).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals(new HashSet<String>(Arrays.asList("Bob Ray <5551003>", "Ann Lee <5551001>")),
				new HashSet<String>(Arrays.asList(to(activity).getText().toString().split(","))));
	}

	@Test
	public void sendGoesToEveryRecipientAndTheReportMarksEachRow() throws Exception {
		ThreadActivity activity = compose();
		// Two recipients give one outbox row (type 4) for each number.
		to(activity).setText("5551001, 5551002");
		send(activity, "Hello both");

		assertEquals(2, Device.count("type = 4 AND body = ?", "Hello both"));
		assertEquals(2, bubbles(activity).getAdapter().getCount());
		// Reports follow the send order: the first marks the lowest id sent, the second marks the
		// highest id failed.
		report(Activity.RESULT_OK);
		assertEquals("Message sent", ShadowToast.getTextOfLatestToast());
		report(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertEquals("Message not sent", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Device.count("type = 2 AND _id = (SELECT MIN(_id) FROM sms)"));
		assertEquals(1, Device.count("type = 5 AND _id = (SELECT MAX(_id) FROM sms)"));

		StringBuilder longBody = new StringBuilder();
		// Fourteen copies of the 15-character phrase make 210 characters, which the radio divides
		// into two parts.
		while (longBody.length() < 200)
			longBody.append("a long message ");
		send(activity, longBody.toString());
		assertEquals(2, radio().getLastSentMultipartTextMessageParams().getParts().size());
		// All four messages, two short and two long, share the first message's thread.
		assertEquals(4, Device.count("thread_id = ?", Device.thread(1)));
		// Two parts a recipient: the first message's second part fails, both of the second's go.
		report(Activity.RESULT_OK);
		report(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		report(Activity.RESULT_OK);
		report(Activity.RESULT_OK);
		// Message 3 had one failed part and ends failed; message 4 had both parts sent.
		assertEquals(1, Device.count("_id = 3 AND type = 5"));
		assertEquals(1, Device.count("_id = 4 AND type = 2"));

		// Deleting the conversation from its own screen, confirmed with Yes, empties the store.
		shadowOf(activity).clickMenuItem(R.id.menu_delete);
		Device.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, Device.count(null));
	}

	@Test
	public void repliesGoToTheThreadOrItsDraftAddress() {
		// A received message (type 1) from 5551001; the thread id is read from the new row.
		long thread = Device.thread(Device.sms("5551001", "Hi", 1, 1000, 1));
		ThreadActivity reply = start(new Intent().putExtra("thread_id", thread));
		send(reply, "Hi back");
		assertEquals("5551001", radio().getLastSentTextMessageParams().getDestinationAddress());

		// A thread that holds only a draft (type 3).
		long draft = Device.thread(Device.sms("5551002", "Later", 3, 1000, 1));
		ThreadActivity resumed = start(new Intent().putExtra("thread_id", draft));
		// With no received message, the recipient field is filled from the draft's address.
		assertEquals("5551002", to(resumed).getText().toString());
		send(resumed, "Now");
		assertEquals("5551002", radio().getLastSentTextMessageParams().getDestinationAddress());
		// Sending uses up the draft, so no draft rows are left.
		assertEquals(0, Device.count("type = 3"));
	}

	@Test
	public void draftsAreSavedUpdatedDiscardedAndDeleted() {
		ThreadActivity activity = compose();
		to(activity).setText("+15551234567");
		body(activity).setText("See you");
		// Back with a valid number and some text saves a draft and closes the screen.
		back(activity);
		assertTrue(activity.isFinishing());
		assertEquals("Message saved as draft", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Device.count("type = 3 AND address = ? AND body = ?", "+15551234567", "See you"));
		long thread = Device.thread(1);

		ThreadActivity again = start(new Intent().putExtra("thread_id", thread));
		assertEquals("See you", body(again).getText().toString());
		back(again);
		// Leaving an unchanged draft shows no new toast, so the count stays at 1.
		assertEquals(1, ShadowToast.shownToastCount());
		again = start(new Intent().putExtra("thread_id", thread));
		body(again).setText("See you soon");
		back(again);
		// An edited draft replaces the old row instead of adding one.
		assertEquals(1, Device.count("type = 3 AND body = ?", "See you soon"));
		again = start(new Intent().putExtra("thread_id", thread));
		body(again).setText("");
		back(again);
		// Clearing the text deletes the draft and leaves the store empty.
		assertEquals(0, Device.count(null));

		ThreadActivity nobody = compose();
		// "Bob" fails the digits-only rule, so back opens a dialog instead of saving; Yes then
		// closes the screen.
		to(nobody).setText("Bob");
		body(nobody).setText("Hi");
		back(nobody);
		assertFalse(nobody.isFinishing());
		Device.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(nobody.isFinishing());
		ThreadActivity discarded = compose();
		to(discarded).setText("5551001");
		body(discarded).setText("Hi");
		// Discard closes the screen without saving anything.
		shadowOf(discarded).clickMenuItem(R.id.menu_discard);
		assertTrue(discarded.isFinishing());
		assertEquals(0, Device.count(null));

		// A draft in an existing conversation keeps that thread id, and the list still shows the
		// contact's name.
		long single = Device.thread(Device.sms("5551001", "Hi", 1, 1000, 1));
		ThreadActivity reply = start(new Intent().putExtra("thread_id", single));
		body(reply).setText("Later");
		back(reply);
		assertTrue(reply.isFinishing());
		assertEquals(1, Device.count("type = 3 AND thread_id = ? AND body = ?", single, "Later"));
		View row = Device.row((ListView) Robolectric.setupActivity(MainActivity.class).findViewById(R.id.thread_list), 0);
		assertEquals("Ann Lee", Device.text(row, R.id.thread_address));
	}

	@Test
	public void smstoOpensANewMessageToTheNumber() {
		// The smsto extra opens a new message addressed to that number.
		ThreadActivity activity = start(new Intent().putExtra("smsto", "5551234"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.recipient_panel).getVisibility());
		assertEquals("5551234", to(activity).getText().toString());
		send(activity, "Hello");
		assertEquals("5551234", radio().getLastSentTextMessageParams().getDestinationAddress());
	}

	@Test
	public void sentReportsMapTheirCodeAndFollowTheSendOrder() throws Exception {
		ThreadActivity activity = compose();
		to(activity).setText("5551001,5551002");
		send(activity, "x");
		// These select the first and second recipient's rows by id order.
		String first = "_id = (SELECT MIN(_id) FROM sms) AND type = ?";
		String last = "_id = (SELECT MAX(_id) FROM sms) AND type = ?";

		// No service fails the first row and names the reason in the toast.
		report(SmsManager.RESULT_ERROR_NO_SERVICE);
		assertEquals(1, Device.count(first, 5));
		assertEquals("Message not sent: no service", ShadowToast.getTextOfLatestToast());
		// An unknown code leaves the second row in the outbox (type 4).
		report(12345);
		assertEquals(1, Device.count(last, 4));
		// Radio off still reaches the last row and fails it.
		report(SmsManager.RESULT_ERROR_RADIO_OFF);
		assertEquals(1, Device.count(last, 5));
		assertEquals("Message not sent: radio off", ShadowToast.getTextOfLatestToast());
		// Null PDU has its own toast text; the first row stays failed.
		report(SmsManager.RESULT_ERROR_NULL_PDU);
		assertEquals("Message not sent: no data", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Device.count(first, 5));
	}

	private static ListView bubbles(Activity activity) {
		return (ListView) activity.findViewById(R.id.message_list);
	}
}
