/*
 * A dialog that checks the cloud items a listener hands it against a target path, lets the user
 * replace, rename or skip the items whose names already exist there, and then passes the work to a
 * CreateCommandThread. One of the setData overloads must run first: it prepares either a
 * CheckThread, which sorts the items into mExistsList and mOtherList, or an UpdateThread, which
 * skips the name check, and show() starts that thread. The worker threads fill mList and the two
 * lists, then post to mHandler. mHandler shows the choice view, reports through OnCheckCallBack
 * and dismisses the dialog. A user choice runs exceOperate on a further background thread, which
 * finishes through the same handler message.
 */
package com.n2.familycloud.ui.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.data.CloudFolderData;
import com.n2.familycloud.data.CloudFolderFileData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.data.MessageEvent;
import com.n2.familycloud.data.OperateType;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.db.N2SQLiteHelper;
import com.n2.familycloud.thread.CreateCommandThread;
import com.n2.familycloud.ui.util.DownloadUtil;
import com.n2.familycloud.xmpp.ParseJson;
import com.n2.familycloud.xmpp.XmppDatabaseTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CheckfileNameDialog extends Dialog implements View.OnClickListener {

	private static final String TAG = "CheckfileNameDialog";
	private Context mContext;
	private HybroadApplication mApplication;
	/**
	 * mExistsList gets the items that checkPath finds at the destination, and mOtherList gets the
	 * rest; setData(int, String) creates them when they are null, while clearData and exceOperate
	 * drop them, so each check starts with empty lists.
	 */
	private List<CloudObjectData> mExistsList, mOtherList;
	/**
	 * mList is the selection fetched from the listener on a worker thread; for the types in
	 * isCallbackList it is passed back to the callback, otherwise null is passed.
	 */
	private List<CloudObjectData> mList;

	private TextView mTitleView, mReplaceView, mSaveView, mJumpView;

	private OnCheckCallBack mOnCheckCallBack = null;

	private int mType = 0;
	private String mPath = null;
	private String mLabel = null;
	/**
	 * mOperateType stays Unknow after setData(int, String) until the user picks an option or
	 * showSelectView chooses Jump; exceOperate does nothing while it is Unknow.
	 */
	private OperateType mOperateType;

	private RelativeLayout mSelectLayout, mWaitLayout, mUpdateLayout;

	private UpdateThread mUpdateThread = null;
	private CheckThread mCheckThread = null;
	private ParseJson mParseJson;

	private static final int MESSAGE_CHECK_FINISHED = 257;
	private static final int MESSAGE_UPDATE_FINISH = 258;
	private static final int MESSAGE_UPDATE_FAILED = 273;
	private final BottomView.ObtainSelectDataListener mObtainSelectDataListener;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MESSAGE_CHECK_FINISHED) {
				mCheckThread = null;
				showSelectView();
			} else if (msg.what == MESSAGE_UPDATE_FINISH) {
				mUpdateThread = null;
				if (isCallbackList()) {
					mOnCheckCallBack.check(mList);
				} else {
					mOnCheckCallBack.check(null);
				}
				mList = null;
				dismiss();
			} else if (msg.what == MESSAGE_UPDATE_FAILED) {
				mUpdateThread = null;
				mCheckThread = null;
				dismiss();
			}
		}
	};

	/**
	 * The layout is built here, so the setData methods can change view visibility right after
	 * construction.
	 */
	public CheckfileNameDialog(Context context,
			BottomView.ObtainSelectDataListener obtainSelectDataListener) {
		super(context);
		this.mObtainSelectDataListener = obtainSelectDataListener;
		initView(context);
	}

	@SuppressLint("InflateParams")
	public void initView(Context context) {
		mContext = context;
		mApplication = (HybroadApplication) mContext.getApplicationContext();
		mParseJson = new ParseJson(context, mApplication);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_check_file_name);
		setCanceledOnTouchOutside(false);

		mSelectLayout = (RelativeLayout) findViewById(R.id.layout_check_name_dialog_select);
		mTitleView = (TextView) findViewById(R.id.tv_find_file);
		mReplaceView = (TextView) findViewById(R.id.tv_replace_file);
		mSaveView = (TextView) findViewById(R.id.tv_save_file);
		mJumpView = (TextView) findViewById(R.id.tv_jump_file);

		mWaitLayout = (RelativeLayout) findViewById(R.id.layout_check_name_dialog_waiting);
		mUpdateLayout = (RelativeLayout) findViewById(R.id.layout_check_name_dialog_progressbar);

		mReplaceView.setOnClickListener(this);
		mSaveView.setOnClickListener(this);
		mJumpView.setOnClickListener(this);
	}

	/**
	 * Only types 304, 302, 311, 399 and 310 get the item list in the callback; any other type gets
	 * null.
	 */
	private boolean isCallbackList() {
		return mType == 304
				|| mType == 302
				|| mType == 311
				|| mType == 399
				|| mType == 310;
	}

	/**
	 * If no item collides, nothing needs asking: Jump is chosen and exceOperate runs at once, so
	 * for 4 selected items with 0 conflicts all 4 go from mOtherList to the command thread.
	 */
	private void showSelectView() {
		mCheckThread = null;
		int count = mExistsList.size();
		Log.i(TAG, "showSelectView->count:" + count);
		if (count > 0) {
			mSelectLayout.setVisibility(View.VISIBLE);
			mWaitLayout.setVisibility(View.GONE);
			mUpdateLayout.setVisibility(View.GONE);

			String text = mContext.getResources().getString(
					R.string.dialog_find_file_number);
			mTitleView.setText(String.format(text, count));
		} else {
			mOperateType = OperateType.Jump;
			mWaitLayout.setVisibility(View.GONE);
			mUpdateLayout.setVisibility(View.VISIBLE);
			new CheckUpdateThread().start();
		}
	}

	/**
	 * Stopping the check thread and dropping the lists makes any later checkFileData or
	 * checkFolderData call return early instead of adding items.
	 */
	private void clearData() {
		if (mCheckThread != null) {
			mCheckThread.setStopState();
			mCheckThread = null;
		}
		if (mExistsList != null) {
			mExistsList = null;
		}
		if (mOtherList != null) {
			mOtherList = null;
		}
	}

	/**
	 * Runs on a CheckUpdateThread, after the user's choice or the automatic Jump; mOtherList and
	 * mExistsList must still be set, since they are read here.
	 */
	private void exceOperate() {
		if (mOperateType == OperateType.Unknow) {
			return;
		}
		int i;
		// For type 302, every item without a conflict is marked visible; items with a conflict are
		// marked only when Replace was chosen, because Jump and Rename leave them out.
		if (mType == 302) {
			for (i = 0; i < mOtherList.size(); i++) {
				CloudObjectData data = mOtherList.get(i);
				if (data instanceof CloudFolderFileData) {
					N2Database.updateFolderFileVisible(
							(CloudFolderFileData) data, 1);
				} else if (data instanceof CloudFolderData) {
					N2Database.updateFolderVisible(data.getMntDir(),
							data.getId(), 1);
				} else {
					N2Database
							.updateFileVisible(data.getMntDir(), data.getId(), 1);
				}
			}
		}
		if (mType == 302
				&& (mOperateType != OperateType.Jump && mOperateType != OperateType.Rename)) {
			for (i = 0; i < mExistsList.size(); i++) {
				CloudObjectData data = mExistsList.get(i);
				if (data instanceof CloudFolderFileData) {
					N2Database.updateFolderFileVisible(
							(CloudFolderFileData) data, 1);
				} else if (data instanceof CloudFolderData) {
					N2Database.updateFolderVisible(data.getMntDir(),
							data.getId(), 1);
				} else {
					N2Database
							.updateFileVisible(data.getMntDir(), data.getId(), 1);
				}
			}
		}
		// Skipped conflicts do not count toward work: with Jump, 3 conflicts and 0 others give 0
		// and no command, and mList becomes null; with 2 others the command still starts, and
		// mList keeps only those 2.
		int count = mOperateType == OperateType.Jump ? 0 : mExistsList.size();
		if (count + mOtherList.size() > 0) {
			new CreateCommandThread(mContext, mType, mOtherList, mExistsList,
					mOperateType, mPath, null, null).start();
		} else {
			mList = null;
		}
		// Skipped items stay where they are, so they are not handed back for removal.
		if (mOperateType == OperateType.Jump && mList != null) {
			mList.removeAll(mExistsList);
		}
		// Nulling the fields does not affect the list objects already passed to the command
		// thread, and the next setData(int, String) creates new ones.
		mOtherList = null;
		mExistsList = null;
		mHandler.sendEmptyMessageDelayed(MESSAGE_UPDATE_FINISH, 300);
	}

	/**
	 * For Rename it tries suffixes until checkPath finds no match, e.g. mPath "/a/" and name
	 * "pic.jpg" give "/a/pic.n2vm(1).jpg", then "/a/pic.n2vm(2).jpg"; a name already holding
	 * ".n2vm" is cut there first, so "pic.n2vm(1).jpg" also restarts from "/a/pic", and a name
	 * with no dot after its first character just gets the suffix appended.
	 */
	private String getDestPath(CloudObjectData data, OperateType oType) {
		StringBuffer sBuffer = new StringBuffer();
		if (oType == OperateType.Rename) {
			int diff = 1;
			while (true) {
				sBuffer.append(mPath);
				String name = getName(data);
				int index = name.lastIndexOf(".");
				int n2Index = name.indexOf(".n2vm");
				if (index > 0) {
					if (n2Index > 0) {
						sBuffer.append(name.substring(0, n2Index));
					} else {
						sBuffer.append(name.substring(0, index));
					}
					sBuffer.append(".n2vm(" + diff + ")");
					sBuffer.append(name.substring(index));
				} else {
					sBuffer.append(name);
					sBuffer.append(".n2vm(" + diff + ")");
				}
				if (!checkPath(data, sBuffer.toString())) {
					break;
				}
				sBuffer.delete(0, sBuffer.length());
				diff++;
			}
		} else {
			sBuffer.append(mPath);
			sBuffer.append(getName(data));
		}
		return sBuffer.toString();
	}

	/**
	 * Strips the id prefix and the ".hyencrypt" marker, e.g. id 42 and "42^a.txt.hyencrypt" give
	 * "a.txt"; null data gives "".
	 */
	private String getName(CloudObjectData data) {
		return data == null ? "" : data.getName()
				.replace(data.getId() + "^", "").replace(".hyencrypt", "");
	}

	/**
	 * For types 202 and 215 the path is ignored and only a downloaded file counts as existing, so
	 * a folder never does; for other types a database id above 0 for the folder or file path means
	 * a match.
	 */
	private boolean checkPath(CloudObjectData data, String path) {
		boolean z = false;
		if (202 == mType || 215 == mType) {
			if (data instanceof CloudFileData) {
				if (DownloadUtil.isDownloaded(mContext, (CloudFileData) data)) {
					z = true;
				}
			}
		} else if (data instanceof CloudFolderData) {
			int folderID = N2Database.getFolderID(path);
			if (folderID > 0) {
				z = true;
			}
		} else {
			int fileID = N2Database.getFileID(path);
			if (fileID > 0) {
				z = true;
			}
		}
		return z;
	}

	/**
	 * The destination comes from getDestPath, so Rename picks a free suffix; types 302 and 303
	 * pass source then destination to the parser, and other types pass them the other way round
	 * and also record a local row whose last flag is 1 only for type 215.
	 */
	private void exceFileData(CloudFileData data, OperateType oType,
			XmppDatabaseTask xmppDatabaseTask) {
		String path = N2Database.getFileAbsolutePath(data.getMntDir(),
				data.getId());
		String dest = getDestPath(data, oType);
		String json;
		if (mType == 302) {
			json = mParseJson.parse(mType, path, dest);
			N2Database.updateFileVisible(data.getMntDir(), data.getId(), 1);
		} else if (mType == 303) {
			json = mParseJson.parse(mType, path, dest);
		} else {
			json = mParseJson.parse(mType, dest, path);
			// Takes the last path segment as the name, e.g. "/a/b.txt" gives "b.txt".
			String name = dest.substring(dest.lastIndexOf("/") + 1);
			N2SQLiteHelper.getIntance(mContext).insertLocalData(dest, path,
					name, data.getFolderID(), data.getMntDir(), data.getSize(),
					getCurrentTime(), 202,
					data.getType(), 0, 0,
					mType == 215 ? 1 : 0);
		}
		xmppDatabaseTask.addNewCmd(mType, json);
	}

	@SuppressLint("SimpleDateFormat")
	private String getCurrentTime() {
		String str = mContext.getResources().getString(R.string.format_time_ss);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(str);
		Date date = new Date(System.currentTimeMillis());
		return simpleDateFormat.format(date);
	}

	/**
	 * Builds one command for the whole folder from its absolute path and its destination.
	 */
	private void exceFolderData(CloudFolderData data, OperateType oType,
			XmppDatabaseTask xmppDatabaseTask) {
		String path = N2Database.getFolderAbsolutePath(data.getMntDir(),
				data.getId());
		String dest = getDestPath(data, oType);
		String json = mParseJson.parse(mType, path, dest);
		xmppDatabaseTask.addNewCmd(mType, json);
	}

	/**
	 * Expands the entry with N2Database.getData and handles only the file items in it, one command
	 * each.
	 */
	private void exceFolderFileData(CloudFolderFileData data,
			OperateType oType, XmppDatabaseTask xmppDatabaseTask) {
		List<CloudObjectData> list = N2Database.getData(data);
		for (int i = 0; i < list.size(); i++) {
			CloudObjectData oData = list.get(i);
			if (oData instanceof CloudFileData) {
				exceFileData((CloudFileData) oData, oType, xmppDatabaseTask);
			}
		}
	}

	/**
	 * The lists are copied to locals and null-checked, so once clearData or exceOperate has
	 * dropped them the item is ignored.
	 */
	private void checkFileData(CloudFileData data) {
		List<CloudObjectData> existsList = mExistsList;
		List<CloudObjectData> otherList = mOtherList;
		if (existsList == null || otherList == null) {
			return;
		}
		String path = mPath + getName(data);
		if (checkPath(data, path)) {
			existsList.add(data);
		} else {
			otherList.add(data);
		}
	}

	private void checkFolderFileData(CloudFolderFileData data) {
		List<CloudObjectData> list = N2Database.getData(data);
		for (int i = 0; i < list.size(); i++) {
			CloudObjectData fData = list.get(i);
			if (fData instanceof CloudFileData) {
				checkFileData((CloudFileData) fData);
			}
		}
	}

	/**
	 * For type 202 the folder itself is not classified: its contents are walked recursively, and
	 * each non-folder entry is cast to CloudFileData and checked alone; other types classify the
	 * folder as one item by its path.
	 */
	private void checkFolderData(CloudFolderData data) {
		if (202 == mType) {
			List<CloudObjectData> list = N2Database.getDataByFolder(
					data.getMntDir(), data.getId(), false, null);
			for (int i = 0; i < list.size(); i++) {
				CloudObjectData oData = list.get(i);
				if (oData instanceof CloudFolderData) {
					checkFolderData((CloudFolderData) oData);
				} else {
					checkFileData((CloudFileData) oData);
				}
			}
		} else {
			List<CloudObjectData> existsList = mExistsList;
			List<CloudObjectData> otherList = mOtherList;
			if (existsList == null || otherList == null) {
				return;
			}
			String path = mPath + getName(data);
			if (checkPath(data, path)) {
				existsList.add(data);
			} else {
				otherList.add(data);
			}
		}
	}

	/**
	 * Back stops any check, drops the lists, reports null to a set callback and closes the dialog,
	 * consuming the key; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean z = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			clearData();
			if (mOnCheckCallBack != null) {
				mOnCheckCallBack.check(null);
			}
			dismiss();
			z = true;
		} else {
			z = super.onKeyDown(keyCode, event);
		}
		return z;
	}

	public interface OnCheckCallBack {
		public void check(List<CloudObjectData> dataList);
	}

	/**
	 * The chosen type is read by exceOperate on a new background thread, while the progress view
	 * stays up until the handler dismisses the dialog.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_replace_file:
			mOperateType = OperateType.Replace;
			break;
		case R.id.tv_save_file:
			mOperateType = OperateType.Rename;
			break;
		case R.id.tv_jump_file:
			mOperateType = OperateType.Jump;
			break;
		default:
			break;
		}
		mSelectLayout.setVisibility(View.GONE);
		mWaitLayout.setVisibility(View.GONE);
		mUpdateLayout.setVisibility(View.VISIBLE);

		new CheckUpdateThread().start();
	}

	/**
	 * Starts whichever thread the last setData call prepared, so setData must come before show; a
	 * Thread can be started only once, which is why setData builds a new one each time.
	 */
	@Override
	public void show() {
		super.show();
		if (mCheckThread != null) {
			mCheckThread.start();
		}
		if (mUpdateThread != null) {
			mUpdateThread.start();
		}
	}

	private class CheckUpdateThread extends Thread {
		@Override
		public void run() {
			super.run();
			exceOperate();
		}
	}

	/**
	 * The stop flag is checked before the loop, before each item and before reporting, so a
	 * stopped check ends early and posts no result.
	 */
	private class CheckThread extends Thread {
		protected boolean mStopState = false;

		public void setStopState() {
			mStopState = true;
		}

		@Override
		public void run() {
			super.run();
			Log.i(TAG, "CheckThread run");
			mList = mObtainSelectDataListener.getSelectData();
			// A missing or empty selection ends the dialog through the failure message, which
			// dismisses it without calling the callback.
			if (mList == null || mList.size() == 0 || mStopState) {
				mHandler.sendEmptyMessageDelayed(MESSAGE_UPDATE_FAILED, 300);
				Log.i(TAG, "CheckThread mList is err");
				return;
			}
			for (int i = 0; i < mList.size() && !mStopState; i++) {
				CloudObjectData data = mList.get(i);
				if (data instanceof CloudFolderFileData) {
					checkFolderFileData((CloudFolderFileData) data);
				} else if (data instanceof CloudFolderData) {
					checkFolderData((CloudFolderData) data);
				} else {
					checkFileData((CloudFileData) data);
				}
			}
			// a stopped check must not report its result
			if (!mStopState) {
				mHandler.sendEmptyMessage(MESSAGE_CHECK_FINISHED);
			}
		}
	};

	private class UpdateThread extends Thread {
		protected boolean mStopState = false;

		public void setStopState() {
			mStopState = true;
		}

		@Override
		public void run() {
			super.run();
			
			if (mObtainSelectDataListener != null) {
				mList = mObtainSelectDataListener.getSelectData();
			}
			
			if (mStopState || mList == null || mList.size() == 0) {
				mHandler.sendEmptyMessageDelayed(MESSAGE_UPDATE_FAILED, 300);
				Log.e(TAG, "MESSAGE_UPDATE_FAILED");
				return;
			}
			// Visibility is updated for every item unless the type is 202, 215, 307, 397, 303 or
			// 301.
			if (mType != 202
					&& mType != 215
					&& mType != 307
					&& mType != 397
					&& mType != 303 && mType != 301) {
				for (int i = 0; i < mList.size(); i++) {
					CloudObjectData data = mList.get(i);
					if (data instanceof CloudFolderFileData) {
						N2Database.updateFolderFileVisible((CloudFolderFileData) data, 1);
					} else if (data instanceof CloudFolderData) {
						N2Database.updateFolderVisible(
								data.getMntDir(), data.getId(), 1);
					} else {
						N2Database.updateFileVisible(
								data.getMntDir(), data.getId(), 1);
					}
				}
			}
			// Types 397 and 307 pass mLabel, 311 and 301 pass mPath, and every other type uses the
			// constructor without either.
			if (mType == 397 || mType == 307) {
				
				new CreateCommandThread(mContext, mType, mList, null, mLabel).start();
				
			} else if (mType == 311 || mType == 301) {
				
				new CreateCommandThread(mContext, mType, mList, mPath, null).start();
				
			} else {
				Log.e(TAG, "---------> kim -------new CreateCommandThread(mContext, mType, mList, null).start();----");
				new CreateCommandThread(mContext, mType, mList, null).start();
			}
			// mList has at least one item here, because of the check above, so the first item's id
			// can be read for the sticky event.
			EventBus.getDefault().postSticky(new MessageEvent(mList.get(0).getId(), mType));
			mHandler.sendEmptyMessageDelayed(MESSAGE_UPDATE_FINISH, 300);
		}
	};

	/**
	 * Types 311 and 301 skip the name check and prepare an UpdateThread that copies to mPath;
	 * every other type shows the waiting view and prepares a CheckThread on empty or fresh lists.
	 */
	public void setData(int type, String path) {
		mType = type;
		mPath = path;
		mOperateType = OperateType.Unknow;
		mSelectLayout.setVisibility(View.GONE);
		if (mCheckThread != null) {
			mCheckThread.setStopState();
			mCheckThread = null;
		}
		if (mUpdateThread != null) {
			mUpdateThread.setStopState();
			mUpdateThread = null;
		}
		if (mType == 311 || mType == 301) {
			mWaitLayout.setVisibility(View.GONE);
			mUpdateLayout.setVisibility(View.VISIBLE);
			mUpdateThread = new UpdateThread();
			return;
		}
		mWaitLayout.setVisibility(View.VISIBLE);
		mUpdateLayout.setVisibility(View.GONE);
		if (mExistsList == null) {
			mExistsList = new ArrayList<CloudObjectData>();
		}
		if (mOtherList == null) {
			mOtherList = new ArrayList<CloudObjectData>();
		}
		mCheckThread = new CheckThread();
	}

	/**
	 * Prepares a direct update with no name check and no path; any earlier thread is stopped
	 * first, so its result is not reported.
	 */
	public void setData(int type) {
		mType = type;
		mList = null;
		mUpdateLayout.setVisibility(View.VISIBLE);
		mWaitLayout.setVisibility(View.GONE);
		mSelectLayout.setVisibility(View.GONE);
		if (mCheckThread != null) {
			mCheckThread.setStopState();
			mCheckThread = null;
		}
		if (mUpdateThread != null) {
			mUpdateThread.setStopState();
			mUpdateThread = null;
		}
		mUpdateThread = new UpdateThread();
	}

	/**
	 * The label is stored before delegating, and UpdateThread uses it only for types 397 and 307.
	 */
	public void setData(String label, int type) {
		mLabel = label;
		setData(type);
	}

	/**
	 * Must be set before show, since the update-finish branch of the handler calls it without a
	 * null check.
	 */
	public void setOnCheckCallBack(OnCheckCallBack onCheckCallBack) {
		mOnCheckCallBack = onCheckCallBack;
	}
}
