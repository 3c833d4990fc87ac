/*
 * Finds which of the given local entries would land on a folder path that already exists in the
 * database under the upload path, and asks the user before uploading. setData resets the dialog,
 * and show starts the CheckThread that setData created. That thread joins mPath and each entry
 * name, looks the result up with N2Database.getFolderID, and collects the matches in mExistsList.
 * It then posts itself to mHandler, which accepts the message only if it comes from the current
 * mCheckThread. With no matches the listener receives the empty list at once; otherwise the count
 * is shown and the jump view hands the list to the listener.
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
import com.n2.familycloud.inface.OnUpLoadCheckFolderNameListener;

import java.util.ArrayList;
import java.util.List;

/**重名提示框类
 * UploadCheckFolderNameDialog
 */
public class UploadCheckFolderNameDialog extends Dialog implements 
		android.view.View.OnClickListener{

	/**TAG*/
	private static final String TAG = "UploadCheckFolderNameDialog";
	
	/**
	 * The message's obj carries the CheckThread that sent it, so results from a replaced or
	 * stopped thread can be recognised.
	 */
	private static final int MESSAGE_CHECK_FINISHED = 0x0101;
	
	private Context mContext;
	private HybroadApplication mApplication;
	
	/**检查列表*/
	private List<LocalFileData> mList;
	/**重名列表*/
	private List<LocalFileData> mExistsList;
	/**重命名回调*/
	private OnUpLoadCheckFolderNameListener mOnUploadCheckFolderNameListener;
	
	
	/**
	 * Stays hidden while mWaitLayout shows a check in progress, and becomes visible only when at
	 * least one match was found.
	 */
	private RelativeLayout mSelectLayout;
	/**标题VIEW*/
	private TextView mTitleView;
	/**不覆盖VIEW*/
	private TextView mJumpView;
	
	/**取消*/
	private TextView mCancleView;
	
	/**检查等待视图布局*/
	private RelativeLayout mWaitLayout;
	/**
	 * 保存数据的文件夹ID
	 */
	private int folderID;
	
	public UploadCheckFolderNameDialog(Context context) {
		super(context);
		initView(context);
	}

	public UploadCheckFolderNameDialog(Context context, int theme) {
		super(context, theme);
		initView(context);
	}

	protected UploadCheckFolderNameDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initView(context);
	}
	
	/**
	 * Every constructor calls this, so the views and click listeners exist before setData or show.
	 * Only the jump and cancel views get listeners.
	 */
	private void initView(Context context){
		mContext = context;
		mApplication = (HybroadApplication) mContext.getApplicationContext();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_check_folder_name);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		mSelectLayout = (RelativeLayout) findViewById(R.id.layout_check_name_dialog_select_folder);
		mTitleView = (TextView) findViewById(R.id.tv_find_folder);
		mJumpView = (TextView) findViewById(R.id.tv_jump_folder);
		//取消按钮VIEW
		mCancleView = (TextView)findViewById(R.id.tv_cancle_folder);
		mWaitLayout = (RelativeLayout) findViewById(R.id.layout_check_name_dialog_waiting_folder);
		
		
		mJumpView.setOnClickListener(this);
		mCancleView.setOnClickListener(this);
		
	}
	
	/**设置重命名回调*/
	public void setUpLoadCheckFolderNameListener(OnUpLoadCheckFolderNameListener listener){
		mOnUploadCheckFolderNameListener = listener;
	}
	
	/**
	 * Built on the thread that constructs the dialog, so showSelectView runs there and not on the
	 * check thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_CHECK_FINISHED:
				if(mCheckThread!=null && msg.obj==mCheckThread){
					showSelectView();
				}
				break;
			default:
				break;
			}
		}
	};
	/**显示选择视图*/
	private void showSelectView(){
		// For example, with path "/a/" and entries "x" and "y", where only "/a/x" has a folder ID
		// above zero, the count is 1. The title then shows the format filled with 1; with 0 the
		// listener gets the empty list and the dialog closes without offering choices.
		int mFileNumber = mExistsList.size();
		if(mFileNumber>0){
			mSelectLayout.setVisibility(View.VISIBLE);
			mWaitLayout.setVisibility(View.GONE);
			String format = mContext.getResources().getString(R.string.dialog_find_folder_number);
			mTitleView.setText(String.format(format, mFileNumber));
		}else{
			if(mOnUploadCheckFolderNameListener!=null){
				mOnUploadCheckFolderNameListener.checkFinish(mExistsList);
			}
			dismiss();
		}
	}
	
	
	
	private CheckThread mCheckThread = null;
	/**
	 * Used as a plain prefix: names are appended with no separator, so the path must end with one
	 * if one is needed.
	 */
	private String mPath = null;
	/**设置检查列表*/
	public void setData(String uploadPath,List<LocalFileData> list){
		mList = list;
		mPath = uploadPath;
		if(mList==null){
			throw new NullPointerException("UploadCheckFolderNameDialog"
					+ "setData");
		}
		// Switches back to the waiting view so a reused dialog does not show the previous count.
		mWaitLayout.setVisibility(View.VISIBLE);
		mSelectLayout.setVisibility(View.GONE);
		if(mExistsList==null){
			mExistsList = new ArrayList<LocalFileData>();
		}else{
			mExistsList.clear();
		}

		// A previous check is only flagged to stop. It halts before its next item and still posts
		// MESSAGE_CHECK_FINISHED, which is ignored because it no longer comes from mCheckThread.
		if(mCheckThread!=null){
			mCheckThread.setStopState();
			mCheckThread = null;
		}
		// Only created here; show starts it, and a thread can be started just once, so each show
		// after the first needs a new setData call first.
		mCheckThread = new CheckThread();
	}
	
	/**检查文件夹线程*/
	private class CheckThread extends Thread{
		
		protected boolean mStopState = false;
		
		public void setStopState(){
			mStopState = true;
		}
		@Override
		public void run() {
			super.run();
			for (int i = 0; i < mList.size(); i++) {
				if(mStopState==true){
					break;
				}
				LocalFileData data = mList.get(i);
				checkFileData(data);
			}	
			mHandler.obtainMessage(MESSAGE_CHECK_FINISHED, this).sendToTarget();
		}
	}
	
	/**检查path下是否有有重名文件夹*/
	private void checkFileData(LocalFileData data){
		// String.valueOf turns a null path into the text "null" rather than throwing.
		StringBuilder nameBuilder = new StringBuilder(String.valueOf(mPath));
		nameBuilder.append(data.getName());
		boolean isExists = checkPath(data,nameBuilder.toString());
		if(isExists){
			mExistsList.add(data);
		}
	}
	
	/**检查数据库中文件全路径是否存在 存在*/
	private boolean checkPath(LocalFileData data ,String path){
		// Overwritten by each lookup; only an ID above zero counts as an existing folder.
		folderID = N2Database.getFolderID(path);
		return folderID>0;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = false;
		// The back key is consumed, so it cannot close the dialog, though a touch outside still
		// cancels it.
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
		// Proceeds with the matches found; the listener decides what to do with them.
		case R.id.tv_jump_folder:
			if(mOnUploadCheckFolderNameListener!=null){
				mOnUploadCheckFolderNameListener.checkFinish(mExistsList);
			}
			dismiss();
			break;
		// Closes without calling the listener.
		case R.id.tv_cancle_folder:
			dismiss();
			break;
		default:
			break;
		}
	}
	@Override
	public void show() {
		super.show();
		if(mCheckThread!=null){
			mCheckThread.start();
		}
	}

	@Override
	protected void onStop() {
		// Stopping the thread and removing any queued result keeps a check that finishes late from
		// reopening the choice view after dismissal.
		super.onStop();
		if(mCheckThread!=null){
			mCheckThread.setStopState();
			mCheckThread = null;
		}
		mHandler.removeMessages(MESSAGE_CHECK_FINISHED);
	}
	
	
	
	
}
