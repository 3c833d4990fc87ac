/*
 * Lets the user set the safety box password. Each edit updates the strength view and the commit
 * button. Commit checks the entry locally and sends it with XmppSendor.SetEncryptionKeyCommand,
 * and dataBase handles the reply. A successful reply carrying a SafeKey is stored on the
 * application object, then a navigation message goes to the host through
 * mMessageFromFagmentInterface. The isStartFromClassifcation flag, set from outside, picks which
 * code of each pair the back paths and the success path send, so it has to be set before the user
 * acts.
 */
package com.n2.familycloud.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.n2.familycloud.R;
import com.n2.familycloud.inface.XMPPCallback;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.ui.view.PassWordStrengthView;
import com.n2.familycloud.xmpp.XmppSendor;

import org.json.JSONException;
import org.json.JSONObject;

public class SafetyBoxPasswordFragment extends XMPPFragment implements View.OnClickListener {
	private static final String TAG = "SafetyBoxPasswordFragment";

	private Context mContext;
	private ImageView mPreviousStep;
	private PassWordStrengthView mPassWordStrengthView;
	private EditText mAffirmPasswprd;
	private Button mCommitSet;
	/**
	 * Defaults to false, so unless the setter is called the back and success paths send the second
	 * code of each pair (7 and 26).
	 */
	private boolean isStartFromClassifcation = false;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_saftybox_password, null);
		mContext = view.getContext();
		initView(view);
		return view;
	}

	private void initView(View view) {
		mPreviousStep = (ImageView) view
				.findViewById(R.id.iv_set_box_pwd_back);
		mPassWordStrengthView = (PassWordStrengthView) view
				.findViewById(R.id.pb_set_box_safety);
		mAffirmPasswprd = (EditText) view.findViewById(R.id.et_set_pwd_affirm);
		mCommitSet = (Button) view.findViewById(R.id.btn_set_box_pwd_commit);

		mPreviousStep.setOnClickListener(this);
		mCommitSet.setOnClickListener(this);
		mAffirmPasswprd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Runs after every edit. An empty field disables the commit button and shows the
			// inactive background, and any text enables it. In both cases the strength view is
			// given the current text.
			@Override
			public void afterTextChanged(Editable s) {
				String password = mAffirmPasswprd.getText().toString();
				if (password.length() == 0) {
					mCommitSet
							.setBackgroundResource(R.drawable.homeavtivity_button_false);
					mCommitSet.setEnabled(false);
				} else if (password.length() > 0) {
					mCommitSet
							.setBackgroundResource(R.drawable.homeactivity_button);
					mCommitSet.setEnabled(true);
				}
				mPassWordStrengthView.setPassWord(password);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_set_box_pwd_back:
			if (isStartFromClassifcation) {
				mMessageFromFagmentInterface.receiveMessage(
						11, 6, 0, null);
			} else {
				mMessageFromFagmentInterface.receiveMessage(
						11, 7, 0, null);
			}
			break;

		// Accepts 6 to 32 characters inclusive with no spaces. A 5-character entry shows the
		// at-least toast and a 33-character one shows the at-most toast, and nothing is sent in
		// either case.
		case R.id.btn_set_box_pwd_commit:
			String password = mAffirmPasswprd.getText().toString();
			if (password.length() < 6) {
				ReminderToast.show(mContext,
						R.string.login_sign_safe_password_atlaest);
			} else if (password.length() > 32) {
				ReminderToast.show(mContext,
						R.string.login_sign_safe_password_most);
			} else if (password.contains(" ")
					|| password.getBytes().length != password.length()) {
				ReminderToast.show(mContext,
						R.string.regis_sign_password_error_cn);
			} else {
				XmppSendor.SetEncryptionKeyCommand(mContext, mAppliation,
						password);
			}
			break;
		}
	}

	/**
	 * Only a SUCCESSED state is acted on. A JSON object without SafeKey returns before anything is
	 * stored or any navigation happens.
	 */
	@Override
	public void dataBase(XMPPCallback.CallbackState state, String param) {
		super.dataBase(state, param);
		Log.i(TAG, "dataBase -> param" + param);
		if (state == XMPPCallback.CallbackState.SUCCESSED) {
			String key = null;
			try {
				JSONObject jsonObject = new JSONObject(param);
				if (jsonObject.has("SafeKey"))
					key = jsonObject.getString("SafeKey");
				else
					return;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mAppliation.SetSafetyBoxPassword(key);
			// View.post queues the navigation on the main thread, whichever thread delivers this
			// callback.
			mAffirmPasswprd.post(new Runnable() {
				@Override
				public void run() {
					if (isStartFromClassifcation) {
						mMessageFromFagmentInterface.receiveMessage(
								13, 0, 0, null);
					} else {
						mMessageFromFagmentInterface.receiveMessage(
								13, 26, 0, null);
					}
				}
			});
		}
	}

	public void isStartFromClassifcation(boolean isStartFromClassifcation) {
		this.isStartFromClassifcation = isStartFromClassifcation;
	}

	/**
	 * Sends the same message as the back icon and returns true, so the key press counts as
	 * handled.
	 */
	@Override
	public boolean onKeyBack() {
		if (isStartFromClassifcation) {
			mMessageFromFagmentInterface.receiveMessage(
					11, 6, 0, null);
		} else {
			mMessageFromFagmentInterface.receiveMessage(
					11, 7, 0, null);
		}
		return true;
	}
}
