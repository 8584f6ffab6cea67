/*
 * Adapts the Alarms collection, loaded once at construction, to a ListView with one checked row
 * per alarm showing its description and enabled state.
 */
package com.norvolin.wirelessmonitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.norvolin.wirelessmonitor.data.Alarm;
import com.norvolin.wirelessmonitor.data.Alarms;
import com.norvolin.wirelessmonitor.util.AlarmUtil;

public class MonitorAlarmsAdapter extends BaseAdapter {

	private Alarms alarms;
	private LayoutInflater mInflater;

	public MonitorAlarmsAdapter() {
		this.alarms = Alarms.listAll();
		// The inflater comes from the application instance, so the adapter needs no activity
		// context.
		mInflater = (LayoutInflater) WirelessMonitorApplication.instance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public int getCount() {
		return alarms.size();
	}

	public Object getItem(int position) {
		return alarms.moveGet(position);
	}

	public long getItemId(int position) {
		Alarm alarm =  alarms.moveGet(position);
		// A position without an alarm yields -1, the same no-selection value the alarms screen
		// uses.
		return alarm == null ? -1 : alarm.getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.monitor_alarms_list_item, parent, false);
		}
		
		Alarm alarm = alarms.moveGet(position);
		CheckedTextView itemView = (CheckedTextView) convertView
				.findViewById(R.id.alarm_list_item_description);
		itemView.setText(AlarmUtil.getListItemDescription(alarm));
		itemView.setChecked(alarm.isEnabled());
		
		return convertView;
	}
	
	public void refreshData() {
		// Reloads the collection only; callers must then call notifyDataSetChanged for the list to
		// redraw.
		alarms.requery();
	}

}
