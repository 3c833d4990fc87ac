/*
 * The last sign-up step. It takes the phone number verified on the previous screen, checks the
 * user name and password locally, then sends the register command and shows a wait overlay. The
 * reply arrives through authentication, which hands it to the handler so that the UI changes run
 * on the main thread. On success the handler saves the credentials and opens login; on failure it
 * re-enables the button. mUserName and mPassword are written by regist and read by the handler, so
 * they hold the values that were sent.
 */
package com.n2.familycloud.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.inface.XMPPCallback;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.ui.view.PassWordStrengthView;
import com.n2.familycloud.utils.ControlSoftInput;
import com.n2.familycloud.xmpp.ParseAppCommand;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title： 注册
 * @Description：手机号验证后设置用户名和密码，发送101注册
 */
public class RegistrationActivity extends AuthenticationActivity implements
		View.OnClickListener {

	private static final String TAG = "RegistrationActivity";
	/**
	 * Message codes for the handler; only these two values are acted on.
	 */
	private static final int MESSAGE_REGIST_SUCCESS = 0x10001;
	private static final int MESSAGE_REGIST_FAILED = 0x10002;

	private Context mContext;
	private Button mButtonBack, mButtonDone;
	private TextView mAccountView;
	private EditText mUserEditText, mPasswordEditText, mPasswordAgainEditText;
	private PassWordStrengthView mPassWordStrengthView;
	private RelativeLayout mWaitLayout;
	private String mPhoneNumber;
	private String mUserName;
	private String mPassword;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The overlay is hidden for any message, success or failure.
			mWaitLayout.setVisibility(View.GONE);
			if (MESSAGE_REGIST_SUCCESS == msg.what) {
				// The new account is filled in on the login screen.
				SharedPreferences pref = mContext.getSharedPreferences("n2",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = pref.edit();
				edit.putString("n2_user", mUserName);
				edit.putString("n2_password", mPassword);
				// commit is synchronous, so the credentials are stored before LoginActivity
				// starts.
				edit.commit();
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivity(intent);
				// Finishing takes registration off the back stack, so back from login does not
				// return here.
				finish();
			} else if (MESSAGE_REGIST_FAILED == msg.what) {
				// The error itself is shown by XmppInteractiveManager from its error code.
				mButtonDone.setEnabled(true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);
		mContext = this;
		// Null when the caller gives no PHONE_NUMBER extra.
		mPhoneNumber = getIntent().getStringExtra("PHONE_NUMBER");
		initView();
	}

	private void initView() {
		mButtonBack = (Button) findViewById(R.id.registration_back);
		mButtonDone = (Button) findViewById(R.id.registration_done);
		mAccountView = (TextView) findViewById(R.id.registration_account);
		mUserEditText = (EditText) findViewById(R.id.registration_user);
		mPasswordEditText = (EditText) findViewById(R.id.registration_password);
		mPasswordAgainEditText = (EditText) findViewById(R.id.registration_password_1);
		mPassWordStrengthView = (PassWordStrengthView) findViewById(R.id.registation_passwordstrengthview);
		mWaitLayout = (RelativeLayout) findViewById(R.id.registation_progressbar_wait);

		mAccountView.setText(mPhoneNumber);
		mButtonBack.setOnClickListener(this);
		mButtonDone.setOnClickListener(this);

		mPasswordEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Updates the strength meter on every change; the confirmation field has no such
				// listener.
				mPassWordStrengthView.setPassWord(s.toString());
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 handles only the first event of a held key, so holding back does not
		// open the number screen again and again.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			gotoBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The phone number step finished itself, so back starts it again.
	 */
	private void gotoBack() {
		// Hides the keyboard before leaving so it does not stay over the next screen.
		ControlSoftInput.hideSoftInput(mContext, mButtonBack);
		Intent intent = new Intent(mContext, NewUserRegistActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.registration_back:
			gotoBack();
			break;
		case R.id.registration_done:
			regist();
			break;
		default:
			break;
		}
	}

	/**
	 * The checks run in a fixed order and stop at the first failure, each with its own message:
	 * empty name, empty password, length 6 to 32, spaces or multi-byte characters, mismatched
	 * confirmation, no network. Only input that passes all of them is sent.
	 */
	private void regist() {
		mUserName = mUserEditText.getText().toString();
		mPassword = mPasswordEditText.getText().toString();
		String passwordAgain = mPasswordAgainEditText.getText().toString();

		// The name is only checked for emptiness, so a name made of spaces passes.
		if (mUserName.length() == 0) {
			ReminderToast.show(mContext, R.string.login_sign_username);
			return;
		}
		if (mPassword.length() == 0) {
			ReminderToast.show(mContext, R.string.login_sign_password);
			return;
		}
		// 验证6~32个字符
		if (mPassword.length() < 6) {
			ReminderToast.show(mContext, getString(R.string.login_sign_password_atlaest));
			return;
		}
		if (mPassword.length() > 32) {
			ReminderToast.show(mContext, getString(R.string.login_sign_password_most));
			return;
		}
		// getBytes uses the platform charset, UTF-8 on Android, where any non-ASCII character
		// takes more than one byte. For example, "pässword" is 8 characters but 9 bytes and is
		// rejected.
		if (mPassword.contains(" ")
				|| mPassword.getBytes().length != mPassword.length()) {
			ReminderToast.show(mContext, R.string.regis_sign_password_error_cn);
			return;
		}
		// The confirmation is compared only after the password itself has passed.
		if (!mPassword.equals(passwordAgain)) {
			ReminderToast.show(mContext, getString(R.string.mine_pswwrong_reinput));
			return;
		}
		// The network is checked last, so input errors are still reported while offline.
		if (!mAppliation.getNetWorkState()) {
			ReminderToast.show(mContext, getString(R.string.check_netWorkConnection));
			return;
		}

		ControlSoftInput.hideSoftInput(mContext, mButtonDone);
		// Disabled so a second 101 cannot be sent while one is pending. Only a failure reply
		// enables it again; success leaves the screen.
		mButtonDone.setEnabled(false);
		mWaitLayout.setVisibility(View.VISIBLE);
		// 101: register UserName, Password, Mobile
		mAppliation.getXmppInteractiveManager().sendMessageXpp(101, mUserName,
				mPassword, mPhoneNumber);
	}

	@Override
	public void authentication(XMPPCallback.CallbackState state, String result) {
		// super runs first, so the base handling of every authentication reply still happens; only
		// type 101 is handled here.
		super.authentication(state, result);
		try {
			// A result that is not JSON is only logged.
			JSONObject jsonObject = new JSONObject(result);
			int type = ParseAppCommand.getType(jsonObject);
			if (101 == type) {
				// Every state other than SUCCESSED counts as failure.
				if (XMPPCallback.CallbackState.SUCCESSED == state) {
					mHandler.sendEmptyMessage(MESSAGE_REGIST_SUCCESS);
				} else {
					mHandler.sendEmptyMessage(MESSAGE_REGIST_FAILED);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
