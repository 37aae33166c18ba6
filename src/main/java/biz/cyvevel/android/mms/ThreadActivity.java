/*
 * Shows one SMS conversation, or composes a new one, and saves, sends and deletes its messages
 * through the SMS content provider. onCreate builds the views, then either loads the thread with
 * MessagesTask or opens the recipient panel through newMessage. A draft row found while loading is
 * passed to threadHandler, which fills the edit box on the UI thread. Sending writes each
 * recipient's row as outbox and sends it with SmsManager. Each part then brings an SMS_SENT
 * broadcast to sendreceiver, which rewrites the row as sent or failed, using counters it shares
 * with sendSMS. Leaving with back goes through setDraft, which saves, updates or deletes the draft
 * row.
 */
package biz.cyvevel.android.mms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.entity.Recipient;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.SmsManager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import biz.cyvevel.android.view.CommaTokenizer;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

public class ThreadActivity extends Activity {
	
	/**
	 * Action of the broadcast that SmsManager fires for each sent part; the same string filters
	 * the receiver registered in onCreate.
	 */
	private static final String SMS_SENT = "SMS_SENT";
	/**
	 * Request code passed to startActivityForResult for PickerActivity and matched again in
	 * onActivityResult.
	 */
	private static final int REQUEST_PICK_RECIPIENTS = 1;
	
	/**
	 * Set to the activity in onCreate; sendSMS and the forward menu item use it for the content
	 * resolver and startActivity.
	 */
	private static Context context;
	private Global global;
	
	/**
	 * Conversation id, 0 while composing a new message. sendSMS sets it from the first inserted
	 * row of a new conversation, so later sends and drafts join that thread.
	 */
	private long currentThread;
	private ListView messagesList;
	/**
	 * Shown messages, not counting the draft row. It is cleared in onCreate and onDestroy, filled
	 * by MessagesTask and appended to by sendSMS.
	 */
	static ArrayList<android.entity.Message> messages = new ArrayList<android.entity.Message>();
	/**
	 * Static so the static updateGUI handler can refresh it.
	 */
	private static MessagesAdapter adapter;
	/**
	 * Contacts with phone numbers, appended to by PickerTask; nothing in this class clears it.
	 */
	static ArrayList<Recipient> pickerList = new ArrayList<Recipient>();
	private PickerTask pickerTask;
	
	private ImageView backBtn;
	private ProgressBar progressBar;
	private static LinearLayout recipientPanel;
	private MultiAutoCompleteTextView recipientTxt;
	private Button pickBtn;
	/**
	 * Filled by MessagesTask from the thread's rows, or parsed from the recipient field by
	 * setDraft or by the first send.
	 */
	private ArrayList<Recipient> recipients;
	/**
	 * The thread's type 3 row found by MessagesTask; setDraft updates or deletes it, and the first
	 * message sent reuses its id.
	 */
	private android.entity.Message draft;
	private static EditText editBox;
	private Button sendBtn;
	
