/*
 * Shows a bottom popup where the user picks other family members to share with. The constructor
 * sends a request with code 315 through the application's XMPP manager and builds the views. The
 * reply must come back through receiveData, which hands it to a Handler that fills mUserList and
 * only then creates the grid adapter. Tapping a cell toggles that user's share flag. Sure joins
 * the checked names into a comma list for a CheckfileNameDialog, and Cancel clears the flags.
 * Showing the popup dims the host Activity window, and dismissing restores it and reports to the
 * DismissResultListener.
 */
package com.n2.familycloud.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.xmpp.ParseJson;
import com.n2.familycloud.xmpp.XmppDatabaseTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareWithHomePopWindow extends PopupWindow implements
		View.OnClickListener {

	private static final String TAG = "shareWithHomePopwindow";

	private Context mContext;
	private Button mButCancel, mButSure;
	private GridView mGridViewUser;
	private ShareUserAdapter mShareUserAdapter;

	private HybroadApplication mAppliation;

	/**
	 * Null until the first non-empty reply arrives. Cancel and Sure check it for null, and the
	 * adapter is only built once it is filled.
	 */
	private List<UsersData> mUserList;
	private static final boolean BUG = true;

	/**
	 * Reset to false at the start of each button click and passed to the dismiss listener. A
	 * confirmed share reports true separately, through the dialog callback.
	 */
	private boolean mRefreshFlag = false;

	private final BottomView.ObtainSelectDataListener mObtainSelectDataListener;

	public interface DismissResultListener {
		public void onResult(boolean refresh);
	}

	private DismissResultListener mDismissResultListener;

	/**
	 * Built with the no-argument constructor, so messages run on the Looper of the thread that
	 * created the popup; receiveData may post from elsewhere while the grid is only touched here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Expects a JSON object whose "Users" value parses as an array of objects with a
			// "name" field. The current user's own name is skipped, so a reply listing only that
			// user gives an empty grid.
			case 315:
				String info = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(info);
					String userString = jsonObject.getString("Users");
					JSONArray jsonArray = new JSONArray(userString);
					// An empty array leaves the previous list and adapter as they were.
					if (jsonArray.length() > 0) {
						if (mUserList != null) {
							mUserList.clear();
						} else {
							mUserList = new ArrayList<UsersData>();
						}
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject objectUser = jsonArray.getJSONObject(i);
							String name = objectUser.getString("name");
							if (!(name.equals(mAppliation.getUserName()))) {
								UsersData usersData = new UsersData(name);
								mUserList.add(usersData);
							}
						}
						// A new adapter and click listener are attached after the list is rebuilt,
						// so getCount never sees a null list.
						mShareUserAdapter = new ShareUserAdapter();
						mGridViewUser.setAdapter(mShareUserAdapter);
						mGridViewUser
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										if (BUG) {
											Log.e(TAG, "onItemClick -> position:"
													+ position);
										}
										// Flips the tapped user's flag and redraws so the checkbox
										// follows it.
										if (mUserList.get(position).isShare()) {
											mUserList.get(position)
													.setIsShare(false);
										} else {
											mUserList.get(position).setIsShare(
													true);
										}
										mShareUserAdapter
												.notifyDataSetChanged();
									}
								});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	public ShareWithHomePopWindow(Context context,
			DismissResultListener dismissResultListener,
			BottomView.ObtainSelectDataListener obtainSelectDataListener) {
		super(context);
		mContext = context;

		mAppliation = (HybroadApplication) (mContext.getApplicationContext());
		mObtainSelectDataListener = obtainSelectDataListener;

		// 向服务器获取可分享的用户
		XmppDatabaseTask xmppDatabaseTask = new XmppDatabaseTask();
		xmppDatabaseTask.addNewCmd(315,
				new ParseJson(mContext, mAppliation).parse(315, ""));
		mAppliation.getXmppInteractiveManager().sendMessageXmpp(
				xmppDatabaseTask);

		mDismissResultListener = dismissResultListener;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.popwindow_share_homecould, null);

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight((int) (mContext.getResources()
				.getDimension(R.dimen.popwindow_sharehome_height)));
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(mContext.getResources().getDrawable(
				R.color.transparent));
		initView(view);
	}

	private void initView(View v) {
		setFocusable(true);
		setOutsideTouchable(false);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		mGridViewUser = (GridView) v
				.findViewById(R.id.gridview_sharehome_user);
		mButCancel = (Button) v.findViewById(R.id.button_sharehome_cancel);
		mButSure = (Button) v.findViewById(R.id.button_sharehome_sure);

		mButCancel.setOnClickListener(this);
		mButSure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Cleared first, so both buttons report false through dismiss.
		mRefreshFlag = false;
		switch (v.getId()) {
		case R.id.button_sharehome_cancel:
			// Unchecks every user before closing, so flags do not carry over if this instance is
			// shown again.
			for (int i = 0; (mUserList != null) && (i < mUserList.size()); i++) {
				if (mUserList.get(i).isShare()) {
					mUserList.get(i).setIsShare(false);
				}
			}
			dismiss();
			break;
		case R.id.button_sharehome_sure:
			String userName = "";
			if (mUserList != null) {
				for (int i = 0; i < mUserList.size(); i++) {
					if (mUserList.get(i).isShare()) {
						// Each name gets a leading comma, and the first one is stripped below:
						// checking "a" then "b" builds ",a,b" and then "a,b". Flags are cleared as
						// they are read.
						userName += "," + mUserList.get(i).getName();
						mUserList.get(i).setIsShare(false);
					}
				}
				if (userName.length() > 0) {
					userName = userName.substring(1);
					CheckfileNameDialog checkfileNameDialog = new CheckfileNameDialog(
							mContext, mObtainSelectDataListener);
					checkfileNameDialog
							.setOnCheckCallBack(new CheckfileNameDialog.OnCheckCallBack() {
								@Override
								public void check(List<CloudObjectData> list) {
									if (mDismissResultListener != null) {
										mDismissResultListener.onResult(true);
									}
								}
							});
					// Hands the comma list to the dialog under code 301 before showing it. The
					// popup then closes reporting false, and the dialog's check callback later
					// reports true.
					checkfileNameDialog.setData(301, userName);
					checkfileNameDialog.show();
					dismiss();
				} else {
					// With no user checked, a toast is shown and the popup stays open. With a null
					// list the click does nothing.
					ReminderToast.show(mContext, R.string.select_family);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The result code becomes the message's what, so only code 315 is acted on. The data string is
	 * passed unparsed in obj.
	 */
	public void receiveData(int resultCode, String data) {
		mUIHandler.sendMessage(mUIHandler.obtainMessage(resultCode, data));
	}

	@Override
	public void dismiss() {
		// Restores the full opacity that showAtLocation lowered to 0.4, before notifying and
		// closing.
		backgroundAlpha(mContext, 1f);
		if (mDismissResultListener != null) {
			mDismissResultListener.onResult(mRefreshFlag);
		}
		super.dismiss();
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// Subtracts the popup's own height from the requested y. With a 300px height and y of
		// 1000, the window is shown at y 700.
		int popWindowH = (int) (mContext.getResources()
				.getDimension(R.dimen.popwindow_sharehome_height));
		backgroundAlpha(mContext, 0.4f);
		super.showAtLocation(parent, gravity, x, y - popWindowH);
	}

	/**
	 * 设置窗口背景透明度，使整个页面背景变暗
	 */
	public void backgroundAlpha(Context context, float bgAlpha) {
		// The context must be an Activity or these casts throw ClassCastException. The alpha
		// applies to the whole host window.
		WindowManager.LayoutParams lp = ((Activity) context).getWindow()
				.getAttributes();
		lp.alpha = bgAlpha;
		((Activity) context).getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		((Activity) context).getWindow().setAttributes(lp);
	}

	/**
	 * One grid entry: a user name and whether it is checked for sharing, starting unchecked.
	 */
	class UsersData {
		private String mName;
		private boolean mIsShare;

		public UsersData(String name) {
			mIsShare = false;
			mName = name;
		}

		public String getName() {
			return mName;
		}

		public void setName(String name) {
			this.mName = name;
		}

		public boolean isShare() {
			return mIsShare;
		}

		public void setIsShare(boolean isShare) {
			this.mIsShare = isShare;
		}
	}

	private class ShareUserAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mUserList.size();
		}

		@Override
		public Object getItem(int position) {
			return mUserList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled cells through the ViewHolder kept in the tag. The checked state is set
		 * on every bind, since a reused cell may still show another user's state.
		 */
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.item_shareuser_gridview, null);
				holder = new ViewHolder();
				holder.mCheckbox = (CheckedTextView) view
						.findViewById(R.id.lib_shareuser_checkBox);
				holder.imageViewIcon = (ImageView) view
						.findViewById(R.id.lib_shareuser_icon);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.mCheckbox.setText(mUserList.get(position).getName());
			// A default image is set first, so a recycled cell does not keep a previous user's
			// picture before refreshAvatar is asked for this user's.
			holder.imageViewIcon.setImageResource(R.drawable.pic_jiare);
			mAppliation.getXmppInteractiveManager().refreshAvatar(
					holder.imageViewIcon, mUserList.get(position).getName(),
					false);
			if (mUserList.get(position).isShare()) {
				holder.mCheckbox.setChecked(true);
			} else {
				holder.mCheckbox.setChecked(false);
			}
			return view;
		}

		private class ViewHolder {
			CheckedTextView mCheckbox;
			ImageView imageViewIcon;
		}
	}
}
