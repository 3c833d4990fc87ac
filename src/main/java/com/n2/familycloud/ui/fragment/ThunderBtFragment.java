/*
 * Offers two targets, the phone and the home cloud, and forwards each click to the host as a
 * numbered message through mMessageFromFagmentInterface.
 */
package com.n2.familycloud.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.n2.familycloud.R;

public class ThunderBtFragment extends BaseFragment implements View.OnClickListener {
	private View  mView;
	private Button mButtonMore;
	private Button mButtonBack;
	private RelativeLayout mThunderMyphone;
	private RelativeLayout mThunderHomeCloud;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mContext comes from BaseFragment and is set here before initView runs.
		mView = inflater.inflate(R.layout.lib_thunder_bt_fragment, null);
		mContext = mView.getContext();
		initView(mView);
		return mView;
	}
	
	private void initView(View mView ){
		mButtonMore = (Button) mView.findViewById(R.id.thunder_bt_more);
		mButtonBack = (Button) mView.findViewById(R.id.thunder_bt_back);
		mThunderMyphone = (RelativeLayout) mView.findViewById(R.id.Thunder_Myphone);
		mThunderHomeCloud = (RelativeLayout) mView.findViewById(R.id.Thunder_Homecloud);
		mButtonMore.setOnClickListener(this);
		mButtonBack.setOnClickListener(this);
		mThunderMyphone.setOnClickListener(this);
		mThunderHomeCloud.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button sends 56, while the hardware back key in onKeyBack sends 32.
		case R.id.thunder_bt_back:			
			mMessageFromFagmentInterface.receiveMessage(56, 0, 0, null);
			break;
		case R.id.Thunder_Myphone:
			mMessageFromFagmentInterface.receiveMessage(8, 2, 0, null);
			break;
		case R.id.Thunder_Homecloud:
			mMessageFromFagmentInterface.receiveMessage(11113, 0, 0, null);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends message 32 and always returns true, consuming the key.
	 */
	@Override
	public boolean onKeyBack() {
		mMessageFromFagmentInterface.receiveMessage(32, 0, 0, null);
		return true;
	}
	
}
