/*
 * Settings screen that shows and clears the cache size, toggles the Wi-Fi-only transfer mode on
 * the application object and turns album backup on or off. Toggle states are loaded in initView
 * and again in onResume. onResume reads the network status and the "N2_backup_album" flag in the
 * "n2" preferences. Toggle changes arrive in onToggleStateChange, while clicks and the back key go
 * to the host as numbered messages on mMessageFromFagmentInterface.
 */
package com.n2.familycloud.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.NetworkStatus;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.ui.util.DataCleanManager;
import com.n2.familycloud.ui.util.PermissionChecked;
import com.n2.familycloud.ui.util.StringUtils;
import com.n2.familycloud.ui.view.HyToggleButton;

import java.io.File;

public class SettingFragment extends BaseFragment implements View.OnClickListener,
		HyToggleButton.OnTaggleStateChangeListener {
	private static final String TAG = "SettingFragment";
	private static final boolean BUG = true;
	private Context mContext;

	private Button mBackView;
	private RelativeLayout mClearCacheLayout;
	private RelativeLayout mDefaultDownloadLayout;
	private TextView mCacheSizeView;
	private HyToggleButton mWifiView;
	private HyToggleButton mAlbumView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings, null);
		mContext = view.getContext();
		initView(view);
		return view;
	}

	private void initView(View view) {
		mBackView = (Button) view.findViewById(R.id.fragment_setting_back);
		mClearCacheLayout = (RelativeLayout) view
				.findViewById(R.id.fragment_setting_clear_cache);
		mCacheSizeView = (TextView) view
				.findViewById(R.id.fragment_setting_cache_size);
		mWifiView = (HyToggleButton) view
				.findViewById(R.id.fragment_setting_tog_wifi);
		mDefaultDownloadLayout = (RelativeLayout) view
				.findViewById(R.id.fragment_setting_defualt_download);
		mAlbumView = (HyToggleButton) view
				.findViewById(R.id.fragment_setting_tog_album);
		mBackView.setOnClickListener(this);
		mClearCacheLayout.setOnClickListener(this);
		mDefaultDownloadLayout.setOnClickListener(this);
		// The label is the setting_clear_used text followed by the cache size from
		// DataCleanManager, formatted by StringUtils.fileSize after a cast to int.
		mCacheSizeView.setText(new StringBuilder(mContext
				.getString(R.string.setting_clear_used))
				.append(StringUtils.fileSize((int) (DataCleanManager
						.getCacheSize(mContext)))).toString());
		// This first Wi-Fi state is replaced in onResume, which runs after the view is created.
		mWifiView.setTaggleState(mAppliation.getOlnyWifiDownloadOrUpload());
		mWifiView.setOnTaggleStateChangeListener(this);
		mAlbumView.setOnTaggleStateChangeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences lSharedPreferences = mContext.getSharedPreferences(
				"n2", Context.MODE_PRIVATE);
		boolean isBRunning = lSharedPreferences.getBoolean(
				"N2_backup_album", false);
		NetworkStatus networkStatus = mAppliation.getNetworkStatus();
		// Only LTE turns the Wi-Fi toggle off; every other NetworkStatus value turns it on.
		if (networkStatus == NetworkStatus.LTE) {
			mWifiView.setTaggleState(false);
		} else {
			mWifiView.setTaggleState(true);
		}
		// The backup flag is read with a false default, so the album toggle starts off until true
		// has been stored.
		mAlbumView.setTaggleState(isBRunning);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_setting_back:
			mMessageFromFagmentInterface.receiveMessage(
					3, 0, 0, null);
			break;
		case R.id.fragment_setting_defualt_download:
			// The default-download screen (message 29) is requested only when the write-storage
			// permission check passes; otherwise the click does nothing more here.
			if (PermissionChecked.check(getActivity(),
					"android.permission.WRITE_EXTERNAL_STORAGE"))
				mMessageFromFagmentInterface.receiveMessage(
						29, 0, 0, null);
			break;
		case R.id.fragment_setting_clear_cache:
			// OriginalImage.txt in the cache directory is deleted explicitly before
			// DataCleanManager cleans the cache. Afterwards the label is rewritten with just the
			// recomputed size, without the setting_clear_used prefix.
			File dexCacheClean = new File(mContext.getCacheDir()
					.getAbsoluteFile() + "/OriginalImage.txt");
			if (dexCacheClean.exists())
				dexCacheClean.delete();
			DataCleanManager.cleanCache(mContext);
			mCacheSizeView.setText(StringUtils
					.fileSize((int) (DataCleanManager.getCacheSize(mContext))));
			break;
		default:
			break;
		}
	}

	@Override
	public void onToggleStateChange(View toggleView, boolean ifInEffect) {
		switch (toggleView.getId()) {
		case R.id.fragment_setting_tog_wifi:
			// An on state stores WIFI, an off state stores LTE, and a matching toast follows.
			NetworkStatus mNetworkStatus = NetworkStatus.LTE;
			if (ifInEffect) {
				mNetworkStatus = NetworkStatus.WIFI;
			}
			mAppliation.setOlnyWifiDownloadOrUpload(mNetworkStatus);
			if (ifInEffect)
				ReminderToast.show(mContext, R.string.mine_open_wifi);
			else
				ReminderToast.show(mContext, R.string.mine_close_wifi);
			break;
		case R.id.fragment_setting_tog_album:
			// Turning backup on hands the toggle view to PermissionChecked.backUpReqPermission.
			// Turning it off stops the background album job and writes false with commit, which
			// writes synchronously, so the next onResume shows the toggle off.
			if (ifInEffect) {
				PermissionChecked.backUpReqPermission(getActivity(),
						mAlbumView);
			} else {
				SharedPreferences lSharedPreferences = mContext
						.getSharedPreferences("n2",
								Context.MODE_PRIVATE);
				mAppliation.getTransmitManager().stopBackgroundAblum();
				lSharedPreferences.edit()
						.putBoolean("N2_backup_album", false)
						.commit();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends message 3, the same as the back button, and consumes the key.
	 */
	@Override
	public boolean onKeyBack() {
		mMessageFromFagmentInterface.receiveMessage(3,
				0, 0, null);
		return true;
	}
}
