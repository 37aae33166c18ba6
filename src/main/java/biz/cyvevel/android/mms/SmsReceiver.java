/*
 * Runs once per SMS_RECEIVED broadcast and starts the popup activity with the broadcast's extras.
 */
package biz.cyvevel.android.mms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the incoming message popup for each SMS_RECEIVED broadcast, with the broadcast's extras.
 */
public class SmsReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent popup = new Intent(context, NotificationActivity.class);
		popup.putExtras(intent);
		// A receiver's context has no activity task, so starting an activity from it needs
		// NEW_TASK or the start fails.
		popup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(popup);
	}
}
