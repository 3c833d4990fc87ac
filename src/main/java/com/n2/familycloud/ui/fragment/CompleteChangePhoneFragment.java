/*
 * Confirms a new phone number with an SMS code. The fragment makes a six-digit code, sends it to
 * mPhoneNumber on a background thread, and starts CountDownThread, which ticks mHandler every
 * second to show the remaining seconds on the disabled send button. On confirm, the typed code
 * must match mPhoneCode within five minutes of sending; a match sends XMPP request 115 with the
 * number. authentication() recognises the type-115 success reply, tells the host with code 19
 * through mHandler, and stops the countdown. Back navigation sends code 48 with a second argument
 * chosen by isStartFromCatalog.
 */
package com.n2.familycloud.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.inface.XMPPCallback;
import com.n2.familycloud.ui.fragment.PersonalInformationFragment.FromHere;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.utils.ControlSoftInput;
import com.n2.familycloud.utils.SendCheckCodeUtils;
import com.n2.familycloud.xmpp.ParseAppCommand;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

public class CompleteChangePhoneFragment extends XMPPFragment implements View.OnClickListener{

	/**
	 * 按钮可点击的显示时间：子线程发送
	 */
	private static final int MESSAGE_CHANGE_BUTTON_TIME = 0x10001;
	/**发送验证码成功消息*/
	private static final int MESSAGE_SEND_SUCCESS = 0x10002;
	/**绑定手机号成功，发送修改手机号码结果成功消息*/
	private static final int MESSAGE_MODIFY_PHONE_SUCCESS = 0x10003;

	private Button mButtonConfirm,mButtonVerification;
	private Button mButtonBack;
	private TextView mPhoneNumView;
	private EditText mVerificationCode;
	
	/**
	 * Set by setNewPhoneNumber; used both as the SMS destination and as the argument of request
	 * 115.
	 */
	private String mPhoneNumber;
	/**发送成功的验证码*/
	private String mPhoneCode;
	/**
	 * Replaced on every send; onDestroy and the success reply stop whichever thread is stored
	 * here.
	 */
	private CountDownThread mCountDownThread;
	/**按钮可用时间*/
	private long mTime;
	/**是否是从我的界面所进入的修改电话界面*/
	private boolean mIsFromeMineFra = true;
	/**
	 * Time the last send started; it stays 0 until then, so confirming before any send always
	 * fails the five-minute check with the expiry message.
	 */
	private long mCodeUsefulTime;
	
