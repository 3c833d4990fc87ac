/*
 * Runs the aria2 offline-download screen as a three-page ViewPager: add a task, downloading and
 * downloaded. Commands go out to the server as XMPP requests. Query is 708, pause 705, resume 706
 * and delete 707. Replies enter through aria2() and are posted to mHandler, which parses the JSON,
 * edits mDownloadingList or mDownloadedList, then hands the list to the page view and refreshes it
 * only if that page is showing. Local start failures persist in Aria2ErrorDB and finished tasks in
 * Aria2FinishDB, so both lists survive a rebuilt view.
 */
package com.n2.familycloud.ui.fragment;

import a_vcard.android.util.Log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.Aria2Data;
import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.data.LocalObjectData;
import com.n2.familycloud.db.Aria2ErrorDB;
import com.n2.familycloud.db.Aria2FinishDB;
import com.n2.familycloud.ui.adapter.LibViewPagerLayoutAdapter;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.ui.view.Aria2AddDownload;
import com.n2.familycloud.ui.view.Aria2DownLodingOpt;
import com.n2.familycloud.ui.view.Aria2Downloaded;
import com.n2.familycloud.ui.view.Aria2Downloading;
import com.n2.familycloud.ui.view.Aria2DownloadingMore;
import com.n2.familycloud.utils.ControlSoftInput;
import com.n2.familycloud.xmpp.ParseJson;
import com.n2.familycloud.xmpp.XmppDatabaseTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Aria2离线下载
 */
public class Aria2Fragment extends XMPPFragment implements View.OnClickListener {
	private static final String TAG = "Aria2Fragment";
	private Context mContext = null;
	private Button mButtonBack;
	private CheckedTextView mCheckedTextViewDownloaded;
	private CheckedTextView mCheckedTextViewAddDownload;
	private CheckedTextView mCheckedTextViewDownloading;
	private ViewPager mViewPager;
	private View mView;
	
	// 三个页面分别对应ViewPager
	private LinearLayout mPageLableLL;
	private Aria2AddDownload mAria2AddDownload;
	private Aria2Downloaded mAria2Downloaded;
	private Aria2Downloading mAria2Downloading;
	/**
	 * Built on the first tap of the more icon and reused for later taps.
	 */
	private Aria2DownloadingMore mAria2DownloadingMore;
	// ViewPager控制页面的适配器
	private LibViewPagerLayoutAdapter mViewPagerAdapter;
	// ViewPager对应的布局页面
	private ArrayList<View> mViewList;
	private ImageView mDownloadingMore;
	private TextView mDownloadedDelMessageTv;
	/**
	 * Loaded from Aria2FinishDB in initView, appended by 710 replies and emptied by the
	 * delete-message action.
	 */
	private ArrayList<Aria2Data> mDownloadedList;
	private ArrayList<Aria2Data> mErrorList;
	/**
	 * Row states used here: 0 active, 1 paused or waiting, 2 local start failure with no gid, 3
	 * failed. A finished task gets 6 as it moves to mDownloadedList.
	 */
	private ArrayList<Aria2Data> mDownloadingList;
	private TextView mAria2Title;
	
	/**
	 * page类型
	 */
	public enum Aria2PageType {
		/**
		 * Declared in page order, so addTask, downloading and downloaded match pager items 0, 1
		 * and 2.
		 */
		addTask, downloading, downloaded
	};
	
	/**
	 * Assigned in initView, which must run before initViewList passes it to Aria2Downloading.
	 */
	private Aria2DownLodingOpt.IAria2DownLodingOpt aria2DownLodingOpt;

	/**
	 * -1 means the periodic 709 progress updates may overwrite task rows. stopAStartAll sets it to
	 * 0 so that its local pause or start states are not overwritten before the server confirms. A
	 * 702, 705, 706 or 708 reply resets it to -1.
	 */
	private int mAllTaskState = -1; 

