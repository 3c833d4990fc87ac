/*
 * Final step of password recovery, where the user enters a new password. A strength meter follows
 * every keystroke, and the reset button is enabled only while the field holds text. On reset the
 * password must be 6 to 32 characters, contain no space and use only single-byte characters; it is
 * then sent with the stored user name as command 116 through the inherited mAppliation XMPP
 * manager. The reply comes back through the authentication override, which on a successful 116
 * saves the password in the "n2" preferences and opens LoginActivity. The back key and back button
 * both return to GetPasswordPhoneActivity.
 */
package com.n2.familycloud.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.n2.familycloud.R;
import com.n2.familycloud.inface.XMPPCallback;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.ui.view.PassWordStrengthView;
import com.n2.familycloud.xmpp.ParseAppCommand;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title： 找回密码
 * @Description：设置新密码
 */
public class GetPasswordFinalActivity extends AuthenticationActivity implements
		View.OnClickListener {

	private static String TAG = "GetPasswordFinalActivity";
	private Context mContext;
	private Button mButtonReset, mButtonBack;
	private EditText mEditText;
	private PassWordStrengthView mPassWordStrengthView;
	/**
	 * Holds the entered password from the click until the asynchronous reply, and it is saved only
	 * on success.
	 */
	private String mNewPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getpassword_final);
		mContext = this;

		initView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking the repeat count keeps a held key from starting the previous screen again and
		// again; the event is still passed to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent mIntent = new Intent(mContext, GetPasswordPhoneActivity.class);
			startActivity(mIntent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * initView
	 */
	private void initView() {
		mButtonBack = (Button) findViewById(R.id.login_back);
		mButtonReset = (Button) findViewById(R.id.reset_password);
		mEditText = (EditText) findViewById(R.id.login_password);
		mPassWordStrengthView = (PassWordStrengthView) findViewById(R.id.pb_set_howsafety);

		mButtonBack.setOnClickListener(this);
		mButtonReset.setOnClickListener(this);

		// Disabled until the first text change enables it.
		mButtonReset.setEnabled(false);

		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mPassWordStrengthView.setPassWord(s.toString());
				// Disabling first and re-enabling only for non-empty text means clearing the field
				// brings back the disabled look.
				mButtonReset.setEnabled(false);
				mButtonReset
						.setBackgroundResource(R.drawable.homeavtivity_button_false);
				if (s.length() > 0) {
					mButtonReset.setEnabled(true);
					mButtonReset
							.setBackgroundResource(R.drawable.homeactivity_button);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login_back:
			Intent mIntent = new Intent(mContext, GetPasswordPhoneActivity.class);
			startActivity(mIntent);
			finish();
			break;
		case R.id.reset_password:
			// 验证6~32个字符
			mNewPassword = mEditText.getText().toString();
			SharedPreferences pref = mContext.getSharedPreferences(
					"n2", Context.MODE_PRIVATE);
			// Falls back to an empty string when no user name is stored.
			String userName = pref.getString("n2_user", "");
			
			if (mNewPassword.length() < 6) {
				ReminderToast.show(mContext, getString(R.string.login_sign_password_atlaest));
				// Returning ends the click handling, so no request is sent.
				return;
			}

			if (mNewPassword.length() > 32) {
				ReminderToast.show(mContext, getString(R.string.login_sign_password_most));
				return;
			}

			// getBytes uses the platform charset, which is UTF-8 on Android, so any non-ASCII
			// character is rejected: "pässword" has 8 characters but 9 bytes.
			if (mNewPassword.contains(" ")
					|| mNewPassword.getBytes().length != mNewPassword.length()) {
				ReminderToast.show(mContext, R.string.regis_sign_password_error_cn);
				return;
			}

			// 116: change password request
			mAppliation.getXmppInteractiveManager().sendMessageXpp(
					116, userName,
					mNewPassword);

			break;

		default:
			break;
		}

	}

	@Override
	public void authentication(XMPPCallback.CallbackState state, String result) {
		super.authentication(state, result);
		try {
			// A result that is not valid JSON only prints a stack trace.
			JSONObject jsonObject = new JSONObject(result);
			int type = ParseAppCommand.getType(jsonObject);
			// Other reply types and failed states are ignored, so the user stays on this screen.
			if (116 == type
					&& XMPPCallback.CallbackState.SUCCESSED == state) {
				// The toast and activity start are UI work, and runOnUiThread runs them on the
				// main thread, at once if already there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SharedPreferences pref = mContext.getSharedPreferences(
								"n2", Context.MODE_PRIVATE);
						SharedPreferences.Editor edit = pref.edit();
						edit.putString("n2_password", mNewPassword);
						// commit writes synchronously before the login screen opens.
						edit.commit();
						ReminderToast.show(mContext, R.string.modify_password_success);
						Intent mIntent = new Intent(mContext, LoginActivity.class);
						mContext.startActivity(mIntent);
						finish();
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
