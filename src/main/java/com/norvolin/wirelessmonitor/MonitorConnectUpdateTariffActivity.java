/*
 * Lets the user pick a tariff through three chained spinners: country, then operator, then tariff.
 * Each selection rebuilds the next spinner's adapter from the current plan. The operator code
 * stored from the SIM, if present, preselects the matching country and operator. A button
 * downloads a fresh plan on a background thread and posts the result back through the shared
 * handler. The done button returns the chosen tariff in the launching intent, or cancels when none
 * is chosen.
 */
package com.norvolin.wirelessmonitor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.norvolin.wirelessmonitor.data.tariff.Country;
import com.norvolin.wirelessmonitor.data.tariff.Operator;
import com.norvolin.wirelessmonitor.data.tariff.Plan;
import com.norvolin.wirelessmonitor.data.tariff.Tariff;
import com.norvolin.wirelessmonitor.widgets.MonitorSpinner;

import java.util.ArrayList;
import java.util.List;

public class MonitorConnectUpdateTariffActivity extends
		AbstractCounterActivity implements View.OnClickListener {

	MonitorSpinner SpCountry, SpOperator, SpTariff;
	ImageView mBtnUpdateFromServer;
	static final int TIME_PICK_DIALOG_ID = 0;
	private static final int DIALOG_PROGRESS_LOADING = 1;

	private String mcc;
	private String mccmnc;

	/**
	 * Loaded when the instance is built, before onCreate runs. It is replaced only inside the
	 * runnable posted after a successful download.
	 */
	private Plan mPlan = Plan.loadLatestPlan();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monitor_connect_country_operator);

		// This local shadows the field. A null or empty value leaves both fields as empty strings,
		// and their zero length later turns off country and operator preselection.
		String mccmnc = SimInfoMonitor.getOperatorFromSharedPref();

		if (mccmnc != null && mccmnc.length() > 0) {
			this.mccmnc = mccmnc;
			this.mcc = SimInfoMonitor.parseMCC(mccmnc);
		} else {
			this.mcc = "";
			this.mccmnc = "";
		}

		// Created in onCreate, so posted runnables run on the thread that owns the views. The
		// download thread depends on this field being set before the button can be clicked.
		mHandler = new Handler();

		SpCountry = (MonitorSpinner) findViewById(R.id.spinner_country);
		SpOperator = (MonitorSpinner) findViewById(R.id.spinner_operator);

		SpTariff = (MonitorSpinner) findViewById(R.id.spinner_tariff);

		mCountryAdapter = new CountryListAdapter(this,
				android.R.layout.simple_spinner_item, mPlan.getCountryList());
		mCountryAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		SpCountry.setAdapter(mCountryAdapter);
		SpCountry.setOnItemSelectedListener(new CountryListener());

		mBtnUpdateFromServer = (ImageView) findViewById(R.id.btn_update_from_server);
		mBtnUpdateFromServer.setOnClickListener(this);

		mBtnDone = (Button) findViewById(R.id.fun_btn_next);
		mBtnDone.setOnClickListener(this);

		if (mcc.length() > 0) {
			// Selecting the country fires CountryListener, which in turn preselects the operator.
			// getPosition returns 0 when no country matches, so an unknown code falls back to the
			// first entry.
			SpCountry.setSelection(mCountryAdapter.getPosition(mcc));
		}

	}

	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_update_from_server:
			showDialog(DIALOG_PROGRESS_LOADING);

			// The download and parse run off the UI thread. mPlan and the adapters are touched
			// only inside the posted runnable.
			Thread t = new Thread("Update From Server") {
				@Override
				public void run() {

					Plan newPlan = null;

					if (Plan.downloadPlan()) {
						newPlan = Plan.loadLatestPlan();
					}

					final Plan finalPlan = newPlan;

					mHandler.post(new Runnable() {
						public void run() {
							// A failed download leaves finalPlan null, so the old plan and
							// adapters stay in place. The dialog is dismissed on both paths
							// because it cannot be cancelled by the user.
							if (finalPlan != null) {
								mPlan = finalPlan;

								mCountryAdapter = new CountryListAdapter(
										MonitorConnectUpdateTariffActivity.this,
										android.R.layout.simple_spinner_item,
										mPlan.getCountryList());
								mCountryAdapter
										.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								// The stored country is not reselected after a refresh; no
								// setSelection call follows this.
								SpCountry.setAdapter(mCountryAdapter);

							}
							dismissDialog(DIALOG_PROGRESS_LOADING);

						}
					});

				}
			};
			t.start();

			break;

		case R.id.fun_btn_next:
			// mTariff is only set by TariffListener, so it stays null until a tariff has been
			// selected. The same intent that started the activity is returned, with the tariff
			// added as an extra.
			if (mTariff != null) {
				Intent i = getIntent();
				i.putExtra(MonitorConnectTabActivity.INTENT_TARIFF, mTariff);
				setResult(RESULT_OK, i);
				finish();

			} else {
				setResult(RESULT_CANCELED);
				finish();
			}
			break;
		}
	}

	/**
	 * Finishes without calling setResult, so the caller receives Android's default
	 * RESULT_CANCELED.
	 */
	public void onCancel(View v) {
		finish();
	}

	private class CountryListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			mCountry = mCountryAdapter.getItem(pos);
			mOperatorAdapter = new OperatorListAdapter(
					MonitorConnectUpdateTariffActivity.this,
					android.R.layout.simple_spinner_item,
					mCountry.getOperatorList());
			mOperatorAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			SpOperator.setAdapter(mOperatorAdapter);
			SpOperator.setOnItemSelectedListener(new OperatorListener());

			// The stored operator is preselected only when the selected country's mcc equals the
			// SIM's. For any other country, the operator spinner keeps its first entry.
			if (mccmnc.length() > 0
					&& ((Country) SpCountry.getSelectedItem()).getMcc().equals(
							mcc)) {
				SpOperator
						.setSelection(mOperatorAdapter.getPosition(mccmnc));
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}

	private class OperatorListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			mOperator = mOperatorAdapter.getItem(pos);

			mTariffAdapter = new ArrayAdapter<Tariff>(
					MonitorConnectUpdateTariffActivity.this,
					android.R.layout.simple_spinner_item,
					new ArrayList<Tariff>(mOperator.getTariffList()));

			// The default tariff is always appended after the operator's own tariffs, in the
			// adapter's copy of the list, so the plan's list stays as read.
			mTariffAdapter.add(Tariff.getDefaultValues());
			mTariffAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			SpTariff.setAdapter(mTariffAdapter);
			SpTariff.setOnItemSelectedListener(new TariffListener());

			// Because the default tariff was just added, the count is at least 1 here. Both views
			// therefore always end up enabled.
			mBtnDone.setEnabled(mTariffAdapter.getCount() > 0);
			SpTariff.setEnabled(mTariffAdapter.getCount() > 0);
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}

	private class TariffListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {

			mTariff = mTariffAdapter.getItem(pos);
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}

	private class CountryListAdapter extends ArrayAdapter<Country> {

		public CountryListAdapter(Context context, int textViewResourceId,
				List<Country> objects) {
			super(context, textViewResourceId, objects);
		}

		/**
		 * A linear scan that returns the index of the first country whose mcc equals the argument,
		 * or 0 when none match. It overloads ArrayAdapter's getPosition by taking a String rather
		 * than a Country.
		 */
		public int getPosition(String mcc) {
			int res = 0;
			int count = getCount();

			for (int i = 0; i < count; i++) {
				Country o = getItem(i);
				if (o.getMcc().equals(mcc)) {
					res = i;
					break;
				}
			}
			return res;
		}

	}

	private class OperatorListAdapter extends ArrayAdapter<Operator> {

		public OperatorListAdapter(Context context, int textViewResourceId,
				List<Operator> objects) {
			super(context, textViewResourceId, objects);
		}

		/**
		 * Same scan by full operator code. A missing code yields 0, the first operator.
		 */
		public int getPosition(String mccmnc) {
			int res = 0;

			int count = getCount();

			for (int i = 0; i < count; i++) {
				Operator o = getItem(i);
				if (o.getMccmnc().equals(mccmnc)) {
					res = i;
					break;
				}
			}
			return res;
		}

	}

	/**
	 * Current selection at each level, each one written by its own listener. Only mTariff is read
	 * when the activity finishes.
	 */
	private Country mCountry;
	private Operator mOperator;
	private Tariff mTariff;
	private Handler mHandler;

	private CountryListAdapter mCountryAdapter;
	private OperatorListAdapter mOperatorAdapter;
	private ArrayAdapter<Tariff> mTariffAdapter;
	private Button mBtnDone;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_PROGRESS_LOADING: {
			// Built once on the first showDialog call and reused afterwards. It is non-cancelable,
			// so the user waits until the posted runnable dismisses it.
			ProgressDialog d = new ProgressDialog(
					MonitorConnectUpdateTariffActivity.this);
			d.setMessage(getText(R.string.connection_update_from_server));
			d.setIndeterminate(true);
			d.setCancelable(false);
			dialog = d;
			break;
		}
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;

		// The search key cancels the screen and consumes the event by returning true. All other
		// keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			res = super.onKeyDown(keyCode, event);
		}

		return res;
	}

	/**
	 * Public and taking a View, matching the signature a layout onClick attribute needs.
	 */
	public void onHomeClick(View v) {
		MonitorUtil.goHome(this);
	}
}
