/*
 * Feeds a contact auto-complete list: each row comes from a contacts cursor, and the adapter looks
 * up that contact's phone rows to show name, phone type and number. runQueryOnBackgroundThread
 * supplies the contacts cursor when the user types. convertToString turns a chosen row into the
 * text placed in the field. newView and bindView fill rows the same way, sharing one custom
 * typeface.
 */
package biz.cyvevel.android.mms;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.TextView;

public class RecipientAdapter extends CursorAdapter implements Filterable {
	
	private LayoutInflater inflater;
	private ContentResolver contentResolver;
	/**
	 * Loaded once per adapter from the app assets and applied to the name and number views of
	 * every row.
	 */
	public Typeface typeface;
	
	/**
	 * Cached on each row view as its tag so bindView can reach the text views without searching
	 * the layout again.
	 */
	private class ViewHolder {
		TextView name;
		TextView type;
		TextView number;
	}
	
	public RecipientAdapter(Context context, Cursor c) {
		super(context, c);
		
		contentResolver = context.getContentResolver();
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Sans-Serif_Latin-Regular.ttf");
	}
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		
		String id = cursor.getString(cursor.getColumnIndex(Contacts._ID));

		Cursor phones = contentResolver.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + "='" + id + "'", null, null);
		// Moves to the first phone row for the contact, so a contact with several numbers shows
		// only the first one.
		phones.moveToNext();
		
		holder.name.setTypeface(typeface);
		holder.number.setTypeface(typeface);
		holder.name.setText(cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME)));
		holder.type.setText(Global.phoneType(context, phones.getInt(phones.getColumnIndex(Phone.TYPE))));
		holder.number.setText(phones.getString(phones.getColumnIndex(Phone.NUMBER)));
		
		phones.close();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = inflater.inflate(R.layout.recipient_item, null);
		
		ViewHolder holder = new ViewHolder();
		
		holder.name = (TextView)view.findViewById(R.id.recipient_name);
		holder.type = (TextView)view.findViewById(R.id.recipient_type);
		holder.number = (TextView)view.findViewById(R.id.recipient_number);

		// The tag must be set here, since bindView reads it back on reuse.
		view.setTag(holder);
		
		String id = cursor.getString(cursor.getColumnIndex(Contacts._ID));

		Cursor phones = contentResolver.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + "='" + id + "'", null, null);
		phones.moveToNext();
		
		holder.name.setTypeface(typeface);
		holder.number.setTypeface(typeface);
		holder.name.setText(cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME)));
		holder.type.setText(Global.phoneType(context, phones.getInt(phones.getColumnIndex(Phone.TYPE))));
		holder.number.setText(phones.getString(phones.getColumnIndex(Phone.NUMBER)));
		
		phones.close();
		
		return view;
	}

	@Override
	public String convertToString(Cursor cursor) {
		String id = cursor.getString(cursor.getColumnIndex(Contacts._ID));
		
		Cursor phones = contentResolver.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + "='" + id + "'", null, null);
		phones.moveToNext();
		
		StringBuffer buffer = new StringBuffer(cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME)));
		buffer.append(" <").append(phones.getString(phones.getColumnIndex(Phone.NUMBER))).append(">");
		
		phones.close();
		
		return buffer.toString();
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		// A filter query provider set on the adapter replaces the built-in query entirely.
		if (getFilterQueryProvider() != null) {
			return getFilterQueryProvider().runQuery(constraint);
		}
		
		StringBuilder buffer = null;
	    String[] args = null;
	    
        // Uppercasing both sides makes the prefix match case-insensitive: typing "jo" gives
        // UPPER(display_name) GLOB 'JO*', which matches "John".
        if (constraint != null) {
            buffer = new StringBuilder();
            buffer.append("UPPER(");
            buffer.append(Contacts.DISPLAY_NAME);
            buffer.append(") GLOB ?");
            args = new String[] { constraint.toString().toUpperCase() + "*" };
        }
        
        // With no constraint, only the phone-number condition stays, so every contact that has a
        // number is returned.
        Cursor cursor = contentResolver.query(Contacts.CONTENT_URI, null, (buffer == null ? "" : buffer.toString() + " AND ") + ContactsContract.Contacts.HAS_PHONE_NUMBER + " = 1 ", args, null);
        
		return cursor;
	}

}
