/*
 * Lists discs for an index rebuild, each showing its alias and a stored date, with a select
 * toggle. A disc that is not ready shows a rebuilding label and cannot be selected. Clicks keep a
 * running count in the static mSelectCount and report it through OnSelectCloudListener.
 * setClickCommit resets that count once a commit is done.
 */
package com.n2.familycloud.ui.adapter;

import a_vcard.android.util.Log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudDiscData;
import com.n2.familycloud.inface.OnSelectCloudListener;

import java.util.ArrayList;
import java.util.List;

public class RebuildIndexAdapter extends BaseAdapter{

	/**
	 * The empty list is replaced by the constructor's list, which is kept without a copy.
	 */
	private List<CloudDiscData> mList = new ArrayList<CloudDiscData>();
	private Context mContext;
	/**
	 * Static, so the count is shared by every instance and outlives a single adapter.
	 * setClickCommit is where it goes back to 0.
	 */
	public static int mSelectCount = 0;
	private OnSelectCloudListener mSelectCountListener;
	private SharedPreferences mSharedPreferences;
	private static final String TAG = "RebuildIndexAdapter";
	private HybroadApplication mApplication;


	@SuppressLint("NewApi")
	public RebuildIndexAdapter(Context c, List<CloudDiscData> l, OnSelectCloudListener selectCountListener, HybroadApplication mApplication) {
		mContext = c;
		mList = l;
		Log.e(TAG, "---->tang-----RebuildIndexAdapter----mList===" + mList.toString());
		mSelectCountListener = selectCountListener;
		// Holds one date string per disc, keyed as built in getView.
		mSharedPreferences = mContext.getSharedPreferences("n2_rebuild", Context.MODE_PRIVATE);
		this. mApplication = mApplication;
	}
	/**
	 * Resets the shared count and notifies the listener. The boolean is not read.
	 */
	public void setClickCommit(boolean isClickCommit) {
		mSelectCount = 0;
		// -1 marks the commit as finished
		mSelectCountListener.onSelectCount(-1, mSelectCount, "");
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int index) {
		return mList.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.rebuild_index_adapter, null);
			holder.mNameTV = (TextView) convertView.findViewById(R.id.rebuild_index_disc_name);
			holder.mDateTV = (TextView) convertView.findViewById(R.id.rebuild_index_date);
			holder.mRebuildingTv = (TextView) convertView.findViewById(R.id.catalog_item_iv_rebuild_index);
			holder.mSecletedIV = (ImageView) convertView.findViewById(R.id.rebuild_index_selected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The key joins the box nickname and the disc's mount dir, so the same mount dir on
		// another box has its own entry. A missing entry gives "".
		String mnt = mApplication.getBoxNickName()+mList.get(position).getMntDir();
		String time = mSharedPreferences.getString(mnt, "");
		holder.mDateTV.setVisibility(View.VISIBLE);
		holder.mDateTV.setText(time);
		holder.mNameTV.setText(mList.get(position).getAlias());
		Log.e(TAG, "--->tang --------mList.get(position).isSelected())----------"
				+ mList.get(position).isSelected()+";;position=="+position);
		// A disc that is not ready hides its select icon and date and is deselected in the data,
		// so it cannot stay selected while it rebuilds.
		if (!mList.get(position).getReadyState()){
			holder.mRebuildingTv.setVisibility(View.VISIBLE);
			holder.mSecletedIV.setVisibility(View.GONE);
			holder.mDateTV.setVisibility(View.GONE);
			mList.get(position).setSelected(false);
		}else {
			// A ready disc with no stored date hides the date line.
			if ("".equals(time)) {
				holder.mDateTV.setVisibility(View.GONE);
			}
			holder.mSecletedIV.setVisibility(View.VISIBLE);
			holder.mSecletedIV.setBackgroundResource(mList.get(position).isSelected()
					? R.drawable.icon_file_select_s : R.drawable.icon_file_select_n);
			holder.mRebuildingTv.setVisibility(View.GONE);
		}
		// A new listener per bind, so a reused row acts on its current position.
		holder.mSecletedIV.setOnClickListener(new OnCheckBoxlistener(position));
		return convertView;
	}
	
	class ViewHolder {
		TextView mNameTV;
		TextView mDateTV;
		TextView mRebuildingTv;
		ImageView mSecletedIV;
	}
	
	
	class OnCheckBoxlistener implements View.OnClickListener{

		private int mPosition;

		public OnCheckBoxlistener(int position){
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			// The running count moves with each flag change. For example, selecting two discs and
			// then clearing one leaves 1.
			if (mList.get(mPosition).isSelected()){
				mSelectCount--;
				mList.get(mPosition).setSelected(false);
				v.setBackgroundResource(R.drawable.icon_file_select_n);
			}else {
				mSelectCount++;
				mList.get(mPosition).setSelected(true);
				v.setBackgroundResource(R.drawable.icon_file_select_s);
			}
			Log.e(TAG, "---->tang-----RebuildIndexAdapter----mSelectCount===" + mSelectCount);
			// Reports the clicked position along with the new count.
			mSelectCountListener.onSelectCount(mPosition, mSelectCount, "");
		}


	}
}