	private String TAG="CompleteChangePhoneFragment----------";
	/**
	 * Defaults to CatalogFragment, so without a call to isStartFromCatalog back sends 48 with 117.
	 */
	private FromHere  isStartFromCatalog=FromHere.CatalogFragment;
	
	
	@Override
	@SuppressLint({"NewApi", "InflateParams"})
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View   mView=inflater.inflate(R.layout.complete_change_phone_fragment, null);
		initView(mView);
		return mView;
	}

	private void initView(View  mView) {
		mButtonBack=(Button)  mView.findViewById(R.id.registration_back);
		mButtonConfirm=(Button)  mView.findViewById(R.id.confirm_change);
		mButtonVerification=(Button) mView.findViewById(R.id.mine_secret_get_verification);
		mVerificationCode=(EditText)mView.findViewById(R.id.mine_secret_verification_code);
		// Focus goes to the code field as soon as the view is built.
		mVerificationCode.requestFocus();
		mPhoneNumView=(TextView)  mView.findViewById(R.id.textView_phoneNum);
		//收到请求验证后   得到电话号码
		setNewPhoneNumber(mPhoneNumber);
		
		mButtonBack.setOnClickListener(this);
		mButtonConfirm.setOnClickListener(this);
		mButtonVerification.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.registration_back:
			// MineFragment sends 112, ClassificationFragment 113 and CatalogFragment 117 as the
			// second argument; any other value sends nothing.
			if(isStartFromCatalog==FromHere.MineFragment){
				mMessageFromFagmentInterface.receiveMessage(48,112, 0, null);
			}else if(isStartFromCatalog==FromHere.ClassificationFragment){
				mMessageFromFagmentInterface.receiveMessage(48,113, 0, null);
			}else if(isStartFromCatalog==FromHere.CatalogFragment){
				mMessageFromFagmentInterface.receiveMessage(48,117, 0, null);
			}
			
			break;
		case R.id.mine_secret_get_verification:
			// 六位验证码：100000 ~ 999999
			mPhoneCode=String.valueOf(100000 + new SecureRandom().nextInt(900000));
			// The code is regenerated even when offline, replacing any earlier one, although
			// nothing is sent and the send time is not updated.
			if(mAppliation.getNetWorkState()){
				new Thread(){
					@Override
					public void run() {
						// Runs off the main thread; success is judged only by a non-empty result,
						// and an empty one produces no message.
						String result=SendCheckCodeUtils.sendCheckCode(mContext,
								"http://106.ihuyi.cn/webservice/sms.php?method=Submit",
								mPhoneNumber,mPhoneCode);
						Log.w("TAG", TAG+result);
						if (result.length()>0) {
							mHandler.sendEmptyMessage(MESSAGE_SEND_SUCCESS);
						}
					}
				}.start();
				// Expiry and cooldown both start when the send begins, not when the SMS call
				// returns.
				mCodeUsefulTime=System.currentTimeMillis();
				// A 90 000 ms cooldown, so the button counts down from about 90 seconds.
				mTime = System.currentTimeMillis() + 90000;
				mCountDownThread = new CountDownThread();
				mCountDownThread.start();
				mButtonVerification.setEnabled(false);
			}else{
				ReminderToast.show(mAppliation, getString(R.string.check_netWorkConnection));
			}
			break;
		case R.id.confirm_change:
			String verificationCode = mVerificationCode.getText().toString();
			if(verificationCode.length() == 0){
				ReminderToast.show(mContext, getString(R.string.checkCode_input));
			}else{
				Log.e(TAG, "----------->mCodeUsefulTime===="+mCodeUsefulTime+";;;System.currentTimeMillis()==="+System.currentTimeMillis());
				// Codes expire 300 s after sending; for example, confirming after 301 s shows the
				// expiry text even for the right code.
				if((System.currentTimeMillis()-mCodeUsefulTime)>300*1000){
					ReminderToast.show(mContext, getString(R.string.error_30105));
					return;
				}
			  // An exact string match against the locally generated code decides whether request
			  // 115 is sent.
			  if(verificationCode.equals(mPhoneCode)){
					ControlSoftInput.hideSoftInput(mContext, mButtonConfirm);
					//绑定手机号码
				  mAppliation.getXmppInteractiveManager().sendMessageXpp(
							115,mPhoneNumber);
				}else{
					ReminderToast.show(mContext, getString(R.string.checkCode_error));
				}
			}
			
			break;

		default:
			break;
		}
	}
	
	@Override
	public void authentication(XMPPCallback.CallbackState state, String param) {
		super.authentication(state, param);
		try {
			JSONObject jsonObject = new JSONObject(param);
			// Only a successful reply of type 115 is acted on; other types and failures are
			// ignored here.
			int type = ParseAppCommand.getType(jsonObject);
			if(115 == type&&
					XMPPCallback.CallbackState.SUCCESSED == state){//绑定手机成功
				mHandler.sendEmptyMessage(MESSAGE_MODIFY_PHONE_SUCCESS);
				//绑定手机成功，结束子线程
				if (mCountDownThread != null) {
					// Stops the countdown loop so it no longer updates the button once the phone
					// is bound.
					mCountDownThread.setRunEnable(false);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setNewPhoneNumber(String phoneNumber) {
		mPhoneNumber = phoneNumber;
		// Masks only 11-character numbers, keeping the first three and last four; for example
		// 12345678901 becomes 123****8901, and other lengths leave the view unchanged.
		if(null != mPhoneNumView && null != mPhoneNumber && 11 == mPhoneNumber.length()){
			mPhoneNumView.setText(mPhoneNumber.substring(0, 3) + "****" + mPhoneNumber.substring(7));
		}
	}

	/**
	 * 是否是从哪个fragment进入修改手机界面：true表示从我的->验证界面->修改手机界面
	 * @param isFromeMineFra
	 */
	public void isFromMineFragment(boolean isFromeMineFra) {
		mIsFromeMineFra = isFromeMineFra;
	}
	
	@Override
	public boolean onKeyBack() {
		
		if(isStartFromCatalog==FromHere.MineFragment){
			mMessageFromFagmentInterface.receiveMessage(48,112, 0, null);
		}else if(isStartFromCatalog==FromHere.ClassificationFragment){
			mMessageFromFagmentInterface.receiveMessage(48,113, 0, null);
		}else if(isStartFromCatalog==FromHere.CatalogFragment){
			mMessageFromFagmentInterface.receiveMessage(48,117, 0, null);
		}
		return true;
	}
	/**
	 * 来源的Fragment
	 */
	public void isStartFromCatalog(PersonalInformationFragment.FromHere fromwhere) {
		isStartFromCatalog=fromwhere;
	}

	@SuppressLint({ "Handler", "HandlerLeak" })
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg)
		{
			// arg1 carries the remaining seconds; at zero or below the button is re-enabled with
			// resend text.
			if(MESSAGE_CHANGE_BUTTON_TIME == msg.what){
				int time = msg.arg1;
				if(time <= 0){
					//终止发送验证码
					mButtonVerification.setEnabled(true);
					mButtonVerification.setText(getString(R.string.resend_message));
				}else{
					mButtonVerification.setText(String.format(getString(R.string.sms_timeing_sended),time));
				}
			}else if(MESSAGE_SEND_SUCCESS == msg.what){//发送校验码成功
				ReminderToast.show(mContext, R.string.send_message_checkcode);
			}else if(MESSAGE_MODIFY_PHONE_SUCCESS == msg.what){
				ReminderToast.show(mContext, getString(R.string.mySecret_phoneNumber_success));
				// Code 19 hands control back to the host after a successful change.
				mMessageFromFagmentInterface.receiveMessage(19,0, 0, null);
			}
		};
	};
	
	@Override
	public void onDestroy() {
		//终止子线程
		if (mCountDownThread != null) {
			// Stops the countdown so it stops posting button updates after the fragment is gone.
			mCountDownThread.setRunEnable(false);
		}
		super.onDestroy();
	}

	/**
	 * 发送验证码后，一段时间内按钮不可用
	 *
	 */
	private class CountDownThread extends Thread{
		private boolean mRunEnable = true;
		@Override
		public void run() {
			super.run();
			// Integer division truncates, so 89 999 ms left gives 89.
			int time =(int) ((mTime - System.currentTimeMillis())/1000);
			while(time >= 0 && mRunEnable){
				mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_CHANGE_BUTTON_TIME, time, 0));
				// The next value is measured before sleeping, so each tick shows a count taken
				// about a second earlier; the loop ends once the value goes negative.
				time =(int) ((mTime - System.currentTimeMillis())/1000);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// One last negative tick re-enables the button only when time ran out; stopping
			// through setRunEnable sends no final message.
			if(time < 0){
				mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_CHANGE_BUTTON_TIME, time, 0));
			}
		}
		public void setRunEnable(boolean flag){
			// Clearing the flag ends the loop at its next check, within about a second.
			mRunEnable = flag;
		}
	}
	
}
