/*
 * Lets the signed-in user pick one of their boxes from a roster and log in to it over XMPP, then
 * fetches that box's disk databases before opening the home screen. The roster arrives as JSON in
 * the launching intent or comes from the application cache. It is sorted into mList, and a
 * SelectCloudAdapter built on mList tracks which entry is picked. Login sends command 104, and
 * replies come back through the authentication, dataBase, transfer and system callbacks. Those
 * callbacks chain the next requests and post to mUIHandler, which changes the views, runs the
 * 60-second timeout and the resend countdown, and starts the next activity.
 */
package com.n2.familycloud.ui;

import a_vcard.android.util.Log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.CloudDiscData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.data.UserData;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.inface.XMPPCallback.CallbackState;
import com.n2.familycloud.thread.BackupThread;
import com.n2.familycloud.ui.adapter.SelectCloudAdapter;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.ui.util.ExternalDiskManager;
import com.n2.familycloud.ui.view.ActionSheetCloudDialog;
import com.n2.familycloud.ui.view.ActionSheetCloudDialog.OnSheetItemClickListener;
import com.n2.familycloud.ui.view.ActionSheetCloudDialog.SheetItemColor;
import com.n2.familycloud.utils.ControlSoftInput;
import com.n2.familycloud.xmpp.ParseAppCommand;
import com.n2.familycloud.xmpp.ParseJson;
import com.n2.familycloud.xmpp.XmppDatabaseTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for choosing a box. The item click only selects an entry, and the login button or an
 * automatic login acts on it.
 */
public class SelectCloudActivity extends AuthenticationActivity implements OnItemClickListener,OnClickListener {

	/**
	 * These are the what codes of mUIHandler messages. handleMessage only compares msg.what
	 * against them and against TIME_OUT, so the values just need to differ from one another.
	 */
	private static final int MESSAGE_LOGOUT_SUCCCEDD = 4099;
	private static final int MESSAGE_REMOVE_ROSTER_SUCCCEDD = 4101;
	private static final int MESSAGE_GETROSTER_SUCCCEDD = 4100;
	private static final int MESSAGE_OBTAIN_CERT = 4098;

	private static final int MESSAGE_CHECK_FIALED = 4103;
	private static final int MESSAGE_GET_SPACEINFO_FAILED = 4102;
	// 错误提示或者超时时间
	private static final int TIME_OUT = 60000;

	// 短信验证及邮箱验证请求次数
	private int mSMSTime = -1;
	// 短信验证及邮箱验证，时间提醒
	private static final int MESSAGE_SMS_TIME = 4104;

	/**
	 * Gates the logging in the callbacks. As a constant true, those logs always run.
	 */
	private static final boolean BUG = true;
	private static final String TAG = "SelectCloudActivity";

	private static final int MESSAGE_LOGIN_FIAL = 8193;
	private static final int MESSAGE_LOGIN_SUCCESSED = 4097;

	/**
	 * Posted by system() when a successful reply's Command is GetProductInfo; msg.obj holds the
	 * whole reply JSON.
	 */
	private static final int PRODC_TYPE_COMMAND = 8194;

	// 所选冰箱地址
	private String mIceBoxJid = null;
	// 用户冰箱列表
	private List<UserData> mList = null;
	// 界面UI框架
	private ListView mSelectCloudLv = null;
	// 返回，登录及编辑按钮
	private Button mLoginBtn = null, mBackBtn = null;
	// 编辑框
	private Button mBindBtn;
	/**
	 * Holds the verification code typed by the user. It is sent only when its length is exactly 6.
	 */
	private EditText mBindEditText;
	// 绑定码布局
	private LinearLayout mBindlayout;
	// 列表适配器
	private SelectCloudAdapter mSelectCloudAdapter = null;
	// 上下文环境
	private Context mContext = null;
	// 等待进度条
	private RelativeLayout mWaitLayout = null;
	// 提示信息
	private TextView mTipView;

