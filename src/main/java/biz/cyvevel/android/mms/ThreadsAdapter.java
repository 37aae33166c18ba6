/*
 * Binds the conversation list held in the static MainActivity.threads to thread_item rows, showing
 * the contact badge and name with message count, a draft marker, a time or date, and the message
 * body, optionally passed through Reshape. The deleteLayout flag on each MessageThread is the
 * state shared by the slide gesture, the Cancel and Delete buttons, getView and deleteThread. A
 * right-to-left slide sets the flag and swaps the data box for the delete box, Cancel clears it,
 * and getView re-applies it whenever a row is bound again. Deleting removes conversations from the
 * SMS content provider and from the list, asking for confirmation when another row is also
 * flagged, and then sends message 0 to MainActivity.updateHandler. The preferences
 * slide_to_delete, slide_to_delete_vibrate and reshape are read on every bind.
 */
package biz.cyvevel.android.mms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.entity.ContactInfo;
import android.entity.MessageThread;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import biz.cyvevel.android.view.OnSlideListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.arabic.Reshape;

/**
 * The adapter holds no list of its own: count, items and ids all read MainActivity.threads, so it
 * reflects whatever that list holds at the moment each method is called.
 */
public class ThreadsAdapter extends BaseAdapter {
  private Context context;
  private LayoutInflater mInflater;
  private SharedPreferences preferences;
  private Global global;
  
  /**
   * getView uses timeFormat when Global.whichDay returns 1 and shortFormat otherwise, so a row
   * shows either hours and minutes or an abbreviated month and day.
   */
  private SimpleDateFormat shortFormat = new SimpleDateFormat("MMM d");
  private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
  
  public ThreadsAdapter(Context context) {
    this.context = context;
    mInflater = LayoutInflater.from(context);
    preferences = PreferenceManager.getDefaultSharedPreferences(context); 
    // The Global instance supplies the typeface applied to every text view and button in a row.
    global = new Global(context);
  }

  @Override
  public int getCount() {
    return MainActivity.threads.size();
  }

  @Override
  public Object getItem(int position) {
    return MainActivity.threads.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The row id is the conversation's thread id, the same id deleteThread puts into the content
    // URI.
    return MainActivity.threads.get(position).getThread_id();
  }

