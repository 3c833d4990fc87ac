/*
 * Shows a screen with a back button and an open button, each of which only sends a message code to
 * the host through mMessageFromFagmentInterface. The isStartFromClassifcation flag chooses the
 * codes: back sends 0 or 3, and open sends 12 with 6 or 7.
 */
package com.n2.familycloud.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.n2.familycloud.R;

public class SafetyBoxOpenFragment extends BaseFragment implements
		OnClickListener {

	private static final String TAG = "SaftyBoxOpenFragment";
	private ImageView mBackView;
	private Button mOpenBtn;
	private boolean isStartFromClassifcation = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent; the container is not used.
		View view = inflater.inflate(R.layout.fragment_open_saftybox, null);
		initView(view);
		return view;
	}

	private void initView(View view) {

		mBackView = (ImageView) view.findViewById(R.id.fragment_open_saftybox_back);
		mOpenBtn = (Button) view.findViewById(R.id.fragment_open_saftybox_open);
		mBackView.setOnClickListener(this);
		mOpenBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fragment_open_saftybox_back:
			if (isStartFromClassifcation) {
				mMessageFromFagmentInterface.receiveMessage(0, 0, 0, null);
			} else {
				mMessageFromFagmentInterface.receiveMessage(3, 0, 0, null);
			}
			break;
		case R.id.fragment_open_saftybox_open:
			if (isStartFromClassifcation) {
				mMessageFromFagmentInterface.receiveMessage(12, 6, 0, null);
			} else {
				mMessageFromFagmentInterface.receiveMessage(12,
						7, 0, null);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Set by the host before the fragment is used; it defaults to false.
	 */
	public void isStartFromClassifcation(boolean isStartFromClassifcation) {
		this.isStartFromClassifcation = isStartFromClassifcation;
	}

	/**
	 * Same back codes as the back button, and returns true to report the key as handled.
	 */
	@Override
	public boolean onKeyBack() {
		if (isStartFromClassifcation) {
			mMessageFromFagmentInterface.receiveMessage(0, 0, 0, null);
		} else {
			mMessageFromFagmentInterface.receiveMessage(3, 0, 0, null);
		}
		return true;
	}
}