	/**
	 * The no-argument Handler uses the looper of the thread that builds the fragment, so replies
	 * are handled there one at a time in arrival order. A JSONException only prints a stack trace;
	 * edits made before the failing field stay.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			try {
				String strJson = new String((String) msg.obj);
				JSONObject jsonObject = new JSONObject(strJson);
				String gid;
				switch (msg.what) {
				// A new task was accepted. Its gid is added only if absent, so a repeated 702 for
				// the same gid adds no second row.
				case 702:
					mAllTaskState = -1;
					gid = jsonObject.getString("Gid");
					boolean noAdd = true;
					for(int i=0;i<mDownloadingList.size();i++){
						if(gid.equals((mDownloadingList.get(i)).getmGid())){
							noAdd = false;
							break;
						}
					}
					if(noAdd){
						Aria2Data aria2 = new Aria2Data();
						aria2.setmGid(gid);
						aria2.setmName(jsonObject.getString("Content"));
						mDownloadingList.add(aria2);	
						mAria2Downloading.setList(mDownloadingList);
						if (mViewPager.getCurrentItem() == 1) {
							// 更新当前界面数据
							mAria2Downloading.refresh();
						}
					}
					break;
				// Pause confirmed: the row goes to state 1 and its speed text is reset to 0KB/s.
				case 705:
					mAllTaskState = -1;
					gid = jsonObject.getString("Gid");
					exeDownloadingResponse(1,gid);
					break;
				case 706:
					mAllTaskState = -1;
					gid = jsonObject.getString("Gid");
					exeDownloadingResponse(0,gid);
					mAria2Downloading.setList(mDownloadingList);
					if (mViewPager.getCurrentItem() == 1) {
						// 更新当前界面数据
						mAria2Downloading.refresh();
					}
					break;
				// Delete confirmed: type 4 removes the row. toast(4) shows nothing, so the delete
				// toast comes from here.
				case 707:
					gid = jsonObject.getString("Gid");
					exeDownloadingResponse(4,gid);
					mAria2Downloading.setList(mDownloadingList);
					if (mViewPager.getCurrentItem() == 1) {
						// 更新当前界面数据
						mAria2Downloading.refresh();
					}
					ReminderToast.show(mContext, R.string.delete_successs);
					break;
				// Every listed task is appended without a gid check, so a second 708 reply
				// duplicates rows.
				case 708:
					//通知XMPP，查询指定端口所有有效磁力任务的状态成功
					mAllTaskState = -1;
					String jsonArrayStr = jsonObject.getString("Info");
					JSONArray jsonArray = new JSONArray(jsonArrayStr);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonTemp = (JSONObject) jsonArray.get(i);
						gid = jsonTemp.getString("Gid");
						Aria2Data aria2 = new Aria2Data();
						aria2.setmGid(gid);
						aria2.setmName(jsonTemp.getString("Content"));
						aria2.setmDownLoadSize(Long.parseLong(jsonTemp.getString("DownLoadSize")));
						aria2.setmFileSize(Long.parseLong(jsonTemp.getString("FileSize")));
						// Example: "Wait" maps to 1, the same as "Stop". A status matching none of
						// the four texts keeps 0.
						int state = 0;
						if("Active".equals(jsonTemp.getString("Status"))){
							state = 0;
						}else if("Stop".equals(jsonTemp.getString("Status"))){
							state = 1;
						}else if("Wait".equals(jsonTemp.getString("Status"))){
							state = 1;
						}else if("Failed".equals(jsonTemp.getString("Status"))){
							state = 3;
						};
						aria2.setmDownloadState(state);
						mDownloadingList.add(aria2);	
					}
					mAria2Downloading.setList(mDownloadingList);
					if (mViewPager.getCurrentItem() == 1) {
						// 更新当前界面数据
						mAria2Downloading.refresh();
					}
					break;
				// Only rows whose gid is already listed are updated; gids not in the list are
				// skipped. While mAllTaskState is 0 the whole reply is dropped.
				case 709:
					String jsonArrayStr2 = jsonObject.getString("Info");
					JSONArray jsonArray2 = new JSONArray(jsonArrayStr2);
					//用于刷新速度
					boolean isNowState = true;
					isNowState = mAllTaskState == -1;
					if(isNowState){
						for (int i = 0; i < jsonArray2.length(); i++) {
							JSONObject jsonTemp = (JSONObject) jsonArray2.get(i);
							gid = jsonTemp.getString("Gid");
							for(int j=0;j<mDownloadingList.size();j++){
								if(gid.equals((mDownloadingList.get(j)).getmGid())){
									(mDownloadingList.get(j)).setmName(jsonTemp.getString("Content"));
									(mDownloadingList.get(j)).setmFileSize(Long.parseLong(jsonTemp.getString("FileSize")));
									(mDownloadingList.get(j)).setmDownLoadSize(Long.parseLong(jsonTemp.getString("DownLoadSize")));
									(mDownloadingList.get(j)).setmSpeed(jsonTemp.getString("Rate"));
									(mDownloadingList.get(j)).setmETA(jsonTemp.getString("ETA"));
									(mDownloadingList.get(j)).setmThreadCount(jsonTemp.getString("Connections"));
									//刷新状态
									(mDownloadingList.get(j)).setmDownloadState(0);
								}
							}
						}
						mAria2Downloading.setList(mDownloadingList);
						if (mViewPager.getCurrentItem() == 1) {
							// 更新当前界面数据
							mAria2Downloading.refresh();
						}
					}
					break;
				case 710:
					gid = jsonObject.getString("Gid");
					// exeDownloadingResponse(4, gid) returns null when no task has this gid, and
					// such a message is ignored.
					Aria2Data aria2Data = exeDownloadingResponse(4,gid);
					if (aria2Data == null) {
						break;
					}
					// Moves the removed row to the downloaded list. The ETA field is reused for
					// the completion time, and the file size is replaced by CompletedLength.
					aria2Data.setmDownloadState(6);
					aria2Data.setmETA(jsonObject.getString("CurTime"));
					aria2Data.setmFileSize(jsonObject.getLong("CompletedLength"));
					mDownloadedList.add(aria2Data);
					Aria2FinishDB.getInstance(mContext).insert(aria2Data.getmName(), gid,aria2Data.getmFileSize(), jsonObject.getString("CurTime"));
					mAria2Downloaded.setList(mDownloadedList);
					mAria2Downloading.setList(mDownloadingList);
					if (mViewPager.getCurrentItem() == 2) {
						// 更新当前界面数据
						mAria2Downloaded.refresh();
					}else if(mViewPager.getCurrentItem() == 1){
						mAria2Downloading.refresh();
					}
					break;
				// Server-side failure: state 3 and the failure toast.
				case 711:
					gid = jsonObject.getString("Gid");
					exeDownloadingResponse(3,gid);
					break;
				case 712://解析Path发送过来的值
					mAria2AddDownload.setpPath(jsonObject.getString("Path"));
					break;
				// The task could not start. The row has only a name and state 2, and the path is
				// stored in Aria2ErrorDB so the row returns on the next initView.
				case 713:
					Log.e("Aria2Fragment", "====>mira=========ARIA2_Start_Fail=====");
					String path = jsonObject.getString("Path");
					Aria2Data aria2DataTemp = new Aria2Data();
					aria2DataTemp.setmName(path);
					aria2DataTemp.setmDownloadState(2);
					mDownloadingList.add(aria2DataTemp);	
					Aria2ErrorDB.getInstance(mContext).insert(path);
					mAria2Downloading.setList(mDownloadingList);
					if (mViewPager.getCurrentItem() == 1) {
						// 更新当前界面数据
						mAria2Downloading.refresh();
					}
					break;
				// Only the first row with OldGid is changed. It takes NewGid and becomes state 0
				// on "Success", otherwise state 3.
				case 715:
					//重新启动成功
					gid = jsonObject.getString("OldGid");
					for(int i=0;i<mDownloadingList.size();i++){
						if((mDownloadingList.get(i)).getmGid().equals(gid)){
							(mDownloadingList.get(i)).setmGid(jsonObject.getString("NewGid"));
							if(jsonObject.getString("Response").equals("Success")){
								(mDownloadingList.get(i)).setmDownloadState(0);
							}else{
								(mDownloadingList.get(i)).setmDownloadState(3);
							}
							break;
						}
					}
					mAria2Downloading.setList(mDownloadingList);
					if (mViewPager.getCurrentItem() == 1) {
						// 更新当前界面数据
						mAria2Downloading.refresh();
					}
					break;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * type 0 to 3 writes that state into the matching row. type 4 removes the row and returns it.
	 * type 5 with a null gid clears everything. The walk runs from the end and stops at the first
	 * match. Synchronized on the fragment, so the handler and the delete callbacks never walk the
	 * list together.
	 */
	public synchronized Aria2Data exeDownloadingResponse(int type,String gid){
		if(mDownloadingList != null){
			if(gid == null && type == 5){
				// Walks from the end and skips every entry in state 2, since local start failures
				// have no server task. All entries are still cleared afterwards.
				for(int i = mDownloadingList.size()-1;i>=0;i--){
					Aria2Data aria2Data = mDownloadingList.get(i); 
					if(aria2Data.getmDownloadState() == 2){
						continue;
					}
					//如果任务是本地下载失败的，不应该通知XMPP
					String gidTemp = aria2Data.getmGid();
					XmppDatabaseTask mXmppDatabaseTask = new XmppDatabaseTask();
					// Sends one 707 per server task. When those replies come back the rows are
					// already gone, so the type 4 lookups find nothing and return null.
					mXmppDatabaseTask.addNewCmd(707, new ParseJson(mContext,mAppliation).parse(707,gidTemp));
					mAppliation.getXmppInteractiveManager().sendMessageXmpp(mXmppDatabaseTask);
				}
				// removeAll on the list itself empties it.
				mDownloadingList.removeAll(mDownloadingList);
				mAria2Downloading.setList(mDownloadingList);
				if (mViewPager.getCurrentItem() == 1) {
				// 更新当前界面数据
					mAria2Downloading.refresh();
				}
				return null;
			}
			// Walking backwards keeps index i valid after remove(i).
			for(int i = mDownloadingList.size()-1;i>=0;i--){
				Aria2Data aria2Data = mDownloadingList.get(i); 
				if(gid.equals(aria2Data.getmGid())){
					if(type == 0||type == 1||type == 3||type == 2){
						if(type == 1){
							aria2Data.setmSpeed("0KB/s");
						}
						aria2Data.setmDownloadState(type);
						toast(type);
						break;
					}else if(type == 4){
						toast(type);
						// Returns before the setList below, so the 707 and 710 branches push the
						// list to the page themselves.
						return mDownloadingList.remove(i);
					}
				}
			}
				
		}
		mAria2Downloading.setList(mDownloadingList);
		if (mViewPager.getCurrentItem() == 1) {
		// 更新当前界面数据
			mAria2Downloading.refresh();
		}
		
		// Every path except a type 4 match and the type 5 clear returns null.
		return null;
	}
	
