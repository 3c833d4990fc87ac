/*
 * Builds a panel of recent cloud files for a span of days. It loads them from the local database
 * on a background thread, then fills a ListView on the UI thread. The constructor inflates the
 * layout and wires item clicks before starting the load. The loaded list is shared by the adapter,
 * the click handler, the selection callback and notifyUI. Tapping a file shows the share pop-up
 * centred over this layout and dims the window. Selection counts go to the listener together with
 * the current list.
 */
package com.n2.familycloud.ui.view;

import a_vcard.android.util.Log;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.db.HDatabase;
import com.n2.familycloud.inface.MessageFromFagmentInterface;
import com.n2.familycloud.inface.NearlyFileMoreListener;
import com.n2.familycloud.inface.OnSelectCountListener;
import com.n2.familycloud.ui.adapter.CatalogAdapter;
import com.n2.familycloud.ui.util.RefreshUIUtils;

import java.util.List;

public class NearlyFileDataLayout extends LinearLayout implements View.OnClickListener{

	private Context mContext = null;
	/**
	 * Replaced as a whole by the load thread; notifyUI compares by identity against this
	 * reference.
	 */
	private List<CloudObjectData> mList = null;
	private ListView mListView = null;
	private CatalogAdapter mAdapter = null;
	/**
	 * Day span passed to the query; 1, 7 and 30 choose a matching empty-state text, while any
	 * other value keeps the layout's own text.
	 */
	private int mDay = 0;
	
	private MessageFromFagmentInterface mSendActivityMessage;
	// 文件夹底部全选按钮状态
	private boolean isCarpageBoxState = false;
	private ImageView mListViewFootSelectIV;
	
	private RefreshUIUtils mRefreshUIUtils;
    private static final String TAG = "NearlyFileDayFragment";
    private ShareFromMePopWindow mShareFromMePopWindow;
    /** 没有数据的时候提示 */
	private TextView lib_nearly_text;
	
	private static final int LOADING_SUCCESS = 0;
	
	private Handler mHandler;
	
	private NearlyFileMoreListener mNearlyFileMoreListener;

	public NearlyFileDataLayout(Context context, int day,
			ShareFromMePopWindow mShareFromMePopWindow,
			NearlyFileMoreListener mNearlyFileMoreListener, Handler handler) {
		super(context);
		mContext = context;
		mDay = day;
		mHandler = handler;
		this.mShareFromMePopWindow = mShareFromMePopWindow;
		this.mNearlyFileMoreListener = mNearlyFileMoreListener;
		// initView must run first so the ListView and text view exist when the load result is
		// handled.
		initView();
		initData();
	}

	private void initView() {
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.layout_nearlyfile, this);

		mListView = (ListView) findViewById(R.id.layout_nearlyfile_listview);
		lib_nearly_text = (TextView) findViewById(R.id.lib_nearly_text);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes mList directly, which holds because the adapter is built on
				// this same list.
				CloudObjectData cData = mList.get(position);
											// 弹出对话框
				if(!mShareFromMePopWindow.isShowing()){
					// Only file entries that setData accepts open the pop-up; anything else does
					// nothing.
					if (cData instanceof CloudFileData && mShareFromMePopWindow.setData(( CloudFileData )cData)) {
						mShareFromMePopWindow.showAtLocation(NearlyFileDataLayout.this, Gravity.CENTER, 0, 0);
						backgroundAlpha(mContext, 0.4f);
					}
				}
			}
		});

	}

	private void initData() {
		new Thread(){
			@Override
			public void run() {
				// The query runs off the UI thread; views are touched only after the message below
				// is handled.
				mList = HDatabase.getIntance(mContext).NearlyDatabase.getNearlyData(mDay);
				// The caller's handler is notified before the local one; neither message carries
				// the list.
				mHandler.sendEmptyMessage(1);
				mUiHanlder.sendEmptyMessage(LOADING_SUCCESS);
			}
		}.start();
	}
	
	/**
	 * An argument-less Handler binds to the looper of the thread that constructs this view, so
	 * handleMessage runs there.
	 */
	private Handler mUiHanlder = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADING_SUCCESS:
				mAdapter = new CatalogAdapter(mContext, mList, mSelectCountListener,true);
				mListView.setAdapter(mAdapter);
				
				// Example: with mDay 7 and an empty result, the week text is set and shown.
				if(mList.size()>0){
					lib_nearly_text.setVisibility(View.GONE);
				}else{
					if(mDay == 1){
						lib_nearly_text.setText((mContext.getString(R.string.text_no_nearlt_today)));
					}else if(mDay == 7){
						lib_nearly_text.setText((mContext.getString(R.string.text_no_nearlt_week)));
					}else if(mDay == 30){
						lib_nearly_text.setText((mContext.getString(R.string.text_no_nearlt_month)));
					}
					lib_nearly_text.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.catalog_item_carpage_imageview_select: {
			setCarpageBoxState(!isCarpageBoxState);
		}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 文件夹底部全选/取消全选按钮
	 * 
	 * @param state
	 */
	private void setCarpageBoxState(boolean state) {
		isCarpageBoxState = state;
		if (state) {
			mListViewFootSelectIV
					.setImageResource(R.drawable.catalog_select_s);
			mSendActivityMessage.receiveMessage(
					102, 1, 0, null);
		} else {
			mListViewFootSelectIV
					.setImageResource(R.drawable.catalog_select_n);
			mSendActivityMessage.receiveMessage(
					102, 0, 0, null);
		}
	}
	
	public void backgroundAlpha(Context context, float bgAlpha)
    {
        // The context must be an Activity, or the cast throws.
        WindowManager.LayoutParams lp = ((Activity)context).getWindow().getAttributes();
        // With 0.4 the window's alpha becomes 40 percent; the change takes effect only when the
        // attributes are set back below.
        lp.alpha = bgAlpha; //0.0-1.0
        	((Activity)context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
        ((Activity)context).getWindow().setAttributes(lp);
    }
	
	private OnSelectCountListener mSelectCountListener = new OnSelectCountListener() {

		@Override
		public void onSelectCount(int position, int count, int itemCount) {
			// Adds the shown list so the listener can map positions and counts to data.
			mNearlyFileMoreListener.onSelectCount(position, count, itemCount, mList);
		}
	};
	
	/**
	 * 数据更新后通知UI
	 * 
	 * @param action
	 * @param afterchangeList
	 */
	public void notifyUI(int action, List<CloudObjectData> beforchangeList,
			List<CloudObjectData> afterchangeList) {
		// Created once on the first call and reused afterwards.
		if (mRefreshUIUtils == null) {
			mRefreshUIUtils = new RefreshUIUtils(
					new RefreshUIUtils.OnRefreshResult() {

						@Override
						public void onResult(int action,
								List<CloudObjectData> beforchangeList) {
							// Only a change to the list this layout shows refreshes the adapter;
							// any other list is just logged.
							if (mList == beforchangeList) {
								Log.e(TAG, "RefreshUIUtils.OnRefreshResult - > onResult:true");
								mAdapter.notifyDataSetChanged();
							} else {
								Log.e(TAG, "RefreshUIUtils.OnRefreshResult - > onResult:false");
							}
						}
					});
		}
		mRefreshUIUtils.refresh(action, mListView, beforchangeList,
				afterchangeList);
	}
	
	public void selectAll(boolean isAll) {
		// mAdapter exists only after the load message is handled, so this needs loading to have
		// finished.
		if (isAll) {
			mAdapter.selectAll(true);
		} else if (!isAll) {
			mAdapter.selectAll(false);
		}
	}
	
}
