/*
 * Screen for recovering the password through a bound email, whose next-step button opens
 * GetPasswordFinalActivity on top of this one.
 */
package com.n2.familycloud.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.n2.familycloud.R;

// 使用绑定邮箱找回密码
public class GetPasswordEmailActivity extends Activity implements View.OnClickListener{
	private Button mButtonBack;
	private Button mButtonNext;
	private TextView mTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getpassword_email);

		initView();

	}

	private void initView() {
		mButtonBack = (Button) findViewById(R.id.login_back);
		mButtonNext = (Button) findViewById(R.id.activity_next_step);
		mTextView = (TextView) findViewById(R.id.activcity_next_tv);
		mButtonBack.setOnClickListener(this);
		mButtonNext.setOnClickListener(this);
		mTextView.setOnClickListener(this);
	}

	/**
	 * All three registered views share this handler and are told apart by view id. Only the
	 * next-step id starts an activity.
	 */
	public void onClick(View v) {
		Intent mIntent2;
		switch (v.getId()) {
		case R.id.activity_next_step:
			mIntent2 = new Intent(GetPasswordEmailActivity.this,
					GetPasswordFinalActivity.class);
			// This activity is not finished, so pressing back from the final step returns here.
			startActivity(mIntent2);
			break;

		default:
			break;
		}
	}

}