  /**
   * True while the row at position shows its delete box instead of its data; because the flag
   * lives on the MessageThread, it survives view recycling.
   */
  public boolean isDeleteLayout(int position) {
    return (MainActivity.threads.get(position).deleteLayout);
  }
  
  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    // A recycled row keeps the visibility, background and listeners left by its previous thread,
    // so each branch below sets both of its cases explicitly.
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.thread_item, null);
    }

    // With slide-to-delete turned off (it defaults to on), the row is forced back to the data box
    // and the flag is cleared, so the check at the end of getView never restores a delete box.
    if (!preferences.getBoolean("slide_to_delete", true)) {
      ((LinearLayout) convertView.findViewById(R.id.data_box)).setVisibility(View.VISIBLE);
      ((LinearLayout) convertView.findViewById(R.id.delete_box)).setVisibility(View.GONE);
      MainActivity.threads.get(position).deleteLayout = false;
    }

    // Read threads clear the background so that a recycled unread row does not carry its
    // unread_thread background over.
    if (MainActivity.threads.get(position).isRead() == false) {
      ((LinearLayout) convertView.findViewById(R.id.data_box)).setBackgroundResource(R.drawable.unread_thread);
    } else {
      ((LinearLayout) convertView.findViewById(R.id.data_box)).setBackgroundDrawable(null);
    }
    
    QuickContactBadge badge   = (QuickContactBadge) convertView.findViewById(R.id.thread_badge);
    TextView address          = (TextView) convertView.findViewById(R.id.thread_address);
    TextView type             = (TextView) convertView.findViewById(R.id.thread_type);
    TextView date             = (TextView) convertView.findViewById(R.id.thread_date);
    TextView title            = (TextView) convertView.findViewById(R.id.thread_title);

    address.setTypeface(global.typeface);
    type.setTypeface(global.typeface);
    date.setTypeface(global.typeface);
    title.setTypeface(global.typeface);

    //Gets Contact Name
    final ContactInfo contactInfo;
    // The contact is looked up by address when the address is non-null and not blank after
    // trimming; otherwise the person field is used for both the name lookup and the badge.
    if(MainActivity.threads.get(position).getAddress() != null && !MainActivity.threads.get(position).getAddress().trim().equals("")) {
      contactInfo = Global.getContactName(context, MainActivity.threads.get(position).getAddress());
      badge.assignContactFromPhone(MainActivity.threads.get(position).getAddress(), true);
    } else {
      contactInfo = Global.getContactName(context, MainActivity.threads.get(position).getPerson());
      badge.assignContactFromPhone(MainActivity.threads.get(position).getPerson(), true);
    }

    // Contact photo, or the default picture when there is none
    if (null != contactInfo && null != contactInfo.getPhoto()) {
      badge.setImageBitmap(
          Global.getPhoto(context, contactInfo.getId()));
    } else {
      badge.setImageResource(R.drawable.ic_contact_picture);
    }
    
    // Example: a display name N with a count of 3 gives "N (3)", and a count of 1 shows the name
    // alone. Without a display name the sender line is cleared.
    if(null != contactInfo && null != contactInfo.getDisplayName()) {
      StringBuffer senderBuffer = new StringBuffer(contactInfo.getDisplayName());
      if (MainActivity.threads.get(position).getCount() > 1) {
        senderBuffer.append(" (").append(MainActivity.threads.get(position).getCount()).append(")");
      }

      // The reshape preference (default on) routes the text through Reshape.reshape; the body at
      // the next use of this preference follows the same rule.
      if (preferences.getBoolean("reshape", true)) {
        address.setText(Reshape.reshape(senderBuffer.toString()));
      } else {
        address.setText(senderBuffer);
      }
    } else {
      address.setText(null);
    }

    // Type 3 shows the has_draft label; any other type clears a label left behind by a recycled
    // row.
    if(MainActivity.threads.get(position).getType() == 3) {
      type.setText(context.getText(R.string.has_draft));
    } else {
      type.setText(null);
    }

    if(Global.whichDay(MainActivity.threads.get(position).getDate()) == 1) {
      date.setText(timeFormat.format(MainActivity.threads.get(position).getDate()));
    } else {
      date.setText(shortFormat.format(MainActivity.threads.get(position).getDate()));
    }

    if (preferences.getBoolean("reshape", true)) {
      title.setText(Reshape.reshape(MainActivity.threads.get(position).getBody()));
    } else {
      title.setText(MainActivity.threads.get(position).getBody());
    }

    // The listener has left-to-right disabled and right-to-left enabled, with 2 left and 7 right
    // columns. On a 700-pixel row a drag must start right of 600 (the last seventh) and is
    // complete only if it is released left of 350 (half the width).
    if (preferences.getBoolean("slide_to_delete", true)) {
      convertView.setOnTouchListener(
        new OnSlideListener(false, true, 2, 7) {
          @Override
          public void onRightToLeft(final View view, int oy, int ox) {
            if(preferences.getBoolean("slide_to_delete_vibrate", true)) {
              ((Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
            }

            view.findViewById(R.id.delete_box).setVisibility(View.VISIBLE);

            Button cancel = (Button) view.findViewById(R.id.cancel);
            Button delete = (Button) view.findViewById(R.id.delete);

            cancel.setTypeface(global.typeface);
            delete.setTypeface(global.typeface);
            
            // The Cancel button reuses this listener's own onCancel to restore the data box.
            cancel.setOnClickListener(
              new View.OnClickListener() { 
                @Override
                public void onClick(View arg0) {
                  onCancel(view);
                }
              });
            delete.setOnClickListener(
              new View.OnClickListener() { 
                @Override
                public void onClick(View arg0) {
                  // position is the index captured when this row was bound.
                  deleteThread(position);
                }
              });

            view.findViewById(R.id.data_box).setVisibility(View.GONE);
            // Setting the flag makes getView and deleteThread treat this row as selected for
            // deletion.
            MainActivity.threads.get(position).deleteLayout = true;
          }
          /**
          * <code>Left To Right</code> slide operation.
          */
          @Override
          public void onLeftToRight(View view, int oy, int ox) { }
          /**
          * <code>Slide Canceled</code> slide operation.
          */
          @Override
          public void onCancel(View view) {
            // Restores the data box and clears the flag. It is called by the listener when a drag
            // ends short of the left half, and by the Cancel button.
            view.findViewById(R.id.data_box).setVisibility(View.VISIBLE);
            view.findViewById(R.id.delete_box).setVisibility(View.GONE);
            MainActivity.threads.get(position).deleteLayout = false;
          }
          /**
          * <code>After Right To Left Complete</code> slide operation.
          */
          @Override
          public void afterRightToLeft(View view) { }
          /**
          * <code>After Left To Right Complete</code> slide operation.
          */
          @Override               
          public void afterLeftToRight(View view) { }
    });
    }

    // Rebuilds the delete box for a flagged row that is bound again, for example after scrolling,
    // wiring the same Cancel and Delete behaviour that the slide callbacks set up.
    if(isDeleteLayout(position)) {
      final View view = convertView;
      view.findViewById(R.id.delete_box).setVisibility(View.VISIBLE);
      Button cancel = (Button) view.findViewById(R.id.cancel);
      Button delete = (Button) view.findViewById(R.id.delete);

      cancel.setTypeface(global.typeface);
      delete.setTypeface(global.typeface);
      
      cancel.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {
            view.findViewById(R.id.data_box).setVisibility(View.VISIBLE);
            view.findViewById(R.id.delete_box).setVisibility(View.GONE);
            MainActivity.threads.get(position).deleteLayout = false;
          }
        });
      delete.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {
            deleteThread(position);
          }
        });

      view.findViewById(R.id.data_box).setVisibility(View.GONE);
    } else {
      // Otherwise the row, possibly recycled from a flagged thread, is reset to show its data.
      convertView.findViewById(R.id.data_box).setVisibility(View.VISIBLE);
      convertView.findViewById(R.id.delete_box).setVisibility(View.GONE);
    }
    
    return convertView;
  }

  /**
   * If any other row is also flagged, asks for confirmation and, on yes, deletes every flagged
   * thread. Otherwise deletes only the thread at position, at once and without asking.
   */
  private void deleteThread(final int position) {
    boolean moreThanOne = false;

    // The loop stops at the first other flagged row; the row that was clicked does not count.
    for(int i = 0; i < this.getCount(); i++) {
      if(i != position && isDeleteLayout(i)) {
        moreThanOne = true;
        break;
      }
    }

    if(moreThanOne) {
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setMessage(R.string.confirm_delete_all_selected_conversations)
        .setTitle(R.string.confirm_dialog_title)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setCancelable(false)
        .setPositiveButton(R.string.yes,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                  // Flagged threads are collected first and removed after the loop, so indexes in
                  // MainActivity.threads stay stable while the loop runs.
                  ArrayList<MessageThread> list = new ArrayList<MessageThread>();

                  for (int i = 0; i < MainActivity.threads.size(); i++) {
                    if(MainActivity.threads.get(i).deleteLayout) {
                      context.getContentResolver().delete(
                          Uri.parse("content://sms/conversations/" + MainActivity.threads.get(i).getThread_id()) , null, null);
                      list.add(MainActivity.threads.get(i));
                    }
                  }

                  MainActivity.threads.get(position).deleteLayout = false;
                  MainActivity.threads.removeAll(list);

                  MainActivity.updateHandler.sendEmptyMessage(0);
                }
              })
        .setNegativeButton(R.string.no,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                  // On "no" the flags are left as they are, so flagged rows still show their
                  // delete boxes after the update message.
                  MainActivity.updateHandler.sendEmptyMessage(0);
                  dialog.cancel();
                }
              });
      AlertDialog alert = builder.create();
      alert.show();

    } else {
      context.getContentResolver().delete(
          Uri.parse("content://sms/conversations/" + MainActivity.threads.get(position).getThread_id()) , null, null);
      MainActivity.threads.get(position).deleteLayout = false;
      // The single thread is removed by index after its provider row has been deleted, and then
      // the update message is sent.
      MainActivity.threads.remove(position);
      MainActivity.updateHandler.sendEmptyMessage(0);
    }
  }
}
