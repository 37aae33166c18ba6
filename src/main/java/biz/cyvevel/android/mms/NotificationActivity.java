/*
 * Shows a full-window popup for an incoming SMS whose raw parts come in the launching intent's
 * "pdus" extra; with no extras it closes at once. It joins the parts into one Message, finds its
 * thread by matching the timestamp in the SMS provider, and fills the badge, time, sender name and
 * body from it. The open button goes to the matched thread, or to the main screen when none was
 * found; close only finishes.
 */
package biz.cyvevel.android.mms;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.entity.ContactInfo;
import android.entity.Message;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.SmsMessage;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import javax.arabic.Reshape;
import javax.arabic.StringTool;

public class NotificationActivity extends Activity {

	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_dialog);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		Global global = new Global(this);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){

            // Each element is one raw PDU as a byte array; a long SMS arrives as several.
            Object[] pdus = (Object[]) bundle.get("pdus");
            SmsMessage[] msgs = new SmsMessage[pdus.length];
            
            final Message message = new Message();
            
            // Each pass overwrites date and address, so the message keeps those of the last PDU,
            // and appends that PDU's part of the body.
            for (int i = 0; i < msgs.length; i++) {
                msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
                message.setDate(msgs[i].getTimestampMillis());
                message.setAddress(msgs[i].getOriginatingAddress());  
                message.setBody((i == 0 ? "" : message.getBody()) + msgs[i].getMessageBody());
            }
            
            //get thread id
			Cursor threadCursor = getContentResolver().query(
					Global.SMS_CONTENT_URI, 
					new String[] { "thread_id" }, 
					"thread_id NOT NULL AND date = '"+message.getDate()+"'",
					null,
					"date DESC");
			
			if (threadCursor.moveToFirst()) {
				message.setThread_id(threadCursor.getLong(0));
			}
			threadCursor.close();
            
      		QuickContactBadge badge = (QuickContactBadge)findViewById(R.id.message_badge);
      		TextView address = (TextView)findViewById(R.id.message_address);
      		TextView date = (TextView)findViewById(R.id.message_date);
      		TextView body = (TextView)findViewById(R.id.message_body);
      		TextView openButton = (TextView)findViewById(R.id.open_btn);
      		TextView closeButton = (TextView)findViewById(R.id.close_btn);
      		
      		date.setTypeface(global.typeface);
      		body.setTypeface(global.typeface);
      		
      		
      		
      		date.setText(timeFormat.format(message.getDate()));
      		final ContactInfo info;
      		
      		// A null or blank address makes the lookup go by the person field instead.
      		if(message.getAddress() == null || message.getAddress().trim().equals("")){
      			info = Global.getContactName(this, message.getPerson());
			}else{
				info = Global.getContactName(this, message.getAddress());
			}
      		badge.assignContactFromPhone(message.getAddress(), true);
			
			if(info != null && info.getPhoto() != null)
				badge.setImageBitmap(info.getPhoto());
			else
				badge.setImageResource(R.drawable.ic_contact_picture);
			
			//fix arabic text
			if(preferences.getBoolean("reshape", true)){
				// Unlike the thread view, reshaping here is applied to the name and body whether
				// or not the text is Arabic.
				address.setText(Reshape.reshape(info.getDisplayName()));
				body.setText(Reshape.reshape(message.getBody()));
			}else{
				address.setText(info.getDisplayName());
				body.setText(message.getBody());
			}
			
			//check for rtl and arabic text
			if(preferences.getBoolean("rtl", true) && StringTool.isArabic(message.getBody())){ 
				body.setGravity(Gravity.RIGHT);
			}
			
	  		
	  		//open app
	  		openButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup finishes before the next screen starts; both intents carry
					// FLAG_ACTIVITY_NEW_TASK.
					finish();
					if(message.getThread_id() != 0){
						openThread(message.getThread_id());
					}else{
						openApp();
					}
				}
			});
	  		
	  		//close dialog
	  		closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}else{
			finish();
		}
	}
	
	//open message thread activity
	 private void openThread(long thread_id){
		 // ThreadActivity receives the matched thread through the "thread_id" extra.
		 Intent threadIntent = new Intent(this, ThreadActivity.class);
		 threadIntent.putExtra("thread_id", thread_id);
	     threadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	     startActivity(threadIntent);
	 }
	 
	 private void openApp(){
		 Intent threadIntent = new Intent(this, MainActivity.class);
	     threadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	     startActivity(threadIntent);
	 }
	 
	 @Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
