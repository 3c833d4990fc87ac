/*
 * Shows and changes the two-disk backup switch. mToggleState must be set with setToggleState
 * before the view is built, because initView uses it to choose a notice text, a normal toggle, or
 * a greyed and unavailable toggle. initView also requests disk capacity; the replies reach system,
 * which forwards them to handler, where they are summed into mDialogSize for the confirm dialog
 * shown when backup is turned off. Flipping the toggle sends XMPP command 618 with "1" or "0".
 * Status replies update the toggle, mToggleState and the status stored on the application.
 */
package com.n2.familycloud.ui.fragment;

import a_vcard.android.util.Log;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.inface.XMPPCallback;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.ui.util.StringUtils;
import com.n2.familycloud.ui.view.HyToggleButton;
import com.n2.familycloud.ui.view.TwoDiskBKUPDialog;
import com.n2.familycloud.xmpp.XmppSendor;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 双盘备份 */
public class TwoDiskBackUpFragment extends XMPPFragment implements View.OnClickListener{
	private String TAG = "TwoDiskBackUpFragment----->";
	private Button mButtonBack;
	/**
	 * Read once in initView; the values handled there are anything below 10, 11, 10300 and 10301.
	 */
	private int mToggleState;
	private TextView mTwoDiskToggleText;
	private TextView mTwoDiskText;
	private HyToggleButton mTwoDiskToggle;
	/**
	 * Running sum of the BackupSize values from capacity replies; it is never reset, so each reply
	 * adds to it.
	 */
	private long mDialogSize = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.twodiak_backup_fragment, null);
		initView(view);
		return view;
	}
	
	private void initView(View view) {
		mButtonBack = (Button)view.findViewById(R.id.two_backup_back);
		mButtonBack.setOnClickListener(this);
		mTwoDiskToggleText = (TextView) view.findViewById(R.id.two_disk_toggle_text);
		mTwoDiskToggle = (HyToggleButton) view.findViewById(R.id.two_disk_toggle);
		mTwoDiskText = (TextView) view.findViewById(R.id.two_disk_text);
		List<String> nameList = N2Database.getLocalName();
		// With no local names, no capacity request is sent. Two or more names request "both"; a
		// single name is requested by itself.
		if (nameList.size() > 0) {

			String mProdcDiscName;
			if (nameList.size() >= 2) {
				mProdcDiscName = "both";
			} else {
				mProdcDiscName = nameList.get(0);
			}

			XmppSendor.prodcSizeCommand(mAppliation, mProdcDiscName);
		}
		Log.e(TAG, "------->mToggleState  :" + mToggleState + "  is30125" + mAppliation.isDisk30125()  );
		// The isDisk30125 check wins over any value of mToggleState: the toggle is hidden and only
		// the notice text is shown.
		if (mAppliation.isDisk30125()) {
			mTwoDiskText.setVisibility(View.VISIBLE);
			mTwoDiskToggle.setVisibility(View.GONE);
			mTwoDiskText.setText(R.string.two_disk_backup_301125);
		} else if (mToggleState<10) {
			mTwoDiskToggle.setTaggleState(mToggleState == 1);
		} else if(mToggleState == 11) {
			Log.e(TAG, "------->invaled  ---- mToggleState  :"  + mToggleState );
			//绘制空背景，不接受处理
			mToggleState += mAppliation.getTwoDiskBackupStatus();
			if (mToggleState >= 10 && mToggleState <= 11) {
				mTwoDiskToggle.setTaggleState(false);
			} else if(mToggleState == 12) {
				mTwoDiskToggle.setTaggleState(true);
			}
			mTwoDiskToggleText.setTextColor(Color.parseColor("#b2b2b2"));
			mTwoDiskToggle.setTwoDiskBkupAvail(false);
		} else if (mToggleState == 10301) {
			mTwoDiskText.setVisibility(View.VISIBLE);
			mTwoDiskToggle.setVisibility(View.GONE);
			mTwoDiskText.setText(R.string.two_disk_backup_state_deleting);
		} else if (mToggleState == 10300) {
			// For 10300, mToggleState is replaced by the stored status itself rather than offset.
			mToggleState = mAppliation.getTwoDiskBackupStatus();
			mTwoDiskToggleText.setTextColor(Color.parseColor("#b2b2b2"));
			mTwoDiskToggle.setTaggleState(mToggleState == 1);
			mTwoDiskToggle.setTwoDiskBkupAvail(false);
		}
		
		mTwoDiskToggle.setOnTaggleStateChangeListener(new HyToggleButton.OnTaggleStateChangeListener() {
			@Override
			public void onToggleStateChange(View view, boolean ischeck) {
				// Turning backup on sends the command at once. Turning it off first asks in a
				// dialog that shows mDialogSize formatted by StringUtils.fileSize; confirming
				// sends "0", and cancelling sets the toggle back on.
				if (ischeck) {
					
					mAppliation.getXmppInteractiveManager().
					sendMessageXpp(618, "1");
				} else {
					TwoDiskBKUPDialog dialog= new TwoDiskBKUPDialog(mContext, new TwoDiskBKUPDialog.IdelTwoDiskBackUP() {
						
						@Override
						public void exeDel() {
							mAppliation.getXmppInteractiveManager().
							sendMessageXpp(618, "0");
						}
						
						@Override
						public void cancle() {
							mTwoDiskToggle.setTaggleState(true);
						}
					}, StringUtils.fileSize(mDialogSize));
					
					dialog.show();
				}
			}
		});
	}
	
	@Override
	public boolean onKeyBack() {
		mMessageFromFagmentInterface.receiveMessage(50, 0, 0, null);
		return true;
	}

	/**
	 * Unboxing the Integer throws NullPointerException if null is passed.
	 */
	public void setToggleState(Integer isAvial) {
		mToggleState = isAvial;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.two_backup_back:
			mMessageFromFagmentInterface.receiveMessage(50, 0, 0, null);
			break;

		default:
			break;
		}
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			
			// what 0 carries a status code string; any other what carries the raw JSON of a
			// capacity reply.
			if (msg.what == 0) {
				if ("10301".equals((String)msg.obj)) {
					mTwoDiskText.setVisibility(View.VISIBLE);
					mTwoDiskToggle.setVisibility(View.GONE);
					mTwoDiskText.setText(R.string.two_disk_backup_state_deleting);
				} else if ("10300".equals((String)msg.obj)) {
					// For 10300, the toggle is reset to the stored status, marked unavailable, and
					// a toast is shown.
					mTwoDiskToggle.setTaggleState(mAppliation.getTwoDiskBackupStatus() == 1);
					mTwoDiskToggle.setTwoDiskBkupAvail(false);
					ReminderToast.show(mContext, R.string.two_disk_backup_state_invail);
				}
			} else {
				try {
					JSONObject json = new JSONObject((String)msg.obj);
					// Replies for HDD0 and HDD1 each add their BackupSize, so with both disks the
					// dialog shows the total of the two.
					mDialogSize += StringUtils.string2Long(json.getString("BackupSize"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} 
			
		};
	};

	@Override
	public void system(XMPPCallback.CallbackState state, String param) {
		try {
			if (state == XMPPCallback.CallbackState.SUCCESSED) {
				JSONObject json = new JSONObject(param);
				// A missing "Command" key throws JSONException here, which skips every branch
				// below.
				String command = (String) json.get("Command");
				// The test is on the raw reply text, so any successful reply that contains
				// BackupStatus is handled here whatever its command is.
				if (param.contains("BackupStatus")) {
					String twoDiskBkUpStatus = json.getString("BackupStatus");
					if ("1".equals(twoDiskBkUpStatus)) {
						mToggleState = 1;
						// View.post applies the change on the toggle's UI thread.
						mTwoDiskToggle.post(new Runnable() {
							@Override 
							public void run() {
								mTwoDiskToggle.setTaggleState(true);
							}
						});
					} else if("0".equals(twoDiskBkUpStatus)) {
						mToggleState = 0;
						// Status "0" goes through the same 10301 path, which shows the deleting
						// notice.
						handler.sendMessage(handler.obtainMessage(0, "10301"));
					}
					mAppliation.setTwoDiskBackupStatus(Integer.parseInt(twoDiskBkUpStatus));
				} else if ("GetHDD0Capacity".equals(command) 
						|| "GetHDD1Capacity".equals(command)) {
					Message msg = new Message();
					msg.obj = param;
					msg.what = 1;
					// The raw reply is passed on, and handler parses it again to read BackupSize.
					handler.sendMessage(msg);
				}
			} else if (param.contains("SetBackup") 
					&& param.contains("10301")) {
				handler.sendMessage(handler.obtainMessage(0, "10301"));
			} else if (param.contains("SetBackup") 
					&& param.contains("10300")) {
				handler.sendMessage(handler.obtainMessage(0, "10300"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	

}
