/*
 * Checks that the user can read a code sent to the account's mobile number before opening
 * GetPasswordFinalActivity. On start it asks the XMPP manager for the account's number, and the
 * reply arrives in authentication and is shown masked. The send button makes a six-digit code,
 * sends it on a background thread, and starts two one-second countdowns on mHandler: one for
 * resending and one for how long the code is valid. The next button compares the typed text with
 * that code, and back returns to LoginActivity.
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
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.inface.XMPPCallback;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.utils.SendCheckCodeUtils;
import com.n2.familycloud.xmpp.ParseAppCommand;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Locale;

public class GetPasswordPhoneActivity extends AuthenticationActivity implements
		View.OnClickListener {

	private final static boolean BUG = true;
	private final static String TAG = "GetPasswordPhoneActivity-----------";

	/**
	 * These are the message kinds for mHandler: a resend countdown tick, the number being
	 * received, the code being sent, and a code-lifetime tick.
	 */
	private final static int MESSAGE_TIMEING = 0x00010001;
	private final static int MESSAGE_PHONE_SUCCESS = 0x00010002;
	private final static int MESSAGE_SEND_SUCCESS = 0x00010003;
	private final static int MESSAGE_DELAY = 0x00010004;

	private Context mContext;
	private Button mButtonBack;
	private Button mButtonNext;
	private Button mButtonNum;
	private TextView mTextView;

	private EditText mEditText;
	/**
	 * Seconds left until the resend button is enabled again; sendPhoneCode sets it to 90.
	 */
	private int mTime = 0;
	private int mCodeUsefulTime = 300;
	private String mPhoneNumber;
	/**
	 * Null until the first code is made; the next button compares it with the typed text.
	 */
	private String mPhoneCode;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == MESSAGE_TIMEING) {
				mButtonNum.setText(String.format(
						getString(R.string.sms_timeing_sended), mTime));
				// Trace: from 90 the ticks show 90 down to 1. The tick that shows 0 drops mTime to
				// -1 and at once puts the resend label back and enables the button, about 90 s
				// after sending.
				mTime--;

				if (BUG && mTime == 20)
					Log.w("TAG", TAG + mTime);

				if (mTime < 0) {
					mButtonNum.setEnabled(true);
					mButtonNum.setText(getString(R.string.resend_message));
				} else {
					mHandler.sendEmptyMessageDelayed(MESSAGE_TIMEING, 1000);
				}
			} else if (MESSAGE_PHONE_SUCCESS == msg.what) {
				// show the number masked, e.g. 138****1234
				mTextView.setText(mPhoneNumber.length() >= 7 ? mPhoneNumber.substring(0, 3) + "****"
						+ mPhoneNumber.substring(7) : mPhoneNumber);
			} else if (MESSAGE_SEND_SUCCESS == msg.what) {
				ReminderToast.show(mContext, R.string.send_message_checkcode);
			} else if (MESSAGE_DELAY == msg.what) {
				// The first tick comes straight after the send and already decrements. So from 300
				// the value reaches -1 on the 301st tick, and the code is then cleared, so no
				// six-character input can match.
				mCodeUsefulTime--;

				if (BUG && mCodeUsefulTime == 20)
					Log.w("TAG", TAG + mCodeUsefulTime);

				// the check code expires once the countdown runs out
				if (mCodeUsefulTime < 0)
					mPhoneCode = "";
				else
					mHandler.sendEmptyMessageDelayed(MESSAGE_DELAY, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_getpassword_phone);
		initView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 limits this to the first press and not to auto-repeat.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {

			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("LOGIN", false);
			startActivity(intent);

			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {

		mButtonBack = (Button) findViewById(R.id.login_back);
		mButtonNext = (Button) findViewById(R.id.activity_next_step);
		mButtonNum = (Button) findViewById(R.id.forget_psw_get_verification);
		mEditText = (EditText) findViewById(R.id.get_check_num);
		mTextView = (TextView) findViewById(R.id.phone_num);

		mButtonBack.setOnClickListener(this);
		mButtonNext.setOnClickListener(this);
		mEditText.setOnClickListener(this);
		mButtonNum.setOnClickListener(this);
		mAppliation = (HybroadApplication) getApplication();

		// The next button stays disabled while the field is empty; the code's length is only
		// checked on click.
		mButtonNext.setEnabled(false);
		mButtonNext.setBackgroundResource(R.drawable.homeavtivity_button_false);

		mEditText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The button is disabled first and re-enabled only if text remains, so deleting
				// the last character disables it.
				mButtonNext.setEnabled(false);
				mButtonNext
						.setBackgroundResource(R.drawable.homeavtivity_button_false);
				if (s.length() > 0) {
					mButtonNext.setEnabled(true);
					mButtonNext
							.setBackgroundResource(R.drawable.homeactivity_button);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		// The request goes out only if an account name was saved. Its reply of type 118 sets
		// mPhoneNumber in authentication; without a saved account the number stays null and
		// sendPhoneCode sends nothing.
		SharedPreferences sp = mContext.getSharedPreferences(
				"n2", Context.MODE_PRIVATE);
		String getAccount = sp.getString("n2_user", null);
		
		if (getAccount != null){
			mAppliation.getXmppInteractiveManager().sendMessageXpp(
					118, getAccount);
		}
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.login_back:
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("LOGIN", false);
			startActivity(intent);
			finish();
			break;
		case R.id.get_check_num:
			mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
			break;
		case R.id.forget_psw_get_verification:
			sendPhoneCode();
			break;
		case R.id.activity_next_step:
			String checkCode = mEditText.getText().toString();

			// A wrong length and a mismatch give the same toast. The code is null before any send
			// and empty after it expires, and neither can match.
			if (checkCode != null && checkCode.length() == 6) {
				if (checkCode.equals(mPhoneCode)) {
					Intent mIntent = new Intent(mContext,
							GetPasswordFinalActivity.class);
					startActivity(mIntent);
					finish();
				} else {
					ReminderToast.show(mContext,
							getString(R.string.checkCode_error));
				}
			} else {
				ReminderToast
						.show(mContext, getString(R.string.checkCode_error));
			}

			break;
		}
	}

	private void sendPhoneCode() {

		// Without a network the old code is kept and nothing is scheduled. The new code is stored
		// before the number check, so for a number that isn't 11 characters the code changes but
		// nothing is sent and no countdown starts.
		if (mAppliation.getNetWorkState()) {
			mPhoneCode = String.format(Locale.US, "%06d",
					new SecureRandom().nextInt(1000000));
		} else {
			ReminderToast
					.show(mContext, getString(R.string.check_netWorkConnection));
			return;
		}

		if (mPhoneNumber != null && mPhoneNumber.length() == 11) {

			new Thread() {

				@Override
				public void run() {
					String result = SendCheckCodeUtils.sendCheckCode(mContext,
							"http://106.ihuyi.cn/webservice/sms.php?method=Submit",
							mPhoneNumber, mPhoneCode);

					if (BUG)
						Log.w("TAG", TAG + result);

					// Any non-empty reply counts as sent; the reply is not parsed further.
					if (result.length() > 0) {
						mHandler.sendEmptyMessage(MESSAGE_SEND_SUCCESS);
					}
				}
			}.start();

			// Both countdowns restart on every send, and the resend button stays disabled until
			// the first one runs out.
			mTime = 90;
			mCodeUsefulTime = 300;
			mHandler.sendEmptyMessage(MESSAGE_TIMEING);
			mHandler.sendEmptyMessage(MESSAGE_DELAY);

			mButtonNum.setEnabled(false);
		}
	}

	@Override
	public void authentication(XMPPCallback.CallbackState state, String message) {

		super.authentication(state, message);

		// Malformed JSON or a missing "Mobile" field throws JSONException, which is only printed,
		// so mPhoneNumber keeps its old value.
		try {
			JSONObject jsonObject = new JSONObject(message);
			int commandType = ParseAppCommand.getType(jsonObject);

			if (118 == commandType
					&& XMPPCallback.CallbackState.SUCCESSED == state) {
				mPhoneNumber = jsonObject.getString("Mobile");
				mHandler.sendEmptyMessage(MESSAGE_PHONE_SUCCESS);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing pending ticks stops both self-rescheduling chains, which would otherwise keep
		// posting every second after the activity is gone.
		mHandler.removeMessages(MESSAGE_DELAY);
		mHandler.removeMessages(MESSAGE_TIMEING);
	}
}
