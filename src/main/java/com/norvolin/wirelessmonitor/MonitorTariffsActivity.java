/*
 * Shows the user's saved tariffs in a list, lets the user check one of them, and lets them add,
 * edit or delete tariffs. MonitorTariffsAdapter holds a snapshot from UserTariffs.listAll() that
 * is reloaded in onResume and after a delete, and updateListLayout then switches between the list
 * and an empty-state notification group. A tap updates the check marks at once, then a background
 * thread stores the choice and replaces any auto-created alarm. A long press stores the row's id
 * in mTariffIdForContextMenu and opens an Edit/Delete dialog; that id is saved with the instance
 * state so the dialogs still target the same tariff after the activity is recreated.
 */
package com.norvolin.wirelessmonitor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.norvolin.wirelessmonitor.data.Alarms;
import com.norvolin.wirelessmonitor.data.tariff.UserTariff;
import com.norvolin.wirelessmonitor.data.tariff.UserTariffs;

public class MonitorTariffsActivity extends AbstractCounterActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Intent key for the long id of the tariff to edit; only the context menu's Edit entry sends
     * it.
     */
    public final static String EXTRA_USER_TARIFF_ID = "extraUserTariffId";

    /**
     * Intent key telling MonitorConnectTabActivity whether to edit: false when adding from the
     * menu, true from the context menu.
     */
    public final static String EXTRA_EDIT_MODE = "extraEditMode";

    private final static int MENU_ITEM_ADD = Menu.FIRST;

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_DELETE_ITEM = 1;

    private static final int DIALOG_CONTEXT_MENU = 2;

    private static final String INSTANCE_STATE_TARIFF_ID = "tariffId";

    private ListView mListView;

    private RelativeLayout mNotificationGroup;

    private MonitorTariffsAdapter mAdapter;

    /**
     * Id of the long-pressed tariff, with -1 meaning none. It is set on long press, read by Edit
     * and Delete, and reset to -1 after a confirmed delete.
     */
    private long mTariffIdForContextMenu = -1;

    /**
     * Rows of the long-press dialog. Position 0 is Edit and 1 is Delete, matching the which checks
     * in onCreateDialog, so reordering items would swap the actions.
     */
    private class ContextMenuAdapter extends BaseAdapter {

        private Context mContext;

        private LayoutInflater mLayoutInflater;

        private String[] items;

        public ContextMenuAdapter(Context context, LayoutInflater layoutInflater) {
            mContext = context;
            mLayoutInflater = layoutInflater;
            items = new String[] {
                    mContext.getString(R.string.alarms_context_menu_item_edit),
                    mContext.getString(R.string.alarms_context_menu_item_delete) };
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when there is no recycled view to reuse.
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

    /**
     * Serves rows from a UserTariffs snapshot that does not follow the database; refreshData must
     * run before notifyDataSetChanged for changes to appear.
     */
    private class MonitorTariffsAdapter extends BaseAdapter {

        private UserTariffs userTariffs;

        private LayoutInflater mInflater = null;

        public MonitorTariffsAdapter() {
            userTariffs = UserTariffs.listAll();
            mInflater = (LayoutInflater) WirelessMonitorApplication.instance()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return userTariffs.size();
        }

        @Override
        public Object getItem(int position) {
            // Items are fetched by list position through moveGet.
            return userTariffs.moveGet(position);
        }

        @Override
        public long getItemId(int position) {
            UserTariff userTariff = userTariffs.moveGet(position);
            // A missing tariff yields -1, the same "none" value used by mTariffIdForContextMenu.
            return userTariff == null ? -1 : userTariff.getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.monitor_tariff_list_item, parent, false);
            }
            // Each row's check mark comes from the stored isChecked flag, so recycled rows show
            // the saved selection rather than stale view state.
            UserTariff userTariff = userTariffs.moveGet(position);
            CheckedTextView itemView = (CheckedTextView) convertView
                    .findViewById(R.id.tariff_list_item_name);
            itemView.setText(userTariff.getTariff().getName());
            itemView.setChecked(userTariff.isChecked());
            return convertView;
        }

        /**
         * Swaps the snapshot but does not notify the list; callers pair it with
         * notifyDataSetChanged when a redraw is needed.
         */
        public void refreshData() {
            userTariffs = UserTariffs.listAll();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.monitor_tariffs);

        mAdapter = new MonitorTariffsAdapter();
        mListView = (ListView) findViewById(R.id.monitor_user_tariff_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // getItemIdAtPosition goes through the adapter's getItemId, so this is the
                // tariff's database id or -1.
                mTariffIdForContextMenu = mListView.getItemIdAtPosition(position);
                showDialog(DIALOG_CONTEXT_MENU);
                // Consumed, so the press does not also check the tariff as a tap.
                return true;
            }
        });

        mNotificationGroup = (RelativeLayout) findViewById(R.id.monitor_user_tariff_no_user_tariffs_notification_group);

        updateListLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads because tariffs may have been added or edited in MonitorConnectTabActivity while
        // this screen was paused.
        mAdapter.refreshData();
        mAdapter.notifyDataSetChanged();

        updateListLayout();
    }

    /**
     * Reads the adapter's count, so it must run after refreshData for the empty-state group to
     * match the data.
     */
    private void updateListLayout() {
        int totalUserTariffs = mAdapter.getCount();
        if (totalUserTariffs > 0) {
            mNotificationGroup.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            mNotificationGroup.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the selection. Tapping the checked row clears every check and the stored choice;
     * tapping another row leaves only that row checked and stores it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, final int pos, long id) {
        CheckedTextView selectedItem = (CheckedTextView) itemView
                .findViewById(R.id.tariff_list_item_name);
        // Captured before the loop below clears every check mark, including this one.
        final boolean isSelectedItemChecked = selectedItem.isChecked();

        // getChildCount covers only the rows on screen; rows scrolled off get their mark from
        // getView once the data is reloaded.
        int total = parent.getChildCount();
        for (int i = 0; i < total; ++i) {
            ((CheckedTextView) parent.getChildAt(i).findViewById(R.id.tariff_list_item_name))
                    .setChecked(false);
        }
        if (!isSelectedItemChecked) {
            selectedItem.setChecked(true);
        }
        
        // The adapter's data is read and swapped on the UI thread only, where the list reads it.
        final long userTariffId = mAdapter.getItemId(pos);
        // Persist the selection and update the auto-created alarm off the UI thread
        new Thread() {
            @Override
            public void run() {
                // True means this tap unchecked the row, so the stored selection is cleared rather
                // than set.
                if (isSelectedItemChecked) {
                    // Passing -1 stores no checked tariff.
                    UserTariffs.setChecked(-1);
                    removeAutoAlarms();
                } else {
                    UserTariffs.setChecked(userTariffId);
                    createAutoAlarm(userTariffId);
                }
                // Only the adapter's data is reloaded, on the UI thread; the list is redrawn from
                // it on the next refresh, such as onResume.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.refreshData();
                    }
                });
            }
            
            // Deletes each alarm returned by Alarms.listAutoCreated.
            private void removeAutoAlarms() {
                Alarms alarms = Alarms.listAutoCreated();
                for (Alarm alarm : alarms) {
                    alarm.delete();
                }
            }
    
            // Builds a fresh auto-created alarm for the chosen tariff after removing the previous
            // ones. For example, a tariff whose included amount is "0" ends with no auto-created
            // alarm at all.
            private void createAutoAlarm(long id) {
                removeAutoAlarms();
                
                UserTariff userTariff = UserTariff.get(id);
                // The included amount is stored as a string and parsed here as a long.
                long includeBytes = Long.parseLong(userTariff.getTariff().getIncl());
                // An alarm is added only for a positive included amount, since a percentage of
                // nothing cannot be reached.
                if (includeBytes > 0) {
                    Alarm alarm = new Alarm();
                    alarm.setPeriod(Alarm.Period.Monthly);
                    alarm.setCalType(Alarm.CalType.Flow);
                    alarm.setConnection(Alarm.Connection.Mobile);
                    alarm.setFlowUnit(Alarm.FlowUnit.Percentage);
                    // With FlowUnit.Percentage this alarm fires at 90 percent of the included
                    // mobile traffic each month.
                    alarm.setValue(90.0f);
                    alarm.setEnabled(true);
                    // A zero time marks the alarm as never having fired.
                    alarm.setLastAlarmInMillis(0);
                    alarm.setAutoCreated(true);                
                    alarm.save();
                }
            }
        }.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(Menu.NONE, MENU_ITEM_ADD, Menu.NONE,
                R.string.tariff_menu_item_add).setIcon(
                R.drawable.icon_menu_add_new_tariff);
        // Returning true makes the options menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        case MENU_ITEM_ADD:
            // Reuses the add-button handler; no view exists when the call comes from the menu.
            onAddIconClick(null);
            break;

        default:
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onHomeClick(View view) {
        MonitorUtil.goHome(this);
    }

    /**
     * Opens the tariff editor in add mode, without a tariff id.
     */
    public void onAddIconClick(View view) {
        Intent intent = new Intent(this, MonitorConnectTabActivity.class);
        intent.putExtra(EXTRA_EDIT_MODE, false);
        startActivity(intent);
    }

    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        switch (id) {
        case DIALOG_DELETE_ITEM:
            // Runs before every showing of the dialog, so the message always names the tariff
            // currently targeted.
            UserTariff userTariff = UserTariff.get(mTariffIdForContextMenu);
            // The tariff may have been deleted since the long press, for example after the
            // activity was recreated.
            if (userTariff == null) {
                // Posted, because showDialog shows the dialog after this method returns.
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });
                break;
            }
            // The name is inserted into the localized delete-confirmation format string.
            String msg = String.format(
                    getResources().getString(R.string.tariff_dialog_msg_delete),
                    userTariff.getTariff().getName());
            ((AlertDialog) dialog).setMessage(msg);
            break;

        default:
            super.onPrepareDialog(id, dialog);
            break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        AlertDialog alertDialog = null;

        switch (id) {
        case DIALOG_DELETE_ITEM:
            // The empty message is filled in by onPrepareDialog each time the dialog is shown.
            alertDialog = new AlertDialog.Builder(this)
            .setTitle(R.string.tariff_dialog_tile_delete)
            .setMessage("")
            .setPositiveButton(R.string.common_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            // Reads the target id, then resets it to -1 so the finished delete
                            // leaves no target behind.
                            final UserTariff userTariff = UserTariff.get(mTariffIdForContextMenu);
                            mTariffIdForContextMenu = -1;
                            if (userTariff != null) {
                                userTariff.delete();
                            }
                            // Reload, notify, then update the layout, so deleting the last tariff
                            // brings back the empty-state group.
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
            // A list-only dialog with no title or buttons, acting as the long-press context menu.
            alertDialog = new AlertDialog.Builder(this).setAdapter(
                    new ContextMenuAdapter(this, getLayoutInflater()),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                Intent intent = new Intent(
                                        MonitorTariffsActivity.this,
                                        MonitorConnectTabActivity.class);
                                intent.putExtra(
                                        MonitorTariffsActivity.EXTRA_EDIT_MODE,
                                        true);
                                intent.putExtra(
                                        MonitorTariffsActivity.EXTRA_USER_TARIFF_ID,
                                        mTariffIdForContextMenu);
                                startActivity(intent);
                            } else if (which == 1) {
                                showDialog(DIALOG_DELETE_ITEM);
                            }
                        }
                    }).setPositiveButton(null, null)
                    .setNegativeButton(null, null).setTitle(null).create();

            // Gives the dialog's list the app's own selection background.
            alertDialog.getListView().setSelector(
                    R.drawable.list_app_selector_background);
            break;
        }

        return alertDialog;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Flag that onRestoreInstanceState checks before trusting the saved tariff id.
        outState.putBoolean(Consts.SAVE_INSTANCE_STATE, true);
        outState.putLong(INSTANCE_STATE_TARIFF_ID, mTariffIdForContextMenu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The id is restored only when the flag is present, so other bundles leave
        // mTariffIdForContextMenu unchanged.
        if (savedInstanceState.getBoolean(Consts.SAVE_INSTANCE_STATE, false)) {
            mTariffIdForContextMenu = savedInstanceState
                    .getLong(INSTANCE_STATE_TARIFF_ID);
        }
    }

}
