package com.norvolin.wirelessmonitor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * Shown instead of the main screen once LicenseService has found that the licence check failed.
 * The message and button texts come from the layout.
 */
public class LicenseActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.license);
		findViewById(R.id.license_purchase).setOnClickListener(this);
		findViewById(R.id.license_exit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.license_purchase:
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + getPackageName())));
			break;
		case R.id.license_exit:
			finish();
			break;
		}
	}
}
