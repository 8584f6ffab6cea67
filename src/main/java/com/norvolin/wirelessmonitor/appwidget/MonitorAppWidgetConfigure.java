package com.norvolin.wirelessmonitor.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.norvolin.wirelessmonitor.AbstractCounterActivity;
import com.norvolin.wirelessmonitor.R;
import com.norvolin.wirelessmonitor.data.Configure;

/**
 * configuration for AppWidget.
 */
public class MonitorAppWidgetConfigure extends AbstractCounterActivity {
	/**
	 * Stays INVALID unless the launching intent carries EXTRA_APPWIDGET_ID, and onConfigureClicked
	 * saves under whatever value this holds.
	 */
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// set result if user don't save settings (Activity.RESULT_CANCELED).
		setResult(RESULT_CANCELED);

		setContentView(R.layout.monitor_appwidget_configure);

		// find the configure appWidget id from the intent.
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// A missing key falls back to INVALID, so the check below finishes the activity with
			// the RESULT_CANCELED set above.
			mAppWidgetId = extras
					.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
							AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// finish activity if invalid appWidget id.
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}
	}

	public void onConfigureClicked(View v) {
		// save new configures.
		Configure config = new Configure();
		config.setId(mAppWidgetId);

		CheckBox checkBox = (CheckBox) findViewById(R.id.total);
		config.setEnableTotal(checkBox.isChecked());

		checkBox = (CheckBox) findViewById(R.id.wifi);
		config.setEnableWifi(checkBox.isChecked());

		checkBox = (CheckBox) findViewById(R.id.mobile);
		config.setEnableMobile(checkBox.isChecked());

		config.save();

		// update configed appWidget to enable new configuration.
		if (MonitorAppWidgetProviderCommon.isLargeAppWidget(mAppWidgetId)) {
			MonitorAppWidgetProviderLarge.updateAppWidget(this, mAppWidgetId);
		} else {
			MonitorAppWidgetProviderSmall.updateAppWidget(this, mAppWidgetId);
		}

		// set result and finish activity.
		Intent ok = new Intent();
		// The result has to carry the same id the host passed in, together with RESULT_OK, for the
		// host to keep the widget.
		ok.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		setResult(RESULT_OK, ok);

		finish();
	}
}
