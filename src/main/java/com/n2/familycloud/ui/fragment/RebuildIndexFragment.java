/*
 * Lists disks from N2Database, sorted, so the user can pick which ones to rebuild the index for.
 * The Rebuild button is enabled only while at least one disk is selected. Pressing it sends
 * request 607 with each selected disk's mount path and saves a time label per disk. The list is
 * loaded when the view is created and loaded again through the handler when a system callback
 * reports "617" or an update of type 607 arrives.
 */
package com.n2.familycloud.ui.fragment;

import a_vcard.android.util.Log;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.CloudDiscData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.inface.OnSelectCloudListener;
import com.n2.familycloud.inface.XMPPCallback;
import com.n2.familycloud.ui.adapter.RebuildIndexAdapter;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.ui.util.TimeFormat;

import java.util.Collections;
import java.util.List;

public class RebuildIndexFragment extends XMPPFragment implements
		View.OnClickListener {
	private static final String TAG = "RebuildIndexFragment";
	private static final int SUCCESS = 0;
	private Button mButtonBack, mButtonRebuild;
	private ListView mListView;
	private List<CloudDiscData> mListDic;
	private RebuildIndexAdapter mRebuiltAdapter;
	private SharedPreferences mSharedPreferences;

	@SuppressLint("HandlerLeak")
	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SUCCESS) {
				initData();
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rebuild_index_fragment, null);
		initView(view);
		initData();
		return view;
	}

	private void initData() {
		// onClick writes to these preferences, so initData must have run first. It does so in
		// onCreateView.
		mSharedPreferences = getActivity().getSharedPreferences("n2_rebuild",
				0);
		mListDic = N2Database.getRebuildIndexDiskData();
		// The sort needs CloudDiscData to be comparable. It fixes the order of the rows shown and
		// of the indices used in onClick.
		Collections.sort(mListDic);
		mRebuiltAdapter = new RebuildIndexAdapter(mContext, mListDic,
				mSelectCountListener,mAppliation);
		mListView.setAdapter(mRebuiltAdapter);
	}

	private void initView(View view) {
		mButtonBack = (Button) view.findViewById(R.id.rebuild_index_back);
		mButtonRebuild = (Button) view.findViewById(R.id.rebuild_index);
		mListView = (ListView) view.findViewById(R.id.rebuild_index_listview);
		mButtonBack.setOnClickListener(this);
		mButtonRebuild.setOnClickListener(this);
	}

	@Override
	public boolean onKeyBack() {
		mMessageFromFagmentInterface.receiveMessage(50, 0, 0, null);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rebuild_index_back:
			mMessageFromFagmentInterface.receiveMessage(50, 0, 0, null);
			break;
		case R.id.rebuild_index:
			ReminderToast.show(mContext, R.string.longin_disk_error_nodata);
			for (int i = 0; i < mListDic.size(); i++) {
				String path = mListDic.get(i).getMntDir();
				if (mListDic.get(i).isSelected()) {
					// Request 607 is sent once for each selected disk, carrying that disk's mount
					// directory.
					mAppliation.getXmppInteractiveManager().sendMessageXpp(607, path);
					SharedPreferences.Editor edit = mSharedPreferences.edit();
					String time = TimeFormat.getCurrentTime("yyyy-MM-dd  HH:mm");
					// The key is the box nickname joined to the mount path, so each box and disk
					// pair keeps its own label. The value is a localized prefix followed by the
					// time in the form "yyyy-MM-dd  HH:mm". It is committed once for each disk.
					edit.putString(mAppliation.getBoxNickName()+path, mContext.getString(R.string.last_rebuild_index_time)+time);
					Log.e(TAG, "---->tang-----RebuildIndexFragment----onClick---time==="+time);
					edit.commit();
				}
			}
			mRebuiltAdapter.setClickCommit(true);
			break;
		default:
			break;
		}
	}

	private OnSelectCloudListener mSelectCountListener = new OnSelectCloudListener() {
		@Override
		public void onSelectCount(int position, int count, String path) {
			Log.e(TAG, "---->tang ---mSelectCountListener---position---count--------"
					+ position + ";;==" + count);
			// The button follows the count the adapter reports: any count above 0 enables it, and
			// 0 or less disables it.
			if (count > 0) {
				mButtonRebuild.setEnabled(true);
			} else {
				mButtonRebuild.setEnabled(false);
			}
		}
	};

	@Override
	public void system(XMPPCallback.CallbackState state, String param) {
		super.system(state, param);
		if (param.equals("617")) {
			handle.sendEmptyMessage(SUCCESS);
		}
	}

	@Override
	public void updateData(int type, List<CloudObjectData> list) {
		super.updateData(type, list);
		Log.e(TAG, "updateData");
		if (type == 607) {
			// After a type 607 update, the disk data is marked as changed before the reload is
			// posted, so initData reads the new data.
			N2Database.setDiscChange();
			handle.sendEmptyMessage(SUCCESS);
		}
	}
}
