/*
 * Screen that shows the check-state layout and whose back button opens WifiConfigureActivity as a
 * new activity rather than closing this one.
 */
package com.n2.familycloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.n2.familycloud.R;
import com.n2.familycloud.inface.RefreshDataFromDB;

public class CheckStateActivity extends BaseActivity implements View.OnClickListener{
	
	private Button mBackButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkstate);
		mBackButton = (Button) findViewById(R.id.testcloud_back);
		mBackButton.setOnClickListener(this);
	}

	/**
	 * The refresh callback is overridden with an empty body, so refresh notifications leave this
	 * screen unchanged.
	 */
	@Override
	public void refreshUIData(int position, RefreshDataFromDB.RefreshState mRefreshState,
			Object obj) {

	}

	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.testcloud_back:
			// finish is never called, so this screen stays on the back stack under the Wi-Fi
			// screen.
			intent = new Intent(CheckStateActivity.this,WifiConfigureActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
		
	}

}
