/*
 * Shows the details of a linked Thunder account and lets the user unbind it from the device.
 * onStart starts a ThunderThread with the stored user token and mDevicePid to fetch user info, and
 * the unbind button starts another ThunderThread call with the same inputs. Replies come back to
 * mHandler as msg.what codes, which fill the text views or show a toast. A successful unbind
 * clears the stored token and sends code 118 to the host through mMessageFromFagmentInterface.
 */
package com.n2.familycloud.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.thread.ThunderThread;
import com.n2.familycloud.ui.toast.ReminderToast;

import org.json.JSONException;
import org.json.JSONObject;

/**迅雷账号信息及解除绑定Fragment
 * @FileName :ThunderUnbindFragment.java
 */
public class ThunderUnbindFragment extends BaseFragment implements View.OnClickListener {
	private View mView;
	/** 返回 */
	private Button mthunderRemoveBoundBack;
	/** 迅雷账号数字 */
	private RelativeLayout mThunderAccountNumber;
	/** 迅雷账号 */
	private TextView mNumber;
	/** 迅雷名字 */
	private RelativeLayout mThunderVicki;
	/** 昵称 */
	private TextView mVicki;
	/** 帐号类别 */
	private RelativeLayout mThunderAccountType;
	/** VIP等级 */
	private RelativeLayout mThunderAccountGrade;
	/** VIP 标准 */
	private TextView mntype;
	/** VIP 等级 */
	private TextView mgrade;
	/** 解除绑定 */
	private Button mBtnUnbind;
	/**
	 * Set only through setDevicePid and passed to every ThunderThread; it stays null if
	 * setDevicePid is not called before onStart or a click.
	 */
	private String mDevicePid = null;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; mContext is taken from this view and later used by the toasts
		// in mHandler.
		mView = inflater.inflate(R.layout.lib_thunder_remove_bound, null);
		mContext = mView.getContext();
		initView(mView);
		
		return mView;
	}
	
	private void initView(View mView) {
		mthunderRemoveBoundBack = (Button) mView.findViewById(R.id.thunder_remove_bound_back);
		mThunderAccountNumber = (RelativeLayout) mView.findViewById(R.id.Thunder_Account_Number);
		mNumber = (TextView) mView.findViewById(R.id.thunder_account_number);
		mThunderVicki = (RelativeLayout) mView.findViewById(R.id.Thunder_Vicki);
		mVicki = (TextView) mView.findViewById(R.id.thunder_vicki);
		mThunderAccountType = (RelativeLayout) mView.findViewById(R.id.Thunder_Mumber_Type);
		mntype = (TextView) mView.findViewById(R.id.thunder_mumber_type);
		mThunderAccountGrade = (RelativeLayout) mView.findViewById(R.id.Thunder_Mumber_Grade);
		mgrade = (TextView) mView.findViewById(R.id.thunder_mumber_grade);
		mBtnUnbind = (Button) mView.findViewById(R.id.thunderunbind_unbind);
		
		// All six views share this listener, but onClick acts only on the back button and the
		// unbind button, so taps on the four info rows do nothing.
		mthunderRemoveBoundBack.setOnClickListener(this);
		mThunderAccountNumber.setOnClickListener(this);
		mThunderVicki.setOnClickListener(this);
		mThunderAccountType.setOnClickListener(this);
		mThunderAccountGrade.setOnClickListener(this);
		mBtnUnbind.setOnClickListener(this);
	}

	/**
	 * Values of msg.what that mHandler acts on; any other value is ignored.
	 */
	static final int UNBIND_ACK = 212;			// 解除绑定回复
	static final int UNBIND_FAIL_10101 = 312;	// 解除绑定失败
	
	/** 获取用户信息 */
	static final int GET_USER_INFO_ACK = 217;	//获取用户信息回复
	static final int GET_USER_INFO_FAIL = 317;	// 获取用户信息失败
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch(msg.what) {
			case UNBIND_ACK: // 解除绑定
				// Clearing the token comes before notifying the host, so any screen the host opens
				// next sees the account as unbound.
				mAppliation.setUserToken(null);
				ReminderToast.show(mContext, R.string.thunder_unbind_successed);
				mMessageFromFagmentInterface.receiveMessage(0, 118, 0, null);
				break;
			case UNBIND_FAIL_10101:
				ReminderToast.show(mContext, R.string.thunder_unbind_fail101);
				break;
			case GET_USER_INFO_ACK:

				// All five keys are read before any view changes, so if any key is missing the
				// JSONException is swallowed and every field keeps its old text.
				if(msg.obj instanceof JSONObject) {
					try {
						JSONObject jsonObject = (JSONObject)msg.obj;
						String account = jsonObject.getString("xlaccount");
						String isvip = jsonObject.getString("isvip");
						String level = jsonObject.getString("level");
						String gender = jsonObject.getString("gender");
						String nickname = jsonObject.getString("nickname");
						mNumber.setText(account);
						mVicki.setText(nickname);
						// The level string is shown after a "VIP" prefix, so level "3" displays as
						// "VIP3".
						mgrade.setText("VIP" + level);
						// Only the exact string "0" counts as not VIP; any other value, including
						// an empty one, shows the VIP label.
						if("0".equals(isvip)) {
							mntype.setText(getString(R.string.not_vip));
						} else {
							mntype.setText(getString(R.string.thunder_userinfo_vip));
						}
					} catch (JSONException e) {

					}
				}
				break;
			case GET_USER_INFO_FAIL:
				ReminderToast.show(mContext, R.string.thunder_get_user_info_fail);
				break;
			}
			
		}
	};
	
	public void onStart() {
		super.onStart();
		// A new thread is made on every start, so the info is fetched again each time the fragment
		// starts, using the token held at that moment.
		ThunderThread thunderThread = new ThunderThread(mHandler, mAppliation.getUserToken(), mDevicePid);
		thunderThread.getUserInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.thunder_remove_bound_back:
			// Code 32 is also what onKeyBack sends, so the header button and the back key leave
			// the screen the same way.
			mMessageFromFagmentInterface.receiveMessage(32, 0, 0, null);
			break;
		case R.id.thunderunbind_unbind:
			//发出解除绑定的请求
			ThunderThread thunderThread = new ThunderThread(mHandler, mAppliation.getUserToken(), mDevicePid);
			thunderThread.unBindDevice();
			break;
		}
	}
	
	public void setDevicePid(String pid) {
		mDevicePid = pid;
	}
	@Override
	public boolean onKeyBack() {
		mMessageFromFagmentInterface.receiveMessage(32, 0, 0, null);
		// Returning true marks the back key as consumed.
		return true;
	}
}
