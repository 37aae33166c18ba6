/*
 * Lists SMS conversations by folding every stored message into one entry per conversation. Each
 * resume starts a ThreadsTask that queries the SMS provider and groups the rows into a fresh list
 * off the UI thread. It then swaps that list into the static threads list, refreshing the adapter
 * through updateHandler only when something changed. Tapping a row or choosing "view" opens
 * ThreadActivity with the entry's id, compose opens it with id 0, and delete removes the whole
 * conversation from the provider after a confirmation. The static context and adapter are set in
 * onCreate and read by the handler and the click paths.
 */
package biz.cyvevel.android.mms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.entity.MessageThread;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;

public class MainActivity extends Activity {
	/**
	 * Set in onCreate and used by openThread to build and start the intent.
	 */
	private static Context context;
	private ListView threadsList;
	private ProgressBar progressBar;
	private ImageView composeBtn;
	private ThreadsTask task;

	private AdView adView;

	private static ThreadsAdapter adapter;
	private Global global;

	static ArrayList<MessageThread> threads = new ArrayList<MessageThread>();

	/**
	 * The message content is ignored; any message just makes the adapter redraw, so both list
	 * swaps and deletions signal it with an empty message.
	 */
	static Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainActivity.context = this;
		global = new Global(this);
		adapter = new ThreadsAdapter(this);
		setContentView(R.layout.activity_main);

		TextView title = (TextView) findViewById(R.id.top_title);
		title.setTypeface(global.typeface);

