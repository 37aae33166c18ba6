/*
 * Builds the chat-bubble rows of one message thread from the static list ThreadActivity.messages,
 * which this adapter reads and changes in place. getView picks an incoming or outgoing layout by
 * message type and fills the badge, date and body, reshaping and right-aligning Arabic text when
 * the preferences allow. When slide-to-delete is on, it attaches a slide listener that swaps the
 * row's data box for a cancel/delete box. Each message's deleteLayout flag records that swap, so a
 * rebuilt row shows the box again, and deleteMessage uses the flags to remove one or all marked
 * messages before signalling ThreadActivity.updateGUI to redraw.
 */
package biz.cyvevel.android.mms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.entity.ContactInfo;
import android.entity.Message;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import biz.cyvevel.android.view.OnSlideListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.arabic.Reshape;
import javax.arabic.StringTool;

public class MessagesAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private SimpleDateFormat shortFormat = new SimpleDateFormat("MMM d");
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private String phoneNumber;
	private Global global;
	private SharedPreferences preferences;

	/**
	 * Reads the device's own line number once; every outgoing bubble uses it for its badge.
	 */
	public MessagesAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		phoneNumber = telephonyManager.getLine1Number();
		
		global = new Global(context);
	}

	@Override
	public int getCount() {
		return ThreadActivity.messages.size();
	}

	@Override
	public Object getItem(int arg0) {
		return ThreadActivity.messages.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return ThreadActivity.messages.get(arg0).getId();
	}
	
	/**
	 * deleteMessage calls this for every row to find out whether more than one row is marked.
	 */
	public boolean isDeleteLayout(int position){
		return ThreadActivity.messages.get(position).deleteLayout;
	}

	/**
	 * convertView is ignored and a fresh layout is inflated on each call, so no listener or box
	 * visibility carries over from a recycled row.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View view;

		//check incoming or outgoing
		int rightColumns = 7;
		
		// Type 1 is treated as incoming; any other type uses the "me" layout and passes 4 instead
		// of 7 as the last argument of the slide listener below.
		if(ThreadActivity.messages.get(position).getType() == 1){
			view = mInflater.inflate(R.layout.list_bubble_item, null);
		}else{
			view = mInflater.inflate(R.layout.list_bubble_item_me, null);
			rightColumns = 4;
		}

		QuickContactBadge badge = (QuickContactBadge) view.findViewById(R.id.message_badge);
		TextView date = (TextView) view.findViewById(R.id.message_date);
		TextView body = (TextView) view.findViewById(R.id.message_body);
		
		date.setTypeface(global.typeface);
		body.setTypeface(global.typeface);

		
		ContactInfo info = null;
		
		if(ThreadActivity.messages.get(position).getType() == 1){ //incoming
			// When the address is null or blank, the contact is looked up by the person field
			// instead.
			if(ThreadActivity.messages.get(position).getAddress() == null || ThreadActivity.messages.get(position).getAddress().trim().equals("")){
				info = Global.getContactName(context, ThreadActivity.messages.get(position).getPerson());
			}else{
				info = Global.getContactName(context, ThreadActivity.messages.get(position).getAddress());
			}
			badge.assignContactFromPhone(ThreadActivity.messages.get(position).getAddress(), true);
		}else{ //outgoing
		    badge.assignContactFromPhone(phoneNumber, true);
		}
		
		// Falls back to the default contact picture when no contact was found or it has no photo.
		if(info != null && info.getPhoto() != null)
			badge.setImageBitmap(info.getPhoto());
		else
			badge.setImageResource(R.drawable.ic_contact_picture);
		
		//message date
		if(Global.whichDay(ThreadActivity.messages.get(position).getDate()) == 1){
			// When Global.whichDay gives 1, only the time is shown as HH:mm, so midnight reads
			// 00:00. Otherwise the month and day are shown, e.g. Mar 3.
			date.setText(timeFormat.format(ThreadActivity.messages.get(position).getDate()));
		}else{
			date.setText(shortFormat.format(ThreadActivity.messages.get(position).getDate()));
		}
		
		//message body
		if(preferences.getBoolean("reshape", true) && StringTool.isArabic(ThreadActivity.messages.get(position).getBody())){
			body.setText(Reshape.reshape(ThreadActivity.messages.get(position).getBody()));
		}else{
			body.setText(ThreadActivity.messages.get(position).getBody());
		}
		
		//check for rtl and arabic text
		if(preferences.getBoolean("rtl", true) && StringTool.isArabic(ThreadActivity.messages.get(position).getBody())){ 
			body.setGravity(Gravity.RIGHT);
		}
		
		//slide to delete
		if(preferences.getBoolean("slide_to_delete", true)){
			
			// Copied into a final local so the anonymous listener can capture it.
			final int slideColumns = rightColumns;
			
			//slide listener
			view.setOnTouchListener(new OnSlideListener(false, true, 3, slideColumns) {
				
				@Override
				public void onLeftToRight(View v, int oy, int ox) {
					
				}

				@Override
				public void afterLeftToRight(View view) {
					
				}

				// A right-to-left swipe optionally vibrates for 50 ms, shows the delete box, hides
				// the data box and sets the message's deleteLayout flag. The flag makes the state
				// survive later getView calls. Delete acts on the position captured when this row
				// was built.
				@Override
				public void onRightToLeft(final View v, int oy, int ox) {

					if(preferences.getBoolean("slide_to_delete_vibrate", true)){
						Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
						vibrator.vibrate(50);
					}
					
					v.findViewById(R.id.delete_box).setVisibility(View.VISIBLE);
					
					Button cancel = (Button)v.findViewById(R.id.cancel);
					Button delete = (Button)v.findViewById(R.id.delete);
					
					cancel.setTypeface(global.typeface);
					delete.setTypeface(global.typeface);
					
					cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							onCancel(v);
						}
					});
					
					delete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v0) {
							deleteMessage(position);
						}
					});
					
					// INVISIBLE rather than GONE keeps the data box taking up its layout space
					// while the delete box is shown.
					v.findViewById(R.id.data_box).setVisibility(View.INVISIBLE);
					ThreadActivity.messages.get(position).deleteLayout = true;
				}

				@Override
				public void afterRightToLeft(View view) {
					
				}

				// Reverses onRightToLeft: it shows the data box, removes the delete box and clears
				// the flag.
				@Override
				public void onCancel(View view) {

					view.findViewById(R.id.data_box).setVisibility(View.VISIBLE);						
					view.findViewById(R.id.delete_box).setVisibility(View.GONE);
					
					ThreadActivity.messages.get(position).deleteLayout = false;
				}
			});
		}
		
		//delete layout
		if(ThreadActivity.messages.get(position).deleteLayout){
			final View deleteView = view;
			deleteView.findViewById(R.id.delete_box).setVisibility(View.VISIBLE);
			
			Button cancel = (Button)deleteView.findViewById(R.id.cancel);
			Button delete = (Button)deleteView.findViewById(R.id.delete);
			
			cancel.setTypeface(global.typeface);
			delete.setTypeface(global.typeface);
			
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					deleteView.findViewById(R.id.data_box).setVisibility(View.VISIBLE);						
					deleteView.findViewById(R.id.delete_box).setVisibility(View.GONE);
					
					ThreadActivity.messages.get(position).deleteLayout = false;
				}
			});
			
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v0) {	
					deleteMessage(position);
				}
			});
			
			deleteView.findViewById(R.id.data_box).setVisibility(View.INVISIBLE);
		}
		
		return view;
	}
	
	/**
	 * Scans for any marked row other than position. If one exists, a dialog asks before deleting
	 * every marked message; otherwise only this message is deleted, with no prompt. Example: rows
	 * 2 and 5 are marked and delete is tapped on 5, so the scan finds 2 and the dialog appears;
	 * with only 5 marked it is deleted at once.
	 */
	private void deleteMessage(final int position){
		boolean hasMoreSelectedRows = false;
		for(int i = 0; i < getCount(); i++){
			if(i != position && isDeleteLayout(i)){
				hasMoreSelectedRows = true;
				break;
			}
		}
		
		if(hasMoreSelectedRows){ //more than one item in list selected
			//ask the user to confirm deleting all selected messages
	        AlertDialog.Builder builder = new AlertDialog.Builder(context);
	        builder.setMessage(R.string.confirm_delete_all_selected_messages)
	               .setTitle(R.string.confirm_dialog_title)
	               .setIcon(android.R.drawable.ic_dialog_alert)
	               .setCancelable(false)
	               .setPositiveButton(R.string.yes,
	            		   new DialogInterface.OnClickListener() {
                    // Each marked message is deleted from the SMS provider by id while being
                    // collected. The list entries are removed in one removeAll afterwards, so the
                    // indices stay valid during the loop.
                    public void onClick(DialogInterface dialog, int id) {
                    	
                    	ArrayList<Message> removableMessages = new ArrayList<Message>();
                    	
                    	for(int i = 0; i < ThreadActivity.messages.size(); i++){
                    		if(ThreadActivity.messages.get(i).deleteLayout){
                    			 
                    			//delete selected message
       				          	context.getContentResolver().delete(Uri.parse("content://sms/"+ ThreadActivity.messages.get(i).getId()) , null , null);
                    			removableMessages.add(ThreadActivity.messages.get(i));
                    		}
                    	}
                    	
                    	ThreadActivity.messages.get(position).deleteLayout = false;
                    	ThreadActivity.messages.removeAll(removableMessages);
                    	ThreadActivity.updateGUI.sendEmptyMessage(0);
                     }
            		   }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    // "No" leaves every deleteLayout flag set and only asks for a redraw.
                    public void onClick(DialogInterface dialog, int id) {
                    	ThreadActivity.updateGUI.sendEmptyMessage(0);
                         dialog.cancel();
                    }
                });
		        AlertDialog alert = builder.create();
		        alert.show();
		        
			
		}else{
			//delete selected message
          	context.getContentResolver().delete(Uri.parse("content://sms/"+ ThreadActivity.messages.get(position).getId()) , null , null);
			ThreadActivity.messages.get(position).deleteLayout = false;
			// Removing by index shifts every later message down by one before the redraw.
			ThreadActivity.messages.remove(position);
			ThreadActivity.updateGUI.sendEmptyMessage(0);
		}
	}
}
