/*
 * Lists the alarms stored behind AlarmDB's provider URI and shows an empty-state notice when there
 * are none. A tap toggles an alarm and saves it. A long press records the alarm id and opens a
 * two-item menu: Edit opens MonitorAlarmsAddActivity in edit mode, and Delete asks for
 * confirmation. A content observer re-queries the adapter on any provider change, and the chosen
 * id survives activity recreation through the saved state.
 */
package com.norvolin.wirelessmonitor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvolin.wirelessmonitor.data.Alarm;
import com.norvolin.wirelessmonitor.data.AlarmDB;

/**
 * 警告管理
 * 
 */
public class MonitorAlarmsActivity extends AbstractCounterActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Extras sent to MonitorAlarmsAddActivity: the alarm id to edit, and whether it opens in edit
	 * mode (true) or add mode (false).
	 */
	public static final String EXTRA_ALARM_ID = "extraAlarmId";
	public static final String EXTRA_EDIT_MODE = "extraEditMode";

	/** DIALOG **/
	private static final int DIALOG_DELETE_ITEM = 1;
	private static final int DIALOG_CONTEXT_MENU = 2;

	private static final int MENU_ITEM_ADD = Menu.FIRST;

	private static final String INSTANCE_STATE_ALARM_ID = "alarmId";

	private RelativeLayout mNotificationGroup;
	private ListView mListView;
	private MonitorAlarmsAdapter mAdapter;

	/**
	 * Alarm chosen by the last long press, -1 for none; the edit and delete actions read it when
	 * clicked, and delete resets it to -1.
	 */
	private long mAlarmIdForContextMenu = -1;

	/**
	 * The Handler is created during field initialisation on the UI thread, so onChange runs there
	 * and may touch the adapter and views.
	 */
	private final ContentObserver mDataBaseChangeObserver = new ContentObserver(
			new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			mAdapter.refreshData();
			mAdapter.notifyDataSetChanged();
			updateListLayout();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monitor_alarms);

		mAdapter = new MonitorAlarmsAdapter();
		mListView = (ListView) findViewById(R.id.monitor_alarm_list);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Resolves through MonitorAlarmsAdapter.getItemId, giving the alarm's
						// database id or -1.
						mAlarmIdForContextMenu = mListView
								.getItemIdAtPosition(position);
						showDialog(DIALOG_CONTEXT_MENU);
						// Consumed, so the press does not also toggle the alarm as a tap.
						return true;
					}
				});
		mNotificationGroup = (RelativeLayout) findViewById(R.id.monitor_alarm_no_alarms_notification_group);

		// Passing true also reports changes to URIs below the base one; the observer is removed in
		// onDestroy.
		getContentResolver().registerContentObserver(
				AlarmDB.URI_CONTENT_PROVIDER, true, mDataBaseChangeObserver);

		// The adapter loaded its data in its constructor, so the list or the empty notice can be
		// chosen right away.
		updateListLayout();
	}

	private void updateListLayout() {
		int totalAlarms = mAdapter.getCount();
		if (totalAlarms > 0) {
			mNotificationGroup.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		} else {
			mNotificationGroup.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onDestroy() {
		getContentResolver().unregisterContentObserver(mDataBaseChangeObserver);
		super.onDestroy();
	}

	public void onItemClick(AdapterView<?> parent, View itemView, int pos,
			long id) {
		Alarm alarm = (Alarm) mAdapter.getItem(pos);
		alarm.setEnabled(!alarm.isEnabled());

		if (alarm.isEnabled()) {
			// Re-enabling an alarm clears its stored last-alarm time to 0.
			alarm.setLastAlarmInMillis(0);
		}
		// Saves the toggled state; the row's check mark is then set directly rather than waiting
		// for a reload.
		alarm.update();

		((CheckedTextView) itemView
				.findViewById(R.id.alarm_list_item_description))
				.setChecked(alarm.isEnabled());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, MENU_ITEM_ADD, 0, R.string.alarms_menu_item_add).setIcon(
				R.drawable.icon_menu_add_new_larm);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ITEM_ADD:
			// The add handler ignores its view argument, so null is passed.
			onAddIconClick(null);
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	public void onHomeClick(View view) {
		MonitorUtil.goHome(this);
	}

	public void onAddIconClick(View view) {
		Intent intent = new Intent(this, MonitorAlarmsAddActivity.class);
		intent.putExtra(EXTRA_EDIT_MODE, false);

		startActivity(intent);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;

		switch (id) {
		case DIALOG_DELETE_ITEM:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.alarms_dialog_tile_delete)
					.setMessage(R.string.alarms_msg_delete)
					.setPositiveButton(R.string.common_ok,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Managed dialogs are built once and reused, so the id is read
									// at click time, not when the dialog was created.
									Alarm alarm = Alarm
											.get(mAlarmIdForContextMenu);
									mAlarmIdForContextMenu = -1;

									// A null lookup result is skipped, and the list still reloads.
									if (alarm != null) {
										alarm.delete();
									}

									mAdapter.refreshData();
									mAdapter.notifyDataSetChanged();
									updateListLayout();
								}
							})
					.setNegativeButton(R.string.common_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		case DIALOG_CONTEXT_MENU:
			dialog = new AlertDialog.Builder(this)
					.setAdapter(new ContextMenuAdapter(this, getLayoutInflater()),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// which is the row index in ContextMenuAdapter: 0 is
											// Edit and 1 is Delete.
											if (which == 0) {
												Intent intent = new Intent(
														MonitorAlarmsActivity.this,
														MonitorAlarmsAddActivity.class);
												intent.putExtra(EXTRA_EDIT_MODE,
														true);
												intent.putExtra(
														EXTRA_ALARM_ID,
														mAlarmIdForContextMenu);

												startActivity(intent);
											} else if (which == 1) {
												showDialog(DIALOG_DELETE_ITEM);
											}
										}
									}).setPositiveButton(null, null).setNegativeButton(null, null).setTitle(null).create();
			dialog.getListView().setSelector(R.drawable.list_app_selector_background);
			break;
		}

		return dialog;
	}

	/**
	 * Two fixed rows, Edit then Delete, whose order must match the which checks in the context
	 * menu click handler.
	 */
	private class ContextMenuAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mLayoutInflater;
		private String[] items;

		public ContextMenuAdapter(Context context,
				LayoutInflater layoutInflater) {
			mContext = context;
			mLayoutInflater = layoutInflater;
			items = new String[] {
					mContext.getString(R.string.alarms_context_menu_item_edit),
					mContext.getString(R.string.alarms_context_menu_item_delete) };
		}

		public int getCount() {
			return items.length;
		}

		public Object getItem(int position) {
			return items[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when the list offers no recycled view.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.monitor_context_menu_item, parent, false);
			}

			TextView textView = (TextView) convertView
					.findViewById(R.id.context_menu_itme_text);
			textView.setText(items[position]);

			return convertView;
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean(Consts.SAVE_INSTANCE_STATE, true);
		// The id is saved so that a dialog reopened after recreation still acts on the same alarm.
		outState.putLong(INSTANCE_STATE_ALARM_ID, mAlarmIdForContextMenu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// The flag guards the restore; without it the id keeps its -1 default.
		if (savedInstanceState.getBoolean(Consts.SAVE_INSTANCE_STATE, false)) {
			mAlarmIdForContextMenu = savedInstanceState
					.getLong(INSTANCE_STATE_ALARM_ID);
		}
	}

}
