/*
 * Collects a six-digit safe-box password from an on-screen keypad. Each digit key appends its own
 * text to password, keys 1 to 6 also mark the indicator icon with the same number, and cancel
 * clears both. After every click the length is checked; reaching exactly six posts message 36 and
 * sends the password through the XMPP manager as message 319. The reply arrives in receviceJson,
 * which stores it with mAppliation.SetSafetyBoxPassword, the value that ModifySafeBoxFragment
 * later compares against.
 */
package com.n2.familycloud.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.n2.familycloud.R;
import com.n2.familycloud.inface.RefreshDataFromDB;

import java.util.ArrayList;
import java.util.List;

public class SetSafeBoxPswFragment extends BaseFragment implements View.OnClickListener{
	
	private ImageView mImageViewBack;
	private ImageView mImageViewIcon1;
	private ImageView mImageViewIcon2;
	private ImageView mImageViewIcon3;
	private ImageView mImageViewIcon4;
	private ImageView mImageViewIcon5;
	private ImageView mImageViewIcon6;

	private CheckedTextView mCheckedTextView1;
	private CheckedTextView mCheckedTextView2;
	private CheckedTextView mCheckedTextView3;
	private CheckedTextView mCheckedTextView4;
	private CheckedTextView mCheckedTextView5;
	private CheckedTextView mCheckedTextView6;
	private CheckedTextView mCheckedTextView7;
	private CheckedTextView mCheckedTextView8;
	private CheckedTextView mCheckedTextView9;
	private CheckedTextView mCheckedTextView0;

	private Button mButtonNumCancel;
	private Button mButtonNumDelete;
	/**
	 * Digits entered so far, as text. Only cancel resets it; sending does not.
	 */
	private String password = "";

