/*
 * Lets the user change the safe-box password. The first field must match the password held by
 * mAppliation, the second holds the new one, and every edit or focus change reruns checkPassword,
 * which validates the fields and restyles the save button. Saving sends the new password through
 * the XMPP manager as message 319 and leaves with message 14. A later reply passed to receive is
 * checked against the new-password field, stored in shared preferences and, through mHandler,
 * confirmed with a toast and message 19.
 */
package com.n2.familycloud.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.n2.familycloud.R;
import com.n2.familycloud.log.Hlog;
import com.n2.familycloud.ui.toast.ReminderToast;

public class ModifySafeBoxFragment extends BaseFragment implements View.OnClickListener, TextWatcher {
	
	private Button mBackView;
	private EditText mEditTextPsw;
	private EditText mEditTextNewPsw;
	private Button  mButton;
	/**
	 * Set in onCreateView from the inflated root; being private here, it hides the inherited
	 * mContext that the other BaseFragment screens use.
	 */
	private Context mContext;
	private static final int MESSAGE_MODIFY_PASSWORD_FINISHED = 1000;
	
	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View root = inflater.inflate(R.layout.fragment_modify_safebox, null);
		mContext= root.getContext();
		initView(root);
		return root;
	}

	private void initView(View root) {
		mBackView = (Button) root.findViewById(R.id.fragment_modifypassword_back);
		mEditTextPsw = (EditText) root.findViewById(R.id.fragment_modifypassword);
		mEditTextNewPsw = (EditText) root.findViewById(R.id.fragment_modify_newpassword);
		mButton = (Button) root.findViewById(R.id.fragment_modify_password_save);
		mBackView.setOnClickListener(this);
		mButton.setOnClickListener(this);
		// Acts only while the original field does not match. Gaining focus clears the field, which
		// through the text watcher runs checkPassword again. Losing focus shows an empty-field
		// prompt if nothing was typed and a wrong-password prompt otherwise. A matching field is
		// left as it is.
		mEditTextPsw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!checkPassword()) {
					if (hasFocus) {
						mEditTextPsw.setText("");
					} else {
						if (mEditTextPsw.length() == 0) {
							ReminderToast.show(
									mContext,
									getString(R.string.dialog_input_orignial_password));
						} else {
							ReminderToast.show(mContext, getString(R.string.mine_pswwrong_reinput));
						}
					}
				}
			}
		});
		mEditTextPsw.addTextChangedListener(this);
		mEditTextNewPsw.addTextChangedListener(this);
	}

	public void receive(int title, String json) {
		Hlog.i(true, "ModifyPasswordFragment", "JSON received");
		if (json != null) {
			// Only a reply equal to the text now in the new-password field is stored; any other
			// value, or null, is dropped without feedback. commit writes synchronously, before the
			// finish message is posted.
			if (json.equals(mEditTextNewPsw.getText().toString())) {
				SharedPreferences sp = mContext.getSharedPreferences("hybroad",0);  
				SharedPreferences.Editor editor = sp.edit();  
				editor.putString("hybroad_password",json);  
				editor.commit() ; 
				// The toast and navigation go through mHandler, which is bound to the looper of
				// the thread that created the fragment, so they run there whichever thread calls
				// receive.
				mHandler.sendEmptyMessage(MESSAGE_MODIFY_PASSWORD_FINISHED);
			}
		}
	}
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MESSAGE_MODIFY_PASSWORD_FINISHED) {
				ReminderToast.show(mContext,mContext.getString(R.string.modifypassword_success));
				mMessageFromFagmentInterface.receiveMessage(19, 0, 0, null);
			}
		};
	};
	/**
	 * Returns whether the original field equals the stored safe-box password. It also enables the
	 * save button only when that holds and the new field is non-empty. Example: a correct original
	 * with an empty new field returns true but leaves the button disabled.
	 */
	private boolean checkPassword() {
		String original = new StringBuilder(String.valueOf(mAppliation.getSafetyBoxpassword())).toString();
		String orderNumber  = new StringBuilder(String.valueOf(mEditTextPsw.getText().toString())).toString();
		String newNumber  = new StringBuilder(String.valueOf(mEditTextNewPsw.getText().toString())).toString();
		boolean isOrignal = original.equals(orderNumber);

		if (newNumber.length() > 0 && isOrignal) {
			mButton.setBackgroundResource(R.drawable.homeactivity_button);
			mButton.setEnabled(true);
		} else {
			mButton.setBackgroundResource(R.drawable.homeavtivity_button_false);
			mButton.setEnabled(false);
		}
		return isOrignal;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_modifypassword_back:
			mMessageFromFagmentInterface.receiveMessage(14, 0, 0, null);
			break;
		case R.id.fragment_modify_password_save:
			// The new password must be 6 to 32 characters inclusive. Five characters gets the
			// too-short toast and 33 the too-long one; in both cases nothing is sent and the
			// screen stays.
			String newNumber  = new StringBuilder(String.valueOf(mEditTextNewPsw.getText().toString())).toString();
			if (newNumber.length() < 6) {
				ReminderToast.show(mContext, mContext.getString(R.string.login_sign_password_atlaest_new));
			} else if (newNumber.length() > 32) {
				ReminderToast.show(mContext, mContext.getString(R.string.login_sign_password_most_new));
			} else {
				ReminderToast.show(mContext, mContext.getString(R.string.mine__change_safeboxpassword));
				mAppliation.getXmppInteractiveManager().sendMessageXpp(319, newNumber);
				// Message 14 is posted right after sending, without waiting for the reply that
				// receive handles.
				mMessageFromFagmentInterface.receiveMessage(14, 0, 0, null);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyBack() {
		mMessageFromFagmentInterface.receiveMessage(14, 0, 0, null);
		return true;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		checkPassword();
	}
}