	/**
	 * Columns read for the recipient field's auto-complete adapter in newMessage.
	 */
	final static String[] projection = {Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unregistered in onDestroy, so status broadcasts are handled only while this activity
        // lives.
        registerReceiver(sendreceiver, new IntentFilter(SMS_SENT));
        
        context = this;
        global = new Global(this);
        // The list is static, so it is emptied before the new adapter is attached.
        messages.clear();
        
        setContentView(R.layout.activity_thread);
       
        ((TextView) findViewById(R.id.top_title)).setTypeface(global.typeface);
        
        adapter = new MessagesAdapter(this);
        messagesList = (ListView) findViewById(R.id.message_list);
        messagesList.setAdapter(adapter);
	    // A long press on a row opens message_item_menu through onCreateContextMenu.
	    registerForContextMenu(messagesList);
        adapter.notifyDataSetChanged();
        
        backBtn = (ImageView) findViewById(R.id.back_btn);
        progressBar= (ProgressBar) findViewById(R.id.progress_bar);
        recipientPanel = (LinearLayout) findViewById(R.id.recipient_panel);
        recipientTxt = (MultiAutoCompleteTextView) findViewById(R.id.recipient_txt);
        pickBtn = (Button) findViewById(R.id.pick_btn);
        editBox = (EditText) findViewById(R.id.edit_box); 
        sendBtn = (Button) findViewById(R.id.send_btn);
        
		Bundle b = getIntent().getExtras();
		if (b != null) { 
			currentThread = b.getLong("thread_id");

			//in case of forward
			if (getIntent().getStringExtra("sms_body") != null) { 
				newMessage();
				editBox.setText(getIntent().getStringExtra("sms_body"));
				// The text watcher is attached further down, so this setText does not enable Send
				// by itself.
				sendBtn.setEnabled(true);
			}
			
			//in case of sms://
			if (getIntent().getStringExtra("smsto") != null) { 
				newMessage();
				recipientTxt.setText(getIntent().getStringExtra("smsto"));
			}
			
		}
        
        backBtn.setOnClickListener(new OnClickListener() {  
            public void onClick(View v) {
            	// Saves or drops the draft the same way the back key does.
            	setDraft();
        		finish();
            }
        }); 
        
        recipientTxt.setTypeface(global.typeface);
        pickBtn.setTypeface(global.typeface);
        editBox.setTypeface(global.typeface);
        editBox.addTextChangedListener(new TextWatcher() { 
        	
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			public void afterTextChanged(Editable s) {
				// A body of only spaces still enables Send; the send handler checks the trimmed
				// text.
				if(s.length() > 0) {
					sendBtn.setEnabled(true);
				} else {
					sendBtn.setEnabled(false);
				}
				
            }
		});
        
        sendBtn.setTypeface(global.typeface);
        sendBtn.setOnClickListener(new OnClickListener() { 
            public void onClick(View v) {
            	
            	// Needs a non-blank body and either known recipients or more than three characters
            	// in the recipient field. For example, "12345" passes, but "123" with no
            	// recipients does not.
            	if((recipientTxt.getText().toString().trim().length() > 3 || recipients != null) && 
            			editBox.getText().toString().trim().length() != 0) {
        			// recipients is null or empty for a new message or a thread holding only a draft.
        			// It is parsed from the field on the first send and kept for later sends.
        			if(recipients == null || recipients.isEmpty()) {//in case of new message but we got the address from forward or sms:// 
        				recipients = Recipient.getRecipients(recipientTxt.getText().toString().trim());
        			}
	            	// When no recipient comes out of the field, nothing is sent and the body is
	            	// kept.
	            	if(recipients != null && recipients.size() != 0) {
	            		sendSMS(recipients, editBox.getText().toString().trim());
	            		// Cleared only after sending; through the watcher this also disables Send.
	            		editBox.setText(null);
	            	}
	            }
            }
        }); 
        
        // An existing thread is loaded in the background; without one the activity starts in
        // compose mode.
        if(currentThread != 0) {
	        new MessagesTask().execute();
        } else {
        	newMessage();
        }
                
        ads();
    }
    
