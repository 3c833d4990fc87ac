/*
 * Fetches the user's remote devices through a ThunderThread and lists them by name; tapping a row
 * sends that device's pid to the host. Replies come back to mHandler. What 201 carries a
 * JSONObject whose peerList is rebuilt into the parallel mNameList and mPidList, and what 301
 * signals a failed search. The search button is disabled while a request is pending and re-enabled
 * once a peer is parsed. isFristTime suppresses the success toast for the automatic first load.
 */
package com.n2.familycloud.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.n2.familycloud.R;
import com.n2.familycloud.thread.ThunderThread;
import com.n2.familycloud.ui.adapter.ThunderRemoteDevceAdapter;
import com.n2.familycloud.ui.toast.ReminderToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThunderSelectDeviceFragment extends BaseFragment implements
		View.OnClickListener {
	private Context mContext;
	private View mView;
	private Button mThunderDeviceBack;
	private Button mThunderSearchNewDevice;
	private ListView mThunderDeviceListview;
	private ThunderRemoteDevceAdapter mRemoteDeviceAdapter;
	private List<String> mList;
	/**
	 * True for the automatic load in initView and after leaving the screen; false only after a
	 * manual search, so only manual searches toast on success.
	 */
	private boolean isFristTime = true;
	private List<String> mNameList = new ArrayList<String>();
	/**
	 * Index-aligned with mNameList: the row at position n shows name n and maps to pid n.
	 */
	private List<String> mPidList = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.lib_thunder_remote_device, null);
		mContext = mView.getContext();
		initView(mView);
		return mView;
	}

	private void initView(View mView) {
		mList = new ArrayList<String>();
		// Starts over an empty list; the handler swaps in an adapter over mNameList once devices
		// arrive.
		mRemoteDeviceAdapter = new ThunderRemoteDevceAdapter(mContext, mList);
		mThunderDeviceBack = (Button) mView
				.findViewById(R.id.thunder_remote_device_back);
		mThunderDeviceListview = (ListView) mView
				.findViewById(R.id.thunder_remote_device_listview);
		mThunderSearchNewDevice = (Button) mView
				.findViewById(R.id.thunder_search_new_device);
		mThunderDeviceBack.setOnClickListener(this);
		mThunderSearchNewDevice.setOnClickListener(this);
		mThunderDeviceListview.setAdapter(mRemoteDeviceAdapter);

		mThunderDeviceListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Sends message 32 with argument 41 and the pid at the tapped position, which
				// relies on mPidList matching the adapter's name order.
				mMessageFromFagmentInterface.receiveMessage(32,
						41, 0, mPidList.get(position));
			}
		});

		// The request carries the user token from the application, and the search button stays
		// disabled until a 201 reply with at least one peer re-enables it.
		ThunderThread thunderThread = new ThunderThread(mHandler, mAppliation.getUserToken());
		thunderThread.getDeivces();

		mThunderSearchNewDevice.setEnabled(false);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if (201 == msg.what) {
				JSONObject json = (JSONObject) msg.obj;
				// Both lists are cleared before parsing, so a new search replaces the old entries
				// rather than appending to them.
				mNameList.clear();
				mPidList.clear();
				try {
					String listArrays = json
							.getString("peerList");
					JSONArray listJsonArray = new JSONArray(listArrays);
					for (int i = 0; i < listJsonArray.length(); i++) {
						JSONObject jsonObject = listJsonArray.getJSONObject(i);
						String pid = jsonObject.getString("pid");
						String name = jsonObject
								.getString("name");
						mNameList.add(getBoxName(name));
						mPidList.add(pid);

						// The adapter is rebuilt, the button re-enabled and, after a manual
						// search, the toast shown once per parsed entry. With an empty peerList
						// the loop body never runs, so the adapter is not replaced and the button
						// stays disabled.
						mRemoteDeviceAdapter = new ThunderRemoteDevceAdapter(mContext, mNameList);
						mThunderDeviceListview.setAdapter(mRemoteDeviceAdapter);
						mThunderSearchNewDevice.setEnabled(true);
						if (!isFristTime) {
							ReminderToast.show(mContext,
									R.string.thunder_search_success);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (301 == msg.what) {
				// A failure only shows a toast; the search button stays disabled.
				ReminderToast.show(mContext, R.string.thunder_search_fail);
			}
		}
	};
	
	/**
	 * Keeps the part before the first underscore, e.g. "box1_xyz" gives app name + "_box1"; a name
	 * without "_" is kept whole.
	 */
	private String getBoxName(String boxJid) {
		int end = boxJid.indexOf("_");
		return new StringBuilder(mContext.getString(R.string.app_name))
				.append("_").append(boxJid.substring(0, end < 0 ? boxJid.length() : end))
				.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.thunder_remote_device_back:
			// Resetting isFristTime before leaving means the next automatic load shows no success
			// toast.
			isFristTime = true;
			mMessageFromFagmentInterface.receiveMessage(32, 0, 0, null);
			break;
		case R.id.thunder_search_new_device:
			isFristTime = false;
			ThunderThread thunderThread = new ThunderThread(mHandler, mAppliation.getUserToken());
			thunderThread.getDeivces();
			mThunderSearchNewDevice.setEnabled(false);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyBack() {
		isFristTime = true;
		mMessageFromFagmentInterface.receiveMessage(32, 0, 0, null);
		return true;
	}
}
