/*
 * Gives each fragment in the app three things: the hosting activity as its context, that same
 * activity as the MessageFromFagmentInterface it sends messages to, and the application object.
 * The lifecycle calls onAttach before onCreate, so all three are set once onCreate returns.
 */
package com.n2.familycloud.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.inface.HardwareBackListener;
import com.n2.familycloud.inface.MessageFromFagmentInterface;

/**
 * The base class for Fragment in this app.
 * */
public abstract class BaseFragment extends Fragment implements
		HardwareBackListener {
	protected Context mContext;
	protected MessageFromFagmentInterface mMessageFromFagmentInterface;
	protected HybroadApplication mAppliation;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;

		try {
			// The host activity must implement the interface; otherwise attaching fails with a
			// ClassCastException naming the activity.
			mMessageFromFagmentInterface = (MessageFromFagmentInterface) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement MessageFromFagmentInterface");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppliation = (HybroadApplication) getActivity().getApplication();
	}
}
