/*
 * Shows the security-phone screen and turns its taps into navigation messages. onCreateView
 * inflates and wires the views; onClick and onKeyBack only send numeric messages through
 * mMessageFromFagmentInterface, and the host acts on them. The screen keeps no state beyond its
 * views.
 */
package com.n2.familycloud.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.n2.familycloud.R;

/**
 * 我的密保: the account's security phone. Its row opens the phone change screens (48, 49) that
 * bind a new number; back returns to the Mine tab.
 */
@SuppressLint("InflateParams")
public class MySecretFragment extends BaseFragment implements View.OnClickListener {
	private Button mButtonBack;
	private TextView mTitleView;
	private RelativeLayout mSecretPhoneLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with a null parent, so its root gets no parent layout params; the
		// returned view is placed by the host.
		View secretView = inflater.inflate(R.layout.activity_my_secret, null);
		mButtonBack = (Button) secretView.findViewById(R.id.registration_back);
		mTitleView = (TextView) secretView.findViewById(R.id.tv_my_safebox);
		mSecretPhoneLayout = (RelativeLayout) secretView.findViewById(R.id.activity_check_secret_phone);
		mTitleView.setText(R.string.check_secret_phone);
		mButtonBack.setOnClickListener(this);
		mSecretPhoneLayout.setOnClickListener(this);
		return secretView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.registration_back:
			mMessageFromFagmentInterface.receiveMessage(3, 0, 0, null);
			break;
		case R.id.activity_check_secret_phone:
			// 112: opened from the Mine tab.
			mMessageFromFagmentInterface.receiveMessage(48, 112, 0, null);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyBack() {
		// Sends the same message 3 as the on-screen back button, so both ways out lead to the same
		// place. Returning true reports the key as handled here.
		mMessageFromFagmentInterface.receiveMessage(3, 0, 0, null);
		return true;
	}
}
