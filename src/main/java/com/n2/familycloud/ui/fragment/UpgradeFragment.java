/*
 * Shows the installed app version, asks a background check thread whether a newer build exists,
 * and lets the user download and install it. onCreateView reads the installed version, binds the
 * views, then starts UpgradeCheckThread, which reports back through mUIHandler. The handler
 * switches between the up-to-date layout and the new-version layout, stores the apk name from the
 * JSON reply, and re-enables the update button. Pressing that button, once storage permission is
 * held, starts UpgradeDwonloadAsyncTask with the stored apk name. Its progress and the finished
 * file come back to the same handler, which opens the system package installer.
 */
package com.n2.familycloud.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.thread.UpgradeCheckThread;
import com.n2.familycloud.thread.UpgradeDwonloadAsyncTask;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class UpgradeFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Gates only the version-code trace in getVersion.
	 */
	private static final boolean BUG = true;
	private static final String TAG = "UpgradeThread";
	/**
	 * Filled by getVersion from PackageInfo; stays 0, with mCurrVerName null, if the lookup fails.
	 */
	private int mCurrverCode = 0;
	private String mCurrVerName;// 版本信息
	private String mApkName;// apk名
	private ProgressDialog mProgressDialog;
	/**
	 * Disabled when no update exists, re-enabled after a new-version reply or a finished download,
	 * and reused as a percentage label while downloading.
	 */
	private static Button mUpdate;
	private Context mContext;
	private TextView mCurrentVersion;
	private TextView mUpdateInfor;
	private TextView mNewVersion;
	private TextView scroll_version_update;
	private ImageView mUpgradeBack;
	private UpgradeDwonloadAsyncTask upgradeDwonloadAsyncTask;
    /**
     * Shown when a newer version exists; the handler and update() always keep it in the opposite
     * visibility to mRelativeLayoutNo.
     */
    private RelativeLayout mLinearLayoutYes;
    private RelativeLayout mRelativeLayoutNo;
    
	/**
	 * 切换有无新版本的布局
	 */
	private void update() {
		// Whichever of the two layouts is visible is hidden and the other shown, so exactly one of
		// them stays visible.
		if (mRelativeLayoutNo.getVisibility() == View.VISIBLE) {
			mRelativeLayoutNo.setVisibility(View.GONE);
			mLinearLayoutYes.setVisibility(View.VISIBLE);
		} else {
			mRelativeLayoutNo.setVisibility(View.VISIBLE);
			mLinearLayoutYes.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// Cached here because onCreateView reads the package manager through it, and attach always
		// runs before view creation.
		mContext = activity;
		super.onAttach(activity);
	}

	/**
	 * 销毁等待对话框
	 */
	protected void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * 设置不可按击
	 */
	private void setBtnDisable() {
		mUpdate.setTextColor(getResources().getColor(R.color.folder_text_grey));
		mUpdate.setClickable(false);
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		View upgradeView = layoutInflater.inflate(R.layout.fragment_upgrade, null);
		// Order matters: getVersion must fill mCurrVerName before initView writes it into the
		// label, and the views must be bound before the check thread can post results that touch
		// them.
		getVersion();
		initView(upgradeView);
		checkVersion();
		return upgradeView;
	}

	/**
	 * 初始化view
	 */
	private void initView(View upgradeView) {
		mCurrentVersion = (TextView) upgradeView.findViewById(R.id.current_version);
		scroll_version_update = (TextView) upgradeView.findViewById(R.id.scroll_version_update);
		mUpdateInfor = (TextView) upgradeView.findViewById(R.id.scroll_version_info);
		mNewVersion = (TextView) upgradeView.findViewById(R.id.current_version_new);
		mUpdate = (Button) upgradeView.findViewById(R.id.btn_update);
		mCurrentVersion.setText(getResources().getString(R.string.current_version) + mCurrVerName);
		mUpgradeBack = (ImageView)upgradeView.findViewById(R.id.fragment_upgrade_back);
		
		mLinearLayoutYes = (RelativeLayout) upgradeView.findViewById(R.id.login_mian_layout);
		mRelativeLayoutNo = (RelativeLayout) upgradeView.findViewById(R.id.fragment_updated);
		setListener();
	}

	private void setListener() {
		mUpdate.setOnClickListener(this);
		mUpgradeBack.setOnClickListener(this);
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fragment_upgrade_back:
			mMessageFromFagmentInterface.receiveMessage(3,0,0, null);
			break;

		case R.id.btn_update:
			// Only the read permission is tested, but read and write are both requested under code
			// 100; the click returns without downloading, so the user presses again after
			// granting.
			int perssion = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE);
			if(perssion != PackageManager.PERMISSION_GRANTED){
				ActivityCompat.requestPermissions(getActivity(), 
						new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
				return;
			}
			// mApkName is the value parsed from the new-version reply in mUIHandler.
			new UpgradeDwonloadAsyncTask(mUIHandler,
					mApkName).execute();
			break;

		default:
			break;
		}
	}

	/**
	 * 检车版本
	 */
	private void checkVersion() {
		// The thread gets mUIHandler so that its result is applied on the thread that created the
		// handler.
		new UpgradeCheckThread(mContext, mUIHandler).start();
	}

	/**
	 * 获取Version信息
	 */
	private int getVersion() {

		PackageManager pm = mContext.getPackageManager();
		PackageInfo pInfo = null;
		try {
			// Any failure, including an unknown package name, is caught and leaves the defaults in
			// place.
			pInfo = pm.getPackageInfo(mContext.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pInfo != null) {
				mCurrverCode = pInfo.versionCode;
				mCurrVerName = pInfo.versionName;
				if (BUG) {
					Log.i(TAG, "verCode =" + mCurrverCode);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mCurrverCode;
	}

	private void showProgressDialog() {
		// The dialog is built once and reused; later calls only show it if it is hidden.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCanceledOnTouchOutside(false);
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();

			params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			mProgressDialog.getWindow().setAttributes(params);
			mProgressDialog.setMessage(getResources().getString(R.string.upgrade_downloading));
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}
	/**
	 * 恢复下载按钮可按击
	 */
	private void resetButton(){
		mUpdate.setTextColor(getResources().getColor(R.color.white));
    	mUpdate.setClickable(true);
	}
	
	@SuppressLint("InlinedApi")
	@SuppressWarnings("deprecation")
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 无新版本
			case 100:
				mRelativeLayoutNo.setVisibility(View.VISIBLE);
				mLinearLayoutYes.setVisibility(View.GONE);
				setBtnDisable();
				mUpdateInfor.setText(
						getResources().getString(R.string.no_upgrade));
				mNewVersion.setText(getResources().getString(R.string.current_version) + mCurrVerName);
				break;
			// 检测到新版本
			case 101:
				mRelativeLayoutNo.setVisibility(View.GONE);
				mLinearLayoutYes.setVisibility(View.VISIBLE);
				// Only the first array element is read, e.g.
				// [{"Message":"fixes","apkname":"x.apk"}] sets the info text to fixes and mApkName
				// to x.apk; an empty array changes neither.
				String resultString = (String) msg.obj;
				String message;
				if (resultString != null) {
					try {
						JSONArray jsonArray = new JSONArray(resultString);
						JSONObject jsonObject;
						if (jsonArray.length() > 0) {
							jsonObject = jsonArray.getJSONObject(0);
							message = jsonObject.getString("Message");
							mApkName = jsonObject.getString("apkname");
							scroll_version_update.setText(getResources().getString(R.string.no_upgrade));
							mUpdateInfor.setText(message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					resetButton();
				}
				
				break;
			// 显示进度
			case 102:
				dismissProgress();
				setBtnDisable();
				// arg1 carries the percentage, e.g. 42 shows "42%", and the button stays
				// unclickable while it serves as a progress label.
				mUpdate.setText(msg.arg1+"%");
				mUpdate.setTextColor(Color.WHITE);
				break;
			// 下载sucess
			case 103:
				// The button is reset even when no file arrives; in that case no installer is
				// started.
				resetButton();
				File apkfile = (File) msg.obj;
				Intent intent = new Intent();
				if (apkfile != null) {
					Uri data;
					if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上
						data = FileProvider.getUriForFile(mContext,
								"com.n2.familycloud.fileprovider",
								apkfile);//在AndroidManifest中的android:authorities值
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					} else {
						data = Uri.fromFile(apkfile);
					}
					intent.setAction(android.content.Intent.ACTION_VIEW);  
				    intent.setDataAndType(data,"application/vnd.android.package-archive");  
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		};
	};
	@Override
	public boolean onKeyBack() {
		// Sends the same message as the back icon and returns true so the key counts as handled.
		mMessageFromFagmentInterface.receiveMessage(3,0,0, null);
		return true;
	}

}
