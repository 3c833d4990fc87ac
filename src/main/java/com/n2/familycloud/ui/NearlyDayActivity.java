/*
 * Shows the activity_nearly_day layout and adds no behaviour of its own beyond the standard
 * Activity lifecycle.
 */
package com.n2.familycloud.ui;

import android.app.Activity;
import android.os.Bundle;

import com.n2.familycloud.R;

public class NearlyDayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearly_day);
	}
}
