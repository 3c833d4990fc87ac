/*
 * Passes its BACK-TYPE unchanged to the bind screen for either model. On back it either returns to
 * the login screen or only closes, depending on that value.
 */
package com.n2.familycloud.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.n2.familycloud.R;

/**
 * Choice of the box model to add; both lead to BindCloudActivity, which gets BACK-TYPE as this
 * screen got it: 2 from the box list sheet, 3 from MineFragment, 4 when the account has no box
 * yet (the box list has finished itself then).
 */
public class SelecteTypeActivity extends Activity implements View.OnClickListener {
	private Button mButtonBack;
	private RelativeLayout mTypeND;
	private RelativeLayout mTypeNS;
	/**
	 * 0 when the extra is missing. The values 0, 2 and 3 make back simply finish.
	 */
	private int mBackType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selecte_type);
		mBackType = getIntent().getIntExtra("BACK-TYPE", 0);
		mButtonBack = (Button) findViewById(R.id.select_type_back);
		mTypeND = (RelativeLayout) findViewById(R.id.activity_selecte_nd);
		mTypeNS = (RelativeLayout) findViewById(R.id.activity_selecte_ns);
		mButtonBack.setOnClickListener(this);
		mTypeND.setOnClickListener(this);
		mTypeNS.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key and the back button share gotoBack, so both follow the same BACK-TYPE rule.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			gotoBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * With BACK-TYPE 1 or 4 no screen of the app is left below this one, so back goes to the
	 * login screen; BACK-TYPE 1 there stops the automatic login that would lead here again.
	 */
	private void gotoBack() {
		if (mBackType == 1 || mBackType == 4) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("BACK-TYPE", 1);
			startActivity(intent);
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_type_back:
			gotoBack();
			break;
		case R.id.activity_selecte_nd:
		case R.id.activity_selecte_ns:
			Intent intent = new Intent(this, BindCloudActivity.class);
			intent.putExtra("BACK-TYPE", mBackType);
			// This screen does not finish, so back from the bind screen returns here.
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
