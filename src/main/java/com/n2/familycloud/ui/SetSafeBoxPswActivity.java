/*
 * Shows a safe-box password screen with ten digit keys and six indicator icons. Each digit tap
 * goes through onClick to markNextIcon, which fills the next icon and advances mDigitCount, so the
 * filled icons count the taps. Cancel resets all six icons and the count to zero, and back closes
 * the activity. initView binds and wires the views after the layout is set, so it must run before
 * any click can arrive.
 */
package com.n2.familycloud.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.n2.familycloud.R;
import com.n2.familycloud.inface.RefreshDataFromDB;
import com.n2.familycloud.log.Hlog;

public class SetSafeBoxPswActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "SetSafeBoxPswActivity";
	/**
	 * Back button plus the six indicator icons, which markNextIcon fills left to right and cancel
	 * resets.
	 */
	private ImageView mImageViewBack, mImageViewIcon1, mImageViewIcon2, mImageViewIcon3, mImageViewIcon4,
			mImageViewIcon5, mImageViewIcon6;
	/**
	 * The ten digit keys; initView registers each with this activity, so every tap reaches onClick
	 * and is told apart by view id.
	 */
	private CheckedTextView mCheckedTextView1, mCheckedTextView2, mCheckedTextView3, mCheckedTextView4,
			mCheckedTextView5, mCheckedTextView6, mCheckedTextView7, mCheckedTextView8, mCheckedTextView9,
			mCheckedTextView0;
	private Button mButtonNumCancel, mButtonNumDelete;
	/**
	 * Number of indicators filled so far, kept in 0..6; it is also the index of the next icon to
	 * fill and starts at the int default of 0.
	 */
	private int mDigitCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_safe_box_psw);
		// initView must follow setContentView because findViewById searches the layout just set;
		// earlier, the lookups would return null and the setOnClickListener calls would throw
		// NullPointerException.
		initView();
	}

	/**
	 * Looks up every view once and makes this activity the single click listener for back, the ten
	 * digits, cancel and delete.
	 */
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
	}

	/**
	 * Left empty, so data refresh notifications from the base activity leave this screen
	 * unchanged.
	 */
	@Override
	public void refreshUIData(int cmdtype, RefreshDataFromDB.RefreshState state, Object object) {

	}

	/**
	 * Every digit case reads the text of mCheckedTextView1, not the tapped key; no key value is
	 * logged.
	 */
	@Override
	public void onClick(View v) {
		// Ids with no case below reach default and change nothing.
		switch (v.getId()) {
		case R.id.iv_set_box_pwd_back:
			finish();
			break;
		// Each digit fills the next empty indicator, so the filled icons show how many digits were
		// entered.
		case R.id.activity_box_password1:
			String s1 = mCheckedTextView1.getText().toString();
			Hlog.i(true, TAG, "password key pressed");
			markNextIcon();
			break;
		case R.id.activity_box_password2:
			String s2 = mCheckedTextView1.getText().toString();
			Hlog.i(true, TAG, "password key pressed");
			markNextIcon();
			break;
		case R.id.activity_box_password3:
			String s3 = mCheckedTextView1.getText().toString();
			Hlog.i(true, TAG, "password key pressed");
			markNextIcon();

			break;
		case R.id.activity_box_password4:
			String s4 = mCheckedTextView1.getText().toString();
			Hlog.i(true, TAG, "password key pressed");
			markNextIcon();

			break;
		case R.id.activity_box_password5:
			String s5 = mCheckedTextView1.getText().toString();
			Hlog.i(true, TAG, "password key pressed");
			markNextIcon();

			break;
		case R.id.activity_box_password6:
			String s6 = mCheckedTextView1.getText().toString();
			Hlog.i(true, TAG, "password key pressed");
			markNextIcon();

			break;
		// Digits 7, 8, 9 and 0 also fill the next indicator.
		case R.id.activity_box_password7:
			String s7 = mCheckedTextView1.getText().toString();
			Hlog.i(true, TAG, "password key pressed");
			markNextIcon();
			break;
		case R.id.activity_box_password8:
			String s8 = mCheckedTextView1.getText().toString();
			Hlog.i(true, TAG, "password key pressed");
			markNextIcon();
			break;
		case R.id.activity_box_password9:
			String s9 = mCheckedTextView1.getText().toString();
			Hlog.i(true, TAG, "password key pressed");
			markNextIcon();
			break;
		case R.id.activity_box_password0:
			String s0 = mCheckedTextView1.getText().toString();
			Hlog.i(true, TAG, "password key pressed");
			markNextIcon();
			break;

		// Returns every indicator to the empty drawable and zeroes the count so the next digit
		// fills icon1 again; for example, after four taps mDigitCount is 4, cancel sets it to 0,
		// and the next tap fills icon1.
		case R.id.activity_box_password_cancel:
			mImageViewIcon1.setBackgroundResource(R.drawable.pic_sign1);
			mImageViewIcon2.setBackgroundResource(R.drawable.pic_sign1);
			mImageViewIcon3.setBackgroundResource(R.drawable.pic_sign1);
			mImageViewIcon4.setBackgroundResource(R.drawable.pic_sign1);
			mImageViewIcon5.setBackgroundResource(R.drawable.pic_sign1);
			mImageViewIcon6.setBackgroundResource(R.drawable.pic_sign1);
			mDigitCount = 0;

			break;

		default:
			break;
		}
	}

	/**
	 * Rebuilds the icons in display order on each call, paints icons[mDigitCount] with pic_sign,
	 * then increments the count; with a count of 2 it fills icon3 and leaves the count at 3.
	 */
	private void markNextIcon() {
		ImageView[] icons = { mImageViewIcon1, mImageViewIcon2, mImageViewIcon3, mImageViewIcon4,
				mImageViewIcon5, mImageViewIcon6 };
		// Keeps the index within 0..5, so a seventh and any later tap changes nothing until cancel
		// resets the count.
		if (mDigitCount < icons.length) {
			icons[mDigitCount++].setBackgroundResource(R.drawable.pic_sign);
		}
	}
}
