/*
 * Lets the user tick contact phone numbers as recipients and returns them under PICKED when back
 * is pressed. A PickerTask loads every contact that has a phone number, one Recipient per number
 * and sorted by name regardless of case, and marks those already in the "recipients" extra. The
 * inner Adapter is bound once loading ends. Ticks are kept in two places that must agree: the
 * Recipient.selected flag, which drives the checkbox, and the picked list, which is returned.
 */
package biz.cyvevel.android.mms;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.entity.Recipient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;

public class PickerActivity extends ListActivity {

	public static final String PICKED = "PICKED_CONTACTS";
	private ArrayList<Recipient> recipients;
	private Adapter adapter;
	private ArrayList<Recipient> picked;
	private ImageView backBtn;
	private PickerTask task;
	private ProgressBar progressBar;
	private Global global;
	
	public PickerActivity(){
		recipients = new ArrayList<Recipient>();
		picked = new ArrayList<Recipient>();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		global = new Global(this);
		
		setContentView(R.layout.activity_picker);
		
		TextView title = (TextView)findViewById(R.id.top_title);
		title.setTypeface(global.typeface);
		
		backBtn = (ImageView)findViewById(R.id.back_btn);
		progressBar = (ProgressBar)findViewById(R.id.progress_bar);
		
		if(getIntent().hasExtra("recipients")){
			// Replaces the empty list made in the constructor with the recipients passed in by the
			// caller.
			picked = (ArrayList<Recipient>) getIntent().getSerializableExtra("recipients");
		}
			
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// The adapter is created after the task starts, but onPostExecute runs on the main thread
		// only after onCreate returns, so the adapter exists by the time it is bound.
		task = new PickerTask();
		task.execute();
		
		adapter = new Adapter();
		getListView().setOnItemClickListener(adapter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A task cancelled this way calls onCancelled instead of onPostExecute, so the adapter is
		// not bound after the screen is gone.
		task.cancel(true);
	}

	/**
	 * Duplicates are dropped through a HashSet, which relies on Recipient's equals and hashCode
	 * and does not keep the pick order.
	 */
	@Override
	public void onBackPressed() {
		Intent extra = new Intent();
		//remove duplicate items
		HashSet set = new HashSet(picked);
		extra.putExtra(PICKED, new ArrayList<Recipient>(set));
		
		setResult(RESULT_OK, extra);
		super.onBackPressed();
	}

	private class Adapter extends BaseAdapter implements AdapterView.OnItemClickListener{

		@Override
		public int getCount() {
			return recipients.size();
		}

		@Override
		public Object getItem(int position) {
			return recipients.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through a ViewHolder; the checkbox is reset from selected on every
		 * call so a reused row never shows another contact's tick.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			
			if(convertView == null){
				
				LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.picker_item, null);
				
				holder = new ViewHolder();
				holder.name = (TextView)convertView.findViewById(R.id.picker_name);
				holder.name.setTypeface(global.typeface);
				
				holder.number = (TextView)convertView.findViewById(R.id.picker_number);
				holder.number.setTypeface(global.typeface);
				holder.select = (CheckBox)convertView.findViewById(R.id.picker_select);
				
				convertView.setTag(holder);
				
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.name.setText(recipients.get(position).getName());
			holder.number.setText(recipients.get(position).type + ": "+ recipients.get(position).getNumber());
			holder.select.setChecked(recipients.get(position).selected);
			
			return convertView;
		}

		/**
		 * Toggles the tapped row's checkbox and mirrors the result into both picked and the
		 * Recipient's selected flag. picked.remove goes by equals, so a recipient passed in from
		 * the caller is removed only when it equals the loaded one.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			CheckBox select = (CheckBox)view.findViewById(R.id.picker_select);
			boolean activated = !select.isChecked();
			select.setChecked(activated);
			
			if(activated){
				picked.add(recipients.get(position));
			}else{
				picked.remove(recipients.get(position));
			}
			
			recipients.get(position).selected = activated;
		}
		
		private class ViewHolder {
	    	TextView name;
	    	TextView number;
	    	CheckBox select;
	    }
	}
	
	private class PickerTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			// Query for contact list
			Cursor cursor = getContentResolver().query(Contacts.CONTENT_URI, null, Contacts.HAS_PHONE_NUMBER + " = 1 ", null, "UPPER(" + Contacts.DISPLAY_NAME + ") ASC");
			startManagingCursor(cursor);

			// Cursor Iteration
			for (int i = 0; cursor != null && !cursor.isClosed() && i < cursor.getCount(); i++) {

				cursor.moveToPosition(i);
				long id = cursor.getLong(cursor.getColumnIndex(Contacts._ID));
				String name = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));

				Cursor pCur = getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + "='" + id + "'", null, null);

				while (pCur != null && pCur.moveToNext()) {

					// Get Phone Number
					Recipient recipient = new Recipient(id, name, pCur.getString(pCur.getColumnIndex(Phone.NUMBER)));
					recipient.type = Global.phoneType(PickerActivity.this, pCur.getInt(pCur.getColumnIndex(Phone.TYPE))).toString();
					
					// indexOf also goes by equals, so a recipient is preselected only when it
					// equals one passed in.
					if(picked.indexOf(recipient) != -1)
						recipient.selected = true;
					
					recipients.add(recipient);
				}
				if (pCur != null)
					pCur.close();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			
			// Binds the adapter only if none is set yet.
			if(getListAdapter() == null)
				setListAdapter(adapter);
		}
	}	
}
