/*
 * Builds the "mine" screen with the user's nickname, avatar, storage usage, a new-notice badge and
 * a set of entry rows, and turns taps on those rows into numeric codes for
 * mMessageFromFagmentInterface or into activity starts. Network replies arrive through the XMPP
 * callbacks authentication and dataBase, which only parse and filter the JSON and then post to
 * mHandler, so view changes and navigation all run in handleMessage. The same handler is given to
 * UpgradeCheckThread and to the logout dialog. Logout is a chain: a failed type 104 reply with a
 * specific error code sets the logout state and sends command 107. A 107 reply, or a failed 103
 * reply while that state is set, posts MESSAGE_LOGOUT_SUCCESS, which opens LoginActivity and
 * finishes the host activity.
 */
package com.n2.familycloud.ui.fragment;

import a_vcard.android.util.Log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.db.HDatabase;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.inface.XMPPCallback;
import com.n2.familycloud.thread.UpgradeCheckThread;
import com.n2.familycloud.ui.LoginActivity;
import com.n2.familycloud.ui.SelecteTypeActivity;
import com.n2.familycloud.ui.util.StringUtils;
import com.n2.familycloud.utils.DialogUtils;
import com.n2.familycloud.xmpp.ParseAppCommand;
import com.n2.familycloud.xmpp.XmppSendor;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class MineFragment extends XMPPFragment implements View.OnClickListener {

	private static final boolean BUG = true;
	/**
	 * Entry rows of the screen; initView makes this fragment their click listener, and onClick
	 * tells them apart by view id.
	 */
	private RelativeLayout mHeaderLayout, mNewsLayout, mSaftyBoxLayout,
	mSettingLayout, mAdviceLayout,
	mUpgradeLayout, mBoundCloudLayout, mCloudSettingLayout, mCloudInfoLayout;
	private static final String TAG = "MineFragment";

	private TextView mNicknameView, mCatapityView;
	private ImageView mAvatarView, mImageViewUpgradeVersion;
	private TextView mImageViewNewMessage;
	private ImageView mSaftyBoxLayoutIv;
	private TextView mSaftyBoxLayoutTv;
	/**
	 * Fetched in onCreateView before initView runs, because initView reads its new-notice count.
	 */
	private HDatabase.NoticeDatabase mNoticeDatabase = null;
	private ProgressBar mCatapityBar;
	private Button mExitView;

	private Context mContext;

	/**
	 * What code for a handler message whose obj is the raw JSON string of a type 320 dataBase
	 * reply.
	 */
	private static final int PRODC_MINE_USER_NUM_COMMAND = 3;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PRODC_MINE_USER_NUM_COMMAND:
				String str1;
				try {
					// "UserSpace" is read as a string and parsed a second time to reach "Count",
					// so the reply carries JSON nested inside JSON.
					str1 = new JSONObject( (String) msg.obj).getString("UserSpace");
					// One is subtracted before forwarding; for example, a Count of 4 sends the
					// string "3", and a Count of 0 would send "-1".
					int userCount = new JSONObject(str1).getInt("Count") - 1;
					mMessageFromFagmentInterface.receiveMessage(
							33, 114, 0,
							userCount + "");
				} catch (JSONException e) {
					// On malformed JSON, nothing is forwarded and the screen stays as it is.
					e.printStackTrace();
				}
				break;
			case 101:
				// Only reveals the upgrade marker; nothing here hides it again.
				mImageViewUpgradeVersion.setVisibility(View.VISIBLE);
				break;
			case MESSAGE_LOGOUT_SUCCESS:
				// Removing any queued copies means a second logout post still waiting in the queue
				// will not open LoginActivity twice.
				mHandler.removeMessages(MESSAGE_LOGOUT_SUCCESS);
				N2Database.setSharedState2To1();
				final Intent intent = new Intent(mContext, LoginActivity.class);
				intent.putExtra("LOGIN", false);
				startActivity(intent);
				// Finishing the host leaves LoginActivity as the visible screen.
				getActivity().finish();
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Although it is declared after the handler, it is a compile-time constant, so the case label
	 * above can use it.
	 */
	private static final int MESSAGE_LOGOUT_SUCCESS = 65553;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with a null parent, which is why InflateParams is suppressed; the root's layout
		// params from XML are not applied.
		final View view = inflater.inflate(R.layout.fragment_mine, null);

		mContext = view.getContext();

		mNoticeDatabase = HDatabase.getIntance(mContext).NoticeDatabase;

		initView(view);
		// Runs after initView because it writes into the views that initView looks up.
		initDate();
		return view;
	}
	private void initDate(){
		// A new check thread starts each time the view is created.
		new UpgradeCheckThread(mContext, mHandler).start();
		/**
		 * 请求头像命令
		 */
		XmppSendor.getAvatarCommand(mAppliation, mAvatarView);

		// 显示用户名
		mNicknameView.setText(((HybroadApplication) getActivity()
				.getApplication()).getUserName());

		// Index 1 is the total and index 0 the free amount: the text shows (total − free)/total.
		// With {30, 120}, the text reads 90 and 120 formatted, progress becomes 30*100/120 = 25,
		// and the bar shows 75.
		int[] arrDisc = N2Database.getAllDiscSize();

		// A null array, or one with fewer than two entries, leaves both the text and the bar
		// untouched.
		if ( null != arrDisc && arrDisc.length > 1)
		{
			mCatapityView.setText(
					(StringUtils.discContianer(arrDisc[1] - arrDisc[0]) + "/" +
							StringUtils.discContianer(arrDisc[1])));

			int progress = 0;
			// A zero total skips the division, so progress stays 0 and the bar is set full at 100;
			// integer division truncates fractions.
			if (arrDisc[1] != 0) 
				progress = arrDisc[0] * 100 / arrDisc[1];

			mCatapityBar.setProgress(100 - progress);
		}
	}

	private void initView(View view) {

		mHeaderLayout = (RelativeLayout) view
				.findViewById(R.id.fragment_mine_header);
		mNewsLayout = (RelativeLayout) view
				.findViewById(R.id.fragment_mine_news);
		mSaftyBoxLayout = (RelativeLayout) view
				.findViewById(R.id.fragment_mine_saftybox);

		mSaftyBoxLayoutIv = (ImageView) view.findViewById(R.id.fragment_mine_saftybox_icon);
		mSaftyBoxLayoutTv = (TextView) view.findViewById(R.id.fragment_mine_saftybox_tv);

		mSettingLayout = (RelativeLayout) view
				.findViewById(R.id.fragment_mine_setting);
		mCloudSettingLayout = (RelativeLayout) view
				.findViewById(R.id.fragment_mine_cloudsettings);
		mAdviceLayout = (RelativeLayout) view
				.findViewById(R.id.fragment_mine_advice);
		mUpgradeLayout = (RelativeLayout) view
				.findViewById(R.id.fragment_mine_checkupgrade);

		mBoundCloudLayout = (RelativeLayout) view
				.findViewById(R.id.fragment_bound_cloud);

		mCloudInfoLayout = (RelativeLayout) view
				.findViewById(R.id.fragment_mine_info);

		mNicknameView = (TextView) view
				.findViewById(R.id.fragment_mine_nickname);
		mAvatarView = (ImageView) view
				.findViewById(R.id.imageview_setting_avatar);
		mCatapityView = (TextView) view
				.findViewById(R.id.fragment_mine_catapity);
		mCatapityBar = (ProgressBar) view
				.findViewById(R.id.fragment_mine_catapity_progressbar);

		mExitView = (Button) view.findViewById(R.id.btn_fragment_more_logoff);
		mImageViewUpgradeVersion = (ImageView) view.findViewById(R.id.updrade_version);

		mImageViewNewMessage = (TextView) view.findViewById(R.id.new_message_from_service);
		// The count is queried twice, once for the test and once for the badge text.
		if (mNoticeDatabase.getNewNoticeCount() > 0) {
			mImageViewNewMessage.setText(mNoticeDatabase.getNewNoticeCount() + "");
			mImageViewNewMessage.setVisibility(View.VISIBLE);
		} else {
			mImageViewNewMessage.setVisibility(View.GONE);
		}

		mHeaderLayout.setOnClickListener(this);
		mNewsLayout.setOnClickListener(this);
		mSaftyBoxLayout.setOnClickListener(this);
		mSettingLayout.setOnClickListener(this);
		mCloudSettingLayout.setOnClickListener(this);
		mAdviceLayout.setOnClickListener(this);
		mUpgradeLayout.setOnClickListener(this);
		mExitView.setOnClickListener(this);
		mBoundCloudLayout.setOnClickListener(this);
		mCloudInfoLayout.setOnClickListener(this);

		// Everything is re-enabled first so that each view creation starts from a known state, and
		// only then disabled if checkN2DiskData fails.
		mSaftyBoxLayoutTv.setEnabled(true);
		mSaftyBoxLayout.setEnabled(true);
		mSaftyBoxLayoutIv.setEnabled(true);

		if(!N2Database.checkN2DiskData()){
			mSaftyBoxLayout.setEnabled(false);
			mSaftyBoxLayoutIv.setEnabled(false);
			mSaftyBoxLayoutTv.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		// Most rows only forward fixed code triples to mMessageFromFagmentInterface; the receiver
		// decides what they mean.
		switch (v.getId()) {

		case R.id.fragment_mine_header:
			mMessageFromFagmentInterface.receiveMessage(19, 112, 0, null);
			break;

		case R.id.fragment_mine_news:
			mMessageFromFagmentInterface.receiveMessage(10, 0, 0, null);
			break;

		case R.id.fragment_mine_saftybox:
			String password = mAppliation.getSafetyBoxpassword();
			// A non-empty stored safety-box password selects 26/5; a null or empty one selects
			// 11/7.
			if (password != null && password.length() > 0) {
				mMessageFromFagmentInterface.receiveMessage(26, 5, 0,
						null);
			} else {
				mMessageFromFagmentInterface.receiveMessage(11, 7, 0,
						null);
			}
			break;

		case R.id.fragment_mine_cloudsettings: //发送设置命令
			XmppSendor.mineFragmentCmd(mContext, mAppliation);
			break;
		case R.id.fragment_mine_setting:
			mMessageFromFagmentInterface.receiveMessage(14, 0, 0, null);
			break;

		case R.id.fragment_mine_info:

			mMessageFromFagmentInterface.receiveMessage(50, 122, 0, null);
			// The classification flag on the application is cleared whenever the info row is
			// tapped.
			mAppliation.setClassfcation(false);
			break;

		case R.id.fragment_bound_cloud:
			final Intent intent = new Intent(mContext,
					SelecteTypeActivity.class);
			// The BACK-TYPE extra of 3 is handed to SelecteTypeActivity unchanged.
			intent.putExtra("BACK-TYPE", 3);
			startActivity( intent);
			break;

		case R.id.fragment_mine_advice:

			mMessageFromFagmentInterface.receiveMessage(16, 0, 0, null);
			break;
		case R.id.fragment_mine_checkupgrade:
			mMessageFromFagmentInterface.receiveMessage(17, 0, 0, null);
			break;
		case R.id.btn_fragment_more_logoff: //退出登录

			// The handler is passed in so the dialog can post back to this fragment.
			DialogUtils.initDialogExit(mContext, getActivity(), mHandler);
			break;

		default:
			break;
		}
	}

	@Override
	public void authentication(XMPPCallback.CallbackState state, String value) {
		// The parent callback runs first. The whole value must be valid JSON, or every branch
		// below is skipped through the catch.
		super.authentication(state, value);
		try {
			final JSONObject jsonObject = new JSONObject(value);
			final int type = ParseAppCommand.getType(jsonObject);

			if (107 == type) {
				mHandler.sendEmptyMessage(MESSAGE_LOGOUT_SUCCESS);
			} else if (104 == type) {
				// Only a failed 104 whose ErrorCode string equals this exact value starts logout;
				// any other failure is ignored here.
				if (XMPPCallback.CallbackState.FAILED == state) {
					final String errorCode = jsonObject.getString("ErrorCode");
					if ("30001".equals(errorCode)) {
						mAppliation.getXmppInteractiveManager()
						.setLogoutState(true);
						mAppliation.getXmppInteractiveManager().sendMessageXpp(
								107, "");
					}
				}
			} else if(103 == type)
			{
				// A failed 103 counts as logout completion only while the manager's logout state
				// is set, as happens after the 104 branch above.
				if (XMPPCallback.CallbackState.FAILED == state
						&& mAppliation.getXmppInteractiveManager()
						.getLogoutState()) {
					mHandler.sendEmptyMessage(MESSAGE_LOGOUT_SUCCESS);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void dataBase(XMPPCallback.CallbackState state, String value) {

		// BUG is a constant true, so every dataBase reply is logged.
		if(BUG)
			Log.e(TAG, "dataBase ->"+ value  );
		super.dataBase(state, value);
		JSONObject jobj;
		int type = -1;
		// Replies that did not succeed are never parsed.
		if (state == XMPPCallback.CallbackState.SUCCESSED) {
			try {
				jobj = new JSONObject(value);
				type = ParseAppCommand.getType(jobj);
				switch (type) {
				case 320:
					// Handled only when ParseAppCommand accepts the reply for this fragment's TAG,
					// so replies meant for other fragments are skipped.
					if (ParseAppCommand.shouldThisFragHandle(jobj, TAG)) {
						// The whole reply string travels as obj; extracting "UserSpace" waits
						// until handleMessage.
						mHandler.sendMessage(mHandler.obtainMessage(
								PRODC_MINE_USER_NUM_COMMAND, value));
					}
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public boolean onKeyBack() {
		// Always returns false, so this fragment never claims the back key itself.
		return false;
	}

}