    /**
     * Back goes to setDraft instead of the superclass; setDraft finishes the activity or asks
     * first. Other keys keep their default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	setDraft();
        } else {
       		result = super.onKeyDown(keyCode, event);
        }
        
        return result;
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
	}
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(sendreceiver);
		// pickerTask exists only once newMessage has run.
		if (pickerTask != null) {
			pickerTask.cancel(true);
		}
		messages.clear();
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Compose menu for a new message, or when the list holds one entry and a draft was loaded;
        // otherwise the thread menu, which offers delete.
        if ((currentThread == 0) || (messages.size() == 1 && draft != null)) {
        	inflater.inflate(R.menu.compose_menu, menu);
        } else {
        	inflater.inflate(R.menu.thread_menu, menu);
        }
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
		// Discard finishes without setDraft, so typed text is not saved and any existing draft row
		// stays as it was.
		case R.id.menu_discard:
			finish();
			return super.onOptionsItemSelected(item);
		case R.id.menu_back:
			finish();
			return true;
		case R.id.menu_delete:
			deleteThread();
			return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
    	AdapterView.AdapterContextMenuInfo info;
	    // Only adapter views supply AdapterContextMenuInfo; for any other menu info no items are
	    // added.
	    try {
	         info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    } catch (ClassCastException e) {
	         return;
	    }

		if(adapter == null)
	        return;

		// The header shows the address of the long-pressed message, indexed by position into
		// messages.
		menu.setHeaderTitle(messages.get(info.position).getAddress());
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.message_item_menu, menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;
		
	    try {
	         info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    } catch (ClassCastException e) {
	         return false;
	    }
	    
	    if(adapter == null)
	        return false;

		switch (item.getItemId()) {
			case R.id.menu_copy:
				copyToClipboard(messages.get(info.position).getBody());
				return true;
			case R.id.menu_forward:
				// The new activity gets only sms_body, so getLong("thread_id") yields 0 and it
				// opens in compose mode with the body filled in. This activity closes without
				// calling setDraft.
				Intent threadIntent = new Intent(context, ThreadActivity.class);
		        threadIntent.putExtra("sms_body", messages.get(info.position).getBody());
		        context.startActivity(threadIntent);
		        finish();
				return true;
			case R.id.menu_delete_message:
				deleteMessage(info.position);
				return true;
	        default:
	            return false;
        }
	}
    
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	    // A cancelled picker leaves the recipient field unchanged.
	    if (resultCode == Activity.RESULT_OK) {
	        switch (requestCode) {
			case REQUEST_PICK_RECIPIENTS:
				if (data.hasExtra(PickerActivity.PICKED)){
					StringBuffer buffer = new StringBuffer();
					// Picked recipients are joined by commas with none after the last one, e.g.
					// three picks give "A,B,C", each taken from Recipient's string form.
					ArrayList<Recipient> pickedRecipients = (ArrayList<Recipient>) data.getSerializableExtra(PickerActivity.PICKED);
					for(int i=0; i < pickedRecipients.size(); i++) {
						buffer.append(pickedRecipients.get(i));
						if(i != pickedRecipients.size()-1) {
							buffer.append(",");
						}
					}
					
					recipientTxt.setText(buffer);
				}
				
				break;
	        }
	    }
	}
	
	
	
	private void deleteThread() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.confirm_delete_conversation)
				.setTitle(R.string.confirm_dialog_title)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setCancelable(false)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Deletes every row of the thread through the provider's conversations
						// URI, then closes.
						getContentResolver().delete(Uri.parse("content://sms/conversations/"+currentThread), null, null);
						finish();
					}
				})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * position is captured now and used when Yes is pressed, to index both the row id and the list
	 * entry.
	 */
	private void deleteMessage(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.confirm_delete_message)
				.setTitle(R.string.confirm_dialog_title)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setCancelable(false)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Deletes the row by _id, then drops it from the list; once the last
						// message is gone the activity closes.
						getContentResolver().delete(Global.SMS_CONTENT_URI, "_id=" + messages.get(position).getId(), null);
						messages.remove(position);
						if (messages.size() > 0) {
							// updateGUI hides the recipient panel and refreshes the adapter.
							updateGUI.sendEmptyMessage(0);
						} else {
							finish();
						}
					}
				})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void ads() {
		// Banner ad added to the ad_view container and loaded at once.
		AdView adView = new AdView(this, AdSize.BANNER, Global.ADS_ID);
		LinearLayout layout = (LinearLayout) findViewById(R.id.ad_view);
		layout.addView(adView);
		adView.loadAd(new AdRequest());
	}

 	private void newMessage() {
		recipientPanel.setVisibility(View.VISIBLE);
		
		// The contacts cursor feeds the auto-complete adapter, which takes ownership of it.
		Cursor rawContacts = this.getContentResolver().query(Contacts.CONTENT_URI, projection, null, null, null);
		if(recipientTxt.getAdapter() != null) {//a forward or sms:// runs this twice - close the first cursor
			((RecipientAdapter) recipientTxt.getAdapter()).changeCursor(null);
		}
		RecipientAdapter contactAdapter = new RecipientAdapter(this, rawContacts);
	    recipientTxt.setAdapter(contactAdapter);
	    recipientTxt.setTokenizer(new CommaTokenizer());
	    // Fills pickerList in the background; Pick is enabled through updatePick when it finishes.
	    // A new task starts each time newMessage runs.
	    pickerTask = new PickerTask();
	    pickerTask.execute();
	    pickBtn.setOnClickListener(new OnClickListener() { 
            public void onClick(View v) {
            	Intent pickIntent = new Intent(ThreadActivity.this, PickerActivity.class);
            	
            	// Recipients already typed are passed as the recipients extra, when any parse out
            	// of the field.
            	ArrayList<Recipient> temp = Recipient.getRecipients(recipientTxt.getText().toString().trim());
           		if(temp != null) {
            		pickIntent.putExtra("recipients", temp);
            	}
            	
            	ThreadActivity.this.startActivityForResult(pickIntent, REQUEST_PICK_RECIPIENTS);
           }
        });
	}
	
	/**
	 * On leaving, saves or updates the draft when there is both a recipient and a body. With a
	 * body but no valid recipient, it asks whether to discard. With no body, it deletes any
	 * existing draft. It finishes in every case except the dialog's No.
	 */
	private void setDraft() {
		boolean hasRecipient = false;
		boolean hasMessage = false;
		
		// A thread with a message besides its draft already has its addresses, so no typed
		// recipient is needed.
		if(currentThread != 0 && messages.size() > 0) {
			hasRecipient = true;
		} else if(recipientTxt.getText().toString().trim().length() > 0) {
			hasRecipient = Recipient.isValidRecipient(recipientTxt.getText().toString().trim());
			// Also keeps the parsed list in recipients.
			recipients = Recipient.getRecipients(recipientTxt.getText().toString().trim());
		}

		if(editBox.getText().toString().trim().length() > 0) {
			hasMessage = true; 
		}
		
		
		if(hasRecipient && hasMessage) {
			ContentValues values = new ContentValues();
			// The address is stored only for a new conversation or a thread holding only its draft.
			// Otherwise the draft joins through thread_id.
			if(currentThread == 0 || messages.size() == 0) {
				values.put("address", recipientTxt.getText().toString().trim());
			}
			
			values.put("body", editBox.getText().toString().trim());
			// Saved as read, with type 3, the draft type.
			values.put("read", "1");
			values.put("type", "3");
			if(currentThread != 0) {
				values.put("thread_id", currentThread);
			}
			
			
			if(draft != null) {
				// An unchanged trimmed body skips the write and the toast.
				if(editBox.getText().toString().trim().equals(draft.getBody().trim())) {//its the same draft - no updates needed
					finish();
					return;
				}
				getContentResolver().update(Global.SMS_CONTENT_URI, values, " _id =" + draft.getId(), null);
			} else {
				getContentResolver().insert(Global.SMS_CONTENT_URI, values);
			}
			Toast.makeText(this, R.string.message_saved_as_draft, Toast.LENGTH_LONG).show();
			finish();
		} else if(hasMessage) {
			// Yes deletes any earlier draft row and closes; No keeps the activity open with the
			// text in place.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.discard_message_reason)
					.setTitle(R.string.discard_message)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setCancelable(false)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if(draft != null) {
								getContentResolver().delete(Global.SMS_CONTENT_URI, "_id=" + draft.getId(), null);
							}
							finish();
						}
					})
					.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			//check if we have draft in database with same thread or deleted content in new message mode
			if(draft != null) {
				getContentResolver().delete(Global.SMS_CONTENT_URI, "_id=" + draft.getId(), null);
				finish();
			} else {
				finish();
			}
			
		}
	}
	
	
	/**
	 * Index into sentMessages of the row that the next SMS_SENT broadcast updates.
	 */
	private int sentMessages_counter = 0;
	/**
	 * Broadcasts expected for the current send: one per part per recipient.
	 */
	private int sentPendingIntent = 0;
	/**
	 * Broadcasts counted since the index last moved.
	 */
	private int sentPendingIntent_done = 0;
	
	/**
	 * Sends one address. Long text is split by divideMessage, and every part uses the same
	 * PendingIntent (request code 0 and the SMS_SENT intent), so each part's result reaches
	 * sendreceiver.
	 */
	private void sendSMS(String phonenumber,String message) {
		SmsManager manager = SmsManager.getDefault();
		
		PendingIntent piSend = PendingIntent.getBroadcast(this, 0, new Intent(SMS_SENT), 0);
		
		ArrayList<String> parts = manager.divideMessage(message);
		Log.v("size", parts.size()+"");
		if(parts.size() > 1) {
			final ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
			for(int i=0; i<parts.size(); i++) {
				sentIntents.add(piSend);
			}
			// Counts one per part, as each part brings its own broadcast to sendreceiver.
			sentPendingIntent += parts.size();
			manager.sendMultipartTextMessage(phonenumber, null, parts, sentIntents, null);
		} else {
			sentPendingIntent++;
			manager.sendTextMessage(phonenumber, null, message, piSend, null);
		}
	}
	
	private ArrayList<android.entity.Message> sentMessages = new ArrayList<android.entity.Message>();
	
	/**
	 * Recipients equal by Recipient's equals and hashCode are sent once; the send order follows
	 * the HashSet, not the list. The counters are reset first, so sendreceiver counts only this
	 * send.
	 */
	private void sendSMS(ArrayList<Recipient> recipients, String body) {
		HashSet<Recipient> sentList = new HashSet<Recipient>(recipients);
		Iterator<Recipient> iterator = sentList.iterator();
		
		sentMessages.clear();
		sentMessages_counter = 0;
		sentPendingIntent = 0;
		sentPendingIntent_done = 0;
		
		int counter = 0;
		while(iterator.hasNext()) {
			Recipient recipient = iterator.next();
			
			android.entity.Message message = new android.entity.Message();
			if(currentThread != 0) {
				message.setThread_id(currentThread);
			}
			if(draft != null && counter == 0) {
				message.setId(draft.getId());//in the first message update the draft
			}
			
			message.setBody(body);
			// In memory the message keeps type 3, while its row is written as type 4 (outbox)
			// until sendreceiver records the outcome.
			message.setType(3);
			message.setDate(new Date().getTime());
			message.setAddress(recipient.getNumber());
		
			ContentValues values = new ContentValues();
			if(message.getThread_id() != 0) {
				values.put("thread_id", message.getThread_id());
			}
			values.put("address", message.getAddress());
			values.put("person", message.getPerson());
			values.put("body", message.getBody());
			values.put("read", "1");
			values.put("type", "4");
			
			if(message.getId() != 0) {
				context.getContentResolver().update(Global.SMS_CONTENT_URI, values, " _id = " + message.getId(), null);
			} else {
				Uri uri = context.getContentResolver().insert(Global.SMS_CONTENT_URI, values);
				// The new row id is the last path segment of the returned URI, e.g. a URI ending
				// in /57 gives 57.
				message.setId(Long.parseLong(uri.toString().substring(uri.toString().lastIndexOf("/")+1, uri.toString().length())));
				
				if(currentThread == 0) {//if its a new conversation find the newly created thread and save it
					Cursor cursor = context.getContentResolver().query(Global.SMS_CONTENT_URI, 
							new String[] {"thread_id"}, " _id = ?", 
							new String[]{message.getId()+""}, null);
					
					// The provider assigns thread_id on insert, so it is read back. Because
					// currentThread is set here, later recipients in this loop are written with
					// the same thread_id.
					if(cursor.getCount() > 0) {
						cursor.moveToFirst();
						currentThread = cursor.getLong(cursor.getColumnIndex("thread_id"));
						message.setThread_id(currentThread);
					}
					cursor.close();
				}
			}
			
			// sentMessages keeps the send order that sendreceiver walks through.
			sentMessages.add(message);
			sendSMS(message.getAddress(), body);
			recipientPanel.setVisibility(View.GONE);
			messages.add(message);
			adapter.notifyDataSetChanged();
			
			counter++;
		}
	}
	
	private void copyToClipboard(String text) {
		ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text);
	}
	
	/**
	 * Each broadcast reports one part. The type starts at 4, so an unlisted result code leaves the
	 * row in the outbox; RESULT_OK gives 2 (sent) and each listed error gives 5 (failed).
	 */
	private BroadcastReceiver sendreceiver = new BroadcastReceiver() { 
	    @Override 
	    public void onReceive(Context context, Intent intent) {
	    	sentPendingIntent_done++;
	    	String info = "";
	    	ContentValues values = new ContentValues();
	    	values.put("type", "4");
	    	
	        switch (getResultCode()) { 
	        case Activity.RESULT_OK: 
	        	info = getText(R.string.send_successful).toString();
	        	values.put("type", "2");
	        	break; 
	        case SmsManager.RESULT_ERROR_GENERIC_FAILURE: 
	        	info = getText(R.string.send_generic_failure).toString();
	        	values.put("type", "5");
	        	break; 
	        case SmsManager.RESULT_ERROR_RADIO_OFF: 
	        	info = getText(R.string.send_radio_is_off).toString();
	        	values.put("type", "5");
	        	break;
	        case SmsManager.RESULT_ERROR_NULL_PDU: 
	        	info = getText(R.string.send_null_pdu).toString();
	        	values.put("type", "5");
	        	break; 
	        case SmsManager.RESULT_ERROR_NO_SERVICE: 
	        	info = getText(R.string.send_no_service).toString();
	        	values.put("type", "5");
	        	break;
	        }
	        
	        // The row updated is the one at sentMessages_counter, whatever recipient the part
	        // actually went to.
	        android.entity.Message currentMessage = sentMessages.get(sentMessages_counter);
        	if(currentMessage.getThread_id() != 0)
				values.put("thread_id", currentMessage.getThread_id());
			values.put("address", currentMessage.getAddress());
			values.put("person", currentMessage.getPerson());
			values.put("body", currentMessage.getBody());
			values.put("read", "1");
			
    		context.getContentResolver().update(Global.SMS_CONTENT_URI, values, " _id = " + currentMessage.getId(), null);
    		
    		// Moves to the next sent message once this many broadcasts have arrived. Each part sent
    		// by the number-based sendSMS adds one to sentPendingIntent, so with 3 recipients of a
    		// 2-part message it is 6 / 3 = 2 and every second broadcast advances by one. The index
    		// stops at the last entry so get() stays in range.
    		if(sentPendingIntent_done == sentPendingIntent/sentMessages.size()) {
    			if(sentMessages_counter < sentMessages.size()-1)
	    			sentMessages_counter++;
    			
    			// Restarts the count for the next message.
    			sentPendingIntent_done = 0;
    		}
    		// One toast per part, so a 2-part message shows two.
    		Toast.makeText(getBaseContext(), info, Toast.LENGTH_SHORT).show();
	    }  
	};
	
	/**
	 * Static so it can refresh the static adapter and panel; deleteMessage uses it after removing
	 * a row.
	 */
	static Handler updateGUI = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			recipientPanel.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Runs the query on the UI thread in onPreExecute and reads the rows in the background,
	 * ordered by date. It splits the draft from the shown messages and rebuilds recipients.
	 */
	private class MessagesTask extends AsyncTask<Void, Void, Void> {
		Cursor cursor;
		ArrayList<android.entity.Message> tempMessages;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			progressBar.setVisibility(View.VISIBLE);
			
			cursor = getContentResolver().query(Global.SMS_CONTENT_URI, new String[] {"_id", "thread_id", "address", "person", "date", "subject", "body", "read", "type"}, 
					"thread_id=?", 
					new String[]{currentThread+""}, 
					"date");
			
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			tempMessages = new ArrayList<android.entity.Message>();
			startManagingCursor(cursor);
			
			for(int i=0; (cursor != null && !cursor.isClosed() && i < cursor.getCount()); i++){
				// recipients is replaced only when the thread has rows; an empty result keeps the
				// previous value.
				if(i == 0)
					recipients = new ArrayList<Recipient>();
				
		        cursor.moveToPosition(i);
		        
		        android.entity.Message message = new android.entity.Message();
		        
		        message.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		        message.setThread_id(cursor.getLong(cursor.getColumnIndex("thread_id")));
		        message.setAddress(cursor.getString(cursor.getColumnIndex("address")));
		        message.setPerson(cursor.getString(cursor.getColumnIndex("person")));
		        message.setDate(cursor.getLong(cursor.getColumnIndex("date")));
		        message.setSubject(cursor.getString(cursor.getColumnIndex("subject")));
		        message.setBody(cursor.getString(cursor.getColumnIndex("body")));
		        message.setRead(cursor.getInt(cursor.getColumnIndex("read")) == 1);
		        message.setType(cursor.getInt(cursor.getColumnIndex("type")));
		        message.setRTL(false);
		        // type 3 is a draft
		        if(message.getType() == 3) {
					// Views cannot be touched from the background thread, so the draft's body goes
					// to threadHandler.
					Message draftData = threadHandler.obtainMessage();
					Bundle b = new Bundle();
					b.putString("body", message.getBody());
					if(cursor.getCount() == 1) {//a new conversation a draft message - so we need to get the address
						b.putBoolean("recipients", true);
						b.putString("address", message.getAddress());
					}
					draftData.setData(b);
					
					// Set before sendMessage, because threadHandler reads draft.getAddress.
					draft = message;
					threadHandler.sendMessage(draftData);
		        } else {
		        	// Draft rows are not added to the shown list.
		        	tempMessages.add(message);
		        }
		        
		        // Unread rows are marked read in the provider as the thread opens; the in-memory
		        // message still reports unread.
		        if(!message.isRead()) {
					ContentValues values = new ContentValues();
					values.put("read", "1");

					getContentResolver().update(Global.SMS_CONTENT_URI, values, " _id =" + message.getId(), null);
				}
		        
				// Recipients are collected from every row but a lone draft. In the single-draft case
				// they are left empty and come from the recipient field instead.
				if(cursor != null && (cursor.getCount() > 1 || message.getType() != 3) && message.getAddress() != null)
		        	recipients.add(new Recipient(message.getAddress()));		        
		    }
			// Closed here, so the loop's isClosed check stops it if the cursor is closed elsewhere
			// first.
			if(cursor != null && !cursor.isClosed()){
				stopManagingCursor(cursor);
		        cursor.close();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// The shared list is swapped on the UI thread, followed by one adapter refresh.
			messages.clear();
			messages.addAll(tempMessages);
			adapter.notifyDataSetChanged();
			progressBar.setVisibility(View.GONE);
			
		}
	}
	
	/**
	 * For each contact with a phone number, queries its numbers and adds one Recipient per number,
	 * so a contact with two numbers gives two entries. Then it enables Pick.
	 */
	private class PickerTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			Cursor cursor = getContentResolver().query(Contacts.CONTENT_URI, null, Contacts.HAS_PHONE_NUMBER + " = 1 ", null, null);
			startManagingCursor(cursor);
			
		    for(int i=0; (cursor != null && !cursor.isClosed() && i < cursor.getCount()); i++){
		        cursor.moveToPosition(i);
		         
				long _ID = cursor.getLong(cursor.getColumnIndex(Contacts._ID));
		        String DISPLAY_NAME = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
		         
		        // Each phone cursor is closed right after its numbers are read.
		        Cursor phoneCursor = getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + "='" + _ID + "'", null, null);
		        while (phoneCursor.moveToNext()) {
		        	Recipient recipient = new Recipient(_ID, 
		        			DISPLAY_NAME, 
		        			phoneCursor.getString(phoneCursor.getColumnIndex(Phone.NUMBER)));
		        	
		        	pickerList.add(recipient);
		        }
		        phoneCursor.close();
		    }
		    
		    // Pick is enabled through a handler, because this runs off the UI thread.
		    updatePick.sendEmptyMessage(0);
		    
		    return null;
		}
	}
	
	/**
	 * The recipients flag is set only for a thread holding a lone draft. It switches to compose
	 * mode and fills the recipient field from the draft's address. The body is always filled and
	 * Send enabled.
	 */
	final Handler threadHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg != null && msg.getData() != null) {
				if(msg.getData().getBoolean("recipients")) {
					newMessage();	
					recipientTxt.setText(draft.getAddress());
				}
					
				editBox.setText(msg.getData().getString("body"));
				sendBtn.setEnabled(true);
			}
		}
	};
	
	/**
	 * Enables Pick once PickerTask has filled pickerList.
	 */
	private Handler updatePick = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			pickBtn.setEnabled(true);
		}
	};
}