	/**
	 * Resend button whose text shows the countdown driven by mSMSTime. It stays disabled until the
	 * count runs out.
	 */
	private Button mSMSTimeBtn;

	// 磁盘信息集合
	private List<CloudObjectData> mListDic = new ArrayList<CloudObjectData>();

	/**
	 * initView must run before parseRoster, because parseRoster may call gotoBack, which reads
	 * mWaitLayout and mBindlayout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_cloud);
		mContext = this;
		initView();
		parseRoster();
	}

	/**
	 * Fills mList from the intent's "Roster" JSON, or from the cached rosters when that extra is
	 * absent, then posts MESSAGE_GETROSTER_SUCCCEDD with the count in arg1.
	 */
	private void parseRoster() {
		String boxjid = getIntent().getStringExtra("BOXJID");
		// 获取好友列表
		String stringRoster = getIntent().getStringExtra("Roster");
		Log.i(TAG, "boxjid:" + boxjid + " stringRoster:" + stringRoster);
		if (stringRoster != null) {
			try {

				JSONObject object = new JSONObject(stringRoster);
				SharedPreferences sp = mContext.getSharedPreferences("n2", Context.MODE_PRIVATE);
				// The box used at the last successful login is saved under "n2_icebox". The ""
				// default matches no roster JID.
				String lastIceboxJid = sp.getString("n2_icebox", "");
				// 添加用户冰箱信息
				mList = new ArrayList<UserData>();
				// With no "Roster" key, arg1 is 0, so the handler sends the user to
				// SelecteTypeActivity with BACK-TYPE 4.
				if (!object.has("Roster")) {
					mUIHandler.sendMessage(mUIHandler.obtainMessage(MESSAGE_GETROSTER_SUCCCEDD, 0, 0));
				} else {
					String roster = object.getString("Roster");
					int rosterCount = object.getInt("Count");
					// 添加好友
					if (rosterCount > 0) {
						JSONArray rosterArray = new JSONArray(roster);
						for (int index = 0; index < rosterArray.length(); index++) {
							JSONObject rosterObj = rosterArray.getJSONObject(index);
							String Jid = rosterObj.getString("BOXJID");
							String NickName = rosterObj.getString("NickName");
							String STATUS = rosterObj.getString("Status");
							boolean online = "ONLINE".equals(STATUS);
							UserData data = new UserData(Jid, NickName, online);
							// Ordering example: A offline, B online, C online and last used. A
							// gives [A]; B goes to index 1, giving [A,B]; C goes to index 0,
							// giving [C,A,B]. Offline entries are appended.
							if (online) {
								if (lastIceboxJid.equals(Jid)) {
									mList.add(0, data);
								} else {
									if (mList.size() > 0) {
										mList.add(1, data);
									} else {
										mList.add(data);
									}
								}
							} else
								mList.add(data);
						}
					}
					mAppliation.setRosters(mList);
					// msg.obj is null here, so the handler logs in automatically only when the
					// list has exactly one entry.
					mUIHandler.sendMessage(mUIHandler.obtainMessage(MESSAGE_GETROSTER_SUCCCEDD, rosterCount, 0, null));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {

			// In the cached path boxjid is passed as msg.obj. When it is non-null, the handler
			// logs in without waiting for a tap.
			mList = mAppliation.getRosters();
			if (mList == null || mList.size() == 0) {
				gotoBack();

			} else {
				mUIHandler.sendMessage(mUIHandler.obtainMessage(MESSAGE_GETROSTER_SUCCCEDD, mList.size(), 0, boxjid));
			}
		}
	}

	private void initView() {

		mTipView = (TextView) this.findViewById(R.id.textView1);
		mBackBtn = (Button) this.findViewById(R.id.select_cloud_back);
		mLoginBtn = (Button) this.findViewById(R.id.select_cloud_login);
		mSelectCloudLv = (ListView) this.findViewById(R.id.select_cloud_listview);
		mWaitLayout = (RelativeLayout) this.findViewById(R.id.select_cloud_progressbar_wait);
		mBindBtn = (Button) this.findViewById(R.id.download_cert_done);
		mBindEditText = (EditText) this.findViewById(R.id.select_cloud_verification);
		mBindlayout = (LinearLayout) this.findViewById(R.id.relativelayout_check_cert);
		mSMSTimeBtn = (Button) this.findViewById(R.id.select_cloud_resend);

		mSelectCloudLv.setOnItemClickListener(this);
		mBackBtn.setOnClickListener(this);
		mLoginBtn.setOnClickListener(this);
		mBindBtn.setOnClickListener(this);
		mSMSTimeBtn.setOnClickListener(this);

		// arg2 is passed to the dialog and comes back as which, so it indexes mList. Removing an
		// entry sends command 125. A successful 125 reply later posts
		// MESSAGE_REMOVE_ROSTER_SUCCCEDD, which drops that JID from the list.
		mSelectCloudLv.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
				
						new ActionSheetCloudDialog(mContext, arg2, mList.get(arg2).getNickName()).builder().setCancelable(true)
						.setCanceledOnTouchOutside(true)
						.addSheetItem(mContext.getResources().getString(R.string.cloud_remove_bound), SheetItemColor.Red, new OnSheetItemClickListener() {
							
							@Override
							public void onClick(int which) {
								mAppliation.getXmppInteractiveManager().sendMessageXpp(125, mList.get(which).getJid());
							}
						}).addSheetItem(mContext.getResources().getString(R.string.cloud_account_bound), SheetItemColor.Blue, new OnSheetItemClickListener() {
							
							@Override
							public void onClick(int which) {
								Intent it = new Intent(mContext, SelecteTypeActivity.class);
								it.putExtra("BACK-TYPE", 2);
								startActivity(it);
							}
						}).show();

				// The long click is reported as not consumed.
				return false;
			}
		});
	}

