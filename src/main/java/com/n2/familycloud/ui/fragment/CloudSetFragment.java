/*
 * Shows the cloud box settings screen: nickname, location, Samba state and address, and two-disk
 * backup status. Row taps open other activities or go to the host through
 * mMessageFromFagmentInterface as numeric codes. onResume reads the stored location and nickname,
 * then sends two XMPP commands whose replies arrive in system(). system() routes IP results
 * through mHandler and backup results by posting to the backup status view. A failed IP reply
 * makes the handler resend request 608, at most SAMBAIP_REQUEST_MAXNUM times over the fragment's
 * life, because mSambaIpReqsCount is only ever incremented. mTwoDiskBkUpStatus is filled from the
 * backup replies and handed to the host when the backup row is tapped.
 */
package com.n2.familycloud.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.inface.XMPPCallback;
import com.n2.familycloud.ui.CloudLocationActivity;
import com.n2.familycloud.ui.ModifyNicknameActivity;
import com.n2.familycloud.xmpp.XmppSendor;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudSetFragment extends XMPPFragment implements View.OnClickListener {
	
	private Button mButtonBack;
	private RelativeLayout mClean;
	private RelativeLayout mRebuild;
	private RelativeLayout mRelativeLayoutLocation;
	private RelativeLayout mRelativeLayoutSamba;
	private RelativeLayout mTwoDiskBackUp;
	private TextView mTextViewNickname;
	private TextView mCloudSambaIp;
	private TextView mCloudSambaText;
	private TextView mSambaState;
	private TextView mCloudLoction;
	private ImageView mImageViewNickname;
	private TextView mTwoDiskBackUpState;
	private SharedPreferences mSharedPreferences;
	private String TAG = "CloudSetFragment------>";
	/**
	 * Counts resends of request 608; the handler compares it with != against
	 * SAMBAIP_REQUEST_MAXNUM, so resends happen at counts 0 through 4 and then stop at 5.
	 */
	private int mSambaIpReqsCount = 0;
	private static final int SAMBAIP_SUCCESS = 1;
	private static final int SAMBAIP_FAIL = 0;
	private String mSambaIp;
	private static final int SAMBAIP_REQUEST_MAXNUM = 5;//本地网络请求次数
	/**
	 * Stays 0 until a backup reply arrives; then holds the parsed BackupStatus on success, or
	 * 10301 or 11 on failure.
	 */
	private int mTwoDiskBkUpStatus; //0:关闭，1：开启
	
	
	public enum FromWhere{
		ClassificationFragment,
		MineFragment;
	}
	
	/**
	 * Set through isStartFromClassifcation(); decides whether back navigation sends code 0 or 3 to
	 * the host.
	 */
	private boolean isStartFromClassifcation=false;
	
	/**
	 * Lets system() update the Samba address views through messages instead of touching them
	 * directly.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			 case SAMBAIP_SUCCESS:
				 mSambaIp = (String) msg.obj;
				 mCloudSambaIp.setVisibility(View.VISIBLE);
				 // The text is the localized prefix followed by the raw IP string from the reply.
				 mCloudSambaIp.setText(mContext.getString(R.string.fragment_mine_samba_ip)+mSambaIp);
				 break;
			 case SAMBAIP_FAIL:
				 mCloudSambaIp.setVisibility(View.GONE);
				 // With the address line hidden, the Samba label is centered vertically in its
				 // row.
				 mCloudSambaText.setGravity(Gravity.CENTER_VERTICAL);
				 // Example: after five failures the count is 5, so later failures only hide the
				 // address and send nothing.
				 if (mSambaIpReqsCount != SAMBAIP_REQUEST_MAXNUM) {
					    mAppliation.getXmppInteractiveManager().sendMessageXpp(608);
						mSambaIpReqsCount++;
				  }
				 break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.cloud_set, null);
		mContext = mView.getContext();
		// The "n2" preferences file holds the location under key n2_cloud_loction, which onResume
		// reads.
		mSharedPreferences = getActivity().getSharedPreferences("n2",Activity.MODE_PRIVATE);;//SharedPreferences对象
	
		initView(mView);
		return mView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-read on every resume so a value changed while the fragment was paused shows on
		// return; empty text if nothing is stored.
		String loction=mSharedPreferences.getString("n2_cloud_loction", "");
		mCloudLoction.setText(loction);
		mTextViewNickname.setText(mAppliation.getBoxNickName());
		// Both requests answer asynchronously through system(), not through a return value.
		XmppSendor.ipCommand(mAppliation);
		XmppSendor.twoBackupCommand(mAppliation);

	}

	private void initView(View mView) {
		mButtonBack = (Button)mView.findViewById(R.id.fileinformation_back);
		mClean = (RelativeLayout)mView.findViewById(R.id.cloud_clean_rl);
		mRebuild = (RelativeLayout)mView.findViewById(R.id.cloud_set_rebuild);
		mTwoDiskBackUp = (RelativeLayout)mView.findViewById(R.id.two_disk_backUp);
		mTwoDiskBackUpState = (TextView) mView.findViewById(R.id.two_disk_backup_state);
		mTextViewNickname = (TextView)mView.findViewById(R.id.cloud_set_fragment_cloud_name);
		mCloudSambaIp = (TextView) mView.findViewById(R.id.cloud_samba_ip);
		mCloudSambaText = (TextView) mView.findViewById(R.id.cloud_samba_tv);
		mCloudLoction=(TextView)mView.findViewById(R.id.cloud_loction_tv);
		mImageViewNickname = (ImageView)mView.findViewById(R.id.modify_cloud_name);
		mRelativeLayoutLocation = (RelativeLayout)mView.findViewById(R.id.fragment_mine_location);
		mRelativeLayoutSamba = (RelativeLayout)mView.findViewById(R.id.fragment_mine_samba);
		mSambaState = (TextView) mRelativeLayoutSamba.findViewById(R.id.cloud_set_samba_state);
				
		// The Samba state label is set once here from the application flag and is not refreshed in
		// onResume.
		if(mAppliation.getSambaEnabel()){
			mSambaState.setText(R.string.setting_screen_lock_on);
		}else{
			mSambaState.setText(R.string.caption_close);
		}
				
		mButtonBack.setOnClickListener(this);
		mClean.setOnClickListener(this);
		mImageViewNickname.setOnClickListener(this);
		mRelativeLayoutLocation.setOnClickListener(this);
		mRebuild.setOnClickListener(this);
		mRelativeLayoutSamba.setOnClickListener(this);
		mTwoDiskBackUp.setOnClickListener(this);
	}

	@Override
	public boolean onKeyBack() {
		// Returning true marks the back key as handled whichever code is sent.
		if(isStartFromClassifcation){
			mMessageFromFagmentInterface.receiveMessage(0,0,0,null);
		}else{
			mMessageFromFagmentInterface.receiveMessage(3,0,0,null);
		}
		return true;
	}
	
	public void isStartFromClassifcation(boolean fromClass) {

		this.isStartFromClassifcation = fromClass;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fileinformation_back:
			// Unlike onKeyBack, this also returns with code 0 when the application reports
			// classification mode.
			if(isStartFromClassifcation||mAppliation.isClassfcation()){
				
					mMessageFromFagmentInterface.receiveMessage(0,0,0,null);
			}else{
					mMessageFromFagmentInterface.receiveMessage(3,0,0,null);
			}
			//修改云魔盒昵称
				break;
		case R.id.modify_cloud_name:
			Intent intent = new Intent(mContext,ModifyNicknameActivity.class);
			startActivity(intent);
			break;
			//修改云魔盒的位置
		case R.id.fragment_mine_location:
			Intent intentLocation = new Intent(mContext,CloudLocationActivity.class);
			startActivity(intentLocation);
			break;
			//点击打开samba
		case R.id.fragment_mine_samba:
				mMessageFromFagmentInterface.receiveMessage(53,0,0,null);
			break;
			//清空云魔盒
		case R.id.cloud_clean_rl:
			mMessageFromFagmentInterface.receiveMessage(51,0,0,null);
			break;
			//云魔盒初始化
		case R.id.cloud_set_rebuild:
			mMessageFromFagmentInterface.receiveMessage(52,0,0,null);
			break;
		case R.id.two_disk_backUp:
			// Passes the last known backup status as the message object, 0 if no backup reply has
			// arrived yet.
			mMessageFromFagmentInterface.receiveMessage(11114,0,0,mTwoDiskBkUpStatus);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void system(XMPPCallback.CallbackState state, String param) {
		Log.e(TAG, "------>jordan ------system"+""+"  IP--------"+param);
		try {
			if(state == XMPPCallback.CallbackState.SUCCESSED){
				JSONObject json = new JSONObject(param);
				// Replies are told apart by searching the raw text: anything containing "IP" is
				// treated as an address reply, otherwise "GetBackup" marks a backup reply, and
				// anything else is ignored.
				if (param.contains("IP")) {
					String ip = json.getString("IP");
					mHandler.sendMessage(mHandler.obtainMessage(
							SAMBAIP_SUCCESS, ip));
				}else if(param.contains("GetBackup")){
					final String backupSatus = json.getString("BackupStatus");
					// The backup state is applied through post on the status view, so the field
					// and text change on that view's thread.
					mTwoDiskBackUpState.post(new Runnable() {
						public void run() {
							// Default text for any status other than "0" or "1"; for example "2"
							// keeps this text while still being stored as 2.
							int strInt = R.string.two_disk_backup_state_invail;
							mTwoDiskBkUpStatus = Integer.parseInt(backupSatus);
							// Shares the parsed status with the application; the failure branch
							// below does not update it.
							mAppliation.setTwoDiskBackupStatus(mTwoDiskBkUpStatus);
							if("0".equals(backupSatus)){//如果是0，则为没有执行过同步：数据安全
								 strInt = R.string.two_disk_backup_state;
							}else if("1".equals(backupSatus)){//如果为1，则正在备份中
								 strInt = R.string.two_disk_backup_state_open;
							}
							mTwoDiskBackUpState.setText(strInt);
						}
					});
				}
			}else{
				// A failed IP reply is not parsed as JSON; it only schedules a retry through
				// SAMBAIP_FAIL.
				if (param.contains("IP")) {
					mHandler.sendEmptyMessage(SAMBAIP_FAIL);
				}else{
					// Any other failure must be JSON carrying ErrorCode, otherwise the
					// JSONException is caught and printed and nothing changes.
					JSONObject json = new JSONObject(param);
					final String mErrorCode = json.getString("ErrorCode");
					mTwoDiskBackUpState.post(new Runnable() {
						public void run() {
							int strInt = R.string.two_disk_backup_state_invail;
							// Error 10301 is stored as the status and shows the same text as
							// status 0; every other code stores 11 and keeps the invalid text.
							if("10301".equals(mErrorCode)){
								mTwoDiskBkUpStatus = Integer.parseInt(mErrorCode);
								 strInt = R.string.two_disk_backup_state;
							}else{
								mTwoDiskBkUpStatus = Integer.parseInt("11");
							}
							mTwoDiskBackUpState.setText(strInt);
						}
					});
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}


}
