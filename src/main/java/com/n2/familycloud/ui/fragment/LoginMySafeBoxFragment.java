/*
 * Shows a ten-key pad for the safe-box password, with six indicator images for the digits typed.
 * Each key appends its label to num and calls onDigitEntered, which fills the matching indicator
 * and compares the whole entry with the application's password after every key. Cancel clears the
 * entry and the indicators. The back image and the back key send code 3, and the forget link opens
 * the phone-based password activity.
 */
package com.n2.familycloud.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.ui.GetPasswordPhoneActivity;

public class LoginMySafeBoxFragment extends BaseFragment implements View.OnClickListener {
	private Context mContext;
	/**
	 * Keys named by digit. The text each one shows is what gets appended to num, so the layout
	 * labels decide which digits are entered.
	 */
	private CheckedTextView mCheckedTextView0, mCheckedTextView1, mCheckedTextView2, mCheckedTextView3,
			mCheckedTextView4, mCheckedTextView5, mCheckedTextView6, mCheckedTextView7, mCheckedTextView8,
			mCheckedTextView9;
	private Button mButtonNumCancel, mButtonNumDelete;
	/**
	 * The six indicators, filled in typing order; no more than six can be filled.
	 */
	private ImageView mImageViewIcon1, mImageViewIcon2, mImageViewIcon3, mImageViewIcon4, mImageViewIcon5,
			mImageViewIcon6;
	private ImageView mImageViewBack;
	private TextView mTextViewForget;
	/**
	 * Holder for the entered digits.
	 */
	private String num = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_safebox_password, null);
		mContext = view.getContext();
		initView(view);
		return view;
	}

	private void initView(View view) {
		mImageViewBack = (ImageView) view.findViewById(R.id.iv_set_box_pwd_back);
		mImageViewIcon1 = (ImageView) view.findViewById(R.id.activity_safe_psw_icon1);
		mImageViewIcon2 = (ImageView) view.findViewById(R.id.activity_safe_psw_icon2);
		mImageViewIcon3 = (ImageView) view.findViewById(R.id.activity_safe_psw_icon3);
		mImageViewIcon4 = (ImageView) view.findViewById(R.id.activity_safe_psw_icon4);
		mImageViewIcon5 = (ImageView) view.findViewById(R.id.activity_safe_psw_icon5);
		mImageViewIcon6 = (ImageView) view.findViewById(R.id.activity_safe_psw_icon6);
		mCheckedTextView1 = (CheckedTextView) view.findViewById(R.id.activity_box_password1);
		mCheckedTextView2 = (CheckedTextView) view.findViewById(R.id.activity_box_password2);
		mCheckedTextView3 = (CheckedTextView) view.findViewById(R.id.activity_box_password3);
		mCheckedTextView4 = (CheckedTextView) view.findViewById(R.id.activity_box_password4);
		mCheckedTextView5 = (CheckedTextView) view.findViewById(R.id.activity_box_password5);
		mCheckedTextView6 = (CheckedTextView) view.findViewById(R.id.activity_box_password6);
		mCheckedTextView7 = (CheckedTextView) view.findViewById(R.id.activity_box_password7);
		mCheckedTextView8 = (CheckedTextView) view.findViewById(R.id.activity_box_password8);
		mCheckedTextView9 = (CheckedTextView) view.findViewById(R.id.activity_box_password9);
		mCheckedTextView0 = (CheckedTextView) view.findViewById(R.id.activity_box_password0);
		mButtonNumCancel = (Button) view.findViewById(R.id.activity_box_password_cancel);
		mButtonNumDelete = (Button) view.findViewById(R.id.activity_box_password_delete);
		mTextViewForget = (TextView) view.findViewById(R.id.forget_safe_password);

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

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_set_box_pwd_back:
			mMessageFromFagmentInterface.receiveMessage(3, 0, 0, null);
			break;
		case R.id.forget_safe_password:
			// Opens GetPasswordPhoneActivity from the view's context; num and the indicators are
			// left as they are.
			Intent mIntent = new Intent(mContext, GetPasswordPhoneActivity.class);
			startActivity(mIntent);
			break;
		// Cancel clears all six indicators back to the empty sign and drops the entered digits.
		case R.id.activity_box_password_cancel:
			mImageViewIcon1.setBackgroundResource(R.drawable.pic_sign1);
			mImageViewIcon2.setBackgroundResource(R.drawable.pic_sign1);
			mImageViewIcon3.setBackgroundResource(R.drawable.pic_sign1);
			mImageViewIcon4.setBackgroundResource(R.drawable.pic_sign1);
			mImageViewIcon5.setBackgroundResource(R.drawable.pic_sign1);
			mImageViewIcon6.setBackgroundResource(R.drawable.pic_sign1);
			num = "";
			break;
		// Each key appends its own digit to num and fills the next empty indicator.
		case R.id.activity_box_password1:
			num += mCheckedTextView1.getText().toString();
			onDigitEntered();
			break;
		case R.id.activity_box_password2:
			num += mCheckedTextView2.getText().toString();
			onDigitEntered();
			break;
		case R.id.activity_box_password3:
			num += mCheckedTextView3.getText().toString();
			onDigitEntered();
			break;
		case R.id.activity_box_password4:
			num += mCheckedTextView4.getText().toString();
			onDigitEntered();
			break;
		case R.id.activity_box_password5:
			num += mCheckedTextView5.getText().toString();
			onDigitEntered();
			break;
		case R.id.activity_box_password6:
			num += mCheckedTextView6.getText().toString();
			onDigitEntered();
			break;
		case R.id.activity_box_password7:
			num += mCheckedTextView7.getText().toString();
			onDigitEntered();
			break;
		case R.id.activity_box_password8:
			num += mCheckedTextView8.getText().toString();
			onDigitEntered();
			break;
		case R.id.activity_box_password9:
			num += mCheckedTextView9.getText().toString();
			onDigitEntered();
			break;
		case R.id.activity_box_password0:
			num += mCheckedTextView0.getText().toString();
			onDigitEntered();
			break;
		}
	}

	/**
	 * Fills the indicator of the digit just entered, and tells the host with code 13 once the
	 * entered digits are the safe-box password.
	 */
	private void onDigitEntered() {
		// Entry length maps to an indicator index: after the third key, num has length 3, so
		// icons[2] is filled.
		ImageView[] icons = { mImageViewIcon1, mImageViewIcon2, mImageViewIcon3, mImageViewIcon4,
				mImageViewIcon5, mImageViewIcon6 };
		// Entries longer than six digits fill no indicator, and this guard keeps the index within
		// 0 to 5. num still grows and is still compared below.
		if (num.length() <= icons.length) {
			icons[num.length() - 1].setBackgroundResource(R.drawable.pic_sign);
		}
		// The check runs after every digit, not only at six, so a password of any length matches
		// the moment it is fully typed. Once the entry is longer than the password, it can only
		// match again after Cancel. If the stored password is null, equals returns false and
		// nothing is sent.
		if (num.equals(mAppliation.getSafetyBoxpassword())) {
			mMessageFromFagmentInterface.receiveMessage(13, 0, 0, null);
		}
	}

	@Override
	public boolean onKeyBack() {
		mMessageFromFagmentInterface.receiveMessage(3, 0, 0, null);
		return true;
	}
}
