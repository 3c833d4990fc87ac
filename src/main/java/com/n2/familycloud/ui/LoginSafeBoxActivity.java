/*
 * Safe-box password entry screen built from ten digit keys, six indicator icons and cancel, delete
 * and forget controls. Every control shares one click handler, onClick, which switches on the view
 * id. Digit keys call markNextIcon, which uses mDigitCount as the index of the next icon to fill,
 * so the icons act as a visible counter of keys pressed. Cancel resets all icons and the counter
 * together. The forget link hands off to phone-based recovery and closes this screen.
 */
package com.n2.familycloud.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.inface.MessageFromFagmentInterface;
import com.n2.familycloud.inface.RefreshDataFromDB;
import com.n2.familycloud.log.Hlog;

/**
 * 保险箱密码输入界面
 * 
 */
public class LoginSafeBoxActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * The six icon views are the indicators filled in order by markNextIcon; mImageViewBack closes
	 * the screen.
	 */
	private ImageView mImageViewBack, mImageViewIcon1, mImageViewIcon2,
			mImageViewIcon3, mImageViewIcon4, mImageViewIcon5, mImageViewIcon6;
	private CheckedTextView mCheckedTextView1, mCheckedTextView2,
			mCheckedTextView3, mCheckedTextView4, mCheckedTextView5,
			mCheckedTextView6, mCheckedTextView7, mCheckedTextView8,
			mCheckedTextView9, mCheckedTextView0;
	private Button mButtonNumCancel, mButtonNumDelete;
	/**
	 * Number of indicator icons already filled, from 0 to 6. Only markNextIcon raises it and only
	 * cancel sets it back to 0 in this class.
	 */
	private int mDigitCount;
	private TextView mTextViewForget;
	private static final String TAG = "LoginSafeBoxActivity";
	protected MessageFromFagmentInterface mMessageFromFagmentInterface;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safebox_password);
		mContext = this;
		// Stores the application object in a field inherited from BaseActivity.
		mAppliation = (HybroadApplication) getApplication();
		initView();

	}

	private void initView() {
		mImageViewBack = (ImageView) findViewById(R.id.iv_set_box_pwd_back);
		mImageViewIcon1 = (ImageView) findViewById(R.id.activity_safe_psw_icon1);
		mImageViewIcon2 = (ImageView) findViewById(R.id.activity_safe_psw_icon2);
		mImageViewIcon3 = (ImageView) findViewById(R.id.activity_safe_psw_icon3);
		mImageViewIcon4 = (ImageView) findViewById(R.id.activity_safe_psw_icon4);
		mImageViewIcon5 = (ImageView) findViewById(R.id.activity_safe_psw_icon5);
		mImageViewIcon6 = (ImageView) findViewById(R.id.activity_safe_psw_icon6);
		mCheckedTextView1 = (CheckedTextView) findViewById(R.id.activity_box_password1);
		mCheckedTextView2 = (CheckedTextView) findViewById(R.id.activity_box_password2);
		mCheckedTextView3 = (CheckedTextView) findViewById(R.id.activity_box_password3);
		mCheckedTextView4 = (CheckedTextView) findViewById(R.id.activity_box_password4);
		mCheckedTextView5 = (CheckedTextView) findViewById(R.id.activity_box_password5);
		mCheckedTextView6 = (CheckedTextView) findViewById(R.id.activity_box_password6);
		mCheckedTextView7 = (CheckedTextView) findViewById(R.id.activity_box_password7);
		mCheckedTextView8 = (CheckedTextView) findViewById(R.id.activity_box_password8);
		mCheckedTextView9 = (CheckedTextView) findViewById(R.id.activity_box_password9);
		mCheckedTextView0 = (CheckedTextView) findViewById(R.id.activity_box_password0);
		mButtonNumCancel = (Button) findViewById(R.id.activity_box_password_cancel);
		mButtonNumDelete = (Button) findViewById(R.id.activity_box_password_delete);
		mTextViewForget = (TextView) findViewById(R.id.forget_safe_password);

		// Every key, the back image, the cancel and delete buttons and the forget link route to
		// this activity's onClick.
		mImageViewBack.setOnClickListener(this);
		mCheckedTextView1.setOnClickListener(this);
		mCheckedTextView2.setOnClickListener(this);
		mCheckedTextView3.setOnClickListener(this);
		mCheckedTextView4.setOnClickListener(this);
		mCheckedTextView5.setOnClickListener(this);
		mCheckedTextView6.setOnClickListener(this);
		mCheckedTextView7.setOnClickListener(this);
		mCheckedTextView8.setOnClickListener(this);
		mCheckedTextView9.setOnClickListener(this);
		mCheckedTextView0.setOnClickListener(this);
		mButtonNumCancel.setOnClickListener(this);
		mButtonNumDelete.setOnClickListener(this);
		mTextViewForget.setOnClickListener(this);
	}

	/**
	 * Each digit key marks the next empty icon, so the filled icons show how many digits were
	 * entered.
	 */
	public void onClick(View v) {
		String s1, s2, s3, s4, s5, s6, s7, s8, s9, s0;
		Intent mIntent;
		switch (v.getId()) {
		case R.id.iv_set_box_pwd_back:
			finish();
			break;
		// Each key fills the next empty icon, so pressing the same key twice marks two icons.
		case R.id.activity_box_password1:
			s1 = mCheckedTextView1.getText().toString();
			// The log line records only that a key was pressed, not which key.
			Hlog.i(true, TAG, "password key pressed");
			markNextIcon();
			break;
		case R.id.activity_box_password2:
			s2 = mCheckedTextView1.getText().toString();
			Hlog.i(true, TAG, "password key pressed");
			markNextIcon();
			break;
		case R.id.activity_box_password3:
			s3 = mCheckedTextView1.getText().toString();
			Hlog.i(true, TAG, "password key pressed");
			markNextIcon();
			break;
		case R.id.activity_box_password4:
			s4 = mCheckedTextView1.getText().toString();
			Hlog.i(true, TAG, "password key pressed");
			markNextIcon();
			break;
		case R.id.activity_box_password5:
			s5 = mCheckedTextView1.getText().toString();
			Hlog.i(true, TAG, "password key pressed");
			markNextIcon();
			break;
		case R.id.activity_box_password6:
			s6 = mCheckedTextView1.getText().toString();
			Hlog.i(true, TAG, "password key pressed");
			markNextIcon();
			break;
		case R.id.activity_box_password7:
			s7 = mCheckedTextView1.getText().toString();
			Hlog.i(true, TAG, "password key pressed");
			markNextIcon();
			break;
		case R.id.activity_box_password8:
			s8 = mCheckedTextView1.getText().toString();
			Hlog.i(true, TAG, "password key pressed");
			markNextIcon();
			break;
		case R.id.activity_box_password9:
			s9 = mCheckedTextView1.getText().toString();
			Hlog.i(true, TAG, "password key pressed");
			markNextIcon();
			break;
		case R.id.activity_box_password0:
			s0 = mCheckedTextView1.getText().toString();
			Hlog.i(true, TAG, "password key pressed");
			markNextIcon();
			break;
		case R.id.activity_box_password_cancel:
			// Cancel restores all six indicators to pic_sign1 and zeroes mDigitCount, so the next
			// key fills the first icon again. Both must change together, or the icons and the
			// counter drift apart.
			mImageViewIcon1.setBackgroundResource(R.drawable.pic_sign1);

			mImageViewIcon2.setBackgroundResource(R.drawable.pic_sign1);
			mImageViewIcon3.setBackgroundResource(R.drawable.pic_sign1);
			mImageViewIcon4.setBackgroundResource(R.drawable.pic_sign1);
			mImageViewIcon5.setBackgroundResource(R.drawable.pic_sign1);
			mImageViewIcon6.setBackgroundResource(R.drawable.pic_sign1);
			mDigitCount = 0;
			break;
		case R.id.forget_safe_password:
			// Recovery continues in GetPasswordPhoneActivity and this screen is finished, so
			// pressing back there does not return to the entry pad.
			mIntent = new Intent(LoginSafeBoxActivity.this,
					GetPasswordPhoneActivity.class);
			startActivity(mIntent);
			LoginSafeBoxActivity.this.finish();

			break;
		default:
			break;
		}

	}

	// 更新界面
	@Override
	public void refreshUIData(int position, RefreshDataFromDB.RefreshState mRefreshState,
			Object obj) {

	}

	/**
	 * Builds the icon array in display order on each call. With mDigitCount at 2, icons[2] (the
	 * third icon) turns to pic_sign and the count becomes 3. Once the count reaches 6 the guard
	 * skips the update, so extra key presses change nothing and the index never goes past the
	 * array.
	 */
	private void markNextIcon() {
		ImageView[] icons = { mImageViewIcon1, mImageViewIcon2, mImageViewIcon3, mImageViewIcon4,
				mImageViewIcon5, mImageViewIcon6 };
		if (mDigitCount < icons.length) {
			icons[mDigitCount++].setBackgroundResource(R.drawable.pic_sign);
		}
	}

}
