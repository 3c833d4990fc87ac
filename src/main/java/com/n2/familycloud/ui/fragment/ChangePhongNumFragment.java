/*
 * Shows the account's current mobile number, masked, and lets the user type a new one, reporting
 * the result to the host activity. Building the views sends query 118 with the user name. The
 * reply arrives in authentication, which stores the number and signals mUIHandler to set the tip
 * text. The Next and Back buttons and the hardware back key each pass a message code plus a target
 * code chosen from isStartFromCatalog, which callers set before the user acts.
 */
package com.n2.familycloud.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.inface.XMPPCallback;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.utils.ControlSoftInput;
import com.n2.familycloud.utils.SendCheckCodeUtils;
import com.n2.familycloud.xmpp.ParseAppCommand;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modify the classes mobile
 * 
 */

public class ChangePhongNumFragment extends XMPPFragment implements
		View.OnClickListener {

	private Button mButtonBack;// The back button
	private Button mButtonNext;// Next button
	private EditText mEditText;// Input box
    // Key words
	private static final int MESSAGE_PHONE_SUCCESS = 65537;
	private TextView mTipTextView;
	private String mPhoneNumber;
	/**
	 * Written by isFromMineFragment; no method in this class reads it.
	 */
	private boolean mIsFromeMineFra = true;
	// Do you start from the directory
	private PersonalInformationFragment.FromHere isStartFromCatalog = PersonalInformationFragment.FromHere.CatalogFragment;

	/**
	 * Built with the no-argument constructor, so it handles messages on the looper of the thread
	 * that constructs the fragment, letting authentication hand over the number without touching
	 * the TextView itself.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mUIHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (MESSAGE_PHONE_SUCCESS == msg.what) {
				// Assumes the fragment is still attached, since it reads resources through
				// getActivity.
				String tip = getActivity().getResources().getString(R.string.current_phone);
				// Masks the middle digits of a number at least 7 characters long, and shows a
				// shorter one as it is; an 11 digit number keeps 3 leading and 4 trailing digits.
				mTipTextView.setText(String.format(tip, mPhoneNumber.length() >= 7 ? mPhoneNumber.substring(
						0, 3) + "****" + mPhoneNumber.substring(7) : mPhoneNumber));

			}
		};
	};

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.change_phone_fragment, null);
		initView(view);
		return view;
	}

	// Initialize the views
	private void initView(View view) {
		mButtonNext = (Button) view.findViewById(R.id.activity_next_step);
		mButtonBack = (Button) view.findViewById(R.id.login_back);
		mEditText = (EditText) view.findViewById(R.id.get_check_num);
		// Get the focus
		mEditText.requestFocus();
		mEditText.setFocusable(true);
		// Display the soft keyboard
		ControlSoftInput.showSoftInput(mContext, mButtonNext);
		mTipTextView = (TextView) view.findViewById(R.id.current_phone);
		//Add a listener
		mButtonNext.setOnClickListener(this);
		mButtonBack.setOnClickListener(this);
		// Xpp to the server request cell phone number
		mAppliation.getXmppInteractiveManager().sendMessageXpp(118,
				mAppliation.getUserName());
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.activity_next_step:
			String checkNumber = mEditText.getText().toString();// phone number
			// An empty entry only shows a reminder; nothing is sent to the host.
			if (checkNumber.length() == 0) {
				ReminderToast.show(mContext, mContext.getResources().getString(R.string.ur_change_phone_num));
				break;
			}

			// A number that passes the mobile check goes to the host with code 49; the
			// CatalogFragment branch passes null rather than the typed number.
			if (SendCheckCodeUtils.isMobileNO(checkNumber)) {
				if (isStartFromCatalog == PersonalInformationFragment.FromHere.MineFragment) {
					// The Activity of incoming phone number
					mMessageFromFagmentInterface.receiveMessage(
							49, 112, 0,
							checkNumber);
				} else if (isStartFromCatalog == PersonalInformationFragment.FromHere.ClassificationFragment) {
					// Mobile phone number into the Activity
					mMessageFromFagmentInterface.receiveMessage(
							49, 113, 0,
							checkNumber);
				} else if (isStartFromCatalog == PersonalInformationFragment.FromHere.CatalogFragment ) {
					//identification code jump
					mMessageFromFagmentInterface.receiveMessage(
							49, 117, 0,
							null);
				}
			} else {
				// Non-empty input that fails the mobile check shows an error toast and stays on
				// this screen.
				ReminderToast.show(mContext, mContext.getResources().getString(R.string.mySecret_phoneNumber_error));
			}
			break;
		case R.id.login_back:
			// hide soft keyboard
			ControlSoftInput.hideSoftInput(mContext, mButtonBack);
			// back
			if (isStartFromCatalog == PersonalInformationFragment.FromHere.MineFragment) {
				// Back sends code 19 with the same target code that Next would use.
				mMessageFromFagmentInterface.receiveMessage(
						19, 112, 0, null);
			} else if(isStartFromCatalog == PersonalInformationFragment.FromHere.ClassificationFragment){
				mMessageFromFagmentInterface.receiveMessage(
						19, 113, 0, null);
			}else if (isStartFromCatalog == PersonalInformationFragment.FromHere.CatalogFragment) {
				//Back to personal information
				mMessageFromFagmentInterface.receiveMessage(
						19, 117, 0, null);
			}
			break;
		default:
			break;
		}

	}

	// Asynchronous listening
	public void authentication(XMPPCallback.CallbackState state, String result) {
		super.authentication(state, result);

		try {
			JSONObject jsonObject = new JSONObject(result);
			// Only type 118 is handled here; every reply has already passed through the superclass
			// call above.
			int type = ParseAppCommand.getType(jsonObject);
			// Mobile number query
			if (118 == type) {
				// A failed query leaves mPhoneNumber and the tip text unchanged.
				if (XMPPCallback.CallbackState.SUCCESSED == state) {
					// Get the phone number
					mPhoneNumber = jsonObject.getString("Mobile");
					mUIHandler.sendEmptyMessage(MESSAGE_PHONE_SUCCESS);
				}

				return;
			}
		} catch (JSONException e) {
			// A result that is not valid JSON or has no Mobile key is dropped without notice.
			return;
		}
	}

	public void isFromMineFragment(boolean isFromMineFra) {
		mIsFromeMineFra = isFromMineFra;
	}

	// Hardware back key
	@Override
	public boolean onKeyBack() {
		// Mirrors the Back button and returns true, so the key press counts as handled.
		ControlSoftInput.hideSoftInput(mContext, mButtonBack);
		if (isStartFromCatalog == PersonalInformationFragment.FromHere.MineFragment) {
			mMessageFromFagmentInterface.receiveMessage(
					19, 112, 0, null);
		} else if(isStartFromCatalog == PersonalInformationFragment.FromHere.ClassificationFragment){
			mMessageFromFagmentInterface.receiveMessage(
					19, 113, 0, null);
		}else if (isStartFromCatalog == PersonalInformationFragment.FromHere.CatalogFragment) {
			mMessageFromFagmentInterface.receiveMessage(
					19, 117, 0, null);
		}
		return true;
	}

	public void isStartFromCatalog(PersonalInformationFragment.FromHere fromMine) {
		// Should be called before the user taps Next or Back, since both read this value at click
		// time.
		isStartFromCatalog = fromMine;
	}
}
