/*
 * A two-button notice: OK opens the home screen with the offline flag and closes the notice, and
 * cancel only closes it.
 */
package com.n2.familycloud.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.n2.familycloud.R;

/**
 * Notice shown when the network is lost while the app is in the background. Confirming opens
 * the home screen on the transfer list (extra "offline"), where the files already on the phone
 * can still be opened.
 */
public class OfflineActivity extends Activity implements View.OnClickListener {
	private TextView mTextView;
	private Button mButtonCancel;
	private Button mButtonOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline);
		mTextView = (TextView) findViewById(R.id.dialog_text1);
		mTextView.setText(R.string.show_offline_file);
		mButtonCancel = (Button) findViewById(R.id.btn_cancel);
		mButtonOk = (Button) findViewById(R.id.btn_ok);
		mButtonCancel.setOnClickListener(this);
		mButtonOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// HomeActivity.onNewIntent shows the transfer list for this extra.
			Intent intent = new Intent(this, HomeActivity.class);
			// The flag is true, and no other data goes with it.
			intent.putExtra("offline", true);
			startActivity(intent);
			// Finishing after startActivity keeps the notice from staying under the home screen.
			finish();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		default:
			break;
		}
	}
}