	/**
	 * Login needs a selected online box and the password of this login. Otherwise it does
	 * nothing, or shows a toast when no password is held.
	 */
	private void login() {
		if (mSelectCloudAdapter != null) {
			mIceBoxJid = mSelectCloudAdapter.getBoxJid();

			// Only the presence of the application's stored password is checked here.
			String username = mAppliation.getPassword();
			if (username == null) {
				ReminderToast.show(mContext, R.string.error_none_username);
				return;
			}
			// An unselected or offline entry returns silently, with no toast.
			if (mIceBoxJid != null && mSelectCloudAdapter.getOnlineState()) {

				// 设置登录用户的冰箱Jid
				mAppliation.setIcebxoJid(mIceBoxJid);
				mAppliation.setBoxNickName(mSelectCloudAdapter.getBoxNickName());
				// 设置磁盘信息
				N2Database.setPath(mContext, mAppliation.getUserName(), mIceBoxJid);
				Log.e(TAG, "------>tang -------N2Database.setPath(mContext, mAppliation.getUserName(), mIceBoxJid);----"+mAppliation.getUserName()+";;;;" +mIceBoxJid);
				ExternalDiskManager.clean(true);
				N2Database.setDiscChange();

				// The 104 reply is handled in authentication: success requests the disk databases,
				// and certain error codes open the verification layout.
				mAppliation.getXmppInteractiveManager().sendMessageXpp(104, "");
				if (mWaitLayout.getVisibility() == View.GONE) {
					mWaitLayout.setVisibility(View.VISIBLE);
				}
				// TIME_OUT serves as both the message code and the delay. If no reply removes it
				// within 60 s, the handler hides the wait view and shows an error toast.
				// removeMessages(TIME_OUT) clears every queued copy, even when login ran more than
				// once.
				mUIHandler.sendEmptyMessageDelayed(TIME_OUT, TIME_OUT);
			}
		}
	}

