/*
 * Lists stored system notices, read again from the notice database on every resume, and shows
 * placeholder text when there are none. A long press offers to delete one notice or all of them,
 * removing them from both the database and the in-memory list. A tap acts on the notice type: type
 * 802 sends code 2 to the host, and type 901 either sends code 120 with the notice ID or opens the
 * notice text as a link. Each resume ends by calling updateState on the notice database.
 */
package com.n2.familycloud.ui.fragment;

import a_vcard.android.util.Log;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.SystemData;
import com.n2.familycloud.db.HDatabase;
import com.n2.familycloud.ui.adapter.MyNewsAdapter;
import com.n2.familycloud.ui.view.ActionSheetImageDialog;

import java.util.List;

public class NewsFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * This is a constant set to true, so the debug log in onResume always runs.
	 */
	private static final boolean BUG = true;
	private static final String TAG = "NewsFragment";
	private ImageView mBackView;
	private ListView mListView;
	private TextView textView;
	private MyNewsAdapter mAdapter = null;
	private Context mContext;
	private List<SystemData> mNotices = null;
	private HDatabase.NoticeDatabase mNoticeDatabase = null;
	private HybroadApplication mAppliation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_news, null);
		mContext = view.getContext();
		mNoticeDatabase = HDatabase.getIntance(mContext).NoticeDatabase;

		initView(view);

		return view;
	}

	private void initView(View view) {
		mBackView = (ImageView) view.findViewById(R.id.fragment_news_back);
		mListView = (ListView) view.findViewById(R.id.fragment_news_listview);
		textView = (TextView) view.findViewById(R.id.fragment_news_null);
		mBackView.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 获取系统通知列表
		mNotices = mNoticeDatabase.getNotice();
		if (BUG) {
			Log.e(TAG, "----->tang -------mNoticeDatabase----------"
					+ mNotices);
		}
		// The application object is passed to the adapter. It is fetched on each resume, after the
		// notices are loaded.
		mAppliation = (HybroadApplication) getActivity().getApplication();
		if (mNotices != null && mNotices.size() > 0) {
			textView.setVisibility(View.GONE);
			mAdapter = new MyNewsAdapter(mContext, mNotices,mAppliation);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, final int position, long id) {
					new ActionSheetImageDialog(mContext)
							.builder()
							.setCancelable(true)
							.setCanceledOnTouchOutside(true)
							.addSheetItem(
									mContext.getResources().getString(
											R.string.delete_current_information),
									ActionSheetImageDialog.SheetItemColor.Red,
									new ActionSheetImageDialog.OnSheetItemClickListener() {

										@Override
										public void onClick(int which) {
											// The position is captured when the long press
											// happens. The database row is deleted by its ID
											// before the list entry at that position is removed.
											SystemData data = mNotices
													.get(position);
											mNoticeDatabase.deleteNotice(data
													.getID());
											mNotices.remove(position);
											mAdapter.notifyDataSetChanged();
										}
									})
							.addSheetItem(
									mContext.getResources().getString(
											R.string.delete_all_informations),
									ActionSheetImageDialog.SheetItemColor.Blue,
									new ActionSheetImageDialog.OnSheetItemClickListener() {

										@Override
										public void onClick(int which) {

											int count = mNotices.size();
											// The loop counts down from the end, so removing index
											// i never moves the entries that are still to be
											// visited.
											for (int i = count - 1; i >= 0; i--) {
												SystemData data = mNotices
														.get(i);
												mNoticeDatabase.deleteNotice(data
														.getID());
												mNotices.remove(i);
												mAdapter.notifyDataSetChanged();
											}

										}
									}).show();
					return true;
				}
			});
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (mNotices.get(position).getType() == 802) {
						mMessageFromFagmentInterface.receiveMessage(2, 0, 0,
								null);
					} else if (mNotices.get(position).getType() == 901) {
						// For type 901, a title equal to the advice-response string sends code 120
						// with the notice ID. Any other 901 notice loads its stored text by ID.
						if (mContext.getResources()
								.getString(R.string.advice_response_user)
								.equals(mNotices.get(position).getTitle())) {
							mMessageFromFagmentInterface.receiveMessage(120,
									mNotices.get(position).getID(), 0, null);
						}else{
							String notice = mNoticeDatabase.getNoticeText(mNotices.get(position).getID());
							// Only text starting with "http" is opened, through an ACTION_VIEW
							// intent. Any other text leads to no action.
							if(notice.startsWith("http")){
								Uri uri = Uri.parse(notice);
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(it); 
							}
						}
					}
				}
			});
		} else {
			textView.setVisibility(View.VISIBLE);
		}

		// This runs whether or not any notices were found.
		mNoticeDatabase.updateState();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fragment_news_back:
			mMessageFromFagmentInterface.receiveMessage(3, 0, 0, null);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyBack() {
		mMessageFromFagmentInterface.receiveMessage(3, 0, 0, null);
		return true;
	}

}
