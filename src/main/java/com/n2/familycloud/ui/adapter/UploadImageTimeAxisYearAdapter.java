/*
 * Backs a list of yearly time groups, each row showing a year header, a grid of that group's files
 * and a toggle that selects or clears the whole group. getView reuses a ViewHolder per row and
 * gives the grid the group, its files, the shared selection listener and the add-more callback.
 * Selection changes pass through setSelectAll, which reports a signed count to the listener and
 * refreshes so the toggle icon follows isSelectAll. Handler messages with what 49 drop groups left
 * empty and redraw the rows.
 */
package com.n2.familycloud.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.LocalFileData;
import com.n2.familycloud.data.LocalImageTimeData;
import com.n2.familycloud.inface.OnSelectCountListener;
import com.n2.familycloud.ui.fragment.UploadBaseFragment;
import com.n2.familycloud.ui.view.UploadImageTimeAxisGridView;
import com.n2.familycloud.ui.view.UploadPathView;

import java.util.List;

@SuppressLint("HandlerLeak")
public class UploadImageTimeAxisYearAdapter extends BaseAdapter {

	/**
	 * Shared with the caller by reference; removals made in the handler change the caller's list
	 * as well.
	 */
	private List<LocalImageTimeData> imageTime;
	private Context mContext;
	private UploadBaseFragment mUploadBaseFragment;
	private LocalImageTimeData.AddMoreCallBack maddAddMoreCallBack;
	private OnSelectCountListener mOnSelectCountListener;
	private UploadPathView mUploadPathView;

	/**
	 * Its default constructor binds it to the looper of the thread that creates the adapter.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// 49: refresh after items of a group were deleted
			if (msg.what == 49) {
				if (msg.obj instanceof LocalImageTimeData) {
					LocalImageTimeData del = (LocalImageTimeData) msg.obj;
					// Removes only non-null, empty groups; a null list or a payload of another
					// type just refreshes.
					if (del.getList() != null && del.getList().size() < 1) {
						imageTime.remove(del);
					}
				}
				notifyDataSetChanged();
			}
		}
	};

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@SuppressLint("SimpleDateFormat")
	public UploadImageTimeAxisYearAdapter(Context mContext,
			List<LocalImageTimeData> imageTime, LocalImageTimeData.AddMoreCallBack calBack,
			OnSelectCountListener onSelectCountListener,
			UploadBaseFragment mUploadBaseFragment, UploadPathView mUploadPathView) {
		this.mContext = mContext;
		this.imageTime = imageTime;
		this.mUploadPathView = mUploadPathView;
		this.mUploadBaseFragment = mUploadBaseFragment;
		maddAddMoreCallBack = calBack;
		mOnSelectCountListener = onSelectCountListener;
	}

	/**
	 * Holds the position it was bound with, and each bind creates a fresh instance for the current
	 * group.
	 */
	class onSelectLisenter implements View.OnClickListener {
		private int mPosition = 0;

		public onSelectLisenter(int position) {
			super();
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageview_item_lib_select_state:
				// Clears a group that is fully selected and selects every file of any other group.
				setSelectAll(mPosition, !isSelectAll(mPosition));
				break;
			}
		}
	}

	/**
	 * The count includes only files whose flag changes, then turns negative on deselect: 4 files
	 * with 1 selected give +3 when selecting, and a fully selected group of 4 gives -4 when
	 * clearing.
	 */
	public void setSelectAll(int position, boolean select) {
		int count = 0;
		// A group with a null list has no files to change.
		for (int i = 0; imageTime.get(position).getList() != null
				&& i < imageTime.get(position).getList().size(); i++) {
			if (imageTime.get(position).getList().get(i).isSelector() != select) {
				imageTime.get(position).getList().get(i).setIsSelector(select);
				count++;
			}
		}
		if (!select) {
			count = -1 * count;
		}
		if (mOnSelectCountListener != null) {
			mOnSelectCountListener.onSelectCount(position, count, 0);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return imageTime.size();
	}

	@Override
	public Object getItem(int position) {
		return imageTime.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		ViewHolder holder = null;
		// Only new rows inflate the layout and look up child views; recycled rows take the holder
		// from their tag.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_pic_time_item, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// 设置gridview数据
		if (imageTime.get(i).getList() != null) {
			holder.gridView.setVisibility(View.VISIBLE);
			holder.gridView.setList3(imageTime.get(i),
					imageTime.get(i).getList(), mOnSelectCountListener,
					maddAddMoreCallBack, i, mUploadBaseFragment);
		} else {
			// Without this, a recycled row would keep showing the grid of its previous group.
			holder.gridView.setVisibility(View.GONE);
		}
		setTimeYear(holder.date,holder.day, i);
		holder.day.setVisibility(View.GONE);
		holder.tv_day_day.setVisibility(View.GONE);

		if (isSelectAll(i)) {
			holder.selectState
					.setBackgroundResource(R.drawable.icon_file_select_s);
		} else {
			holder.selectState
					.setBackgroundResource(R.drawable.icon_file_select_n);
		}
		holder.selectState.setOnClickListener(new onSelectLisenter(i));
		return view;
	}

	private boolean isSelectAll(int position) {
		List<LocalFileData> list = imageTime.get(position).getList();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).isSelector() == false) {
					return false;
				}
			}
			return true;
		}
		// A null list never shows as selected, while an empty list passes the loop and returns
		// true.
		return false;
	}
	/**
	 * Appends the year label to the time, so "YYYY" becomes YYYY followed by that label; a null or
	 * empty time shows the unknown text instead.
	 */
	public void setTimeYear(TextView day_text,TextView datetime, int i) {
		String date = imageTime.get(i).getTime();
		if (date != null && date.length() > 0) {
			String year =  date+mContext.getResources().getString(R.string.format_year);
			day_text.setText(year);
		} else {
			String unkown =  mContext.getResources().getString(R.string.unkown);
			day_text.setText(unkown);
		}
	}

	public interface TimeAxisCallBack {
		public void timeAxisCallBack(String time);
	}

	public class ViewHolder {
		TextView date;
		TextView day;
		private TextView tv_day_day;
		ImageView selectState;
		UploadImageTimeAxisGridView gridView;

		public ViewHolder(View view) {
			date = (TextView) view.findViewById(R.id.tv_date);
			day = (TextView) view.findViewById(R.id.tv_day);
			tv_day_day = (TextView) view.findViewById(R.id.tv_day_day);
			selectState = (ImageView) view
					.findViewById(R.id.imageview_item_lib_select_state);
			gridView = (UploadImageTimeAxisGridView) view
					.findViewById(R.id.upload_image_timeaxis_gridview);
		}
	}
}
