/*
 * Recovers the safety password. The user retypes the account password, and if it equals
 * mAppliation.getPassword(), command 123 is sent over XMPP with an empty body. The authentication
 * callback parses the reply as JSON, and a successful type-123 reply shows a toast and asks the
 * host to switch screens through receiveMessage. isStartFromClassifcation, set by the host,
 * chooses the target code for the back icon, the back key and the success path.
 */
package com.n2.familycloud.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.n2.familycloud.R;
import com.n2.familycloud.inface.XMPPCallback;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.xmpp.ParseAppCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordFragment extends XMPPFragment implements View.OnClickListener {

	private ImageView mImageViewBack;
	private EditText mEditText;
	private Button mButton;
	/**
	 * Defaults to false. When true, every exit sends code 116 instead of 5 or 0.
	 */
	private boolean isStartFromClassifcation = false;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.forget_password_fragment, null);
		initView(view);
		return view;
	}
	public void isStartFromClassifcation(boolean isStart){
		isStartFromClassifcation = isStart;
	}
	private void initView(View view) {
		mImageViewBack = (ImageView) view.findViewById(R.id.iv_my_safebox_back);
		mEditText = (EditText) view.findViewById(R.id.et_set_pwd_affirm);
		mButton = (Button) view.findViewById(R.id.bt_my_safebox_into);
		mImageViewBack.setOnClickListener(this);
		mButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_my_safebox_back:
			if (isStartFromClassifcation) {
				mMessageFromFagmentInterface.receiveMessage(26, 116, 0, null);
			} else {
				mMessageFromFagmentInterface.receiveMessage(26, 5, 0, null);
			}
			break;

		case R.id.bt_my_safebox_into:
			String string = mEditText.getEditableText().toString();
			// Any mismatch shows error 30005 and sends nothing.
			if (string.equals(mAppliation.getPassword())) {
				mAppliation.getXmppInteractiveManager().sendMessageXpp(123, "");
			} else {
				ReminderToast.show(mContext, R.string.error_30005);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void authentication(XMPPCallback.CallbackState state, String s) {
		// s must be JSON. A parse failure is printed and ignored, and other types or states do
		// nothing.
		super.authentication(state, s);
		try {
			JSONObject jsonObject = new JSONObject(s);
			int type = ParseAppCommand.getType(jsonObject);
			if (123 == type) {
				if (XMPPCallback.CallbackState.SUCCESSED == state) {
					// The callback may arrive off the main thread, so the toast and navigation are
					// posted to the UI thread.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ReminderToast.show(mContext, R.string.found_safety_password_successed);
							if(isStartFromClassifcation){
								mMessageFromFagmentInterface.receiveMessage(26, 116, 0, null);
							}else{
								// A successful reset goes to code 0, not the 5 that the back icon
								// sends.
								mMessageFromFagmentInterface.receiveMessage(26, 0, 0, null);	
							}		
						}
					});
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The hardware back key returns 116 when opened from the classification screen, the same as the
	 * back icon, so the two paths match.
	 */
	@Override
	public boolean onKeyBack() {
		if (isStartFromClassifcation) {
			mMessageFromFagmentInterface.receiveMessage(26, 116, 0, null);
		} else {
			mMessageFromFagmentInterface.receiveMessage(26, 5, 0, null);
		}
		// true tells the caller the back key was handled.
		return true;
	}

	
}
