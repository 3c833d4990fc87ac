/*
 * Shows one response notice, found by mMessageId in the notice database. It shows the notice's
 * formatted time and its content. The id is set through setMessageId or restored from the saved
 * "message_id" state, and a missing notice leaves both views blank. The back button and the back
 * key both send code 10 to the host.
 */
package com.n2.familycloud.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.SystemData;
import com.n2.familycloud.db.HDatabase;
import com.n2.familycloud.ui.util.TimeFormat;
import com.n2.familycloud.utils.TimeStampToDateUtil;

public class ResponseUserFragment extends XMPPFragment implements
		View.OnClickListener {
	
	private ImageView mResponseTitleBack;
	private TextView mResponsetime;
	private TextView mResponseContent;
	private SystemData mNotices;
	private int mMessageId;
	private HDatabase.NoticeDatabase mNoticeDatabase = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.response_user_view, null);
		
		mContext = view.getContext();
		if (savedInstanceState != null) {
			// If nothing was saved under the key, the current mMessageId is kept.
			mMessageId = savedInstanceState.getInt("message_id", mMessageId);
		}
		
		mNoticeDatabase = HDatabase.getIntance(mContext).NoticeDatabase;
		
		mResponseTitleBack = (ImageView) view.findViewById(R.id.response_user_title_back);
		mResponseTitleBack.setOnClickListener(this);
		
		mResponsetime = (TextView) view.findViewById(R.id.response_user_time);
		mResponseContent = (TextView) view.findViewById(R.id.response_user_content);
		initDate();
		return view;
	}

	private void initDate() {
		
		
		// With no id set, mMessageId is 0 and that id is what gets looked up; a null result leaves
		// the views empty.
		mNotices = mNoticeDatabase.getResponseUserNotice(mMessageId);
		if (mNotices == null) {
			return;
		}
		
			
		// The stored time is first turned into a date by TimeFormat, then formatted for display by
		// getStampDay3.
		String time = TimeStampToDateUtil.getStampDay3(TimeFormat.getDate(mNotices.getTime()));
		mResponsetime.setText(time);
		mResponseContent.setText(mNotices.getContent());
	}

	public void setMessageId(int id) {
		// This only stores the id. It takes effect only when onCreateView next runs initDate.
		mMessageId = id;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("message_id", mMessageId);
	}

	@Override
	public boolean onKeyBack() {
		goBack();
		return true;
		
	}
	
	private void goBack() {
		mMessageFromFagmentInterface.receiveMessage(10,0, 0, null);
	}

	@Override
	public void onClick(View v) {
		// Only the back image is registered with this listener, so every click here means going
		// back.
		goBack();
	}



}
