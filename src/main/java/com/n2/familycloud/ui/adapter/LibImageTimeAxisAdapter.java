/*
 * Shows image groups as a time-axis list: each row has a date, a select icon for the whole group
 * and an ImageTimeAxisGridView of that group's images. Selection lives on the data: each
 * ImageGroupData carries a group flag and each CloudImageData its own flag. The row icon, the
 * grid's OnSelectCallBack and selectAll all change these flags, then recount and report to
 * OnSelectCountListener. Other threads post MESSAGE_UPDATE with a group through getHandler(), and
 * the handler removes or refreshes it. setListView should be called before rows are shown, so that
 * updates and icon changes can be limited to visible rows.
 */
package com.n2.familycloud.ui.adapter;

import a_vcard.android.util.Log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.CloudImageData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.data.ImageGroupData;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.inface.OnSelectCountListener;
import com.n2.familycloud.ui.util.CloudIconLoader;
import com.n2.familycloud.ui.util.HybroadTimeUtil;
import com.n2.familycloud.ui.view.ImageTimeAxisGridView;
import com.n2.familycloud.xmpp.XmppInteractiveManager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class LibImageTimeAxisAdapter extends BaseAdapter {
	private static final String TAG = "LibImageTimeAxisAdapter";
	/**
	 * Only turns the extra logging on or off.
	 */
	private static final Boolean BUG = true;
	private Context mContext = null;
	private List<ImageGroupData> mList = null;
	private CloudIconLoader mCloudIconLoader = null;
	private OnSelectCountListener mOnSelectCountListener = null;
	private ImageGroupData.LoadMoreCallBack mLoadMoreCallBack = null;
	private ListView mListView = null;
	public static final int MESSAGE_UPDATE = 0x0011;
	@SuppressLint("HandlerLeak")
	private Handler mAdapterHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_UPDATE: {
				if (msg.obj instanceof ImageGroupData) {
					ImageGroupData data = (ImageGroupData) msg.obj;
					if (BUG)
						Log.i(TAG, "data is remove:" + data.isRemoveState());
					// A group marked for removal is dropped from the list outright, matched by
					// equals; any other group is only redrawn if it is on screen.
					if (data.isRemoveState()) {
						mList.remove(data);
						notifyDataSetChanged();
					} else {
						updateNewData(data);
					}
				}
			}
				break;
			}
		}
	};

	public LibImageTimeAxisAdapter(Context context,
			List<ImageGroupData> list, XmppInteractiveManager xmppInterface,
			OnSelectCountListener onSelectCountListener,
			ImageGroupData.LoadMoreCallBack loadMoreCallBack) {
		mContext = context;
		mList = list;
		mOnSelectCountListener = onSelectCountListener;
		mLoadMoreCallBack = loadMoreCallBack;
		mCloudIconLoader = new CloudIconLoader(mContext);
	}

	/**
	 * Avoids a full redraw when the changed group is off screen. Without a ListView it cannot
	 * tell, so it always refreshes.
	 */
	private void updateNewData(final ImageGroupData data) {
		if (mListView != null) {
			int first = mListView.getFirstVisiblePosition();
			int count = mListView.getChildCount();
			Log.i(TAG, "first :" + first + " count:" + count);
			// Visible range clamped to the list size: with first 3, 5 children and 6 groups,
			// indices 3 to 5 are checked.
			int size = (first + count) > mList.size() ? mList.size() : (first
					+ count);
			for (int index = first; index < size; index++) {
				ImageGroupData iData = mList.get(index);
				if (BUG)
					Log.i(TAG, "iData:" + iData + " data" + data + " index:"
							+ index);
				// Matches by reference, so a group object equal to one in the list but not the
				// same instance causes no refresh.
				if (iData == data) {
					notifyDataSetChanged();
					return;
				}
			}
		} else {
			notifyDataSetChanged();
		}
	}

	/**
	 * Returns the select icon of the row currently showing position, or null when there is no
	 * ListView or the row is not on screen. The child index is offset by the header count, because getChildAt counts headers
	 * and getFirstVisiblePosition does not.
	 */
	private ImageView findSelectView(int position) {
		Log.i(TAG, "findSelectView -> position:" + position);
		if (mListView != null) {
			int first = mListView.getFirstVisiblePosition();
			int count = mListView.getChildCount();
			int index = (position - first) + mListView.getHeaderViewsCount();
			android.util.Log.i(TAG, "position:" + position + " first:" + first);
			// With position 4, first visible 2 and one header, index is 3.
			if (index >= 0 && index < count) {
				return (ImageView) mListView.getChildAt(index).findViewById(
						R.id.imageview_item_lib_select_state);
			}
		}
		Log.i(TAG, "findSelectView == null");
		return null;
	}

	public Handler getHandler() {
		return mAdapterHandler;
	}

	/**
	 * Total image count over all groups, used as the maximum in select-count reports: a selected
	 * group adds getCount(), any other adds getDataCount().
	 */
	private int getDataCount() {
		int count = 0;
		for (int index = 0; index < mList.size(); index++) {
			if (mList.get(index).isSelectState()) {
				count += mList.get(index).getCount();
			} else {
				count += mList.get(index).getDataCount();
			}
		}
		return count;
	}

	/**
	 * A selected group counts as all of its getCount() images. Otherwise only the flagged images
	 * in its loaded list count, and a group with a null list adds 0.
	 */
	private int getSelectCount() {
		int count = 0;
		for (int index = 0; index < mList.size(); index++) {
			if (mList.get(index).isSelectState()) {
				count += mList.get(index).getCount();
			} else {
				List<CloudImageData> list = mList.get(index).getList();
				if (list != null) {
					for (CloudImageData data : list) {
						if (data.isSelected()) {
							count++;
						}
					}
				}
			}
		}
		return count;
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		TextView date;
		ImageTimeAxisGridView gridView;
		ImageView selectState;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.i(TAG, "getView-> index:" + position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_lib_image, null);
			holder = new ViewHolder();
			holder.date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.selectState = (ImageView) convertView
					.findViewById(R.id.imageview_item_lib_select_state);
			holder.gridView = (ImageTimeAxisGridView) convertView
					.findViewById(R.id.lib_image_timeaxis_gridview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageGroupData data = mList.get(position);
		// The grid gets the row position and mOnSelectCallBack, so it can report back which group
		// its image taps belong to.
		holder.gridView.setList(data, mCloudIconLoader, mLoadMoreCallBack,
				position, mOnSelectCallBack);
		holder.date.setText(HybroadTimeUtil.getTimeFormat(mContext, data.getTime()));
		if (data.isSelectState()) {
			holder.selectState
					.setBackgroundResource(R.drawable.icon_file_select_s);
		} else {
			holder.selectState
					.setBackgroundResource(R.drawable.icon_file_select_n);
		}
		// A new listener is bound on each call, so a recycled row always toggles the group it now
		// shows.
		holder.selectState.setOnClickListener(new onSelectLisenter(position));
		return convertView;
	}

	/**
	 * A fully selected group is rebuilt from its keys and its images are read from N2Database with
	 * true passed. Its in-memory list is not used, so the result holds what the database returns
	 * for that group.
	 */
	public List<CloudObjectData> getSelectData() {
		List<CloudObjectData> list = new ArrayList<CloudObjectData>();
		for (int index = 0; index < mList.size(); index++) {
			ImageGroupData data = mList.get(index);
			if (data.isSelectState()) {
				ImageGroupData nData = new ImageGroupData(data.getType(),
						data.getTime(), data.getMntDir(), data.getFolderID(),
						data.getLabel(), data.getDeivce());
				N2Database.getImageGroupData(nData.getType(), nData, true,
						null);
				for (CloudImageData iData : nData.getList()) {
					list.add((CloudImageData) iData);
				}
			} else {
				List<CloudImageData> dataList = data.getList();
				if (dataList != null) {
					int j = dataList.size();
					// For COUNT_SEVEN groups only the first 7 loaded images are checked: with 10
					// loaded, entries 7 to 9 are ignored even if flagged.
					if (mList.get(index).getImageType() == ImageGroupData.ImageGroupType.COUNT_SEVEN
							&& j > 7)
						j = 7;
					for (int k = 0; k < j; k++) {
						if (dataList.get(k).isSelected()) {
							Log.i(TAG, "getSelectData:"
									+ dataList.get(k).toString());
							list.add((CloudObjectData) dataList
									.get(k));
						}
					}
				}
			}

		}
		if (BUG)
			Log.i(TAG, "size:" + list.size());
		return list;
	}

	class onSelectLisenter implements View.OnClickListener {
		private int mPosition = 0;

		public onSelectLisenter(int position) {
			mPosition = position;
		}

		/**
		 * Toggles the whole group, copies the new flag onto every loaded image, then redraws all
		 * rows so each grid shows the change.
		 */
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.imageview_item_lib_select_state) {
				ImageGroupData data = mList.get(mPosition);
				if (data.isSelectState()) {
					data.setSelectState(false);
				} else {
					data.setSelectState(true);
				}
				List<CloudImageData> list = data.getList();
				if (list != null) {
					for (CloudImageData iData : list) {
						iData.setSelected(data.isSelectState());
					}
				}
				notifyDataSetChanged();
				if (mOnSelectCountListener != null) {
					mOnSelectCountListener.onSelectCount(mPosition,
							getSelectCount(), getDataCount());
				}
			}
		}
	}

	/**
	 * The parameter is the select flag to apply to every group and every loaded image. When
	 * selecting, the total is reported as both selected and maximum, with position 0.
	 */
	public void selectAll(boolean setBackgroundResource) {
		for (int i = 0; i < mList.size(); i++) {
			mList.get(i).setSelectState(setBackgroundResource);
			List<CloudImageData> list = mList.get(i).getList();
			if (list != null) {
				for (int j = 0; j < list.size(); j++) {
					list.get(j).setSelected(setBackgroundResource);
				}
			}
		}
		if (setBackgroundResource) {
			mOnSelectCountListener.onSelectCount(0, getDataCount(),
					getDataCount());
		} else {
			mOnSelectCountListener.onSelectCount(0, 0, 0);
		}
		notifyDataSetChanged();
	}

	private ImageTimeAxisGridView findSelectRowView(View view) {
		if (view != null) {
			ViewParent pParent = view.getParent();
			while (pParent != null) {
				if (pParent instanceof ImageTimeAxisGridView) {
					return (ImageTimeAxisGridView) view;
				} else {
					if (pParent instanceof RelativeLayout) {
						ImageTimeAxisGridView child = (ImageTimeAxisGridView) ((RelativeLayout) pParent)
								.findViewById(R.id.lib_image_timeaxis_gridview);
						if (child != null) {
							return child;
						}
					}
				}
				pParent = pParent.getParent();
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * Receives a row's counts from its grid. Reaching count == maxCount marks the group selected;
	 * dropping below it while selected clears the group flag. The on-screen icon is changed
	 * directly, with a full redraw only when the row is not visible.
	 */
	private OnSelectCallBack mOnSelectCallBack = new OnSelectCallBack() {
		@Override
		public void onSelectCount(int position, int count, int maxCount) {
			ImageGroupData data = mList.get(position);
			if (count == maxCount && !data.isSelectState()) {
				data.setSelectState(true);
				ImageView v = findSelectView(position);
				if (v != null) {
					v.setBackgroundResource(R.drawable.icon_file_select_s);
				} else {
					notifyDataSetChanged();
				}
			}
			// Whatever the group flag, totals over all groups are recounted and sent on each call.
			if (mOnSelectCountListener != null) {
				mOnSelectCountListener.onSelectCount(position, getSelectCount(),
						getDataCount());
			}
		}

		@Override
		public void unSelectCount(int position, int count, int maxCount) {
			ImageGroupData data = mList.get(position);
			if (count != maxCount && data.isSelectState()) {
				data.setSelectState(false);
				ImageView v = findSelectView(position);
				if (v != null) {
					v.setBackgroundResource(R.drawable.icon_file_select_n);
				} else {
					notifyDataSetChanged();
				}
			}
			if (mOnSelectCountListener != null) {
				mOnSelectCountListener.onSelectCount(position, getSelectCount(),
						getDataCount());
			}
		}
	};

	/**
	 * Implemented by the adapter and passed to each row's grid: position is the row, count the
	 * images selected in it and maxCount the row's total.
	 */
	public static interface OnSelectCallBack {
		void onSelectCount(int position, int count, int maxCount);

		void unSelectCount(int position, int count, int maxCount);
	}
}