	// 请求安全性选项
	private void requestSafetyKey() {
		XmppDatabaseTask tasks = new XmppDatabaseTask();
		tasks.addNewCmd(318, new ParseJson(mContext, mAppliation).parse(318, ""));
		mAppliation.getXmppInteractiveManager().sendMessageXmpp(tasks);
	}
	
	private void requestSambaState() {
		mAppliation.getXmppInteractiveManager().sendMessageXpp(129, "");
	}

	/**
	 * Runs after a successful 104 reply, or after a 322 reply with a positive Count. It also
	 * refreshes the cached command-318 data and the command-129 status. The 317 request asks for
	 * disks.db under getDBPath(), and its reply arrives in dataBase.
	 */
	private void requestDiskDB() {
		// 更新安全性选项的缓存
		requestSafetyKey();
		requestSambaState();
		String path = N2Database.getDBPath() + "/disks.db";
		// 获取数据库名称,磁盘库下载
		XmppDatabaseTask tasks = new XmppDatabaseTask();
		ParseJson json = new ParseJson(mContext, mAppliation);
		String cmd = json.parse(317, path, "/", String.valueOf(0), String.valueOf(104));
		tasks.addNewCmd(317, cmd);
		mAppliation.getXmppInteractiveManager().sendMessageXmpp(tasks);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Selection only. login() later reads the choice through getBoxJid and getOnlineState.
		mSelectCloudAdapter.setCurrentPosition(arg2);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.select_cloud_back) {
			ControlSoftInput.hideSoftInput(mContext, mBindBtn);
			gotoBack();
		} else if (v.getId() == R.id.select_cloud_login) {
			login();
		} else if (v.getId() == R.id.download_cert_done) {

			String code = mBindEditText.getEditableText().toString();
			String username = mAppliation.getPassword();
			// Sends command 126 with the code and the box chosen in login(). A successful 126
			// reply calls login() again.
			if (code.length() == 6 && username != null) {
				mAppliation.getXmppInteractiveManager().sendMessageXpp(126, code, mIceBoxJid);

				mWaitLayout.setVisibility(View.VISIBLE);

				// Cancels the old timeout and the countdown, re-enables the resend button, then
				// starts a fresh 60-second timeout for the 126 request.
				mUIHandler.removeMessages(TIME_OUT);
				mUIHandler.removeMessages(MESSAGE_SMS_TIME);
				mSMSTimeBtn.setText(R.string.resend_message);
				mSMSTimeBtn.setEnabled(true);
				mUIHandler.sendEmptyMessageDelayed(TIME_OUT, TIME_OUT);
			}
			// The keyboard is hidden whether or not the code was sent.
			ControlSoftInput.hideSoftInput(mContext, mBindBtn);
		} else if (v.getId() == R.id.select_cloud_resend) {
			// Resends 104. The countdown restarts only if that reply fails again with one of the
			// verification error codes.
			mAppliation.getXmppInteractiveManager().sendMessageXpp(104, "");
			mSMSTimeBtn.setEnabled(false);
			mSMSTimeBtn.setText(R.string.sended_message_num);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed, so leaving this screen goes only through gotoBack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			gotoBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * While the wait view is showing, back does nothing. An open verification layout is closed
	 * first. Otherwise command 107 is sent, and its successful reply posts
	 * MESSAGE_LOGOUT_SUCCCEDD, which opens LoginActivity and finishes this screen.
	 */
	private void gotoBack() {
		if (mWaitLayout.getVisibility() != View.VISIBLE) {
			if (mBindlayout.getVisibility() == View.VISIBLE) {
				mUIHandler.removeMessages(MESSAGE_SMS_TIME);
				mWaitLayout.setVisibility(View.GONE);
				mBindlayout.setVisibility(View.GONE);
			} else {
				mAppliation.getXmppInteractiveManager().sendMessageXpp(107, "");
			}
		}
	}

	/**
	 * Created on the main thread, so it is bound to the main looper. The callbacks route all view
	 * changes through it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (MESSAGE_LOGIN_SUCCESSED == msg.what) {
				// Several paths post MESSAGE_LOGIN_SUCCESSED: a .db success, a valid disks.db, a
				// request with no tasks, MESSAGE_CHECK_FIALED and error 30125. Each posting
				// re-sends 611 and marks the login.
				mAppliation.getXmppInteractiveManager().sendMessageXpp(611);

				SharedPreferences sp = mContext.getSharedPreferences("n2", Context.MODE_PRIVATE);
				String boxInfo = sp.getString("n2_icebox", "");
				// Saves the box so the next parseRoster places it first.
				if (!boxInfo.equals(mIceBoxJid)) {
					Editor edit = sp.edit();
					edit.putString("n2_icebox", mIceBoxJid);
					edit.commit();
				}
				mAppliation.setLoginState(true);
			} else if (TIME_OUT == msg.what) {
				mWaitLayout.setVisibility(View.GONE);
				ReminderToast.show(mContext, R.string.error_30001);
			} else if (MESSAGE_LOGIN_FIAL == msg.what) {
				mWaitLayout.setVisibility(View.GONE);
			} else if (MESSAGE_OBTAIN_CERT == msg.what) {
				mBindlayout.setVisibility(View.VISIBLE);
				mBindEditText.setText("");
				mWaitLayout.setVisibility(View.GONE);

				// arg1 is non-zero only when transfer() posts after command 218 or 219. The
				// authentication path posts with arg1 0, so no failure toast appears.
				if (msg.arg1 != 0) {
					ReminderToast.show(mContext, R.string.bind_download_cert_fail);
				}
			} else if (MESSAGE_LOGOUT_SUCCCEDD == msg.what) {
				Intent it = new Intent(mContext, LoginActivity.class);
				it.putExtra("LOGIN", false);
				mContext.startActivity(it);
				finish();
			} else if (MESSAGE_GETROSTER_SUCCCEDD == msg.what) {
				// arg1 carries the roster count. With a count of 0, the user is sent to pick a
				// type instead of a box.
				if (msg.arg1 == 0) {
					Intent it = new Intent(mContext, SelecteTypeActivity.class);
					it.putExtra("BACK-TYPE", 4);
					startActivity(it);
					finish();
					return;
				}
				
				//这里可能为空<STATUS>OFFLINE</STATUS><PRODUCT>(null)(null)</PRODUCT>
                 if(mList == null||mList.size() == 0 ){
                	 mAppliation.getXmppInteractiveManager().sendMessageXpp(107, "");
                	 return;
                 }
				mTipView.setText(getString(R.string.select_cloud_device));
				mSelectCloudAdapter = new SelectCloudAdapter(mContext, mList);
				mSelectCloudLv.setAdapter(mSelectCloudAdapter);

				// 自动登录的情况
				if (msg.obj != null && msg.obj instanceof String) {

					Log.i(TAG, msg.obj + "size:" + mList.size());
					
					login();
				} else if (mList.size() == 1) {
					login();
				}
			} else if (MESSAGE_REMOVE_ROSTER_SUCCCEDD == msg.what) {
				if (mList == null) {
					return;
				}

				// Removes only the first entry whose JID matches. Emptying the list sends 107, the
				// same request gotoBack uses.
				if (msg.obj instanceof String && msg.obj != null) {
					String jid = (String) msg.obj;
					for (int i = 0; i < mList.size(); i++) {
						if (jid.equals(mList.get(i).getJid())) {
							mList.remove(i);
							break;
						}
					}

					if (mList.size() < 1) {
						mAppliation.getXmppInteractiveManager().sendMessageXpp(107, "");
					}
					mSelectCloudAdapter.notifyDataSetChanged();
				}
			} else if (MESSAGE_GET_SPACEINFO_FAILED == msg.what) {
				ReminderToast.show(mContext, R.string.error_30250);
				// Reached when a 322 reply reports Count 0 after disks.db failed with 30250.
				mAppliation.getXmppInteractiveManager().sendMessageXpp(106, "");
			} else if (MESSAGE_CHECK_FIALED == msg.what) {
				// An empty disk list from requestDabase still ends in the login-success path.
				mUIHandler.sendEmptyMessage(MESSAGE_LOGIN_SUCCESSED);
			} else if (MESSAGE_SMS_TIME == msg.what) {
				String string = mContext.getString(R.string.sended_message_num) + "\n";
				string += mSMSTime + mContext.getString(R.string.sended_message_num_later);
				mSMSTimeBtn.setText(string);
				mSMSTime--;
				if (mSMSTime >= 0) {
					mUIHandler.sendEmptyMessageDelayed(MESSAGE_SMS_TIME, 1000);
				} else {
					mSMSTimeBtn.setText(R.string.resend_message);
					mSMSTimeBtn.setEnabled(true);
				}
			}else  if (PRODC_TYPE_COMMAND == msg.what) {
				try {
					// A reply without SerialNum logs the exception and leaves this screen open.
					JSONObject data = new JSONObject((String) msg.obj);
					String sn = data.getString("SerialNum");
					mAppliation.setSerialNum(sn);
					Intent it = new Intent(mContext, HomeActivity.class); 
					it.putExtra("Login", true);
					mContext.startActivity(it);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
	};

	/**
	 * A successful param ending in ".db" means a database download finished. Any other param is
	 * parsed as a command reply and handled by its type.
	 */
	@Override
	public void authentication(CallbackState state, String param) {
		super.authentication(state, param);
		if (BUG) {
			Log.i(TAG, "authentication -> state:" + state + "  param:" + param);
		}
		if (param != null && param.endsWith(".db") && CallbackState.SUCCESSED == state) {
			mUIHandler.sendEmptyMessage(MESSAGE_LOGIN_SUCCESSED);
			// BackupThread.getInstance is started for every finished database except those whose
			// name contains "BackupDisk".
			if(!param.contains("BackupDisk"))
			    BackupThread.getInstance(mContext).start();
		} else {
			try {
				JSONObject json = new JSONObject(param);
				int cmdtype = ParseAppCommand.getType(json);
				String cmdName = json.getString("Command");

				// A DiskChange notice re-requests disks.db, with "607" as the last argument
				// instead of "104".
				if (cmdName.equals("DiskChange")) {
					XmppDatabaseTask task = new XmppDatabaseTask();
					ParseJson parseJson = new ParseJson(mContext, mAppliation);
					String path = N2Database.getDBPath();
					String db = path + "/" + "disks.db";
					String str = parseJson.parse(317, db, "/", String.valueOf(0),
									String.valueOf(607));
					task.addNewCmd(317, str);
					mAppliation.getXmppInteractiveManager().sendMessageXmpp(task);
				}

				if (cmdtype != 127) {
					if (104 == cmdtype) {
						if (CallbackState.SUCCESSED == state) {
							mAppliation.setmBoxType(json.getString("BoxType"));
							requestDiskDB();
						} else {
							int errorCode = json.getInt("ErrorCode");
							// These four codes mean the box requires the verification code. The
							// timeout is cancelled, the code layout opens, and a 90-second resend
							// countdown begins with the button disabled.
							if (errorCode == 30018 || errorCode == 30100 || errorCode == 30110 || errorCode == 20102) {
								mUIHandler.removeMessages(TIME_OUT);
								mUIHandler.sendEmptyMessage(MESSAGE_OBTAIN_CERT);
								mSMSTime = 90;
								mUIHandler.sendEmptyMessage(MESSAGE_SMS_TIME);
								mSMSTimeBtn.setEnabled(false);
							} else if (errorCode == 30250) {
								// 30250 空间不足
								mAppliation.getXmppInteractiveManager().sendMessageXpp(322, "");
							} else {
								// 获取冰箱信息失败 隐藏等待进度按钮
								mUIHandler.removeMessages(TIME_OUT);
								mUIHandler.sendEmptyMessage(MESSAGE_LOGIN_FIAL);
							}
						}
					} else if (113 == cmdtype || 126 == cmdtype) {
						if (CallbackState.SUCCESSED == state) {
							// A successful 113 or 126 reply re-runs login(), which sends 104 again
							// for the selected box.
							login();
						}
					} else if (107 == cmdtype) {
						// 注销命令
						if (CallbackState.SUCCESSED == state) {
							mUIHandler.sendEmptyMessage(MESSAGE_LOGOUT_SUCCCEDD);
						}
					} else if (125 == cmdtype) {
						if (CallbackState.SUCCESSED == state) {
							mUIHandler.sendMessage(mUIHandler.obtainMessage(MESSAGE_REMOVE_ROSTER_SUCCCEDD, json.get("JID")));
						}
					} else if (101 == cmdtype) {

						if (CallbackState.FAILED == state) {
							mUIHandler.sendEmptyMessage(MESSAGE_LOGIN_FIAL);
						}
					}else if(129 ==cmdtype){
						String status = json.getString("Status");
						// Samba is enabled only for the exact value "Open"; any other status
						// disables it.
						if("Open".equals(status)){
							mAppliation.setSambaEnable(true);
						}else{
							mAppliation.setSambaEnable(false);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void system(CallbackState state, String param) {
		if (BUG) {
			Log.e("SelectCloudActivity", "system ->" + param);
		}
		Message msg = new Message();
		msg.obj = param;
		if (state == CallbackState.SUCCESSED) {
			try {
				JSONObject json = new JSONObject(param);
				String cmd = (String) json.get("Command");
				if ("GetProductInfo".equals(cmd)) {
					msg.what = PRODC_TYPE_COMMAND;
					mUIHandler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void transfer(CallbackState state, String param) {
		super.transfer(state, param);

		try {
			JSONObject json = new JSONObject(param);
			int type = ParseAppCommand.getType(json);

			// Command 218 or 219, in any state, reopens the verification layout with the failure
			// toast. JSON errors are ignored without logging.
			if (219 == type || 218 == type) {
				mUIHandler.sendMessage(mUIHandler.obtainMessage(MESSAGE_OBTAIN_CERT, 1, 0));
			}
		} catch (JSONException e) {
		}

	}

	@Override
	public void dataBase(CallbackState state, String param) {
		super.dataBase(state, param);
		try {

			JSONObject json = new JSONObject(param);
			int cmdType = ParseAppCommand.getType(json);

			String path = ParseAppCommand.getAppPath(cmdType, json);
			if (317 == cmdType) {
				// Each LOADING progress report removes the old timeout and posts a new one, so
				// only one is queued and the 60 s restarts with every chunk.
				if (CallbackState.LOADING == state) {
					// 如果60秒请求失败后提示用户选择
					mUIHandler.removeMessages(TIME_OUT);
					mUIHandler.sendEmptyMessageDelayed(TIME_OUT, TIME_OUT);
				} else if (CallbackState.SUCCESSED == state) {
					// Only the disks.db reply drives the next step; replies for per-disk databases
					// take no action here. A valid local set logs in at once while the per-disk
					// requests go out, and an invalid set waits for them.
					if (path.endsWith("/disks.db")) {
						mAppliation.setDisk30125(false);
						if (checkDatabase()) {
							requestDabase();
							mUIHandler.sendEmptyMessage(MESSAGE_LOGIN_SUCCESSED);
						} else {
							requestDabase();
						}
					}

				} else if (CallbackState.FAILED == state) {
					// Error 30125 still counts as logged in. The flag is recorded, and the local
					// disk database is deleted.
					if (30125 == json.getInt("ErrorCode")) {
						if (BUG) {
							Log.e(TAG, "disk.db fail  =====----30125---====");
						}
							
						mUIHandler.removeMessages(TIME_OUT);
						mUIHandler.sendEmptyMessage(MESSAGE_LOGIN_SUCCESSED);
						mAppliation.setDisk30125(true);
						N2Database.deleteDiskDB();
					}
				}
			} else if (322 == cmdType) {
				if (CallbackState.SUCCESSED == state) {
					// Count above 0 retries the disk database request; 0 posts the space-info
					// failure.
					int sum = json.getInt("Count");
					if (sum > 0) {
						requestDiskDB();
					} else
						mUIHandler.sendEmptyMessage(MESSAGE_GET_SPACEINFO_FAILED);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 验证本地数据库，在disks.db下载完成后调用
	 */
	private boolean checkDatabase() {

		boolean flag = false;
		List<CloudObjectData> datas = N2Database.getDiskData();
		if (datas != null && datas.size() > 0) {
			
			CloudDiscData data;
			File file = new File(N2Database.getDBPath() + "/");
			if (file.isDirectory() && file.listFiles().length >= 1) {
				flag = true;
				for (int i = 0; i < datas.size(); i++) {
					data = (CloudDiscData) datas.get(i);

					if (!N2Database.checkDiskByAlias(data.getMntDir(), data.getAlias())) {
						flag = false;
					}else{
						/*
						 * 初始化invisible字段
						 */
						N2Database.initInvisible(data.getMntDir());
					}
				}
			} else {
				Log.e(TAG, "checkDatabase -> file is not exists:" + file.getAbsolutePath());
			}
		} else {
			Log.e(TAG, "download disk.db failed");
		}

		return flag;
	}

	/**
	 * Queues one 317 download for each ready disk. The file name is the alias without spaces, so
	 * "My Disk" becomes MyDisk.db. When that file exists and getOpid gives a positive offset such
	 * as 12, the request uses MyDisk_diff1.db with offset "12"; otherwise it uses the full file
	 * with offset "0".
	 */
	private void requestDabase() {
		List<CloudObjectData> mDataList = N2Database.getDiskData();
		if (mDataList != null && mDataList.size() > 0) {
			CloudDiscData cloudDiscdata;
			String mountdir;
			String alias;
			String dbName;
			String path;
			String temp;
			ParseJson json = new ParseJson(mContext, mAppliation);
			XmppDatabaseTask tasks = new XmppDatabaseTask();
			for (int i = 0; i < mDataList.size(); i++) {
				cloudDiscdata = (CloudDiscData) mDataList.get(i);
				if (!cloudDiscdata.getReadyState()) {
					Log.e(TAG, "data.getReadyState(0)   :" + cloudDiscdata.getReadyState());
					continue;
				}
				mountdir = cloudDiscdata.getMntDir();
				alias = cloudDiscdata.getAlias();
				dbName = alias.replaceAll(" ", "") + ".db";
				path = N2Database.getDBPath() + "/" + dbName;

				int offset = 0;
				File file = new File(path);
				if (file.exists()) {
		
					offset = N2Database.getOpid(mountdir);
					if (offset > 0) {
						path = path.replace(".db", "_diff1.db");
					}
				}
		
			   Log.e(TAG, "--->tang-----path--contains----Removable???---------"+path);
				
				// Paths containing "Removable" are never requested.
				if( !path.contains("Removable") ){
					temp = json.parse(317, path, mountdir, String.valueOf(offset), String.valueOf(104));
					tasks.addNewCmd(317, temp);
				}
			}
			// If every disk was skipped, no request is sent, and login succeeds immediately.
			if (tasks.getCmdCount() > 0) {
				mAppliation.getXmppInteractiveManager().sendMessageXmpp(tasks);
			} else {
				mUIHandler.sendEmptyMessage(MESSAGE_LOGIN_SUCCESSED);
			}
		} else {
			mUIHandler.sendEmptyMessage(MESSAGE_CHECK_FIALED);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("SelectCloudActivity", "onDestroy");
		// Drops the pending timeout, so its toast cannot fire after this screen is gone.
		mUIHandler.removeMessages(TIME_OUT);
	}
}
