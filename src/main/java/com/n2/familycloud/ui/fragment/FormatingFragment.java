/*
 * Shows the in-progress screen while a partition is formatted and waits for the device's answer to
 * command 602. system() reads the "Response" field and posts either MESSAGE_TIMEING or
 * MESSAGE_FAILD to the handler. On success the host gets message 0 and a finished toast, and on
 * any other answer message 50 and a failure toast. setmPath must be called before the view is
 * created, because building the view reads the disk name.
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
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.inface.XMPPCallback;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.utils.ControlSoftInput;
import com.n2.familycloud.xmpp.ParseAppCommand;

import org.json.JSONObject;

public class FormatingFragment extends XMPPFragment implements
		View.OnClickListener {

	private static final String TAG = "FormatingFragment";
	/**
	 * What codes for the handler: success and failure of the format.
	 */
	private static final int MESSAGE_TIMEING = 0x10001;
	private static final int MESSAGE_FAILD = 0x10002;

	private Button mButtonBack;
	private TextView mFormatingTv;
	private CloudObjectData mDiskInfo;
	private TextView mTextView;
	private RelativeLayout mLinearLayoutSucceed;
	private RelativeLayout mLinearLayoutFailed;

	private int mTime = 3;

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.formating_fragment, null);
		// mContext must be set before inintView, which uses it to build the label.
		mContext = view.getContext();
		inintView(view);
		initData();
		return view;
	}
	

	private void initData() {
	}

	//获取从父view传来的数据
	public void setmPath(CloudObjectData diskInfo) {
		mDiskInfo = diskInfo;
	}

	private void inintView(View view) {

		mButtonBack = (Button) view.findViewById(R.id.formating_partition_back);
		mFormatingTv = (TextView) view.findViewById(R.id.textView1);
		// Label is the formatting text, two spaces, then the disk's name.
		mFormatingTv.setText(mContext.getString(R.string.cloud_formating_zone)+"  "+mDiskInfo.getName());
		
		mTextView = (TextView) view.findViewById(R.id.formating_time);
		mLinearLayoutSucceed = (RelativeLayout) view.findViewById(R.id.mine_formating_fragment);
		mLinearLayoutFailed = (RelativeLayout) view.findViewById(R.id.mine_formated_failed_fragment);
		ControlSoftInput.hideSoftInput(view.getContext(), view);
		mButtonBack.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyBack() {
		// Returns false so the back key is not consumed by this screen.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.formating_partition_back:
			// The back button sends 54 to the host; the format itself is not stopped here.
			mMessageFromFagmentInterface.receiveMessage(
					54, 0, 0, null);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Posts to the handler instead of acting directly, so the host message and toast run on the
	 * handler's thread.
	 */
	public void formated(){// 格式化完成
		handler.sendEmptyMessage(MESSAGE_TIMEING);
	}
	
	
	
	
	@Override
	public void system(XMPPCallback.CallbackState state, String description) {
		super.system(state, description);
		try{
			JSONObject jo = new JSONObject(description);
			int type = ParseAppCommand.getType(jo);
			// Only command 602 is handled; any "Response" other than exactly "Success" counts as a
			// failure.
			if (602 == type) {
				String Response = jo.getString("Response");
				if (Response.equals("Success")) {
					formated();
					
				}else {
					handler.sendEmptyMessage(MESSAGE_FAILD);
				}
			}
		
		}catch(Exception e){
			// Bad JSON or a missing "Response" key is only logged, so the screen stays as it is.
			e.printStackTrace();
		}
		
	}




	@SuppressLint("HandlerLeak")
	private	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MESSAGE_TIMEING) {
			
				// Success path: message 0 to the host, then the finished toast.
				mMessageFromFagmentInterface.receiveMessage(
						0, 0, 0, null);
				ReminderToast.show(mContext,
						R.string.cloud_clean_finish);
			}else if (msg.what == MESSAGE_FAILD) {// 格式化失败
				mMessageFromFagmentInterface.receiveMessage(
						50, 0, 0, null);
				ReminderToast.show(mContext,
						R.string.format_cloud);
			}
			
		};
	};
	
}