	/**
	 * The add-task input is cleared on every resume, not only on first display.
	 */
	@Override
	public void onResume(){
		super.onResume();
		mAria2AddDownload.cleanEditTextInput();
	}
	
	/**
	 * Maps row states to messages. Codes without a case, such as 2 and 4, show no toast.
	 */
	private void toast(int reason){
		int str=-1;
		switch (reason) {
		case 0:
			str=R.string.toast_start_download;
			break;
		case 1:
			str=R.string.thunder_task_pause_success;
			break;
		case 3:
			str=R.string.aria2_download_fail;
			break;
		case 5:
			str=R.string.delete_successs;
			break;
		}
		if (str!=-1) {
			ReminderToast.show(mContext, str);
		}
	}
	
	/**
	 * Order matters: initView finds views, loads lists, builds aria2DownLodingOpt and sends 708.
	 * initViewList then builds the pages using that callback, and initViewPager needs mViewList.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		//加载ARIA2界面布局
		mView = inflater.inflate(R.layout.fragment_aria2, null);

		mContext = mView.getContext();

		// 初始化界面元素
		initView(mView);

		// 初始化ViewPager及其适配器
		initViewList();

		//加载ViewPager
		initViewPager(mView);
		
		return mView;
	}
	

	/**
	 * Starts on page 0. Every swipe re-syncs the tab checks and action icons through setTitleCheck
	 * and hides the soft keyboard.
	 */
	private void initViewPager(View view) {
		// 找到ViewPager对象
		mViewPager = (ViewPager) view.findViewById(R.id.nearlyfile_more_viewpager);
		// 设置ViewPager的适配器
		mViewPagerAdapter = new LibViewPagerLayoutAdapter(mViewList);
		mViewPager.setAdapter(mViewPagerAdapter);
		// 设置对应信息
		setTitleCheck(0);

		setButton(Aria2PageType.addTask);

		// 监听ViewPager页面改变事件
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// 获取页面位置
				mViewPager.setCurrentItem(arg0);
				// 设置标题
				setTitleCheck(arg0);
				
				ControlSoftInput.hideSoftInput(mContext, mViewPager);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				return;
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				return;
			}

		});
	}

	/**
	 * Pages are built only when null, so a recreated view reuses the same page objects and their
	 * state. The add order fixes the item indices that every getCurrentItem check relies on.
	 */
	private void initViewList() {
		mViewList = new ArrayList<View>();
		// 实例化三个界面对象
		if (mAria2AddDownload == null)
			mAria2AddDownload = new Aria2AddDownload(mAppliation, mContext,
					mMessageFromFagmentInterface,new Aria2AddDownload.IChangeTitle() {
						@Override
						public void titleChange(int page) { // 改变标题
							// Page 1 is the add page's path chooser. Tabs are hidden and the title
							// changes, and back() later reads this title to decide where to go.
							if (page==1) {
								mPageLableLL.setVisibility(View.GONE);
								mAria2Title.setText(R.string.aria2_path);
							}else if(page==0){
								mPageLableLL.setVisibility(View.VISIBLE);
								mAria2Title.setText(R.string.aria2);
							}
						}
					});
		if (mAria2Downloading == null)
			mAria2Downloading = new Aria2Downloading(mAppliation, mContext, aria2DownLodingOpt);
		if (mAria2Downloaded == null)
			mAria2Downloaded = new Aria2Downloaded(mAppliation, mContext);
		// 添加页面
		mViewList.add(mAria2AddDownload);
		mViewList.add(mAria2Downloading);
		mViewList.add(mAria2Downloaded);
	}

	private void initView(View view) {
		
		// Both lists are read from their databases before any server reply is handled.
		mDownloadedList = Aria2FinishDB.getInstance(mContext).getAria2FinishList();
		// The downloading list starts with the stored local failures (state 2). Server tasks from
		// the 708 reply are appended after them.
		mDownloadingList = Aria2ErrorDB.getInstance(mContext).getAria2ErrorList();
		
		// 回到上一级，添加下载，正在下载，已下载
		mButtonBack = (Button) mView.findViewById(R.id.fragment_aria2_back);
		mCheckedTextViewDownloaded = (CheckedTextView) mView
				.findViewById(R.id.aria2_downloaded);
		mCheckedTextViewAddDownload = (CheckedTextView) mView
				.findViewById(R.id.aria2_add_download);
		mCheckedTextViewDownloading = (CheckedTextView) mView
				.findViewById(R.id.aria2_downloading);
		
		
		mViewPager = (ViewPager) view.findViewById(R.id.transfer_upload_viewpager); //滑动视图
		
		
		// 正在下载菜单 删除已下载菜单
		mDownloadingMore = (ImageView) mView.findViewById(R.id.aria2_more);
		mDownloadedDelMessageTv = (TextView) mView.findViewById(R.id.aria2_download_finish_delmessage);
		mAria2Title = (TextView) mView.findViewById(R.id.thunderactivity_logindevice_title);
		mPageLableLL =(LinearLayout) mView.findViewById(R.id.nearlyfile_more_header_layout);

		// 设置对象对应的监听器
		mButtonBack.setOnClickListener(this);
		mCheckedTextViewAddDownload.setOnClickListener(this);
		mCheckedTextViewDownloading.setOnClickListener(this);
		mCheckedTextViewDownloaded.setOnClickListener(this);
		mDownloadingMore.setOnClickListener(this);
		mDownloadedDelMessageTv.setOnClickListener(this);// 删除已下载列表
		// A local failure (state 2) is removed at once from the list and, by name, from
		// Aria2ErrorDB. A server task only gets a 707 request, and its row goes away when the 707
		// reply arrives.
		this.aria2DownLodingOpt=new Aria2DownLodingOpt.IAria2DownLodingOpt() {//正在下载对删除的操作实现
			@Override
			public boolean delCurrent(Aria2Data aria2Data) {
				Log.e(TAG, "删除当前任务");
				if (aria2Data.getmDownloadState()==2) {
					mDownloadingList.remove(aria2Data);
					Aria2ErrorDB.getInstance(mContext).delItem(aria2Data.getmName());
					mAria2Downloading.setList(mDownloadingList);
					if (mViewPager.getCurrentItem() == 1) {
						// 更新当前界面数据
						mAria2Downloading.refresh();
					}
				}else {
					XmppDatabaseTask mXmppDatabaseTask = new XmppDatabaseTask();
					mXmppDatabaseTask.addNewCmd(707, new ParseJson(mContext,mAppliation).parse(707,aria2Data.getmGid()));
					mAppliation.getXmppInteractiveManager().sendMessageXmpp(mXmppDatabaseTask);
				}
				return true;
			}
			@Override
			public boolean delAll() {
				Log.e(TAG, "删除全部");
				exeDownloadingResponse(5,null);
				Aria2ErrorDB.delAll();
		
				return true;
			}
		};
		//向服务器查询是否有下载任务
		XmppDatabaseTask mXmppDatabaseTask = new XmppDatabaseTask();
		mXmppDatabaseTask.addNewCmd(708, new ParseJson(mContext,mAppliation).parse(708));
		mAppliation.getXmppInteractiveManager().sendMessageXmpp(mXmppDatabaseTask);
	}


	/**
	 * Returning true tells the host the back key was consumed.
	 */
	@Override
	public boolean onKeyBack() {
		
		back();
		
		return true;
	}

	/**
	 * The title text serves as the screen state. With the path title, the add page returns from
	 * its path chooser. With the main title, the host gets receiveMessage(0, 0, 0, null). Any
	 * other title does nothing.
	 */
	private void back() {

		// 隐藏软键盘（如果开启了软键盘）
		ControlSoftInput.hideSoftInput(mContext, mButtonBack);
		
		if (mAria2Title.getText().equals(mContext.getString(R.string.aria2_path))) {
			
			mAria2AddDownload.changePage();
			
		}else if (mAria2Title.getText().equals(mContext.getString(R.string.aria2))) {		
		
			mMessageFromFagmentInterface.receiveMessage(0, 0, 0, null);
		}
	}

	/**
	 * Forwards the chosen torrent to the add page.
	 */
	public void setBtObject(CloudFileData object) {
		mAria2AddDownload.setBtPath(object);
	}

	public void setBtLocalObject(LocalObjectData object) {
		mAria2AddDownload.setBtLocalObject(object);
	}

	/**
	 * 设置上边按钮状态
	 */
	private void setTitleCheck(int tag) {

		// 先清空所有状态
		mCheckedTextViewAddDownload.setChecked(false);
		mCheckedTextViewDownloading.setChecked(false);
		mCheckedTextViewDownloaded.setChecked(false);

		// 根据位置，设置按钮状态
		switch (tag) {
		case 0:
			mCheckedTextViewAddDownload.setChecked(true);
			setButton(Aria2PageType.addTask);
			break;
		case 1:
			mCheckedTextViewDownloading.setChecked(true);
			setButton(Aria2PageType.downloading);
			// 更新正在下载页面
			mAria2Downloading.refresh();
			break;
		case 2:
			mCheckedTextViewDownloaded.setChecked(true);
			setButton(Aria2PageType.downloaded);
			// 更新 已下载页面
			mAria2Downloaded.refresh();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_aria2_back:
			back();
			break;

		//正在下载更多（暂停全部、下载全部、删除全部）
		case R.id.aria2_more:
			if (mAria2DownloadingMore == null) {
				mAria2DownloadingMore = new Aria2DownloadingMore(mContext, new Aria2DownloadingMore.IAria2DownLodingMore() {
					@Override
					public boolean stopAStartAll(int state) {
						Log.e(null, "state == "+state);
						// Blocks 709 updates until a 702, 705, 706 or 708 reply resets the flag.
						mAllTaskState = 0;
						// Same backward walk that skips state 2 entries as in exeDownloadingResponse.
						// state 0 pauses every task (705) and state 1 resumes every task (706).
						// The local state is set before the server answers.
						for(int i = mDownloadingList.size()-1;i>=0;i--){
							Aria2Data aria2Data = mDownloadingList.get(i); 
							if(aria2Data.getmDownloadState() == 2){
								continue;
							}
							XmppDatabaseTask mXmppDatabaseTask = new XmppDatabaseTask();
							if(state == 0){
								aria2Data.setmDownloadState(1);
								mXmppDatabaseTask.addNewCmd(705, new ParseJson(mContext,mAppliation).parse(705,aria2Data.getmGid()));
							}else if(state == 1){
								aria2Data.setmDownloadState(0);
								mXmppDatabaseTask.addNewCmd(706, new ParseJson(mContext,mAppliation).parse(706,aria2Data.getmGid()));
							}
							mAppliation.getXmppInteractiveManager().sendMessageXmpp(mXmppDatabaseTask);
						}
						mAria2Downloading.setList(mDownloadingList);
						if (mViewPager.getCurrentItem() == 1) {
							// 更新当前界面数据
							mAria2Downloading.refresh();
						}
						return true;
					}
					@Override
					public boolean delAll() {
						Log.e(null, "删除全部");
						exeDownloadingResponse(5,null);
						Aria2ErrorDB.delAll();
						return true;
					}
				});
			}
			// Tapping while the popup is showing does nothing. The actions are disabled for an
			// empty list, and checkTaskState tells the popup whether to offer pause or start.
			if (!mAria2DownloadingMore.isShowing()) {
				int checkTaskState = checkTaskState();
				mAria2DownloadingMore.setCanClick(mDownloadingList.size()==0?false:true,checkTaskState);
				mAria2DownloadingMore.backgroundAlpha((FragmentActivity) mContext, 0.4f).showAsDropDown(mDownloadingMore, 0, -1);
			}
			break;
			
		//删除已下载列表
		case R.id.aria2_download_finish_delmessage:
			// Empties the in-memory list (removeAll on itself) and the finish database together.
			mDownloadedList.removeAll(mDownloadedList);
			Aria2FinishDB.delAll();
			mAria2Downloaded.setList(mDownloadedList);
			if (mViewPager.getCurrentItem() == 2) {
				// 更新当前界面数据
				mAria2Downloaded.refresh();
			}
			
			break;
		//添加下载
		case R.id.aria2_add_download:
			// ViewPager raises onPageSelected only when the item changes, so the buttons are set
			// here too for a tap on the page already shown.
			mViewPager.setCurrentItem(0);
			setButton(Aria2PageType.addTask);
			break;
			
		//正在下载
		case R.id.aria2_downloading:
			mViewPager.setCurrentItem(1);
			setButton(Aria2PageType.downloading);
			// 更新 下载列表
			mAria2Downloading.refresh();
			break;
			
		//已下载
		case R.id.aria2_downloaded:
			mViewPager.setCurrentItem(2);
			setButton(Aria2PageType.downloaded);
			// 更新 下载列表
			mAria2Downloaded.refresh();
			break;
		}
	}

	/**
	 * 返回：0为有任务存在下载中状态，1为任务全为暂停
	 */
	private int checkTaskState() {
		for(int i=0;i<mDownloadingList.size();i++){
			if(mDownloadingList.get(i).getmDownloadState() == 0){
				return 0;
			}
		}
		return 1;
	}
	
	/**
	 * Shows only the action icon for the page: the more menu on downloading and the delete text on
	 * downloaded. It also pushes the current list to that page.
	 */
	private void setButton(Aria2PageType type) {
		switch (type) {
		//添加下载
		case addTask:
			mDownloadingMore.setVisibility(View.GONE);
			mDownloadedDelMessageTv.setVisibility(View.GONE);
			break;
		//正在下载
		case downloading:
			mDownloadingMore.setVisibility(View.VISIBLE);
			mDownloadedDelMessageTv.setVisibility(View.GONE);
			mAria2Downloading.setList(this.mDownloadingList);
			break;
		//已下载
		case downloaded:
			mDownloadingMore.setVisibility(View.GONE);
			mDownloadedDelMessageTv.setVisibility(View.VISIBLE);
			mAria2Downloaded.setList(mDownloadedList);
			break;
		}
	}
	
	/**
	 * Only codes above 700 are forwarded. Posting to mHandler moves parsing and list edits onto
	 * the handler's thread, and codes with no case in the switch are ignored there.
	 */
	@Override
	public void aria2(int code, String msg) {
		super.aria2(code, msg);
		if(code > 700){
			Log.e("Aria2Fragment", "====>mira===============param===="+msg+"  type=="+code);
			mHandler.sendMessage(mHandler.obtainMessage(code, msg));
		}
	}
}