	/** 用于数据存放 */
	private String number0 = "0";
	private String number1 = "1";
	private String number2 = "2";
	private String number3 = "3";
	private String number4 = "4";
	private String number5 = "5";
	private String number6 = "6";
	private String number7 = "7";
	private String number8 = "8";
	private String number9 = "9";
	private static final String TAG = "SetSafeBoxPswFragment";

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.activity_set_safe_box_psw, null);
		initView(root);
		initdata(root);
		return root;
	}
	/**
	 * 初始化
	 * 
	 * @param root
	 */
	private void initdata(View root) {
		List<String> list_temp = new ArrayList<String>();
		if (list_temp.size() == 1) {
			mImageViewIcon1.setBackgroundResource(R.drawable.pic_sign);
		}
		if (list_temp.size() == 2) {
			mImageViewIcon1.setBackgroundResource(R.drawable.pic_sign);
			mImageViewIcon2.setBackgroundResource(R.drawable.pic_sign);
		}
		if (list_temp.size() == 3) {
			mImageViewIcon1.setBackgroundResource(R.drawable.pic_sign);
			mImageViewIcon2.setBackgroundResource(R.drawable.pic_sign);
			mImageViewIcon3.setBackgroundResource(R.drawable.pic_sign);
		}
		if (list_temp.size() == 4) {
			mImageViewIcon1.setBackgroundResource(R.drawable.pic_sign);
			mImageViewIcon2.setBackgroundResource(R.drawable.pic_sign);
			mImageViewIcon3.setBackgroundResource(R.drawable.pic_sign);
			mImageViewIcon4.setBackgroundResource(R.drawable.pic_sign);
		}
		if (list_temp.size() == 5) {
			mImageViewIcon1.setBackgroundResource(R.drawable.pic_sign);
			mImageViewIcon2.setBackgroundResource(R.drawable.pic_sign);
			mImageViewIcon3.setBackgroundResource(R.drawable.pic_sign);
			mImageViewIcon4.setBackgroundResource(R.drawable.pic_sign);
			mImageViewIcon5.setBackgroundResource(R.drawable.pic_sign);
		}
		if (list_temp.size() == 6) {
			mImageViewIcon1.setBackgroundResource(R.drawable.pic_sign);
			mImageViewIcon2.setBackgroundResource(R.drawable.pic_sign);
			mImageViewIcon3.setBackgroundResource(R.drawable.pic_sign);
			mImageViewIcon4.setBackgroundResource(R.drawable.pic_sign);
			mImageViewIcon5.setBackgroundResource(R.drawable.pic_sign);
			mImageViewIcon6.setBackgroundResource(R.drawable.pic_sign);
		}
		list_temp.add("");
		list_temp.add("");
		list_temp.add("");
		list_temp.add("");
		list_temp.add("");
		list_temp.add("");
		list_temp.add("");
	}

	/**
	 * init view
	 * 初始化view
	 * @param root
	 */
	private void initView(View root) {
		// All keys, cancel, delete and back share this fragment as their click listener, so
		// onClick tells them apart by view id.
		mImageViewBack = (ImageView) root.findViewById(R.id.iv_set_box_pwd_back);
		mImageViewIcon1 = (ImageView) root.findViewById(R.id.activity_safe_psw_icon1);
		mImageViewIcon2 = (ImageView) root.findViewById(R.id.activity_safe_psw_icon2);
		mImageViewIcon3 = (ImageView) root.findViewById(R.id.activity_safe_psw_icon3);
		mImageViewIcon4 = (ImageView) root.findViewById(R.id.activity_safe_psw_icon4);
		mImageViewIcon5 = (ImageView) root.findViewById(R.id.activity_safe_psw_icon5);
		mImageViewIcon6 = (ImageView) root.findViewById(R.id.activity_safe_psw_icon6);
		mCheckedTextView1 = (CheckedTextView) root.findViewById(R.id.activity_box_password1);
		mCheckedTextView2 = (CheckedTextView) root.findViewById(R.id.activity_box_password2);
		mCheckedTextView3 = (CheckedTextView) root.findViewById(R.id.activity_box_password3);
		mCheckedTextView4 = (CheckedTextView) root.findViewById(R.id.activity_box_password4);
		mCheckedTextView5 = (CheckedTextView) root.findViewById(R.id.activity_box_password5);
		mCheckedTextView6 = (CheckedTextView) root.findViewById(R.id.activity_box_password6);
		mCheckedTextView7 = (CheckedTextView) root.findViewById(R.id.activity_box_password7);
		mCheckedTextView8 = (CheckedTextView) root.findViewById(R.id.activity_box_password8);
		mCheckedTextView9 = (CheckedTextView) root.findViewById(R.id.activity_box_password9);
		mCheckedTextView0 = (CheckedTextView) root.findViewById(R.id.activity_box_password0);
		mButtonNumCancel = (Button) root.findViewById(R.id.activity_box_password_cancel);
		mButtonNumDelete = (Button) root.findViewById(R.id.activity_box_password_delete);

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

	@Override
	public void onClick(View arg0) {
		// Every click, whatever its id, falls through to the length check after the switch,
		// including ids that have no case.
		switch (arg0.getId()) {
		case R.id.iv_set_box_pwd_back:
			mMessageFromFagmentInterface.receiveMessage(11, 0, 0, null);
			break;
		case R.id.activity_box_password1:
			// Appends whatever text the key view shows. The icon marked is tied to the key, not to
			// how many digits are already entered: pressing 3 first marks icon 3 while icons 1 and
			// 2 stay unmarked.
			password += mCheckedTextView1.getText().toString();
			mImageViewIcon1.setBackgroundResource(R.drawable.pic_sign);
			break;
		case R.id.activity_box_password2:
			password += mCheckedTextView2.getText().toString();
			mImageViewIcon2.setBackgroundResource(R.drawable.pic_sign);
			break;
		case R.id.activity_box_password3:
			password += mCheckedTextView3.getText().toString();
			mImageViewIcon3.setBackgroundResource(R.drawable.pic_sign);
			break;
		case R.id.activity_box_password4:
			password += mCheckedTextView4.getText().toString();
			mImageViewIcon4.setBackgroundResource(R.drawable.pic_sign);
			break;
		case R.id.activity_box_password5:
			password += mCheckedTextView5.getText().toString();
			mImageViewIcon5.setBackgroundResource(R.drawable.pic_sign);
			break;
		case R.id.activity_box_password6:

			password += mCheckedTextView6.getText().toString();
			mImageViewIcon6.setBackgroundResource(R.drawable.pic_sign);
			break;
		case R.id.activity_box_password7:
			// Keys 7, 8, 9 and 0 extend the password without marking any icon.
			password += mCheckedTextView7.getText().toString();
			break;
		case R.id.activity_box_password8:
			password += mCheckedTextView8.getText().toString();
			break;
		case R.id.activity_box_password9:
			password += mCheckedTextView9.getText().toString();
			break;
		case R.id.activity_box_password_cancel:
			// Cancel empties the password and returns all six icons to pic_sign1.
			password = "";
			mImageViewIcon1.setBackgroundResource(R.drawable.pic_sign1);
			mImageViewIcon2.setBackgroundResource(R.drawable.pic_sign1);
			mImageViewIcon3.setBackgroundResource(R.drawable.pic_sign1);
			mImageViewIcon4.setBackgroundResource(R.drawable.pic_sign1);
			mImageViewIcon5.setBackgroundResource(R.drawable.pic_sign1);
			mImageViewIcon6.setBackgroundResource(R.drawable.pic_sign1);
			break;
		case R.id.activity_box_password0:
			password += mCheckedTextView0.getText().toString();
			break;
		default:
			break;
		}
		List<String> list_temp = new ArrayList<String>();
		list_temp.add(number0);
		list_temp.add(number1);
		list_temp.add(number2);
		list_temp.add(number3);
		list_temp.add(number4);
		list_temp.add(number5);
		list_temp.add(number6);
		list_temp.add(number7);
		list_temp.add(number8);
		list_temp.add(number9);
        // Fires only when the length is exactly 6. Example: six key presses give length 6 and
        // trigger the send. A seventh press makes it 7, so the send is not repeated, and the
        // length never returns to 6 until cancel resets it.
        if (password.length() == 6){
        	// Message 36 is posted before the password is sent.
        	mMessageFromFagmentInterface.receiveMessage(36, 0, 0, null);
        	mAppliation.getXmppInteractiveManager().sendMessageXpp(319, password);
        }
	}

	/**
	 * Stores the password only when state is success and json is non-null, then posts message 13.
	 * Any other outcome only logs and keeps this screen; type is not consulted.
	 */
	public void receviceJson(int type, RefreshDataFromDB.RefreshState state, String json) {
		if (RefreshDataFromDB.RefreshState.success == state && json != null) {
			mAppliation.SetSafetyBoxPassword(json);
			mMessageFromFagmentInterface.receiveMessage(13, 0, 0, null);
		} else {
			Log.e(TAG, "Password = NULL");
		}
	}

	
	@Override
	public boolean onKeyBack() {
		// Consumes the back key and posts message 11, as the back image does.
		mMessageFromFagmentInterface.receiveMessage(11, 0, 0, null);
		return true;
	}
}
