/*
 * Inflates the nickname screen, whose only wired control is a back button; tapping it sends code
 * 19 with 0 to mMessageFromFagmentInterface, and onKeyBack returns false so the back key is never
 * claimed here.
 */
package com.n2.familycloud.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.n2.familycloud.R;

@SuppressLint("InflateParams")
public class ModifyNickNameFragment extends BaseFragment implements View.OnClickListener {

	private Button mBackView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.fragment_modify_nickname,
				null);

		initView(view);

		return view;
	}

	private void initView(View view) {
		mBackView = (Button) view
				.findViewById(R.id.fragment_modifynickname_back);
		mBackView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fragment_modifynickname_back:
				// Same first code as the mine header tap, but with 0 as the second argument where
				// that tap sends 112.
				mMessageFromFagmentInterface.receiveMessage(19, 0, 0, null);
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyBack() {
		return false;
	}

}
