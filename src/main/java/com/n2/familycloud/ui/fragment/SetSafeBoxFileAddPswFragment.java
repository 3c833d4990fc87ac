/*
 * Asks for a safe-box password and checks only its length. An empty field, fewer than 6 characters
 * or more than 32 each get their own toast, while 6 to 32 shows a success toast and posts message
 * 35. The back button and the back key both post message 37.
 */
package com.n2.familycloud.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.n2.familycloud.R;
import com.n2.familycloud.ui.toast.ReminderToast;

public class SetSafeBoxFileAddPswFragment extends BaseFragment implements View.OnClickListener{

	private Button mButtonSet;
	private Button mButtonBack;
	private EditText get_check_num;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.set_safe_box_file_add_psw, null);
		initView(root);
		return root;
	}

	/**
	 * 初始化view
	 * 
	 * @param root
	 */
	private void initView(View root) {
		mButtonSet = (Button) root.findViewById(R.id.activity_next_step);
		mButtonBack = (Button) root.findViewById(R.id.login_back);
		get_check_num = (EditText) root.findViewById(R.id.get_check_num);
		mButtonSet.setOnClickListener(this);
		mButtonBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Read on every click, including back, where the value is ignored.
		String mButtonSetPsw = get_check_num.getText().toString();
		switch (view.getId()) {
		case R.id.login_back:
			mMessageFromFagmentInterface.receiveMessage(37, 0, 0, null);
			break;
		case R.id.activity_next_step:
			// Empty is tested first so it gets its own prompt instead of the too-short one; the
			// bounds are inclusive, so 6 and 32 characters both pass.
			if (mButtonSetPsw.length() == 0) {
				ReminderToast.show(mContext,getString(R.string.mySecret_safebox_input));
			} else if (mButtonSetPsw.length() < 6) {
				ReminderToast.show(mContext,getString(R.string.login_sign_password_atlaest));
			} else if (mButtonSetPsw.length() > 32) {
				ReminderToast.show(mContext,getString(R.string.login_sign_password_most));
			} else {
				ReminderToast.show(mContext,getString(R.string.mySecret_safebox_success));
				mMessageFromFagmentInterface.receiveMessage(35, 0, 0, null);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyBack() {
		
		mMessageFromFagmentInterface.receiveMessage(37, 0, 0, null);
		
		return true;
	}
}