		threadsList = (ListView) findViewById(R.id.thread_list);
		composeBtn = (ImageView) findViewById(R.id.compose_btn);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);

		threadsList.setOnItemClickListener(new OnThreadClick());

		registerForContextMenu(threadsList);

		composeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openThread(null);
			}
		});

		adView = new AdView(this, AdSize.BANNER, Global.ADS_ID);
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.ad_view);
		adLayout.addView(adView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws from the current list at once, before the new task has reloaded it.
		adapter.notifyDataSetChanged();
		// A new task is needed each time because an AsyncTask can execute only once.
		task = new ThreadsTask();
		task.execute();
		ads();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A cancelled task runs onCancelled instead of onPostExecute, so a load that finishes
		// after the pause never touches the list or views.
		task.cancel(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case R.id.menu_compose:
			openThread(null);
			result = true;
			break;

		case R.id.menu_preferences:
			startActivity(new Intent(this, Preference.class));
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			// Only adapter-view long presses carry a position; any other menu info ends here with
			// no menu.
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			return;
		}
		if (adapter != null) {
			menu.setHeaderTitle(threads.get(info.position).getAddress());
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.thread_item_menu, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = false;

		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			return result;
		}

		if (adapter == null) {
			result = false;
		} else {
			switch (item.getItemId()) {
			case R.id.menu_view:
				openThread(info.position);
				result = true;
				break;

			case R.id.menu_delete_item:
				deleteThread(info.position);
				result = true;
				break;

			default:
				result = false;
			}
		}
		return result;
	}

	private void ads() {
		adView.loadAd(new AdRequest());
	}

	/**
	 * A null index asks ThreadActivity for a new conversation by passing thread_id 0. Otherwise
	 * the id comes from adapter.getItemId for that row.
	 */
	private void openThread(Integer index) {
		Intent openThread = new Intent(MainActivity.context,
				ThreadActivity.class);
		if (index != null) {
			openThread.putExtra("thread_id", adapter.getItemId(index));
		} else {
			openThread.putExtra("thread_id", 0L);
		}
		MainActivity.context.startActivity(openThread);
	}

	private void deleteThread(final Integer position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog cannot be dismissed with back, so the user must pick yes or no.
		builder.setMessage(R.string.confirm_delete_conversation)
				.setTitle(R.string.confirm_dialog_title)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setCancelable(false)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The thread id is read from the list before the entry is removed,
								// since removing first would shift position onto another
								// conversation.
								getContentResolver().delete(
										Uri.parse("content://sms/conversations/"
												+ threads.get(position)
														.getThread_id()), null,
										null);
								threads.remove(threads.get(position));
								updateHandler.sendEmptyMessage(0);
							}
						})
				.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private class OnThreadClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view,
				int position, long id) {
			openThread(position);
		}
	}

	private class ThreadsTask extends AsyncTask<Void, Integer, Void> {
		Cursor cursor;
		ArrayList<MessageThread> tempThreads;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(ProgressBar.VISIBLE);
			// The query runs on the UI thread in onPreExecute and reads only rows that have a
			// thread id, newest first.
			cursor = MainActivity.this.getContentResolver().query(
					Global.SMS_CONTENT_URI,
					new String[] { "_id", "thread_id", "address", "person",
							"date", "subject", "body", "read", "type" },
					"thread_id NOT NULL", null, "date DESC");
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Rows arrive newest first, so the first row of each group fixes the entry's fields
			// and its place in the list. Later rows of the same group, matched through
			// MessageThread.equals, only adjust the stored entry.
			tempThreads = new ArrayList<MessageThread>();
			startManagingCursor(cursor);
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				MessageThread thread = new MessageThread();
				thread.setThread_id(cursor.getLong(cursor
						.getColumnIndex("thread_id")));
				thread.setAddress(cursor.getString(cursor
						.getColumnIndex("address")));
				thread.setPerson(cursor.getString(cursor
						.getColumnIndex("person")));
				thread.setDate(cursor.getLong(cursor.getColumnIndex("date")));
				thread.setSubject(cursor.getString(cursor
						.getColumnIndex("subject")));
				thread.setBody(cursor.getString(cursor.getColumnIndex("body")));
				thread.setRead(cursor.getInt(cursor.getColumnIndex("read")) == 1);
				thread.setType(cursor.getInt(cursor.getColumnIndex("type")));
				// Type 3 rows, drafts in the SMS provider, are not counted. For example, rows
				// received, sent, draft give an entry with count 2 and type 3.
				if (thread.getType() != 3)
					thread.setCount(1);
				thread.setRTL(false);

				if (tempThreads.indexOf(thread) == -1) {
					tempThreads.add(thread);
				} else {
					if (thread.getType() == 3) {
						tempThreads.get(tempThreads.indexOf(thread)).setType(3);
					} else {
						tempThreads.get(tempThreads.indexOf(thread)).setCount(
								tempThreads.get(tempThreads.indexOf(thread))
										.getCount() + 1);
					}
					// A missing address on the stored entry is filled from the first later row in
					// its group that has one.
					if (tempThreads.get(tempThreads.indexOf(thread))
							.getAddress() == null
							&& thread.getAddress() != null)
						tempThreads.get(tempThreads.indexOf(thread)).setAddress(
								thread.getAddress());
				}

			}

			// The cursor is released on the worker thread, after stopManagingCursor so the
			// activity no longer tracks it.
			if (cursor != null && !cursor.isClosed()) {
				stopManagingCursor(cursor);
				cursor.close();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			boolean flag = true;
			// On the first run the adapter is attached only after threads is filled, so the list
			// shows loaded data from the start.
			if (threadsList.getAdapter() == null) {
				threads.clear();
				threads.addAll(tempThreads);
				threadsList.setAdapter(adapter);
			} else if (!threads.containsAll(tempThreads)
					|| threads.size() != tempThreads.size()) {
				// Reached when the new list has a member that threads lacks or has a different
				// size; the list is replaced outright and redrawn.
				threads.clear();
				threads.addAll(tempThreads);
				updateHandler.sendEmptyMessage(0);
			} else {
				// Here both lists hold the same members by equals, so only type, read state and
				// count are compared index by index. The first difference sets flag false and
				// forces a replace.
				if (threads.size() == tempThreads.size()) {
					for (int i = 0; i < threads.size(); i++) {
						if (threads.get(i).getType() != tempThreads.get(i)
								.getType()) {
							flag = false;
							break;
						} else if (threads.get(i).isRead() != tempThreads
								.get(i).isRead()) {
							flag = false;
							break;
						} else if (threads.get(i).getCount() != tempThreads
								.get(i).getCount()) {
							flag = false;
							break;
						}
					}
				}
			}

			// flag can turn false only in the index-by-index check, so a list matching in every
			// compared field is left alone and not redrawn.
			if (!flag) {
				threads.clear();
				threads.addAll(tempThreads);
				updateHandler.sendEmptyMessage(0);
			}

			progressBar.setVisibility(ProgressBar.GONE);
		}
	}
}
