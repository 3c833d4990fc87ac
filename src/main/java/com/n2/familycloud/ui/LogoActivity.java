/*
 * Splash screen: each onStart checks READ_PHONE_STATE through PermissionChecked, and once it is
 * allowed, init posts a delayed message to mUIHandler. The first launch sets a flag in the
 * hybroad_cloudlet preferences and goes to WelcomeActivity. Later launches go to HomeActivity when
 * a share request is pending or the application reports being signed in, and to LoginActivity
 * otherwise. A permission granted through the dialog reaches init through keepProcAlive's finish
 * callback; a denial opens the settings screen.
 */
package com.n2.familycloud.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.ui.util.PermissionChecked;

/**
 * Splash screen that opens the welcome, login or home screen.
 */
public class LogoActivity extends Activity {
	private static final String TAG = "LogoActivity";
	private static final boolean BUG = false;

	/**
	 * The logo is shown for one second before the next screen.
	 */
	private static final long LOGO_TIME = 1000;
	private static final int MESSAGE_START_LOGO = 1000;
	private static final int MESSAGE_START_WELCOME = 1001;
	private static final String HYBROAD_CLOUDLET = "hybroad_cloudlet";
	private static final String HYBROAD_FLAG = "hybroad_flag";
	private Context mContext;

	/**
	 * Opens the next screen once the logo has been shown.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_START_LOGO:
				SharedPreferences mPrefs = mContext.getSharedPreferences("n2",
						0);
				String connectjid = mPrefs.getString("n2_user", null);
				
				String shareUI=((HybroadApplication)getApplication()).getShareUI();				
				Intent intent2;
				Log.e(TAG, "======>tang========= shareUI ==" + shareUI);
				// A shareUI other than the string "null" goes straight to HomeActivity and is
				// reset to "null", so it applies to a single launch.
				if(!shareUI.equals("null")){
					intent2 = new Intent(mContext, HomeActivity.class);
					((HybroadApplication)getApplication()).setShareUI("null");
				}else{				
				boolean NetWorkState = ((HybroadApplication) getApplication())
						.getLoginState();
				if (NetWorkState) {
					intent2 = new Intent(mContext, HomeActivity.class);
				} else {
					intent2 = new Intent(mContext, LoginActivity.class);
				}
				}
				startActivity(intent2);
				finish();
				break;
			case MESSAGE_START_WELCOME:
				Intent intent1 = new Intent(mContext, WelcomeActivity.class);
				startActivity(intent1);
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo);
		this.mContext = this;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.e(TAG, "permission ~~~~~~onStart()   + LogoActivity");
		// When check returns false, init runs only from onRequestPermissionsResult.
		if (PermissionChecked.check(this, Manifest.permission.READ_PHONE_STATE)) {
			init();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume()");
	}

	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Log.e(TAG, "permission ~~~~~~ requestCode:" + requestCode
				+ " permissions:" + permissions.toString());
		// Only request code 17 with a granted first result leads to init; an empty result array
		// counts as denied.
		if (requestCode == 17) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				PermissionChecked
						.keepProcAlive(
								this,
								getString(R.string.security_exception_keep_proc_alive),
								new PermissionChecked.IkeepProcAlivefinish() {
									@Override
									public void finish() {
										init();
									}
								});

			} else {
				PermissionChecked.openSettingActivity(this,
						getString(R.string.security_exception_tip_phone));
			}
		}
	}

	/**
	 * Schedules the next screen; the welcome screen is shown only on first run.
	 */
	private void init() {
		SharedPreferences sp = getSharedPreferences(HYBROAD_CLOUDLET, 0);
		boolean sp_state = sp.getBoolean(HYBROAD_FLAG, false);
		if (sp_state) {
			mUIHandler
					.sendEmptyMessageDelayed(MESSAGE_START_LOGO, LOGO_TIME);
		} else { // First time to run the application
			// The flag is committed before the welcome screen opens, so later launches skip it
			// even if the welcome screen is left early.
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(HYBROAD_FLAG, true);
			editor.commit();
			mUIHandler.sendEmptyMessageDelayed(MESSAGE_START_WELCOME,
					LOGO_TIME);
		}

	}
}
