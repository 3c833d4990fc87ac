/*
 * Drives the sign-in screen: it restores saved credentials from the "n2" preferences, may sign in
 * automatically, and runs a three-step exchange through the XMPP manager. loginXmpp sends the user
 * name (122), and authentication() receives each reply. On success it sends the password kept in
 * mPassword (103), the handler then requests the roster (114) and opens SelectCloudActivity with
 * it. Replies become handler messages, so view changes happen on the main thread, and a 60-second
 * TIME_OUT message restores the form if a step goes unanswered.
 */
package com.n2.familycloud.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.db.HDatabase;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.db.N2SQLiteHelper;
import com.n2.familycloud.inface.XMPPCallback.CallbackState;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.ui.util.PermissionChecked;
import com.n2.familycloud.xmpp.ParseAppCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AuthenticationActivity implements
		View.OnClickListener {

	/**
	 * Handler message codes posted from authentication(); they must differ from TIME_OUT, which is
	 * also used as a message code.
	 */
	private static final int MESSAFE_LOGIN_SUCCESS = 0x010001;
	private static final int MESSAFE_LOGIN_FAILED = 0x010002;
	private static final int MESSAFE_GET_ROSTER_SUCCESS = 0x10003;

	/**
	 * 60000 ms, used both as the delay and as the what code of the timeout message, so
	 * removeMessages(TIME_OUT) cancels a pending timeout.
	 */
	private static final int TIME_OUT = 60 * 1000;
	private static final String TAG = "LoginActivity";
	/**
	 * When true, loginXmpp logs the user name.
	 */
	private static final boolean BUG = true;

	/**
	 * Static, so it outlives this activity instance; once the password step has succeeded,
	 * onResume on a new instance shows the login_start hint again.
	 */
	private static boolean mLoginState = false;

	private EditText mEditTextUserName;
	private EditText mEditTextPassword;
	private Button mBtnLogin;
	private CheckedTextView mRememberView;
	private CheckedTextView mAutoLoginView;
	private Button mBtnRegis;
	private Button mBtnWifi;
	private TextView mBtnForgetPassword;
	private TextView mLoginHint;
	private LinearLayout mMainLayout;
	private RelativeLayout mLayoutProgress;

	private SharedPreferences mSharedPreferences;
	/**
	 * Held between sending the user name and sending the password in authentication(); handed to
	 * the application once the roster arrives.
	 */
	private String mPassword;

	private Context mContext;

	/**
	 * Read from the BACK-TYPE extra; the value 1 stops autologin from signing in.
	 */
	private int mBackType = 0;

	private String mCurrVerName;

	/**
	 * Set by authentication(): true when the user-name step failed, false when the password step
	 * failed; gotoBack uses it to choose which field gets focus.
	 */
	private boolean mUserNameFail;

	/**
	 * Set when a password-step failure arrives and passed to gotoBack, so a later timeout or Back
	 * click also clears the password.
	 */
	private boolean mLoginFail = false;

	/**
	 * Stores versionName in mCurrVerName; if the lookup throws, the exception is printed and the
	 * earlier value is returned, which is null before any success.
	 */
	private String getVersion() {
		PackageManager pm = mContext.getPackageManager();
		try {
			PackageInfo pInfo = pm.getPackageInfo(mContext.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pInfo != null) {
				mCurrVerName = pInfo.versionName;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mCurrVerName;
	}

	@SuppressLint("HandlerLeak")
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Fires 60 s after a step without a reply; gotoBack restores the form if the progress
			// view is showing, and a toast reports the timeout.
			if (msg.what == TIME_OUT) {
				Log.i(TAG, "Time out");
				gotoBack(mLoginFail);
				ReminderToast.show(mContext, R.string.error_100004);

			} else if (MESSAFE_LOGIN_SUCCESS == msg.what) {
				// The password step is done, so the old timeout is cancelled and a fresh 60 s
				// timeout covers the roster request.
				mLoginState = true;
				mLoginHint.setText(R.string.login_start);
				mUIHandler.removeMessages(TIME_OUT);
				// request the roster
				mAppliation.getXmppInteractiveManager().sendMessageXpp(
						114, "");
				mUIHandler.sendEmptyMessageDelayed(TIME_OUT, TIME_OUT);
			} else if (MESSAFE_LOGIN_FAILED == msg.what) {
				mUIHandler.removeMessages(TIME_OUT);
				mLoginFail = true;
				gotoBack(mLoginFail);

			} else if (msg.what == MESSAFE_GET_ROSTER_SUCCESS) {
				// Last step: stop the timeout, give the password to the application, and open
				// SelectCloudActivity with the raw roster JSON as the Roster extra.
				mUIHandler.removeMessages(TIME_OUT);
				String param = (String) msg.obj;
				mAppliation.setPassword(mPassword);
				Intent intent = new Intent(mContext,
						SelectCloudActivity.class);
				intent.putExtra("Roster", param);
				mContext.startActivity(intent);

				// Built after the new screen is started; a JSONException skips only the remaining
				// fields, and whatever was already put is still sent as 604.
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("AdviceType", "DeviceInfo");
					TelephonyManager tm = (TelephonyManager) mContext
							.getSystemService(Context.TELEPHONY_SERVICE);
					jsonObject.put("DeviceID", tm.getDeviceId());
					jsonObject.put("DeviceName", Build.MODEL);
					jsonObject.put("DeiveOS", "Android "
							+ Build.VERSION.RELEASE);
					jsonObject.put("APPVersion", getVersion());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// report the device info
				mAppliation
						.getXmppInteractiveManager()
						.sendMessageXpp(
								604,
								jsonObject.toString());

				// Finishes last so this screen is not left under SelectCloudActivity.
				finish();

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		this.mContext = this;
		this.mAppliation = (HybroadApplication) getApplication();

		// Mode 0 is private; LogoActivity reads n2_user from the same "n2" file.
		this.mSharedPreferences = getSharedPreferences(
				"n2", 0);
		this.mBackType = getIntent().getIntExtra("BACK-TYPE", 0);
		initView();
		// Fills mCurrVerName early; the device report calls getVersion again.
		getVersion();
	}

	private void initView() {
		this.mEditTextUserName = (EditText) findViewById(R.id.login_username);
		this.mEditTextUserName.requestFocus();
		this.mEditTextPassword = (EditText) findViewById(R.id.login_password);
		this.mBtnLogin = (Button) findViewById(R.id.login_sign_in);
		this.mMainLayout = (LinearLayout) findViewById(R.id.login_mian_layout);
		this.mLayoutProgress = (RelativeLayout) findViewById(R.id.login_progressbar_wait);
		this.mRememberView = (CheckedTextView) findViewById(R.id.login_remember_password);
		this.mAutoLoginView = (CheckedTextView) findViewById(R.id.login_auto_login);
		this.mBtnRegis = (Button) findViewById(R.id.login_registation);
		this.mBtnWifi = (Button) findViewById(R.id.login_wifi);

		this.mBtnForgetPassword = (TextView) findViewById(R.id.login_auto_forget_password);
		this.mLoginHint = (TextView) findViewById(R.id.login_hint);

		this.mBtnLogin.setOnClickListener(this);
		this.mRememberView.setOnClickListener(this);
		this.mAutoLoginView.setOnClickListener(this);
		this.mBtnRegis.setOnClickListener(this);
		this.mBtnWifi.setOnClickListener(this);
		this.mBtnForgetPassword.setOnClickListener(this);

		// Forces the user name to lower case, so typing "Bob" shows "bob". The watcher removes
		// itself around setText so its own change does not call it again, and it moves the cursor
		// to the end after the text is replaced.
		this.mEditTextUserName.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mEditTextUserName.removeTextChangedListener(this);
				mEditTextUserName.setText(s.toString().toLowerCase());
				mEditTextUserName.setSelection(s.toString().length());
				mEditTextUserName.addTextChangedListener(this);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// A name that differs from the stored n2_user clears the password field, so the
				// saved password is not offered for another name.
				String userName = LoginActivity.this.mEditTextUserName
						.getText().toString();
				if (!userName.equals(LoginActivity.this.mSharedPreferences
						.getString("n2_user", ""))) {
					LoginActivity.this.mEditTextPassword.setText("");
				}

			}

		});
		this.mEditTextPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				final String password = LoginActivity.this.mEditTextPassword
						.getText().toString();

				// The login button is enabled and styled as active only while the password is
				// non-empty.
				if (password.length() >= 1) {
					LoginActivity.this.mBtnLogin
							.setBackgroundResource(R.drawable.homeactivity_button);
					LoginActivity.this.mBtnLogin.setEnabled(true);
				} else if (password.length() == 0) {
					LoginActivity.this.mBtnLogin
							.setBackgroundResource(R.drawable.homeavtivity_button_false);
					LoginActivity.this.mBtnLogin.setEnabled(false);
				}
			}

		});
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears pending transfers and the application's password and jid before autologin may
		// start a new sign-in.
		mAppliation.getTransmitManager().removeAllTask();
		mAppliation.setPassword(null);
		mAppliation.setIcebxoJid(null);
		autologin();

		if (mLoginState)
			mLoginHint.setText(R.string.login_start);

	}

	private void autologin() {

		// Both flags default to true when nothing is stored, so saved credentials alone are enough
		// for an automatic sign-in.
		boolean remember = mSharedPreferences.getBoolean(
				"n2_remember_password", true);
		boolean autoLogin = mSharedPreferences.getBoolean(
				"n2_auto_login", true);
		String user = mSharedPreferences.getString(
				"n2_user", "");
		String password = mSharedPreferences.getString(
				"n2_password", "");

		// The user name is set before the password because the user-name watcher may clear the
		// password field; setting the password afterwards keeps the stored one.
		this.mEditTextUserName.setText(user);
		this.mEditTextPassword.setText(password);

		this.mRememberView.setChecked(remember);
		this.mAutoLoginView.setChecked(autoLogin);

		// A LOGIN extra overrides the stored auto-login flag for this decision only; the checkbox
		// still shows the stored value.
		autoLogin = getIntent().getBooleanExtra("LOGIN",
				autoLogin);

		String deviceName = getIntent().getStringExtra("DeviceName");
		if (deviceName != null) {
			// Removing the extra makes the dialog appear once instead of on every resume; while it
			// is shown no automatic sign-in happens.
			getIntent().removeExtra("DeviceName");
			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
			String string = String.format(
					mContext.getResources().getString(
							R.string.longin_ordeay_login_deviceName), user,
					deviceName);
			dialog.setTitle(mContext.getResources().getString(
					R.string.longin_alert_title));
			dialog.setMessage(string);
			dialog.setPositiveButton(
					mContext.getResources().getString(
							R.string.dialog_btn_confirm),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			dialog.show();

		} else if (autoLogin && mBackType != 1 && user.length() > 0
				&& password.length() > 0) {
			// Example: stored user "alice" with password "x", auto-login on, BACK-TYPE 0 and no
			// DeviceName extra leads here; an empty user or password never signs in automatically.
			loginXmpp(user, password);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels the pending timeout so it cannot fire while the screen is not in front.
		mUIHandler.removeMessages(TIME_OUT);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mUIHandler.removeMessages(TIME_OUT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// While the progress view is showing, every key, Back included, is swallowed.
		if (this.mLayoutProgress.getVisibility() != View.VISIBLE) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// With no sign-in under way, gotoBack opens the home screen instead of closing
				// this activity.
				gotoBack(false);
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return true;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_back:
			gotoBack(this.mLoginFail);
			break;
		case R.id.login_auto_login:
			// Checking auto-login also checks remember-password, so these clicks never leave
			// auto-login on without a remembered password.
			boolean auto = this.mAutoLoginView.isChecked();
			this.mAutoLoginView.setChecked(!auto);
			if (!auto) {
				this.mRememberView.setChecked(true);
			}
			break;
		case R.id.login_remember_password:
			boolean remember = this.mRememberView.isChecked();
			this.mRememberView.setChecked(!remember);
			// Unchecking remember-password also unchecks auto-login, keeping the same pairing.
			if (remember) {
				this.mAutoLoginView.setChecked(false);
			}
			break;
		case R.id.login_auto_forget_password:
			String userName = this.mEditTextUserName.getText().toString();
			// A changed name is saved with the stored password before the empty check runs, so
			// even an empty name is written to n2_user.
			if (!userName.equals(this.mSharedPreferences.getString(
					"n2_user", ""))) {
				rememberData(userName, mSharedPreferences.getString(
						"n2_password", ""));
			}
			if (userName == null || userName.length() < 1) {
				ReminderToast.show(mContext, R.string.login_sign_username);
				return;
			}
			// The password-reset screen gets the name through the application object, and this
			// screen finishes.
			mAppliation.setUserName(userName);
			Intent intent = new Intent(mContext, GetPasswordPhoneActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.login_sign_in:
			userName = this.mEditTextUserName.getText().toString();
			String password = this.mEditTextPassword.getText().toString();
			if (userName.length() == 0) {

				ReminderToast.show(mContext, R.string.login_sign_username);
				break;
			}
			if (password.length() == 0) {

				ReminderToast.show(mContext, R.string.login_sign_password);
				break;
			}

			loginXmpp(userName, password);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEditTextPassword.getWindowToken(), 0);
			break;
		case R.id.login_registation:
			Intent registintent = new Intent(mContext,
					NewUserRegistActivity.class);
			startActivity(registintent);

			break;
		case R.id.login_wifi:
			// The Wi-Fi screen opens only when PermissionChecked.check returns true for fine
			// location.
			if (PermissionChecked.check(this,
					Manifest.permission.ACCESS_FINE_LOCATION)) {
				Intent wifiintent = new Intent(mContext,
						WifiConfigureActivity.class);
				startActivity(wifiintent);
			}
			break;
		}
	}

	/**
	 * The parameter shadows the mLoginFail field; Back passes false, while failures and timeouts
	 * pass the field.
	 */
	private void gotoBack(final boolean mLoginFail) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A visible progress view means a sign-in is under way: cancel the timeout, call
				// logout and show the form again.
				if (mLayoutProgress.getVisibility() == View.VISIBLE) {
					mLayoutProgress.setVisibility(View.GONE);
					mBtnRegis.setVisibility(View.VISIBLE);
					mBtnWifi.setVisibility(View.VISIBLE);
					mMainLayout.setVisibility(View.VISIBLE);
					mUIHandler.removeMessages(TIME_OUT);
					logout();
					// A user-name failure focuses the user name, and a password failure focuses
					// and clears the password; otherwise focus is left as it is.
					if (mUserNameFail) {
						mEditTextUserName.requestFocus();
						mEditTextPassword.clearFocus();
					} else if (!mUserNameFail&&mLoginFail) {
						mEditTextUserName.clearFocus();
						mEditTextPassword.requestFocus();
						mEditTextPassword.setText("");
					}
				} else {
					// No sign-in under way: open the launcher home screen and leave this activity
					// in place.
					Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
					mainIntent.addCategory(Intent.CATEGORY_HOME);
					mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(mainIntent);
				}

			}
		});
	}

	/**
	 * Each attempt first saves the preferences and clears cached application, avatar and database
	 * state, even when there is no network.
	 */
	private void loginXmpp(String user, String password) {
		if (BUG) {
			Log.i(TAG, "   appUser:" + user);
		}
		rememberData(user, password);
		this.mAppliation.setIceBoxpath(null);
		this.mAppliation.setIcebxoJid(null);
		this.mAppliation.SetSafetyBoxPassword(null);
		mAppliation.getXmppInteractiveManager().deleteAvatar();
		N2Database.setDiscChange();
		this.mAppliation.setLoginState(false);
		N2SQLiteHelper.clear();
		HDatabase.clear();

		// Without network only a toast appears; no request is sent and no timeout is started.
		if (((HybroadApplication) getApplication()).getNetWorkState()) {
			mPassword = password;
			// resolve the user name first; the password is sent once it succeeds
			mAppliation.getXmppInteractiveManager().sendMessageXpp(
					122, user);

			mLayoutProgress.setVisibility(View.VISIBLE);
			mBtnRegis.setVisibility(View.GONE);
			mBtnWifi.setVisibility(View.GONE);
			mMainLayout.setVisibility(View.GONE);
			// One timeout covers both the user-name and password steps; it is restarted only after
			// the password step succeeds.
			mUIHandler.sendEmptyMessageDelayed(TIME_OUT, TIME_OUT);

		} else {
			ReminderToast.show(mContext, R.string.error_100000);
		}
	}

	private void rememberData(String user, String password) {
		// The editor is created only when something differs from what is stored, and commit runs
		// once at the end, only if an editor exists.
		SharedPreferences.Editor editor = null;
		if (!this.mSharedPreferences.getString(
				"n2_user", "").equals(user)) {
			if (editor == null) {
				editor = this.mSharedPreferences.edit();
			}
			editor.putString("n2_user", user);
		}
		boolean remember = this.mRememberView.isChecked();
		// The password is stored only while remember is checked; unchecked removes any stored one.
		// Example: remember off with n2_password present removes it and writes
		// n2_remember_password false in the same commit.
		if (remember && password != null) {
			if (editor == null) {
				editor = this.mSharedPreferences.edit();
			}
			editor.putString("n2_password", password);
		} else if (!remember
				&& this.mSharedPreferences.contains("n2_password")) {
			if (editor == null) {
				editor = this.mSharedPreferences.edit();
			}
			editor.remove("n2_password");
		}
		if (remember != this.mSharedPreferences.getBoolean(
				"n2_remember_password", true)) {
			if (editor == null) {
				editor = this.mSharedPreferences.edit();
			}
			editor.putBoolean("n2_remember_password", remember);
		}
		// The local variable is reused for the auto-login checkbox.
		remember = this.mAutoLoginView.isChecked();
		if (remember != this.mSharedPreferences.getBoolean(
				"n2_auto_login", true)) {
			if (editor == null) {
				editor = this.mSharedPreferences.edit();
			}
			editor.putBoolean("n2_auto_login", remember);
		}
		if (editor != null) {
			editor.commit();
		}
	}

	/**
	 * Sends 107 with an empty body; its only caller is gotoBack, when it restores the form after a
	 * sign-in.
	 */
	private void logout() {
		mAppliation.getXmppInteractiveManager().sendMessageXpp(
				107, "");
	}

	@Override
	public void authentication(CallbackState state, String param) {
		try {
			JSONObject jsonObject = new JSONObject(param);
			int type = ParseAppCommand.getType(jsonObject);
			if (127 == type) {
			} else if (103 == type) {// 登陆
				if (CallbackState.SUCCESSED == state) {
					// The timeout is cancelled here too; the handler starts a new one with the
					// roster request.
					mUIHandler.removeMessages(TIME_OUT);
					mUIHandler.sendEmptyMessage(MESSAFE_LOGIN_SUCCESS);
				} else {
					mUIHandler.sendEmptyMessage(MESSAFE_LOGIN_FAILED);
					this.mUserNameFail = false;
				}
			} else if (122 == type) {
				if (CallbackState.SUCCESSED == state) {
					// The reply's UserName becomes the application's user name before the password
					// is sent. A missing key throws a JSONException, which is only printed, so the
					// 60 s timeout restores the form.
					String userName = jsonObject
							.getString("UserName");
					this.mAppliation.setUserName(userName);
					mAppliation
							.getXmppInteractiveManager()
							.sendMessageXpp(
									103,
									mPassword);

				} else {
					mUIHandler.sendEmptyMessage(MESSAFE_LOGIN_FAILED);
					this.mUserNameFail = true;
				}
			}else if (114 == type) {// 获取好友列表
				// Only success is handled; a failed roster reply leaves the timeout to restore the
				// form.
				if (CallbackState.SUCCESSED == state) {
					mUIHandler.sendMessage(mUIHandler.obtainMessage(
							MESSAFE_GET_ROSTER_SUCCESS, param));
				}
			} else {
				if (103 == type) {
					if (state == CallbackState.FAILED) {
						if (mLayoutProgress.getVisibility() == View.VISIBLE) {
							mUIHandler.sendEmptyMessage(MESSAFE_LOGIN_FAILED);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
