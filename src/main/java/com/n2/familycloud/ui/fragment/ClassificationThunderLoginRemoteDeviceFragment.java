/*
 * Hosts a three-page pager (add download, downloading, downloaded) for a remote download service
 * and runs the sign-in chain that feeds those pages. On creation it either asks the box over XMPP
 * for a bind key (type 501, answered in thunder) or, if a bound user already exists, posts 202 to
 * its own Handler. From there, 202 fetches the device list, 201 picks a device pid and logs in,
 * and 303 retries that chain. The token and pid are pushed into all three page views, and only the
 * visible page's periodic update runs. setBTPath reads a torrent file off the main thread and
 * hands it to ThunderThread.checkBT; the 219 result then submits the download.
 */
package com.n2.familycloud.ui.fragment;

import a_vcard.android.util.Log;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.inface.XMPPCallback;
import com.n2.familycloud.thread.ThunderThread;
import com.n2.familycloud.ui.adapter.LibViewPagerLayoutAdapter;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.ui.view.ThunderAddDownload;
import com.n2.familycloud.ui.view.ThunderDownloaded;
import com.n2.familycloud.ui.view.ThunderDownloading;
import com.n2.familycloud.ui.view.ThunderMorePopWindow;
import com.n2.familycloud.xmpp.ParseAppCommand;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassificationThunderLoginRemoteDeviceFragment extends XMPPFragment
		implements View.OnClickListener,ThunderMorePopWindow.DismissResultListener {
	private static final String TAG ="ClassificationThunderLoginRemoteDeviceFragment----------->";
	private View mView;
	private Context mContext;
	private Button mButtonBack;// 返回键
	private Button mButtonMore;// 更多
	private RelativeLayout mHeader;
	private TextView mTextViewOpen;// 打开目录种子按钮
	private Button mButtonDownload;// 下载按钮
	private ThunderMorePopWindow mThunderMorePopWindow;
	private ViewPager mViewPager;

	private CheckedTextView CheckedTextViewDwonload;
	private CheckedTextView CheckedTextViewDwonloading;
	private CheckedTextView CheckedTextViewDwonloaded;
	private LibViewPagerLayoutAdapter mViewPagerAdapter;
	private ArrayList<View> mViewList;
	/**
	 * Raw "paths" string taken from a 203 reply and handed unparsed to the add-download page.
	 */
	private String mPathList;
	private ThunderAddDownload mThunderAddDownload;
	private ThunderDownloading mThunderDownloading;
	private ThunderDownloaded mThunderDownloaded;
	private String mToken=null;// 获取用户信息需要的token
	private String mDevicePid=null;//当前绑定的远程设备
	/**
	 * Set only by setBTPath and used for the BT submission in case 219, separately from
	 * mDevicePid, which comes from the device list.
	 */
	private String mBtDevicePid =null;//当前绑定的远程设备
	private String mBtPathList=null;
	/**
	 * Counts 303 login retries; nothing in this class resets it, so the limit of three covers the
	 * fragment's whole lifetime.
	 */
	private int mLoginReqNum = 0;// 用于服务让连接的数

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mView = inflater.inflate(
				R.layout.lib_thunder_login_remote_device_layout, null);
		mContext = mView.getContext();
		// initViewList must run before initViewPager, because setTitleCheck(0) there calls
		// stopUpdate on the page views that initViewList creates.
		initView(mView);
		initViewList();
		initViewPager(mView);
		return mView;
	}

	/**
	 * Page views are created only when null, so they survive a view rebuild; a fresh list is still
	 * made each time. Their add order fixes the pager indexes 0, 1 and 2 that onClick,
	 * setTitleCheck and updateMessage rely on.
	 */
	private void initViewList() {
		mViewList = new ArrayList<View>();
		if (mThunderAddDownload == null) {
			mThunderAddDownload = new ThunderAddDownload(
					mContext, mMessageFromFagmentInterface);
		}
		if (mThunderDownloading == null) {
			mThunderDownloading = new ThunderDownloading(
					mContext);
		}

		if (mThunderDownloaded == null) {
			mThunderDownloaded = new ThunderDownloaded(
					mContext);
		}

		mViewList.add(mThunderAddDownload);
		mViewList.add(mThunderDownloading);
		mViewList.add(mThunderDownloaded);
		// The token goes into the pages before any bind or login request starts, so the pages can
		// use it once a pid arrives.
		mToken = mAppliation.getUserToken();
		setToken(mToken);
		// Without a bound user, the chain waits for the 501 reply handled in thunder; otherwise it
		// jumps straight to the device-list step.
		if (mAppliation.getThunderBindUser() == null) {
			// 向盒子请求绑定用的Key
			mAppliation.getXmppInteractiveManager().sendMessageXpp(
					501, "");
		} else {
			mHandler.sendEmptyMessage(202);
		}
	}



	@Override
	public void onHiddenChanged(boolean hidden) {
		// When hidden, both list pages stop polling. When shown again, the token is re-read and
		// polling resumes only for the page currently selected.
		if (hidden) {
			stopRequestThunderList(0);
		} else {
			mToken = mAppliation.getUserToken();
			setToken(mToken);
			updateMessage();
		}
		super.onHiddenChanged(hidden);
	}



	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.thunder_add_download:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.thunder_downloading:

			mViewPager.setCurrentItem(1);

			break;
		case R.id.thunder_downloaded:

			mViewPager.setCurrentItem(2);

			break;
		case R.id.thunderactivity_logindevice_back:
			// Code 0 is the same message onKeyBack sends.
			mMessageFromFagmentInterface.receiveMessage(
					0, 0, 0, null);
			break;

		case R.id.thunderactivity_logindevice_more:
			// The header height is read on every click but only reaches the popup when the popup
			// is first created.
			int headerHeight = mHeader.getHeight();
			if(null==mThunderMorePopWindow){
				mThunderMorePopWindow = new ThunderMorePopWindow(
						mContext, this,headerHeight);
			}
			if (!mThunderMorePopWindow.isShowing()) {

				mThunderMorePopWindow.showAsDropDown(mButtonMore,0,
						getResources().getDimensionPixelOffset(R.dimen.thunder_more_popwindow));
				// Dims the window to 40% while the popup is open.
				backgroundAlpha(mContext, 0.4f);
			} else {
				mThunderMorePopWindow.dismiss();
			}
			break;
		}
	}

	private void initView(View view) {
		mHeader = (RelativeLayout) view
				.findViewById(R.id.thunderactivity_logindevice_header);
		mButtonBack = (Button) view
				.findViewById(R.id.thunderactivity_logindevice_back);
		mButtonMore = (Button) view
				.findViewById(R.id.thunderactivity_logindevice_more);
		mTextViewOpen = (TextView) view.findViewById(R.id.thunder_open_bt);
		mButtonDownload = (Button) view.findViewById(R.id.begin_download);
		mViewPager = (ViewPager) view
				.findViewById(R.id.transfer_upload_viewpager);

		CheckedTextViewDwonload = (CheckedTextView) view
				.findViewById(R.id.thunder_add_download);
		CheckedTextViewDwonloading = (CheckedTextView) view
				.findViewById(R.id.thunder_downloading);
		CheckedTextViewDwonloaded = (CheckedTextView) view
				.findViewById(R.id.thunder_downloaded);

		mButtonMore.setOnClickListener(this);
		mButtonBack.setOnClickListener(this);
		mTextViewOpen.setOnClickListener(this);
		mButtonDownload.setOnClickListener(this);
		CheckedTextViewDwonload.setOnClickListener(this);
		CheckedTextViewDwonloading.setOnClickListener(this);
		CheckedTextViewDwonloaded.setOnClickListener(this);

		// Marks the first tab as checked to match the pager's first page.
		CheckedTextViewDwonload.setChecked(true);

	}

	private void initViewPager(View view) {
		mViewPager = (ViewPager) view
				.findViewById(R.id.nearlyfile_more_viewpager);
		mViewPagerAdapter = new LibViewPagerLayoutAdapter(mViewList);
		mViewPager.setAdapter(mViewPagerAdapter);
		mViewPager.setCurrentItem(0);
		setTitleCheck(0);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				mViewPager.setCurrentItem(position);
				setTitleCheck(position);
			}
		});

	}

	/**
	 * Clears every tab and stops both updaters first, then checks and starts only the selected
	 * page, so at most one list polls at a time. Index 0 starts nothing, and an out-of-range index
	 * leaves every tab unchecked.
	 */
	private void setTitleCheck(int current) {
		CheckedTextViewDwonload.setChecked(false);
		CheckedTextViewDwonloading.setChecked(false);
		CheckedTextViewDwonloaded.setChecked(false);
		mThunderDownloading.stopUpdate();
		mThunderDownloaded.stopUpdate();

		switch (current) {
		case 0:
			CheckedTextViewDwonload.setChecked(true);
			break;
		case 1:
			CheckedTextViewDwonloading.setChecked(true);
			mThunderDownloading.startUpdate();
			break;
		case 2:
			CheckedTextViewDwonloaded.setChecked(true);
			mThunderDownloaded.startUpdate();
			break;
		default:
			break;
		}
	}

	/**
	 * Dispatches result codes posted by ThunderThread and by this fragment; codes not listed here
	 * are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 201:// 设备列表返回
				if(msg.obj instanceof JSONObject){
					try {
						JSONObject json = (JSONObject) msg.obj;
						String peerList = json.getString("peerList");
						boolean find=false;
						 // Prefers the peer whose "name" equals the box JID and stores its "pid".
						 JSONArray jsonArray = new JSONArray(peerList);
						 for(int i=0;i<jsonArray.length();i++){
							 JSONObject object = (JSONObject) jsonArray.get(i);
							 String name = object.getString("name");
							 if(name.equals(mAppliation.getIceboxJid())){
								 mDevicePid  = object.getString("pid");
								 find =true;
								 break;
							 }
						 }
						 // With no matching name, the first peer is used. An empty array makes
						 // get(0) throw JSONException, which is caught, so the login is skipped.
						 if(!find){
							 mDevicePid  = ((JSONObject) jsonArray.get(0)).getString("pid");
						 }
						setPid(mDevicePid );
						ThunderThread mThunderThread = new ThunderThread(mHandler, mToken);
						mThunderThread.loginDevice(mDevicePid);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 202:// 绑定成功
			{
				Log.i(TAG,"Bind success");
				ThunderThread mThunderThread = new ThunderThread(mHandler, mToken);
				mThunderThread.getDeivces();
				break;
			}
			case 302:// 绑定失败
				Log.i(TAG,"BIND Failed");
				ReminderToast.show(mContext, R.string.thunder_user_bind_fail);
				mMessageFromFagmentInterface.receiveMessage(
						31, 0, 0, null);
				break;
			case 303:// 登录设备失败，重试
				// Each failure re-runs the device-list step. With the counter at 0, 1 and 2 there
				// are three retries; the fourth failure shows a toast and leaves with code 0.
				if (mLoginReqNum < 3) {
					mHandler.sendEmptyMessage(202);
					mLoginReqNum++;
				} else {
					ReminderToast.show(mContext, R.string.thunder_user_login_fail);
					mMessageFromFagmentInterface.receiveMessage(0, 0,
							0, null);
				}
				break;
			case 203:// 下载路径列表
				if(msg.obj instanceof JSONObject){
					try {
					JSONObject json = (JSONObject) msg.obj;
						mPathList = json.getString("paths");
						mThunderAddDownload.setPathList(mPathList);
						updateMessage();
					} catch (Exception e) {

					}
				}
				break;
			case 301:// token失效
				if(msg.obj instanceof JSONObject){
					try {
						JSONObject json = (JSONObject) msg.obj;
						int code = json.getInt("rtn");
						// Only rtn 604 clears the stored token and leaves with code 31; other
						// codes do nothing.
						if(code==604){
							mAppliation.setUserToken(null);
							ReminderToast.show(mContext, R.string.thunder_login_token_error);
							mMessageFromFagmentInterface.receiveMessage(
									31, 0, 0, null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 220:// 开始下载
				ReminderToast.show(mContext, R.string.thunder_start_download_tip);
				break;
			case 219:// BT种子校验通过，提交下载
				if(msg.obj instanceof JSONObject){
					try {
					JSONObject json = (JSONObject) msg.obj;
					Log.i(TAG, json.toString());
					String infohash = json.getString("infohash");
					String name = json.getString("name");
					JSONArray subList = json.getJSONArray("subList");
					// Sub-file ids are collected in list order for DownloadByBT.
					int []sub=new int[subList.length()];
					long len = 0;
					for(int i=0;i<subList.length();i++){
						int id = subList.getJSONObject(i).getInt("id");
						// len sums the sizes of all sub-files; for sizes 100 and 250 it ends as
						// 350.
						len += subList.getJSONObject(i).getInt("size");
						sub[i]=id;
						Log.i(TAG, "checkBT->id:"+id);
					}

					// Relies on setBTPath having already stored mBtDevicePid and mBtPathList
					// before checkBT reports back here.
					ThunderThread mThunderThread = new ThunderThread(mHandler, mToken,mBtDevicePid);
					mThunderThread.DownloadByBT(name, infohash,mBtPathList, len, sub);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 319:// BT种子校验失败
				if(msg.obj instanceof JSONObject){
					try {
					JSONObject json = (JSONObject) msg.obj;
					int code = json.getInt("rtn");
					// Only rtn 206 and 842 show a toast; any other code is silent.
					if(code==206){
						ReminderToast.show(mContext, R.string.thunder_bt_file_error);
					}else if(code==842){
						ReminderToast.show(mContext, R.string.thunder_bt_service_error);
					}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 320:// 下载任务失败
				ReminderToast.show(mContext, R.string.thunder_task_bt_faiilL);
				break;
			case 321:// 重复的下载任务
				ReminderToast.show(mContext, R.string.thunder_task_bt_repeat_faiilL);
				break;
			}

		}
	};




	/**
	 * The null checks let the pid be pushed whether or not a page view exists yet.
	 */
	private void setPid(String pid) {
		if(mThunderAddDownload!=null)
			mThunderAddDownload.setPid(pid);
		if(mThunderDownloading!=null)
			mThunderDownloading.setPid(pid);
		if(mThunderDownloaded!=null)
			mThunderDownloaded.setPid(pid);
	}
	private void setToken(String token) {
		if(mThunderAddDownload!=null){
			mThunderAddDownload.setToken(mToken);
		}
		if(mThunderDownloading!=null)
			mThunderDownloading.setToken(mToken);
		if(mThunderDownloaded!=null)
			mThunderDownloaded.setToken(mToken);
	}



	/**
	 * Handles only command type 501, the bind-key reply. Parsing errors are caught and printed
	 * without leaving the fragment.
	 */
	@Override
	public void thunder(final XMPPCallback.CallbackState state,String string) {
		try {
			JSONObject jsonObject = new JSONObject(string);
			int type = ParseAppCommand.getType(jsonObject);
			switch (type) {
			case 501:
				if(state == XMPPCallback.CallbackState.SUCCESSED){
					String key = jsonObject.getString("Key");
					// Binding needs a non-empty key and a token; if either is missing, the bind is
					// treated as failed and the fragment leaves with code 31.
					if(key!=null && mToken!=null && key.length()>0){
					  ThunderThread mThunderThread = new ThunderThread(mHandler,mToken);
					  mThunderThread.bindDevice(key,mAppliation.getIceboxJid());
					}else{
						Log.i(TAG, "Thunder_DeviceKey= null ");
						ReminderToast.show(mContext, R.string.thunder_user_bind_fail);
						mMessageFromFagmentInterface.receiveMessage(
								31, 0, 0, null);
					}
				}else {
					Log.i(TAG, "CallbackState.FAIL");
					ReminderToast.show(mContext, R.string.thunder_user_bind_fail);
					mMessageFromFagmentInterface.receiveMessage(
							31, 0, 0, null);
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forwards the current mDevicePid, which is still null if no device list has been handled yet.
	 */
	@Override
	public void onResult(ThunderMorePopWindow.ThunderType type) {
		switch(type){
		case Unbind:
			mMessageFromFagmentInterface.receiveMessage(
					40, 0, 0, mDevicePid);
			break;
		case SelectDevcie:
			mMessageFromFagmentInterface.receiveMessage(
					41, 0, 0, mDevicePid);
			break;
		}

	}


	/**
	 * 设置BT文件路径及对应的云帐号和盒子号
	 */
	public void setBTPath(final String token, final String pid, String pathlist, final String path){
		// Both fields are stored before the path check, so they are updated even when no file is
		// read.
		mBtDevicePid =pid;
		mBtPathList = pathlist;
		// Requires at least one slash. For example, "a.torrent" returns here, while
		// "/sdcard/a.torrent" goes on.
		if(path ==null||path.length()==0||!path.contains("/")){
			return;
		}
		Log.i(TAG,"setBTPath:"+path);
		new Thread(){
			public void run() {
				File file = new File(path);
				if (file.exists()) {
					Log.i(TAG,"file.exists()");
					InputStream inputStream = null;
					StringBuffer stringBuffer = new StringBuffer();
					try {
						inputStream = new FileInputStream(file);
						byte[] b = new byte[inputStream.available()];
						inputStream.read(b);
						// ISO-8859-1 maps each byte to exactly one char, so the raw torrent bytes
						// pass through the string unchanged.
						stringBuffer.append(new String(b, "ISO-8859-1"));
						inputStream.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					Log.i(TAG,"buffer:"+stringBuffer.toString());
					Log.e(TAG, "--->dev --------mAppliation-------"
							+ "---=====mDevicePid=====----" + mAppliation+"  , "+pid);
					ThunderThread mThunderThread = new ThunderThread(mHandler, token,pid);
					// Keeps the text after the last slash, so "/sdcard/a.torrent" gives
					// "a.torrent".
					String data = path.substring(path.lastIndexOf("/")+1);
					try {
						// Re-reads the name's UTF-8 bytes as ISO-8859-1 chars, so each byte
						// becomes one char, the same as with the file content.
						data=new String(data.getBytes("UTF-8"), "ISO-8859-1");
						mThunderThread.checkBT(data, stringBuffer.toString());
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	}

	/**
	 * The context must be an Activity, or the cast throws ClassCastException. The alpha is applied
	 * to the whole window behind the dim flag.
	 */
	public void backgroundAlpha(Context context,float bgAlpha)
	{
		WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		((Activity)context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		((Activity)context).getWindow().setAttributes(lp);
	}

	@Override
	public boolean onKeyBack() {
		// Returns true to consume the key after sending the same code-0 exit as the back button.
		mMessageFromFagmentInterface.receiveMessage(
				0, 0, 0, null);
		return true;
	}



	/**
	 * Only id 0 does anything; it stops both list pages.
	 */
	public void stopRequestThunderList(int id){

		switch(id){
		case 0:
			mThunderDownloading.stopUpdate();
			mThunderDownloaded.stopUpdate();
		break;

		}
	}

	public void updateMessage(){
		// Restarts polling only for a list page that is showing. Page 0 has nothing to poll.
		if (mViewPager.getCurrentItem() == 1) {
			mThunderDownloading.startUpdate();
		} else if (mViewPager.getCurrentItem() == 2) {
			mThunderDownloaded.startUpdate();
		}
	}

}
