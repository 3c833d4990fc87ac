/*
 * Lists local photos grouped by day; each row shows a date header, a day-level select-all toggle
 * and a grid of that day's photos. Selection lives on each LocalFileData flag, which setSelectAll
 * changes for a whole day before reporting the net change to the OnSelectCountListener. The toggle
 * icon is recomputed from those flags on every bind. A Handler message can drop a day whose photo
 * list has become empty and then redraw.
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

import java.util.List;

@SuppressLint("HandlerLeak")
public class UploadImageTimeAxisDayAdapter extends BaseAdapter {
	private UploadBaseFragment mUploadBaseFragment;
	private Context mContext;
	private List<LocalImageTimeData> imageTime;
	private com.n2.familycloud.data.LocalImageTimeData.AddMoreCallBack maddAddMoreCallBack;
	private OnSelectCountListener mOnSelectCountListener;
	/**
	 * Created without a Looper, so it handles messages on the thread that built the adapter. Only
	 * what 49 is acted on, and the list redraws for that value even when obj is not a
	 * LocalImageTimeData.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 49) {
				if ((msg.obj instanceof LocalImageTimeData)) {
					LocalImageTimeData module = (LocalImageTimeData) msg.obj;
					// Only a non-null, empty list causes removal; a day whose list is null stays.
					if (module.getList() != null && module.getList().size() < 1) {
						imageTime.remove(module);
					}
				}
				notifyDataSetChanged();
			}
		};
	};

	@SuppressLint("SimpleDateFormat")
	public UploadImageTimeAxisDayAdapter(Context context, List<LocalImageTimeData> imageTime,
			com.n2.familycloud.data.LocalImageTimeData.AddMoreCallBack maddAddMoreCallBack, OnSelectCountListener onSelectCountListener, UploadBaseFragment uploadBaseFragment) {
		super();
		this.mContext = context;
		this.imageTime = imageTime;
		this.mUploadBaseFragment = uploadBaseFragment;
		this.maddAddMoreCallBack = maddAddMoreCallBack;
		mOnSelectCountListener = onSelectCountListener;
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Replaces the handler that getHandler returns, so messages sent to it no longer reach the
	 * removal logic above.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * 
	 * @param currentDayPosition
	 *            点击的是某一天的全选按钮
	 * @param b
	 *            要设置的选中状态
	 */
	public void setSelectAll(int currentDayPosition, boolean b) {
		// A day without a list returns with no listener call and no redraw.
		if (imageTime.get(currentDayPosition).getList() == null) {
			return;
		}
		int count = 0;
		for (int i = 0; i < imageTime.get(currentDayPosition).getList().size(); i++) {
			// True when the photo's flag differs from b, so only photos that actually change are
			// counted; in a day of 5 with 2 selected, b true changes 3 photos and b false changes
			// 2.
			if (!(imageTime.get(currentDayPosition).getList().get(i).isSelector()) == b) {
				imageTime.get(currentDayPosition).getList().get(i).setIsSelector(b);
				count++;
			}
		}
		if (b) {
			if (mOnSelectCountListener != null) {
				mOnSelectCountListener.onSelectCount(currentDayPosition, count, 0);
			}
		} else {
			// Deselection is reported as a negative delta, so the 2-photo case above reports -2.
			count = count * -1;
			if (mOnSelectCountListener != null) {
				mOnSelectCountListener.onSelectCount(currentDayPosition, count, 0);
			}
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_pic_time_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		setTimeDay(viewHolder.date, viewHolder.day, position);
		// A day with a null list hides its grid instead of binding it.
		if (imageTime.get(position).getList() != null) {
			viewHolder.gridView.setVisibility(View.VISIBLE);
			viewHolder.gridView.setList3(imageTime.get(position),
					imageTime.get(position).getList(), mOnSelectCountListener, maddAddMoreCallBack, position,mUploadBaseFragment);
		} else {
			viewHolder.gridView.setVisibility(View.GONE);
		}

		// The selected icon appears only when every photo of the day is selected.
		if (isSelectAll(position)) {
			viewHolder.selectState.setBackgroundResource(R.drawable.icon_file_select_s);
		} else {
			viewHolder.selectState.setBackgroundResource(R.drawable.icon_file_select_n);
		}

		// A fresh listener on each bind carries this row's position, so a recycled view never acts
		// on the row it showed before.
		viewHolder.selectState.setOnClickListener(new onSelectLisenter(position));
		return convertView;
	}

	class onSelectLisenter implements View.OnClickListener {
		private int mPosition = 0;

		public onSelectLisenter(int mPosition) {
			this.mPosition = mPosition;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageview_item_lib_select_state:
				// Selects all when any photo is unselected and clears all when every one is
				// selected.
				setSelectAll(mPosition, !isSelectAll(mPosition));//这里在setSelectAll就刷新的不会再重复刷新
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 这个方法是检测这一天的图片是否被全部选中的
	 */
	private boolean isSelectAll(int position) {
		// A null list counts as not all selected, while an empty list returns true because the
		// loop finds no unselected photo.
		List<LocalFileData> list = imageTime.get(position).getList();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (!list.get(i).isSelector()) {
					return false;
				}
			}
		} else {
			return false;
		}
		return true;
	}

	class ViewHolder {
		TextView date, day;
		ImageView selectState;
		UploadImageTimeAxisGridView gridView;
		public ViewHolder(View convertView) {
			this.date = (TextView) convertView.findViewById(R.id.tv_date);
			this.day = (TextView) convertView.findViewById(R.id.tv_day);
			this.selectState = (ImageView) convertView.findViewById(R.id.imageview_item_lib_select_state);
			this.gridView = (UploadImageTimeAxisGridView) convertView.findViewById(R.id.upload_image_timeaxis_gridview);
		}
	}
	public interface TimeAxisCallBack {
		void timeAxisCallBack(String day);
	}
	/**
	 * The first seven characters go to date with "-" replaced by the year format string, and the
	 * rest goes to day with "-" replaced by the month format string. For a yyyy-MM-dd value, date
	 * shows year, marker, month and day shows marker, day. A non-empty value shorter than seven
	 * characters throws StringIndexOutOfBoundsException.
	 */
	public void setTimeDay(TextView date, TextView day, int position) {
		String timeChar = imageTime.get(position).getTime();
		if (timeChar != null && timeChar.length() > 0) {
			String year = timeChar.substring(0, 7);
			year = year.replace("-", mContext.getResources().getString(R.string.format_year));
			date.setText(year);
			String mouth = timeChar.substring(7);
			mouth = mouth.replace("-", mContext.getResources().getString(R.string.format_month));
			day.setText(mouth);
		} else {
			// With a null or empty time only date is set, to the unknown text, and day is not
			// touched here.
			timeChar = mContext.getResources().getString(R.string.unkown);
			date.setText(timeChar);
		}
	}
}
