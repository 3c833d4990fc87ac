/*
 * Confirms a partition format with a one-time SMS check code before the format is started. When
 * the view is built, it reads the saved user name and sends command 118 to ask the device for the
 * bound phone number. authentication() stores the number from the reply. The verification button
 * builds a random six-digit code, sends it by SMS on a worker thread, and starts a CountDownThread
 * that posts the remaining seconds to mHandler to relabel the button. Next accepts only a
 * six-character input that matches the code within five minutes of sending. It then tells the host
 * (55), sends command 602 with the disk's mount directory, and deletes that folder's database
 * records.
 */
package com.n2.familycloud.ui.fragment;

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
import android.widget.LinearLayout;
import android.widget.ListView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.inface.XMPPCallback;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.utils.SendCheckCodeUtils;
import com.n2.familycloud.xmpp.ParseAppCommand;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Locale;

public class FormatAffirmFragment extends XMPPFragment implements
		View.OnClickListener {

	private static final String TAG = "FormatAffirmFragment";
	private static final boolean BUG = true;
	/**
	 * What codes for mHandler; a countdown message carries the remaining whole seconds in arg1.
	 */
	private static final int MESSAGE_CHANGE_BUTTON_TIME = 0x10001;
	private static final int MESSAGE_PHONE_SUCCESS = 0x10002;
	private static final int MESSAGE_SEND_SUCCESS = 0x10003;

	private Button mButtonBack;
	private Button mButtonNext;
	private Button mButtonNum;
	private EditText mEditText;
	private ListView mListView;
	private LinearLayout mLinearLayoutByPhone;
	/**
	 * Absolute deadline in milliseconds at which the resend button comes back, set to send time
	 * plus 90000.
	 */
	private long mTime = 0;
	private CountDownThread mCountDownThread;
	/**
	 * The code most recently generated; each press of the verification button replaces it, so an
	 * older SMS code no longer matches.
	 */
	private String mPhoneCode;
	/**
	 * Filled only from the device's reply to command 118; sending a code needs exactly 11
	 * characters here.
	 */
	private String mPhoneNumber;
	private CloudObjectData mDiskInfo;
	
	
	/**
	 * Send time of the current code; stays 0 until a code is sent, so a typed code before any send
	 * is always reported as expired.
	 */
	private long mCodeUsefulTime;

	/**
	 * Stores the disk and returns its mount directory; onClick calls it again to get the path, so
	 * a disk must have been set before Next is pressed.
	 */
	public String setmPath(CloudObjectData diskInfo) {
		mDiskInfo = diskInfo;
		return mDiskInfo.getMntDir();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.format_affirm_fragment, null);
		inintView(view);
		initData();
		return view;
	}
	
	private void initData(){
		
	}

	private void inintView(View view) {
		mButtonBack = (Button) view.findViewById(R.id.format_partition_back);
		mButtonNext = (Button) view.findViewById(R.id.affirm_next_step);

		mButtonNum = (Button) view.findViewById(R.id.get_verification);
		mEditText = (EditText) view.findViewById(R.id.get_check_num);
		mListView = (ListView) view.findViewById(R.id.format_partition_listview);
		mLinearLayoutByPhone = (LinearLayout) view.findViewById(R.id.format_through_phone);
		
		// back
		mButtonBack.setOnClickListener(this);

		// next
		mButtonNext.setOnClickListener(this);
		
		mButtonNum.setOnClickListener(this);
		// Next is clickable whenever the field is non-empty, but onClick still acts only on
		// exactly six characters.
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == 0) {
					mButtonNext.setClickable(false);
					mButtonNext
							.setBackgroundResource(R.drawable.homeavtivity_button_false);
				} else {
					mButtonNext.setClickable(true);
					mButtonNext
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
		
		// Without a saved user name no number request is sent, mPhoneNumber stays null, and the
		// verification button generates a code but sends nothing.
		SharedPreferences shared = mContext.getSharedPreferences("n2",
				Context.MODE_PRIVATE);
		String mName = shared.getString("n2_user", null);
		if (mName != null) {
			// ask the device for the bound phone number
			mAppliation
					.getXmppInteractiveManager()
					.sendMessageXpp(118,mName);	
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyBack() {
		// Back key sends the same 51 message as the back button and returns true so the key is
		// consumed here.
		mMessageFromFagmentInterface.receiveMessage(
				51, 0, 0, null);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.format_partition_back:
			mMessageFromFagmentInterface.receiveMessage(
					51, 0, 0, null);
			break;
		case R.id.affirm_next_step:
			String codeStr = mEditText.getText().toString();
			// Inputs of any other length are ignored without a toast.
			if (codeStr != null && codeStr.length() == 6) {
				// the check code expires five minutes after it was sent
				if (System.currentTimeMillis() - mCodeUsefulTime > 300000) {
					ReminderToast.show(mContext, getString(R.string.error_30105));
				}else{
					if (codeStr.equals(mPhoneCode)) {
						// Order on a match: notify the host with the disk, send command 602 with
						// the mount path, then delete the stored folder records with flag 0.
						mMessageFromFagmentInterface.receiveMessage(
								55, 0, 0, mDiskInfo);
						
						mAppliation.getXmppInteractiveManager().sendMessageXpp(602, setmPath(mDiskInfo));
						
						N2Database.getDeleteFolder(setmPath(mDiskInfo), 0);
					}else{
						ReminderToast.show(mContext,R.string.checkCode_error);
					}
				}
				
			}
			break;
		case R.id.get_verification:
			sendPhoneCode();
			break;
		default:
			break;
		}
	}

	private void sendPhoneCode() {
		if (mAppliation.getNetWorkState()) {
			// nextInt(1000000) gives 0 to 999999 and %06d pads it, so 4217 becomes "004217";
			// Locale.US keeps the digits ASCII.
			mPhoneCode = String.format(Locale.US, "%06d", new SecureRandom().nextInt(1000000));
			// The code is already replaced at this point even when the number check fails and no
			// SMS goes out.
			if (mPhoneNumber != null
					&& mPhoneNumber.length() == 11) {
				// The network call runs off the UI thread; the success toast is posted through
				// mHandler only when the response text is non-empty.
				new Thread() {
					public void run() {
						String string = SendCheckCodeUtils
								.sendCheckCode(
										mContext,
										"http://106.ihuyi.cn/webservice/sms.php?method=Submit",
										mPhoneNumber, mPhoneCode);
						if (string.length() > 0) {
							mHandler.sendEmptyMessage(MESSAGE_SEND_SUCCESS);
						}
					}
				}.start();
				// Both timers start when the send is dispatched, not when the SMS succeeds.
				mCodeUsefulTime = System.currentTimeMillis();
				mTime = System.currentTimeMillis() + 90000;
				mCountDownThread = new CountDownThread();
				mCountDownThread.start();
				// The button stays disabled until the countdown posts a value of 0 or less.
				mButtonNum.setEnabled(false);
			}
		} else {
			ReminderToast.show(mContext,
					getString(R.string.check_netWorkConnection));
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (MESSAGE_CHANGE_BUTTON_TIME == msg.what) {
				// At 0 or below the button is re-enabled with the resend label; otherwise the
				// label shows the seconds left.
				int time = msg.arg1;
				if (time <= 0) {
					mButtonNum.setEnabled(true);
					mButtonNum.setText(getString(R.string.resend_message));
				} else {
					mButtonNum.setText(String.format(
							getString(R.string.sms_timeing_sended), time));
				}
			} else if (MESSAGE_SEND_SUCCESS == msg.what) {
				ReminderToast.show(mContext,R.string.send_message_checkcode);
			} 
		}
	};

	/**
	 * Recomputes seconds left from mTime on every tick rather than counting down a local number,
	 * so sleep drift does not add up.
	 */
	private class CountDownThread extends Thread {
		private boolean mRunEnable = true;

		@Override
		public void run() {
			super.run();
			// Right after sending, mTime is now+90000, so the first value is 90; the loop posts
			// 90, 89, … down to 0.
			int time = (int) ((mTime - System.currentTimeMillis()) / 1000);
			while (time >= 0 && mRunEnable) {
				mHandler.sendMessage(mHandler.obtainMessage(
						MESSAGE_CHANGE_BUTTON_TIME, time, 0));
				time = (int) ((mTime - System.currentTimeMillis()) / 1000);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The loop ends by itself once time drops below 0, and this last post of a negative
			// value re-enables the button; when stopped by the flag instead, no final message is
			// sent.
			if (time < 0) {
				mHandler.sendMessage(mHandler.obtainMessage(
						MESSAGE_CHANGE_BUTTON_TIME, time, 0));
			}
		}

		/**
		 * Clearing the flag ends the loop at its next check, within about one second.
		 */
		public void setRunEnable(boolean state) {
			mRunEnable = state;
		}
	}

	@Override
	public void authentication(XMPPCallback.CallbackState state, String description) {
		super.authentication(state, description);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(description);
			int type = ParseAppCommand.getType(jsonObject);
			if (118 == type) {
				if (XMPPCallback.CallbackState.SUCCESSED == state) {
					mPhoneNumber = jsonObject.getString("Mobile");
					mHandler.sendEmptyMessage(MESSAGE_PHONE_SUCCESS);
					if (mCountDownThread != null) {
						mCountDownThread.setRunEnable(false);
					}
				}
			}else if (602 == type) {
				if (XMPPCallback.CallbackState.SUCCESSED == state) {
					mMessageFromFagmentInterface.receiveMessage(
							55, 0, 0, null);
				}
			}
		} catch (JSONException e) {
			// A reply that is not valid JSON, or lacks "Mobile", is only logged.
			e.printStackTrace();
		}

	}

	@Override
	public void onDestroy() {
		// Stops the countdown so it no longer posts to mHandler after the fragment is destroyed.
		if (mCountDownThread != null) {
			mCountDownThread.setRunEnable(false);
		}
		super.onDestroy();
	}

}
