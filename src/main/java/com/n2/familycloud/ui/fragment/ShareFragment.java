/*
 * Lists shares in two tabs, shared to the user and shared by the user, read from N2Database. The
 * two CheckedTextViews act as a tab switch: a click flips both checked states, and initData
 * reloads the list for whichever is checked. An empty result shows a welcome text instead of the
 * list. XMPP transfer callbacks for a finished GetFile update the stored share state and post a
 * reload to mHandler, so the list refreshes on the handler's thread.
 */
package com.n2.familycloud.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.CloudShareData;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.inface.XMPPCallback;
import com.n2.familycloud.ui.adapter.ShareCatalogAdapter;
import com.n2.familycloud.ui.view.ShareFromMePopWindow;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareFragment extends XMPPFragment implements View.OnClickListener {
	private static final String TAG = "ShareFragment";

	private List<CloudShareData> mList;
	private TextView mWelcomeView;
	private ListView mListView;
	private CheckedTextView mToMineView;
	private CheckedTextView mFromMeView;
	private ShareCatalogAdapter mAdapter;
	private Context mContext;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				initData();
				break;
			}
		};
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreateView, so the context is ready when initView builds the pop
		// window and the adapters.
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_share, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		mToMineView = (CheckedTextView) view
				.findViewById(R.id.checkedtextview_fragment_share_to_mine);
		mFromMeView = (CheckedTextView) view
				.findViewById(R.id.checkedtextview_fragment_share_from_me);
		mListView = (ListView) view.findViewById(R.id.fragment_share_listview);
		mWelcomeView = (TextView) view.findViewById(R.id.tv_my_safebox_welcome);

		// The to-mine tab starts checked, so the first initData loads the shared-to-me list.
		mToMineView.setChecked(true);
		mToMineView.setOnClickListener(this);
		mFromMeView.setOnClickListener(this);

		mShareFromMePopWindow = new ShareFromMePopWindow(mContext);
		initData();
	}

	/**
	 * Each call queries the database again and builds a fresh adapter. The boolean passed to
	 * ShareCatalogAdapter is true for the to-mine tab and false for the from-me tab.
	 */
	private void initData() {
		if (mFromMeView.isChecked()) {
			mList = N2Database.getShareFromMineData();
			// A null or empty result shows my_share_welcome and hides the list.
			if (mList != null && mList.size() > 0) {
				mWelcomeView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				mAdapter = new ShareCatalogAdapter(mContext, mList,
						mAppliation.getXmppInteractiveManager(), false,
						mShareFromMePopWindow, mAppliation);
				mListView.setAdapter(mAdapter);
			} else {
				mWelcomeView.setVisibility(View.VISIBLE);
				mWelcomeView.setText(mContext
						.getText(R.string.my_share_welcome));
				mListView.setVisibility(View.GONE);
			}
		} else if (mToMineView.isChecked()) {
			mList = N2Database.getShareToMineData();

			if (mList.size() <= 0) {
				mWelcomeView.setVisibility(View.VISIBLE);
				mWelcomeView.setText(mContext
						.getText(R.string.my_share_welcome_to_you));
				mListView.setVisibility(View.GONE);
			} else {
				mWelcomeView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				mAdapter = new ShareCatalogAdapter(mContext, mList,
						mAppliation.getXmppInteractiveManager(), true,
						mShareFromMePopWindow, mAppliation);
				mListView.setAdapter(mAdapter);
			}
		}
	}

	/**
	 * Public hook that reloads whichever tab is currently checked.
	 */
	public void updateData() {
		initData();
	}

	@Override
	public void onClick(View v) {
		Log.i(TAG, "onClick");
		switch (v.getId()) {
		case R.id.btn_fragment_share_back:
			getActivity().finish();
			break;
		case R.id.checkedtextview_fragment_share_to_mine:
			mToMineView.setChecked(true);
			mFromMeView.setChecked(false);
			initData();
			break;
		case R.id.checkedtextview_fragment_share_from_me:
			mToMineView.setChecked(false);
			mFromMeView.setChecked(true);
			initData();
			break;
		}
	}

	@Override
	public boolean onKeyBack() {
		return false;
	}

	/**
	 * Replies whose Response is "Loading" are ignored. For any other GetFile reply, the file at
	 * Path is marked with setSharedStateTo2 and a reload is posted. A reply missing Response,
	 * Command or Path makes getString throw, so the stack trace is printed and nothing is updated.
	 */
	@Override
	public void transfer(XMPPCallback.CallbackState state, String resXmlString) {
		JSONObject json;
		try {
			json = new JSONObject(resXmlString);
			if (!"Loading".equals(json.getString("Response"))) {
				if ("GetFile".equals(json.getString("Command"))) {
					N2Database.setSharedStateTo2(
							json.getString("Path"), true);
					mHandler.sendMessage(mHandler
							.obtainMessage(-1));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
