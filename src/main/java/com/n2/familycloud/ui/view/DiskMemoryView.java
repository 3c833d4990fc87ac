/*
 * Shows each disk's name, icon, used and total size, and a usage bar inside a vertical
 * LinearLayout. setData stores the list, and invalidateView rebuilds every row from scratch by
 * inflating one item layout per entry. It then sets this view's height to a fixed row height times
 * the list size.
 */
package com.n2.familycloud.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.CloudDiscData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.ui.util.StringUtils;

import java.util.List;

/**
 * @ClassName: DiskMemoryView
 * @Description: 云设置中硬盘信息View
 */
public class DiskMemoryView extends LinearLayout {

	private static final String TAG = "DiskMemoryView";
	private static final Boolean DEBUG = true;

	/**
	 * Row height read from the disk_memory_view_height dimension; the view's height becomes this
	 * value times the number of list entries.
	 */
	private int mHeight = 0;
	private List<CloudObjectData> mList;

	public DiskMemoryView(Context context) {
		super(context);
		initView();
	}

	public DiskMemoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public DiskMemoryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public DiskMemoryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}

	private void initView() {
		setOrientation(LinearLayout.VERTICAL);
		mHeight = (int) getResources().getDimension(R.dimen.disk_memory_view_height);
	}

	private void invalidateView() {
		// A null or empty list leaves the existing rows and height untouched.
		if (mList == null || mList.size() <= 0) {
			return;
		}
		removeAllViews();
		for (int i = 0; i < mList.size(); i++) {
			View view = LayoutInflater.from(getContext()).inflate(R.layout.item_cloudsetting_adapter, null);
			ImageView mIvSD = (ImageView) view.findViewById(R.id.fragment_cloudset_pic_hd);
			TextView name = (TextView) view.findViewById(R.id.fragment_cloudsetting_hdd1);
			TextView number = (TextView) view.findViewById(R.id.setting_defualt_memory2T);
			ProgressBar mProgressBar1 = (ProgressBar) view.findViewById(R.id.cloud_useinfo_progressbar1);

			name.setText(mList.get(i).getName());
			// Names containing USB get the USB picture and names containing SD get the SD picture;
			// any other name keeps the layout's own image.
			if (mList.get(i).getName().contains("USB")) {
				mIvSD.setImageResource(R.drawable.pic_us);
			} else if (mList.get(i).getName().contains("SD")) {
				mIvSD.setImageResource(R.drawable.pic_sd);
			}
			// Only CloudDiscData entries are added as rows; entries of other types are inflated
			// and then discarded.
			if (mList.get(i) instanceof CloudDiscData) {
				int free = ((CloudDiscData) mList.get(i)).getFreeSize();
				int total = ((CloudDiscData) mList.get(i)).getTotalSize();
				// Usage percent is derived from free space: free 30 of total 120 gives 25, shown
				// as 75% used; a total of 0 shows an empty bar.
				int progress = total > 0 ? free * 100 / total : 100;
				mProgressBar1.setProgress(100 - progress);
				// Text reads used over total, with each size formatted by
				// StringUtils.discContianer.
				number.setText(new StringBuilder().append(StringUtils.discContianer(total - free)).append("/")
						.append(StringUtils.discContianer(total)).toString());
				addView(view);
			}

		}
		// Relies on layout params already being present, as they are once the view sits inside a
		// parent layout.
		ViewGroup.LayoutParams params = getLayoutParams();
		params.height = mHeight * mList.size();
		setLayoutParams(params);
	}

	public void setData(List<CloudObjectData> list) {
		mList = list;
		invalidateView();
	}

}
