/*
 * Base fragment that gives default handling for each XMPPCallback channel. Authentication results
 * mark the login and may start the backup thread, and transfer results go to the open share popup.
 * Database results store the safe-box key or react to a disk database, player results go to the
 * floating SuspendView, and system results track the TV link and rebuild the home bottom bar.
 * Subclasses override single channels and call super to keep this behaviour, as the video list
 * does for transfer.
 */
package com.n2.familycloud.ui.fragment;

import android.app.Activity;
import android.util.Log;

import com.n2.familycloud.R;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.db.N2SQLiteHelper;
import com.n2.familycloud.inface.XMPPCallback;
import com.n2.familycloud.thread.BackupThread;
import com.n2.familycloud.ui.HomeActivity;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.ui.view.ShareFromMePopWindow;
import com.n2.familycloud.ui.view.SuspendView;
import com.n2.familycloud.xmpp.ParseAppCommand;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class XMPPFragment extends BaseFragment implements XMPPCallback{

	/**
	 * Built by subclasses in their view setup. Until then it stays null, and transfer skips it.
	 */
	protected ShareFromMePopWindow mShareFromMePopWindow = null;

	@Override
	public void authentication(CallbackState state, String param) {
		// 认证成功后设置登录状态并启动备份
		if(param != null && param.endsWith(".db") && CallbackState.SUCCESSED == state) {
			mAppliation.setLoginState(true);
			// For example, "a.db" starts the backup, but a path containing "BackupDisk" does not.
			if(!param.contains("BackupDisk"))
				BackupThread.getInstance(getContext()).start();
		}
	}

	@Override
	public void transfer(CallbackState state, String param) {
		Log.i("XMPPFragment", "transfer -> state:"+state+" param:"+param);
		if(mShareFromMePopWindow != null && mShareFromMePopWindow.isShowing()){
			mShareFromMePopWindow.setJson(param);
		}
	}

	@Override
	public void dataBase(CallbackState state, String param) {
		if(state == CallbackState.SUCCESSED)
		{
			// After the toast, "usbCopy" still reaches the JSON parse below. That parse throws
			// there, and the empty catch swallows the exception.
			if(param.equals("usbCopy")){
				((Activity)mContext).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ReminderToast.show(mContext, R.string.shared);
					}
				});
			}
			try {
				// 根据JSON中的类型处理SafeKey或磁盘数据库
				JSONObject jsonObject = new JSONObject(param);
				int type = ParseAppCommand.getType(jsonObject);
				// 318 carries the safe-box password. 317 with a path ending in "/disks.db" from a
				// device other than 324 clears the disk flag and rebuilds the home bottom bar.
				if(type == 318) {
					String key = jsonObject.getString("SafeKey");
					mAppliation.SetSafetyBoxPassword(key);
				}else if(type == 317){
					int device = ParseAppCommand.getDevice(jsonObject);
					String src = ParseAppCommand.getAppPath(type, jsonObject);
					if (device!=324&&(src!=null&&src.endsWith("/disks.db"))) {
						mAppliation.setDisk30125(false);
						// getActivity returns null once the fragment is detached, so the UI update
						// is skipped then.
						final Activity activity=getActivity();
						if (activity!=null&&activity instanceof HomeActivity) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Log.e("XMPPFragment", "---->dev--XMPPFragment--dataBase()------initHomeBottom()==false---");
									((HomeActivity)activity).initHomeBottom();
								}
							});
						}
					}
				}
			} catch (JSONException e) {}
		}
	}

	@Override
	public void player(CallbackState state, String param) {
		SuspendView suspendView = mAppliation.getSuspendView();
		// Without a SuspendView, the message is only logged and then dropped.
		if(suspendView == null) {
			Log.i("XMPPFragment", "SuspendView is null or state is :"+state);
		}else{
			if(state == CallbackState.SUCCESSED)
				suspendView.receviceMessage(param);
			else if(state == CallbackState.FAILED)
				suspendView.receviceFailMessage(param);
		}
	}

	@Override
	public void thunder(CallbackState state, String param) {
		Log.w("XMPPFragment", "the method \"thunder\" is not override");
	}

	@Override
	public void system(CallbackState state, String param) {
		
		try {
			if(state == CallbackState.SUCCESSED)
			{
				JSONObject json = new JSONObject(param);
				// A missing or non-string Command throws and falls into the catch below, which
				// ignores it.
				String Command = (String) json.get("Command");
				if (Command.equals("GetDeviceInfo")) {
					if (json.getString("LinkTV").equals("NotConnected")) {
						mAppliation.setTVConnect(false);
					} else{
						mAppliation.setTVConnect(true);
					}
				}
			}
			// "617" is not a JSON object, so after a successful state the parse above has already
			// thrown. This branch is reached with "617" only for other states.
			if (param.equals("617")) {
				final Activity activity=getActivity();
				if (activity!=null&&activity instanceof HomeActivity) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.e("XMPPFragment", "---->dev--XMPPFragment--system()------initHomeBottom()---");
							((HomeActivity)activity).initHomeBottom();
						}
					});
				}
			}
		} catch (Exception e) {
		}
		// Logged on every call, including after the handling above.
		Log.w("XMPPFragment", "the method \"system\" is not override");
	}

	@Override
	public void updateData(int type, List<CloudObjectData> list) {
		// Only type 302 refreshes the stored information; other types do nothing here.
		if(type == 302) {
			N2SQLiteHelper sqLiteHelper = N2SQLiteHelper.getIntance(mContext);
			sqLiteHelper.updateInformation();
		}
	}

	@Override
	public void updateData(CloudObjectData data) {}
	
	@Override
	public void aria2(int typt,String param){
		
	}

}
