/*
 * Checks which local files already exist under the upload path in the database, lets the user pick
 * how to handle those clashes, then sends every file through the XMPP manager. setData resets the
 * lists and mode and creates a CheckThread, which show starts. The thread sorts each entry into
 * mExistsList or mNoExistsList using N2Database.getFileID. When there are no clashes, Replace is
 * chosen and sending begins at once; otherwise a click chooses Replace, Rename or Jump.
 * exceOperate calls the callback, sends non-clashing files, then handles clashing ones by mode on
 * a new thread, clears both lists, and posts MESSAFE_COMMAND_FINISHED to call the callback again.
 */
package com.n2.familycloud.ui.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.LocalFileData;
import com.n2.familycloud.db.N2Database;

import java.util.ArrayList;
import java.util.List;

/**重名提示框类
 * UploadCheckfileNameDialog
 */
public class UploadCheckfileNameDialog extends Dialog implements 
		android.view.View.OnClickListener{

	/**TAG*/
	private static final String TAG = "UploadCheckfileNameDialog";
	
	private static final int MESSAGE_CHECK_FINISHED = 0x0101;
	private static final int MESSAFE_COMMAND_FINISHED = 0x0102;
	
	private Context mContext;
	private HybroadApplication mApplication;
	
	/**操作方式*/
	private enum OperateType{
		/**未知*/
		Unknow,
		/**覆盖*/
		Replace,
		/**另存*/
		Rename,
		/**不操作*/
		Jump
	}
	
	/**检查列表*/
	private List<LocalFileData> mList;
	/**重名列表*/
	private List<LocalFileData> mExistsList;
	/**非重名列表*/
	private List<LocalFileData> mNoExistsList;
	/**重命名模式*/
	private OperateType mOperateType;
	
	
	/**重命名回调*/
	private OnCheckCallBack mOnCheckCallBack = null;
	/**
	 * Shown only when at least one clash exists; mWaitLayout covers the check in progress.
	 */
	private RelativeLayout mSelectLayout;
	/**标题VIEW*/
	private TextView mTitleView;
	/**覆盖VIEW*/
	private TextView mReplaceView;
	/**另存VIEW*/
	private TextView mSaveView;
	/**不覆盖VIEW*/
	private TextView mJumpView;
	
	/**检查等待视图布局*/
	private RelativeLayout mWaitLayout;

	
	public UploadCheckfileNameDialog(Context context) {
		super(context);
		initView(context);
	}

	public UploadCheckfileNameDialog(Context context, int theme) {
		super(context, theme);
		initView(context);
	}

	protected UploadCheckfileNameDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initView(context);
	}
	@SuppressLint("InflateParams")
	public void initView(Context context){
		mContext = context;
		mApplication = (HybroadApplication) mContext.getApplicationContext();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_check_file_name);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		mSelectLayout = (RelativeLayout)findViewById(R.id.layout_check_name_dialog_select);
		mTitleView = (TextView) findViewById(R.id.tv_find_file);
		mReplaceView = (TextView) findViewById(R.id.tv_replace_file);
		mSaveView = (TextView) findViewById(R.id.tv_save_file);
		mJumpView = (TextView) findViewById(R.id.tv_jump_file);
		mWaitLayout = (RelativeLayout) findViewById(R.id.layout_check_name_dialog_waiting);
		
		
		mReplaceView.setOnClickListener(this);
		mSaveView.setOnClickListener(this);
		mJumpView.setOnClickListener(this);
		
	}
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_CHECK_FINISHED:
				showSelectView();
				break;
			case MESSAFE_COMMAND_FINISHED:
				if(mOnCheckCallBack!=null){
					mOnCheckCallBack.check();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**显示选择视图*/
	private void showSelectView(){
		// For example, if three files are checked and none clash, the mode becomes Replace and
		// exceOperate sends all three to mPath plus name.
		int mFileNumber = mExistsList.size();
		if(mFileNumber>0){
			mSelectLayout.setVisibility(View.VISIBLE);
			mWaitLayout.setVisibility(View.GONE);
			String format = mContext.getResources().getString(R.string.dialog_find_file_number);
			mTitleView.setText(String.format(format, mFileNumber));
		}else{
			mOperateType = OperateType.Replace;
			dismiss();
			exceOperate();
		}
	}
	
	private CheckThread mCheckThread = null;
	private String mPath = null;
	
	/**释放数据*/
	private void clearData(){
		// The thread is flagged to stop before the lists are emptied, so it halts before its next
		// item.
		if(mCheckThread!=null){
			mCheckThread.setStopState();
			mCheckThread = null;
		}
		mExistsList.clear();
		mNoExistsList.clear();
	}
	
	/**执行相关操作*/
	private void exceOperate(){
		// Runs on the calling thread before any sending starts; the handler calls check again once
		// sending is done.
		if(mOnCheckCallBack!=null){
			mOnCheckCallBack.check();
		}
		new Thread(){
			@Override
			public void run() {
				super.run();
				if(mOperateType!=OperateType.Unknow){
					//发送不重名的文件 直接用覆盖模式
					for(int i=0;i<mNoExistsList.size();i++){
						LocalFileData data = mNoExistsList.get(i);
						exceFileData(data, OperateType.Replace);
					}
					mNoExistsList.clear();
					// Jump sends none of the clashing files, but they are still cleared below.
					if(mOperateType!=OperateType.Jump){
						for(int i=0;i<mExistsList.size();i++){
							LocalFileData data = mExistsList.get(i);
							exceFileData(data, mOperateType);
						}
					}
					mExistsList.clear();
					mHandler.sendEmptyMessage(MESSAFE_COMMAND_FINISHED);
				}
			}
			
		}.start();
	}
	
	/**获得另存为的模式下 文件保存的路径*/
	private String getDestPath(LocalFileData data,OperateType oType){
		// For example, with path "/d/" and name "a.txt", it tries "/d/a.n2vm(1).txt", then
		// "/d/a.n2vm(2).txt" if that exists, until a lookup returns an ID of zero or less.
		// "readme" gives "/d/readme.n2vm(1)". A name starting with a dot, such as ".cfg", has its
		// dot at index 0, so it is treated as having no extension and becomes "/d/.cfg.n2vm(1)".
		StringBuffer sBuffer = new StringBuffer();
		if(oType==OperateType.Rename){
			//另存
			int index = 1;
			do {
				sBuffer.append(mPath);
				String name = data.getName();
				int idex = name.lastIndexOf(".");
				//源路径有扩展名
				if(idex>0){
					sBuffer.append(name.substring(0,idex));
					sBuffer.append(".n2vm"+"("+index+")");
					sBuffer.append(name.substring(idex));
				}else{
					//源路径无扩展名
					sBuffer.append(name);
					sBuffer.append(".n2vm"+"("+index+")");
				}
				boolean isExists = checkPath(data,sBuffer.toString());
				if(isExists==true){
					sBuffer.delete(0, sBuffer.length());
					index ++;
				}else{
					break;
				}
			} while (true);
		}else{
			sBuffer.append(mPath);
			sBuffer.append(data.getName());
		}
		return sBuffer.toString();
	}

	/**文件ID*/
	private int fileID;
	/**检查数据库中文件全路径是否存在 存在*/
	private boolean checkPath(LocalFileData data ,String path){
		// Overwritten by each lookup; an ID above zero means the file exists.
		fileID = N2Database.getFileID(path);
		return fileID>0;
	}
	
	/**单个数据的操作处理*/
	private void exceFileData(LocalFileData data,OperateType oType){
		// Only Rename searches for a free name; Replace and Jump send to mPath plus the original
		// name.
		if(oType==OperateType.Rename){
			String destPath = getDestPath(data,oType);
			mApplication.getXmppInteractiveManager()
			.sendMessageXpp(destPath, data,false);
		}else{
			mApplication.getXmppInteractiveManager()
			.sendMessageXpp(mPath+data.getName(), data,false);
		}
	}
	
	
	/**检查path下是否有有重名文件*/
	private void checkFileData(LocalFileData data){
		StringBuilder nameBuilder = new StringBuilder(String.valueOf(mPath));
		nameBuilder.append(data.getName());
		boolean isExists = checkPath(data,nameBuilder.toString());
		if(isExists){
			mExistsList.add(data);
		}else{
			mNoExistsList.add(data);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = false;
		// The back key is consumed, so it cannot close the dialog.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			//按键返回事件拦截
			handle = true;
		}else{
			handle = super.onKeyDown(keyCode, event);
		}
		return handle;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The default case leaves the mode unchanged, and exceOperate still runs with it.
		case R.id.tv_replace_file:
			//覆盖
			mOperateType = OperateType.Replace;
			break;
		case R.id.tv_save_file:
			//另存
			mOperateType = OperateType.Rename;
			break;
		case R.id.tv_jump_file:
			//不覆盖
			mOperateType = OperateType.Jump;
			break;
		default:
			break;
		}
		exceOperate();
		dismiss();
	}
	
	@Override
	public void show() {
		super.show();
		if(mCheckThread!=null){
			mCheckThread.start();
		}
	}
	
	/**设置检查列表*/
	public void setData(String uploadPath,List<LocalFileData> list){
		mList = list;
		mPath = uploadPath;
		// Clears any earlier choice, so a check that is still running cannot trigger sending.
		mOperateType = OperateType.Unknow;
		if(mList==null){
			throw new NullPointerException("UploadCheckfileNameDialog"
					+ "setData");
		}
		mWaitLayout.setVisibility(View.VISIBLE);
		mSelectLayout.setVisibility(View.GONE);
		// Both lists are created once and reused across calls. They are emptied after sending or
		// when the dialog is cancelled.
		if(mExistsList==null){
			mExistsList = new ArrayList<LocalFileData>();
		}
		if(mNoExistsList==null){
			mNoExistsList = new ArrayList<LocalFileData>();
		}
		if(mCheckThread!=null){
			mCheckThread.setStopState();
			mCheckThread = null;
		}
		
		mCheckThread = new CheckThread();
			
	}
	
	@Override
	public void cancel() {
		// The lists are null until setData runs, so clearData is skipped for a dialog cancelled
		// before any data was set.
		if(mExistsList!=null){
			clearData();
		}
		super.cancel();
	}
	
	/**设置重命名回调*/
	public void setOnCheckCallBack(OnCheckCallBack listener){
		mOnCheckCallBack = listener;
	}
	
	/**检查文件线程*/
	private class CheckThread extends Thread{
		/**
		 * Volatile so a stop flagged from the UI thread is seen by the loop.
		 */
		protected volatile boolean mStopState = false;
		
		public void setStopState(){
			mStopState = true;
		}
		@Override
		public void run() {
			super.run();
			for (int i = 0; i < mList.size(); i++) {
				// The stop flag is checked before each item. A stopped check does not report
				// MESSAGE_CHECK_FINISHED.
				if(mStopState==true){
					break;
				}
				LocalFileData data = mList.get(i);
				checkFileData(data);
			}	
			// The loop may have ended through the stop flag, so it is checked again before
			// reporting.
			if(!mStopState){
				mHandler.sendEmptyMessage(MESSAGE_CHECK_FINISHED);
			}
		}
		
	}
	

	/**操作回调*/
	public static interface OnCheckCallBack{
		/**
		 * Called twice for each operation: once when exceOperate starts, on its calling thread,
		 * and once on the handler's thread after every file has been sent.
		 */
		public void check();
	}
}
