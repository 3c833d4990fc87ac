/*
 * Screen where the user enters a six-digit verification code to bind a private cloud box to the
 * account. Tapping done sends a type-113 XMPP request. When the screen was opened with back type 1
 * and no user name is known, it first sends a type-122 request, whose reply then triggers the 113.
 * Tapping done also shows a waiting dialog and schedules a 90-second timeout on mUIHandler.
 * Replies come in through authentication() and transfer(), which post messages to mUIHandler. On
 * success the handler moves the bound box to the front of the application's roster and opens
 * SelectCloudActivity; on failure it shows a toast. Roster replies (type 114) rebuild the roster
 * and recompute mIndex, which getNickName() appends to the default nickname.
 */
package com.n2.familycloud.ui;

import a_vcard.android.util.Log;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.UserData;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.utils.ControlSoftInput;
import com.n2.familycloud.xmpp.ParseAppCommand;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindCloudActivity extends AuthenticationActivity implements View.OnClickListener {
	private static final String TAG = "BindCloudActivity";
	private static final boolean DEBUG = true;

	private EditText mVerification = null;
	
	/**
	 * Read from the "n2" preferences key "n2_user" on each done tap.
	 */
	private String mAppUser = null;
	
	private String mAppPassword = null;
	//免费绑定状态
	private boolean mBindState = false;
	
	private Button mBtnBack;

	private Button mBtnDone;

	private RelativeLayout mRegisLayout;

	private Context mContext;
	/**
	 * Code from the last done tap, kept so the type-122 reply can reuse it in the follow-up 113
	 * request.
	 */
	private String mVerifi = null;

	/**
	 * Taken from the "BACK-TYPE" extra, default 0. Types 1, 2 and 4 open SelectCloudActivity after
	 * a bind; type 1 also makes back return to LoginActivity.
	 */
	private int mBackType = 0;
	private static final int MESSAGE_BIND_SUCCESS = 0x10001;
	private static final int MESSAGE_MODIFY_SUCCESS = 0x10002;
	private static final int MESSAGE_BIND_FAILED = 0x10003;
	
	
	/**
	 * 90 000 ms; the same value is also used as the what code of the timeout message.
	 */
	private static final int TIME_OUT = 90 * 1000;
	private AlertDialog create;
	
	/**
	 * Nickname suffix: 0 means no number, otherwise one more than the largest suffix found in
	 * matching roster nicknames.
	 */
	private int mIndex = 0;
	/**
	 * Set to true when the success handler finds the bound jid already in the roster.
	 */
	private boolean mIsBind = false;
	@SuppressLint("HandlerLeak")
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Timeout hides the waiting layout and sends request 107 with an empty argument.
			if (msg.what == TIME_OUT) {
				ReminderToast.show(mContext, R.string.error_30001);
				mRegisLayout.setVisibility(View.GONE);
				mUIHandler.removeMessages(TIME_OUT);
				mAppliation.getXmppInteractiveManager().sendMessageXpp(107, "");
			} else if (MESSAGE_BIND_SUCCESS == msg.what) {
				// 绑定成功直接进入下一个界面
				if(mBackType == 2 || mBackType == 1
						|| mBackType == 4){
					// Reached only for back types 1, 2 and 4; any other type skips the roster
					// update and just finishes with the success toast.
					Intent mIntent = new Intent(mContext, SelectCloudActivity.class);
					// msg.obj carries the box jid posted by authentication(); a non-String obj
					// skips the roster update and navigation.
					if(msg.obj instanceof String){
						String jId = (String)msg.obj;
						String nickName = getNickName();
						mIntent.putExtra("BOXJID", jId);
						UserData userData = new UserData(jId, nickName, true);
						if(mAppliation.getRosters() != null){
							// Moves a matching entry to the front. After add(0, x) the old copy
							// sits at i + 1, which is then removed. Example: [A,B,C] with C
							// matching at i=2 becomes [C,A,B,C], then [C,A,B]. If no entry
							// matches, the new userData is inserted at the front instead.
							for(int i = 0;i<mAppliation.getRosters().size();i++){
								if(jId.equals(mAppliation.getRosters().get(i).getJid())){
									// 已存在的私有云移到列表首位
									mAppliation.getRosters().add(0, mAppliation.getRosters().get(i));
									mAppliation.getRosters().remove(i + 1);
									mIsBind = true;
									break;
								}else {
									mIsBind = false;
								}
							}
							if(!mIsBind){
								mAppliation.getRosters().add(0, userData);
							}
						}else {
							// With no roster yet, the new box becomes the only entry.
							List<UserData> list = new ArrayList<UserData>();
							list.add(userData);
							mAppliation.setRosters(list);
						}
						startActivity(mIntent);
					}
				}
				// Runs on every success message, after the next screen is started when one was
				// prepared.
				BindCloudActivity.this.finish();
				ReminderToast.show(mContext, R.string.thunder_bind_successed);
			} else if (MESSAGE_BIND_FAILED == msg.what) {
				mRegisLayout.setVisibility(View.GONE);
				mUIHandler.removeMessages(TIME_OUT);
				// arg1 1 comes from failed type-218/219 transfers and 30027 from a type-113 error
				// reply; any other arg1 only hides the layout.
				if (msg.arg1 == 1) {
					ReminderToast.show(mContext, R.string.bind_download_cert_fail);
				} else if (msg.arg1 == 30027) {
					create.dismiss();
					ReminderToast.show(mContext, R.string.error_30027);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_cloud);
		mAppliation = (HybroadApplication) getApplication();
		mContext = this;
		mBackType = getIntent().getIntExtra("BACK-TYPE", 0);
		initView();
	}

	/**
	 * 初始化界面控件
	 */
	private void initView() {
		mVerification = (EditText) findViewById(R.id.registration_verification);
		mBtnBack = (Button) findViewById(R.id.registration_back);
		mBtnDone = (Button) findViewById(R.id.registration_done);
		mRegisLayout = (RelativeLayout) findViewById(R.id.bind_progressbar_wait);
		mBtnDone.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
	}
	/**
	 * Replaces the application's roster with the entries of a JSON array of objects that hold
	 * BOXJID, NickName and Status. The online box saved under "n2_icebox" goes to index 0, other
	 * online boxes go to index 1 when the list is not empty, and offline boxes are appended.
	 * Example: online X, online Y (saved), online Z, offline W gives [X], [Y,X], [Y,Z,X], then
	 * [Y,Z,X,W]. A JSON error or a missing key stops parsing but keeps the entries built so far.
	 */
	private void parseUserData(String cloud) {
		SharedPreferences sharePreferent = mContext.getSharedPreferences("n2", 0);
		String selected = sharePreferent.getString("n2_icebox", "");

		List<UserData> cloudList = new ArrayList<UserData>();
		try {
			JSONArray json = new JSONArray(cloud);
			for (int i = 0; i < json.length(); i++) {
				JSONObject obj = json.getJSONObject(i);
				String jid = obj.getString("BOXJID");
				String nickName = obj.getString("NickName");
				String states = obj.getString("Status");
				boolean isOnLine;
				if ("ONLINE".equals(states)) {
					isOnLine = true;
				} else {
					isOnLine = false;
				}
				UserData userData = new UserData(jid, nickName, isOnLine);
				if (isOnLine) {
					if (selected.equals(jid)) {
						// 用户上次所选的在线私有云排在列表第一位
						cloudList.add(0, userData);
					} else if (cloudList.size() > 0) {
						// 其他在线私有云插入列表第二位
						cloudList.add(1, userData);
					} else {
						// 列表为空时直接添加
						cloudList.add(userData);
					}
				} else {
					// 离线私有云添加到列表末尾
					cloudList.add(userData);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mAppliation.setRosters(cloudList);
		// Recomputes the nickname suffix against the new roster.
		initIndex();
	}
	/**
	 * Considers only nicknames longer than two characters that contain the current user name. The
	 * first such match raises mIndex to at least 1. If the nickname also contains the user-name
	 * resource text, the number after that text lifts mIndex to one past it. Example: suffixes 2
	 * and 5 leave mIndex 6. mIndex is never lowered, so repeated calls keep the maximum.
	 */
	private void initIndex() {
		List<UserData> entityList = mAppliation.getRosters();
		if (entityList != null) {
			for (int i = 0; i < entityList.size(); i++) {
				String name = entityList.get(i).getNickName();
				if (name == null || name.length() <= 2) {
					continue;
				} else {
					if (!name.contains(mAppliation.getUserName())) {
						continue;
					} else {
						if (mIndex == 0) {
							mIndex = 1;
						}
						try {
							String str = getString(R.string.item_cloud_select_user_name);
							int n = 0;
							int pos = 0;
							if (name.contains(str)) {
								pos = name.indexOf(str);
								// Parses everything after the first occurrence of the resource
								// text. A non-numeric or empty remainder throws
								// NumberFormatException, which is caught, and the entry is
								// skipped.
								n = Integer.parseInt(name.substring(pos + str.length()));
								if (n >= mIndex) {
									mIndex = n + 1;
								}
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	/**
	 * User name plus the resource text, plus mIndex when it is above 0. With mIndex 0 the name has
	 * no number; with 6 it ends in 6.
	 */
	private String getNickName() {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(mAppliation.getUserName());
		sBuffer.append(getString(R.string.item_cloud_select_user_name));
		if (mIndex > 0) {
			sBuffer.append(mIndex);
		}
		return sBuffer.toString();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here; gotoBack() decides whether the screen closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			gotoBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes mIndex in case the roster changed while the screen was away.
		initIndex();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.registration_back:// 返回按钮
			ControlSoftInput.hideSoftInput(mContext, mBtnDone);
			gotoBack();
			break;
		case R.id.registration_done:// 绑定
			// The saved user and this login's password are required before binding; without them only a toast is shown.
			SharedPreferences sharedPreferences = mContext.getSharedPreferences("n2", 0);
			mAppUser = sharedPreferences.getString("n2_user", null);
			mAppPassword = mAppliation.getPassword();
			if (mAppUser == null || mAppPassword == null) {
				ReminderToast.show(mContext, R.string.error_none_username);
				break;
			}
			Log.i(TAG, " userName:" + mAppUser);
			// Without network only a toast is shown: no request, dialog or timeout is started.
			if (!mAppliation.getNetWorkState()) {
				ReminderToast.show(mContext, R.string.error_100000);
				return;
			}
			mVerifi = mVerification.getEditableText().toString();
			// The code must be exactly six characters long; its content is not checked.
			if (mVerifi == null || mVerifi.length() != 6) {
				ReminderToast.show(mContext, R.string.login_sign_check_num);
				break;
			}
			ControlSoftInput.hideSoftInput(mContext, mBtnDone);
			// When opened from login with no known user name, request 122 is sent with the saved
			// user first, and its reply in authentication() sends the 113 bind request.
			if(mBackType == 1 && mAppliation.getUserName() == null){
				mAppliation.getXmppInteractiveManager().sendMessageXpp(122, mAppUser);
			}else{
				String nickName = getNickName();
				mAppliation.getXmppInteractiveManager().sendMessageXpp(113,
						mAppliation.getUserName(), mAppPassword, mVerifi, nickName);
			}
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			View view = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_background, null);
			create = builder.create();
			create.show();
			// Fixed window size in pixels, applied after show().
			create.getWindow().setLayout(392, 288);
			create.setContentView(view);
			
			mVerification.setFocusable(true);
			// Fires after 90 s unless a type-113 reply removes it first.
			mUIHandler.sendEmptyMessageDelayed(TIME_OUT, TIME_OUT);
			break;
		default:
			break;
		}
	}

	/**
	 * 点击返回的时候
	 */
	private void gotoBack() {
		// Back does nothing while the waiting layout is visible.
		if (mRegisLayout.getVisibility() != View.VISIBLE) {
			Intent intent = null;
			if(mBackType == 1){
				intent = new Intent(mContext, LoginActivity.class);
				startActivity(intent);
			}
			finish();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While a view has focus, a touch only hides the keyboard and returns that result; the
		// event is not passed to super.
		if (getCurrentFocus() != null) {
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			return manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

		}
		return super.onTouchEvent(event);
	}

	@Override
	public void authentication(CallbackState state, String buffer) {
		if (DEBUG) {
			Log.i(TAG, "authentication -> state:" + state + "  param:" + buffer);
		}
		try {
			JSONObject jsonObject = new JSONObject(buffer);
			int type = ParseAppCommand.getType(jsonObject);
			// Any 113 reply cancels the timeout before its outcome is checked.
			if (113 == type) {
				
				mUIHandler.removeMessages(TIME_OUT);
				if (CallbackState.SUCCESSED == state) {
					String boxJid = jsonObject.getString("BOXJID");
					mUIHandler.sendMessage(mUIHandler.obtainMessage(MESSAGE_BIND_SUCCESS,boxJid));

				} else {

					// Error codes other than 30250, 30113 and 30027 post nothing.
					int errorCode = jsonObject.getInt("ErrorCode");
					// 30250 is handled exactly like success, using the reply's BOXJID.
					if (errorCode == 30250) {
						String boxJid = jsonObject.getString("BOXJID");
						mUIHandler.sendMessage(mUIHandler.obtainMessage(MESSAGE_BIND_SUCCESS,boxJid));

					} else if (errorCode == 30113) {

						// 30113 posts no message to the handler; it only sends request 125 with
						// the reply's box jid.
						String boxJid = jsonObject.getString("BOXJID");
						mAppliation.getXmppInteractiveManager().sendMessageXpp(125, boxJid);

					} else if (errorCode == 30027) {

						mUIHandler.sendMessage(mUIHandler.obtainMessage(MESSAGE_BIND_FAILED, errorCode, 0));
					}
				}

			} else if (mBindState && 119 == type) {
				if (CallbackState.SUCCESSED == state) {
					mUIHandler.sendEmptyMessage(MESSAGE_MODIFY_SUCCESS);
				}
			} else if(122 == type){
				if (CallbackState.SUCCESSED == state) {
					// Stores the returned user name first, so both getNickName() and the follow-up
					// 113 request use it.
					String userName = jsonObject.getString("UserName");
					mAppliation.setUserName(userName);
					String nickName = getNickName();
					mAppliation.getXmppInteractiveManager().sendMessageXpp(113,
							userName, mAppPassword, mVerifi, nickName);
				}
			} else if(114 == type){
				if(CallbackState.SUCCESSED == state){
					// The roster is rebuilt only from a successful reply that carries a "Roster"
					// key.
					if(jsonObject.has("Roster")){
						String roster = jsonObject.getString("Roster");
						parseUserData(roster);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void transfer(CallbackState state, String buffer) {
		super.transfer(state, buffer);
		try {
			JSONObject jsonObject = new JSONObject(buffer);
			int type = ParseAppCommand.getType(jsonObject);
			// A failed type 218 or 219 transfer posts a bind failure with arg1 1, which shows the
			// certificate download failure toast.
			if (CallbackState.FAILED == state) {
				if (219 == type
						|| 218 == type) {

					mUIHandler.sendMessage(mUIHandler.obtainMessage(MESSAGE_BIND_FAILED, 1, 0));

				}
			}
		} catch (JSONException e) {

		}
	}

}
