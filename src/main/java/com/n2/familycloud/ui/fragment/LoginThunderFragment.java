/*
 * Shows a login prompt whose two buttons only report to the host: the back button and the back key
 * send code 31, and the next-step button sends code 32.
 */
package com.n2.familycloud.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.n2.familycloud.R;

public class LoginThunderFragment extends BaseFragment implements View.OnClickListener {
	private Button mButtonSet;
	private Button mButtonBack;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.login_thunder, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		mButtonSet = (Button) view.findViewById(R.id.activity_next_step);
		mButtonBack = (Button) view.findViewById(R.id.login_back);
		mButtonSet.setOnClickListener(this);
		mButtonBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_back:
			mMessageFromFagmentInterface.receiveMessage(31, 0, 0, null);
			break;
		case R.id.activity_next_step:
			mMessageFromFagmentInterface.receiveMessage(32, 0, 0, null);
			break;
		}
	}

	@Override
	public boolean onKeyBack() {
		mMessageFromFagmentInterface.receiveMessage(31, 0, 0, null);
		return true;
	}
}
