/*
 * Shows the safety-box files in a list with an alphabet sidebar, and reports selection and
 * navigation to the host through mMessageFromFagmentInterface message codes. initData swaps in a
 * fresh empty list and starts an ObtainEncrpty thread, which queries the database once per sidebar
 * letter and posts each batch to the list view so it is appended on the UI thread. The sidebar and
 * the list follow each other: picking a letter jumps to the first file with that header, and
 * scrolling moves the sidebar's current letter. XMPP callbacks (updateData, transfer) rebuild the
 * list by posting initData again.
 */
package com.n2.familycloud.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.db.DataType;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.db.N2Database.Order;
import com.n2.familycloud.inface.OnSelectCountListener;
import com.n2.familycloud.inface.XMPPCallback;
import com.n2.familycloud.ui.HomeActivity;
import com.n2.familycloud.ui.adapter.CatalogAdapter;
import com.n2.familycloud.ui.util.HanziToPinyin;
import com.n2.familycloud.ui.util.RefreshUIUtils;
import com.n2.familycloud.ui.util.UpdateUIUtils;
import com.n2.familycloud.ui.view.AutoListView;
import com.n2.familycloud.ui.view.AutoListView.OnRefreshListener;
import com.n2.familycloud.ui.view.MyLetterListView;
import com.n2.familycloud.ui.view.MyLetterListView.OnSelectChangedListener;
import com.n2.familycloud.ui.view.MySafeBoxMorePopwindow;
import com.n2.familycloud.ui.view.MySafeBoxMorePopwindow.AdviceType;
import com.n2.familycloud.ui.view.MySafeBoxMorePopwindow.DismissResultListener;
import com.n2.familycloud.ui.view.ShareFromMePopWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SafetyBoxFragment extends XMPPFragment implements OnClickListener {

	private static final String TAG = "SafetyBoxFragment";
	private List<CloudObjectData> mList = null;
	private AutoListView mListView;
	private CatalogAdapter mAdapter;
	private ImageView mPrevious;
	private ImageView mAddFile;

	private MySafeBoxMorePopwindow mMySafeBoxMorePopwindow;
	/**
	 * Chooses which message codes back navigation and the add-file menu send.
	 */
	private boolean isStartFromClassifcation = false;
	private TextView mWelcomeView;
	private int mSelectCount = 0;
	private MyLetterListView mLetterSideBar;
	private RelativeLayout mHeaderView;

	private RefreshUIUtils mRefreshUIUtils;
	/**
	 * The loader thread currently running; initData stops it and replaces it on every reload.
	 */
	private ObtainEncrpty mObtainEncrpty = null;
	/**
	 * Latest list given to updateData, read later by the RefreshUIUtils callback.
	 */
	private List<CloudObjectData> mUpdateList = null;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_safebox, null);
		// initView must run first, because initData uses mListView and the loader reads
		// mLetterSideBar.
		initView(view);
		initData();
		return view;
	}

	private void initView(View view) {


		mShareFromMePopWindow = new ShareFromMePopWindow(mContext);

		mHeaderView = (RelativeLayout) view
				.findViewById(R.id.rl_my_safebox_title);
		mLetterSideBar = (MyLetterListView) view
				.findViewById(R.id.fragment_safebox_letter_lv);
		mLetterSideBar
				.setOnSelectChangedListener(new OnSelectChangedListener() {

					@Override
					public void onSelectChangedListener(String param) {

						// Linear scan for the first CloudFileData whose header, as a string,
						// equals the chosen letter; with no match the selection is left unchanged.
						for (int i = 0; i < mList.size(); i++) {
							if (mList.get(i) instanceof CloudFileData) {
								if (param.equals(((CloudFileData) mList.get(i))
										.getHeader() + "")) {
									// Offset by one, the same mapping the scroll listener undoes
									// with firstVisibleItem - 1.
									mListView.setSelection(i+1);
									break;
								}
							}
						}
					}
				});
		mPrevious = (ImageView) view.findViewById(R.id.iv_my_safebox_back);
		mAddFile = (ImageView) view.findViewById(R.id.iv_my_safebox_addfile);
		mWelcomeView = (TextView) view.findViewById(R.id.tv_my_safebox_welcome);
		mListView = (AutoListView) view
				.findViewById(R.id.safetyboxfragment_listview);
		mListView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The pull-to-refresh indicator is closed at once; the reload then runs in the
				// background thread.
				mListView.setRefreshFinish();
				initData();
			}
		});
		mPrevious.setOnClickListener(this);
		mAddFile.setOnClickListener(this);
		mHeaderView.setOnClickListener(this);
		mListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Position 0 has no data item, so the sidebar is not moved while it is at the top.
				if (firstVisibleItem == 0) {
					return;
				}
				// The bounds check skips positions past the data, such as rows after the last
				// item.
				if (firstVisibleItem - 1 < mList.size()
						&& mList.get(firstVisibleItem - 1) instanceof CloudFileData) {
					mLetterSideBar.setCurrent(((CloudFileData) mList
							.get(firstVisibleItem - 1)).getHeader());
					Log.e(TAG,
							"------------->Header"
									+ ((CloudFileData) mList
											.get(firstVisibleItem - 1)).getHeader());
				}
			}
		});
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Converts the adapter position to an mList index. With one header view, position
				// 3 is mList.get(2).
				int tag = position - mListView.getHeaderViewsCount();
				// Only files open the share popup; other object types are ignored.
				if (mList.get(tag) instanceof CloudFileData) {
					CloudFileData data = (CloudFileData) mList.get(tag);

					mShareFromMePopWindow.setData(data, true);
					mShareFromMePopWindow.showAtLocation(mListView,
							Gravity.CENTER, 0, 0);
					backgroundAlpha(mContext, 0.4f);
				}
			}
		});
	}

	public void selectAllCancel() {
		mAdapter.selectAll(false);
	}

	/**
	 * Clears every selection, then drops the given items from the shown list; when nothing remains
	 * the welcome text replaces the list.
	 */
	public void remove(List<CloudObjectData> list) {
		Log.e(TAG, "---->mira ------remove---------");
		mAdapter.selectAll(false);
		if (mList != null) {
			mList.removeAll(list);
			mAdapter.notifyDataSetChanged();

			if (mList.size() <= 0) {
				mWelcomeView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);

			}
		}
	}

	private void initData() {

		// A new list instance each time, so results tied to an older list can be told apart by
		// identity in updateData.
		mList = new ArrayList<CloudObjectData>();
		if (mAdapter == null) {
			mAdapter = new CatalogAdapter(mContext, mList, true,
					mSelectCountListener);
		}else{
			mAdapter.setList(mList);
		}
		mListView.setAdapter(mAdapter);
		
		
		// Clearing the old loader's flag stops its loop and makes its already-posted batches
		// return without touching the new list.
		if(mObtainEncrpty!=null){
			mObtainEncrpty.setRunEnable(false);
			mObtainEncrpty= null;
		}
		
		mObtainEncrpty = new ObtainEncrpty();
		mObtainEncrpty.start();

	}
	
	// Loads the safety box files letter by letter in the background and appends them on the UI thread
	private class ObtainEncrpty extends Thread{
		
		
		private boolean  mRunEnable = true;
		private boolean mInitLetter = false;
		
		@Override
		public void run() {
			super.run();
			List<String> letter_array = mLetterSideBar.getLetterArray();
			// The loop also ends early once setRunEnable(false) is called.
			for (int i = 0; i < letter_array.size() && mRunEnable; i++) {
				
				Log.e(TAG, "---->mira -----!mRunEnable----return ！！！！------"+letter_array.get(i)+"  ***mRunEnable====  "+mRunEnable );
				
				// True only for the last letter, so with n letters only i = n - 1 sets the
				// welcome/list visibility.
				boolean state = (i >= letter_array.size() - 1);
				String str = letter_array.get(i);
				// The database query runs on this background thread; only the list update is
				// posted to the UI thread.
				final List<CloudObjectData> list = N2Database
						.getSafetyFile(str);
				
				
				Log.e(TAG, "------>mira ---letters.get(i)--------"+letter_array.get(i)+"    ;;;;;list===="+list.toString());
				
				
				mListView.post(new Runnable() {

					@Override
					public void run() {
						
						// Checked again on the UI thread because the batch may run after initData
						// has started a newer loader.
						if(!mRunEnable){
							Log.e(TAG, "---->mira -----!mRunEnable----return ！！！！------");
							return;
						}
						mList.addAll(list);
						// While mInitLetter is false, each non-empty batch sets the sidebar to the
						// header of mList's first item, computed from its name with the id plus
						// "^" removed.
						if(!mInitLetter){    //第一次初始化
							if(list.size() !=0 ){
								char c = getHeader(mList.get(0).getName()
										.replace(mList.get(0).getId() + "^", ""));
								mLetterSideBar.setCurrent(c+"");
							}
						}
						
						if (state) {
							
							Log.e(TAG, "---->mira -----state ~~ ---(mList.size() <= 0)---"+(mList.size() <= 0));
							
							if (mList.size() <= 0) {
								mWelcomeView.setVisibility(View.VISIBLE);
								mListView.setVisibility(View.GONE);
							} else {
								mWelcomeView.setVisibility(View.GONE);
								mListView.setVisibility(View.VISIBLE);
							}
						}
						mAdapter.notifyDataSetChanged();
					}
				});
			}
		
		}
		
		
		public  void setRunEnable(boolean state){
			mRunEnable = state;
		}
	};
	

	/**
	 * Returns the sidebar letter for a name: the first character of the pinyin of its first
	 * character. Uppercase A–Z is returned as is, a digit or '#' becomes '#', and anything else,
	 * including lowercase or an empty or null name, gives char 0. A pinyin result starting with
	 * '7' gives '#'.
	 */
	private char getHeader(String str) {
		if (!(str != null && str.length() > 0)) {
			return (char) 0;
		}
		char c = HanziToPinyin.getPinyin(str.substring(0, 1)).charAt(0);
		// 大写英文
		if (c >= 65 && c <= 90) {
			return c;
		}
		// 数字
		if (c >= 48 && c <= 57) {
			return '#';
		}

		if (c == '#') {
			return '#';
		}

		return (char) 0;
	}

	/**
	 * Called by the adapter when the selection changes. Count 0 sends code 107 and shows the add
	 * button; a positive count sends 106 with count and total and hides it; a negative count does
	 * nothing.
	 */
	private OnSelectCountListener mSelectCountListener = new OnSelectCountListener() {

		@Override
		public void onSelectCount(int selectPosition, int count,
				int total) {
			mSelectCount = count;
			if (mSelectCount == 0) {
				mMessageFromFagmentInterface.receiveMessage(107, 0, total,
						null);
				mAddFile.setVisibility(View.VISIBLE);
			} else if (mSelectCount > 0) {
				mMessageFromFagmentInterface.receiveMessage(106, count,
						total, null);
				mAddFile.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void updateData(CloudObjectData objData) {
		super.updateData(objData);
		// Only encrypted files (name containing ".hyencrypt") trigger a reload; it is posted so
		// initData runs on the UI thread.
		if (objData.getName().contains(".hyencrypt")) {
			mListView.post(new Runnable() {

				@Override
				public void run() {
					initData();
				}
			});
		}
	}
	
	
	@Override
	public void transfer(final XMPPCallback.CallbackState state,final  String param) {
		super.transfer(state, param);
		Log.e(TAG, "----->mira  euixeu --------dowload --use-------state-----"+state+"  &&&  param====="+param);
		// The raw callback payload is passed to the share popup only while it is showing.
		if(mShareFromMePopWindow!=null && mShareFromMePopWindow.isShowing()){
			mShareFromMePopWindow.setJsonSafe(param);
		}
		
		String command = null;
		try {
			JSONObject jsonObject = new JSONObject (param);
			 command =jsonObject.getString("Command");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		// A successful decrypt download first updates the adapter's download state, then reloads
		// the list.
		if(state == XMPPCallback.CallbackState.SUCCESSED && "GetDecryptFile".equals(command)){
			mAdapter.downloadFinished(param);
			mListView.post(new Runnable() {
				
				@Override
				public void run() {
					initData();
				}
			});
		}
	}

	@Override
	public void updateData(int type,final List<CloudObjectData> list) {
		super.updateData(type,list);
		Log.i(TAG, "updateData");
		if (list!=null) {
			if(mRefreshUIUtils==null){
				// Created once and reused. The callback reloads only when UpdateUIUtils accepts
				// mUpdateList and the result is the same list instance as mList; a result for a
				// list that initData has since replaced is ignored.
				mRefreshUIUtils = new RefreshUIUtils(new RefreshUIUtils.OnRefreshResult() {
					
					@Override
					public void onResult(int type, final List<CloudObjectData> list1) {
						
						if (UpdateUIUtils
										.ifMeetUpdateCondiction(
												mUpdateList,
												DataType.Unknow)
								&& mList==list1) {
							
							mListView.post(new Runnable() {
								
								@Override
								public void run() {
									initData();
								}
							});
							
						}
					}
				});
			}
			// Stored before refresh so the callback checks the newest incoming list.
			mUpdateList = list;
			mRefreshUIUtils.refresh(type, 0, mListView, mList, list, true,
					Order.nameDefined);
		}
		
		// Types 310 and 399 (a rename) always reload. Types 206 and 201 reload once, and only if
		// some incoming item is an encrypted file.
		if(type == 310 || type == 399){
			mListView.post(new Runnable() {
				
				@Override
				public void run() {
					initData();
				}
			});
			
		}else if((type == 206 || type== 201) && list != null){
			for(int i=0;i< list.size();i++){
				if(list.get(i).getName().contains(".hyencrypt")){
					mListView.post(new Runnable() {
						
						@Override
						public void run() {
							initData();
						}
					});
					return;
				}
			}
		}
	}

	/**
	 * Returns the adapter's selection, not a filter over mList.
	 */
	public List<CloudObjectData> getSelectList() {
		return mAdapter.getSelectData();
	}

	@Override
	public void onClick(View v) {
		// The cast fails if the host activity is not a HomeActivity; it is used only to build the
		// popup.
		HomeActivity mHomeActivity = (HomeActivity) getActivity();
		switch (v.getId()) {
		case R.id.iv_my_safebox_back:
			// Sends the same sequence as onKeyBack: 107 first, then 0 or 3 depending on
			// isStartFromClassifcation.
			mMessageFromFagmentInterface.receiveMessage(107, 0, 0, null);
			if (isStartFromClassifcation) {
				mMessageFromFagmentInterface.receiveMessage(0, 0, 0, null);
			} else {
				mMessageFromFagmentInterface.receiveMessage(3, 0, 0, null);
			}
			break;
		case R.id.iv_my_safebox_addfile:
			// The popup is built once and reused; each tap toggles it, showing it if hidden and
			// dismissing it otherwise.
			if (mMySafeBoxMorePopwindow == null) {
				mMySafeBoxMorePopwindow = new MySafeBoxMorePopwindow(mContext,
						mHomeActivity);
			}
			if (!mMySafeBoxMorePopwindow.isShowing()) {
				mMySafeBoxMorePopwindow
						.showAsDropDown(mAddFile,
								0,
								getResources().getDimensionPixelOffset(
										R.dimen.safetybox_more_popwindow));
				backgroundAlpha(mContext, 0.4f);
				// The listener is set on each show. Phone sends 24 and Cloud sends 1111, each with
				// 108 or 109 chosen by isStartFromClassifcation.
				mMySafeBoxMorePopwindow
						.setMyOnClickListener(new DismissResultListener() {

							@Override
							public void onResult(AdviceType mAdviceType) {
								switch (mAdviceType) {
								case Phone:
									if (isStartFromClassifcation) {
										mMessageFromFagmentInterface
												.receiveMessage(24, 108, 10,
														null);
									} else {
										mMessageFromFagmentInterface
												.receiveMessage(24, 109, 10,
														null);
									}
									break;
								case Cloud:
									if (isStartFromClassifcation) {
										mMessageFromFagmentInterface
												.receiveMessage(1111,
														108, 0, null);
									} else {
										mMessageFromFagmentInterface
												.receiveMessage(1111,
														109, 0, null);
									}
									break;
								default:
									break;
								}
							}
						});
			} else {
				mMySafeBoxMorePopwindow.dismiss();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Writes each item's selected flag directly, changing only the items that differ, then redraws
	 * all rows.
	 */
	public void setSelectAll(boolean isAll) {
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).isSelected() != isAll) {
				mList.get(i).setSelected(isAll);
			}
		}

		mAdapter.notifyDataSetChanged();
	}

	public void isStartFromClassifcation(boolean isStartFromClassifcation) {
		this.isStartFromClassifcation = isStartFromClassifcation;
	}

	/**
	 * The context must be an Activity or the cast throws. Sets the window alpha and turns on
	 * FLAG_DIM_BEHIND; both popups here use 0.4.
	 */
	public void  backgroundAlpha(Context context, float bgAlpha) 
    { 
        WindowManager.LayoutParams lp =((Activity) context).getWindow().getAttributes(); 
        lp.alpha = bgAlpha;
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
        ((Activity) context).getWindow().setAttributes(lp); 
    } 
	
	@Override
	public boolean onKeyBack() {
		mMessageFromFagmentInterface.receiveMessage(107, 0, 0, null);
		if (isStartFromClassifcation) {
			mMessageFromFagmentInterface.receiveMessage(0, 0, 0, null);
		} else {
			mMessageFromFagmentInterface.receiveMessage(3, 0, 0, null);
		}
		// Returning true reports the back key as handled by this fragment.
		return true;
	}
}
