/*
 * Runs the first registration step, checking the user's phone number with a one-time code before
 * moving on. A send click checks the number format and network state, makes a six-digit code and
 * passes command 111 with the number to the XMPP manager. When a successful type 111 reply
 * arrives, a background thread submits the number and code to an SMS HTTP endpoint. A non-empty
 * result starts a 90-second resend countdown and a 300-second code lifetime, both driven by
 * mHandler. Next compares the entered number with the one last sent to, and the entered code with
 * the stored one, before opening RegistrationActivity with the number as PHONE_NUMBER.
 */
package com.n2.familycloud.ui;

import a_vcard.android.util.Log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.n2.familycloud.R;
import com.n2.familycloud.inface.XMPPCallback;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.utils.SendCheckCodeUtils;
import com.n2.familycloud.xmpp.ParseAppCommand;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

public class NewUserRegistActivity extends AuthenticationActivity implements View.OnClickListener {
	private static final String TAG = "NewUserRegistActivity---------";
	private Button  mSendVerificationCodeBtn,mBtnBack, mBtnNext;
	private EditText mPhoneNumberEditText, mVerificationCodeEditText;
	/**
	 * mVerificationCodeSend is empty until a code is generated and is set back to empty on expiry.
	 * Because Next requires exactly six input chars, an empty stored code can never match.
	 */
	private String mVerificationCodeSend = "", mPhoneNumber = null;
	private Context mContext;
	private static final int MESSAGE_TIMEING = 0x10001;
	private static final int MESSAGE_SEND_SUCCESS = 0x10002;
	private static final int MESSAGE_SEND_FAILED = 0x10003;
	private static final int MESSAGE_DELAY = 0x10004;
	/**
	 * Seconds shown on the resend button; both counters are reset on every accepted send click.
	 */
	private int mTime = 90;
	private int mCodeUsefulTime = 300;
	/**
	 * The number a code was last requested for, set on every send click even when the format check
	 * then fails.
	 */
	private String mPhoneNumberSendCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_new_user_regist);
		initView();
	}

	private void initView() {
		mPhoneNumberEditText = (EditText) findViewById(R.id.mine_secret_phone);
		mPhoneNumberEditText.setFocusable(true);
		mPhoneNumberEditText.setFocusableInTouchMode(true);
		mVerificationCodeEditText = (EditText) findViewById(R.id.mine_secret_verification_code);
		mVerificationCodeEditText.setFocusable(true);
		mVerificationCodeEditText.setFocusableInTouchMode(true);
		mBtnBack = (Button) findViewById(R.id.registration_back);
		mBtnNext = (Button) findViewById(R.id.registration_done);
		mSendVerificationCodeBtn = (Button) findViewById(R.id.mine_secret_get_verification);

		mBtnBack.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);
		mSendVerificationCodeBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_secret_get_verification:// 获取验证码
			sendVerificationCode();
			break;

		case R.id.registration_back:
			finish();
			break;

		case R.id.registration_done:// 下一步
			checkNextStep();
			break;
		}
	}

	private void checkNextStep() {
		String verificationCodeInput; // 用户输入的验证码
		verificationCodeInput = mVerificationCodeEditText.getText().toString();
		/*
		 * 验证验证码
		 */
		mPhoneNumber = mPhoneNumberEditText.getEditableText().toString();
		Log.w("TAG",mPhoneNumber+"..;..."+mPhoneNumberSendCode);
		if(SendCheckCodeUtils.isMobileNO(mPhoneNumber)){
			// Editing the number after sending fails here, e.g. requesting a code for one number
			// and then changing one digit.
			if(mPhoneNumberSendCode != null && mPhoneNumber.equals(mPhoneNumberSendCode)){
				// Any input that is not exactly six chars is rejected before comparing, so an
				// expired code cannot be matched.
				if(verificationCodeInput != null && verificationCodeInput.length() == 6){
					if(verificationCodeInput.equals(mVerificationCodeSend)){
						Intent mIntent = new Intent(mContext,RegistrationActivity.class);
						mIntent.putExtra("PHONE_NUMBER", mPhoneNumber);
						startActivity(mIntent);
						finish();
					}else{
						ReminderToast.show(mContext, getString(R.string.checkCode_error));
						mVerificationCodeEditText.requestFocus();
						mVerificationCodeEditText.requestFocusFromTouch();
					}
					//隐藏输入键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the keyboard both after a wrong code and after starting the next
					// screen.
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					 InputMethodManager.HIDE_NOT_ALWAYS);
				}else{
					ReminderToast.show(mContext, getString(R.string.checkCode_error));
				} 
			}else{
				ReminderToast.show(mContext, getString(R.string.checkCode_error));
			} 
		}else{
			ReminderToast.show(mContext, getString(R.string.input_phone_num));
		}
	}
	
	
	private void sendVerificationCode() {
		// 发送验证码
		mVerificationCodeSend = String.format("%06d", new SecureRandom().nextInt(1000000)); // 获取六位随即验证码
		mPhoneNumber = mPhoneNumberEditText.getEditableText().toString();
		mPhoneNumberSendCode = mPhoneNumber;
		
		if (SendCheckCodeUtils.isMobileNO(mPhoneNumber)) { // 手机正则表达式部分code
			if(mAppliation.getNetWorkState()){
				// The button stays disabled until the countdown ends or a failure re-enables it.
				mSendVerificationCodeBtn.setEnabled(false);
				mTime = 90;
				mCodeUsefulTime = 300;
				// No SMS goes out yet; the code is only submitted after the type 111 reply arrives
				// in authentication.
				mAppliation.getXmppInteractiveManager().sendMessageXpp(111, mPhoneNumber); //验证将要注册的手机号码
			}else{
				ReminderToast.show(mAppliation,getString(R.string.check_netWorkConnection));
			}
		} else {
			mPhoneNumberEditText.requestFocus();
			mPhoneNumberEditText.requestFocusFromTouch();
			ReminderToast.show(mAppliation, getString(R.string.input_phone_num));
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Each tick shows mTime, decrements it and schedules the next tick one second later.
			// From 90 it shows 90 down to 0; when mTime reaches -1 the button is re-enabled with
			// the resend text.
			if(msg.what == MESSAGE_TIMEING){
				
				mSendVerificationCodeBtn.setText(String.format(getString(R.string.sms_timeing_sended), mTime));
				mTime--;
				if(mTime == 20)Log.w("TAG",TAG+mTime);
				if(mTime < 0){
					mSendVerificationCodeBtn.setEnabled(true);
					mSendVerificationCodeBtn.setText(getString(R.string.resend_message));
				}else{
					mHandler.sendEmptyMessageDelayed(MESSAGE_TIMEING, 1000);
				}
			}else if(MESSAGE_SEND_SUCCESS == msg.what){
				ReminderToast.show(mContext, R.string.send_message_checkcode);
			}else if(MESSAGE_SEND_FAILED == msg.what){
				// Cancels pending countdown ticks so the restored button text is not overwritten.
				mHandler.removeMessages(MESSAGE_TIMEING);
				mSendVerificationCodeBtn.setEnabled(true);
				mSendVerificationCodeBtn.setText(getString(R.string.get_repassword));
				ReminderToast.show(mContext, R.string.regis_phone_error);
			}else if(MESSAGE_DELAY == msg.what){
				// Decrements before testing, so from 300 the code is cleared on the 301st message,
				// about 300 s after sending; after that every entered code fails.
				mCodeUsefulTime--;
				if(mCodeUsefulTime == 20)Log.w("TAG",TAG+mCodeUsefulTime);
				if(mCodeUsefulTime < 0){
					mVerificationCodeSend = "";
				}else{
					mHandler.sendEmptyMessageDelayed(MESSAGE_DELAY, 1000);
				}
			}
		}
	};
	
	@Override
	public void authentication(XMPPCallback.CallbackState state, String value) {
		try {
			JSONObject jsonObject = new JSONObject(value);
			int type = ParseAppCommand.getType(jsonObject);
			switch (type) {
			case 111:
				if(XMPPCallback.CallbackState.SUCCESSED == state){
					// The HTTP submit runs off the callback thread; its outcome reaches the views
					// only through mHandler messages.
					new Thread(){
						public void run() {
							String result = SendCheckCodeUtils.sendCheckCode
									(mContext, "http://106.ihuyi.cn/webservice/sms.php?method=Submit", mPhoneNumber, mVerificationCodeSend);
							Log.w("TAG",TAG+"result :"+result);
							// Any non-empty response counts as sent; an empty one posts no
							// message, so no timers start.
							if(result.length()>0){
								mHandler.sendEmptyMessage(MESSAGE_TIMEING);
								// The countdown, the expiry timer and the toast all start only
								// after a non-empty response.
								mHandler.sendEmptyMessage(MESSAGE_DELAY);
								mHandler.sendEmptyMessage(MESSAGE_SEND_SUCCESS);
							}
						};
					}.start();
				}else {
					// Any state other than SUCCESSED for type 111 resets the button and shows the
					// phone error toast.
					mHandler.sendEmptyMessage(MESSAGE_SEND_FAILED);
				}
				break;

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both timers reschedule themselves, so their pending messages are removed here to stop
		// ticking after the activity is destroyed.
		mHandler.removeMessages(MESSAGE_TIMEING);
		mHandler.removeMessages(MESSAGE_DELAY);
	}
}
