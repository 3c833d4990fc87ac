/*
 * Lists the user's cloud boxes with nickname and online state and marks one as current.
 * mCurrentPosition holds that choice; setCurrentPosition changes it only for an in-range index,
 * the getters read the box at it, and notifyDataSetChanged pulls it back inside the list when the
 * list shrinks, before redrawing.
 */
package com.n2.familycloud.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.UserData;

import java.util.List;

public class SelectCloudAdapter extends BaseAdapter {
	// 上下文
	private Context mContext;
	// 数据
	private List<UserData> mList;

	/**
	 * Defaults to the first box, so the getters return the first entry until another is chosen.
	 */
	private int mCurrentPosition = 0;

	/**
	 * 构造函数
	 */
	public SelectCloudAdapter(Context context, List<UserData> list) {
		this.mContext = context;
		this.mList = list;
	}

	/**
	 * 设置当前选择
	 */
	public void setCurrentPosition(int position) {
		if (null == mList || position < 0 || position >= mList.size()) {
			return;
		}

		mCurrentPosition = position;
		notifyDataSetChanged();
	}

	/**
	 * 获取当前盒子 jid
	 */
	public String getBoxJid() {
		// An empty or absent list yields null here, as the other getters yield null or false,
		// instead of indexing into it.
		if (null == mList || mList.size() == 0) {
			return null;
		}
		UserData mUserData = mList.get(mCurrentPosition);
		return mUserData.getJid();
	}

	/**
	 * 获取当前盒子 名字
	 */
	public String getBoxNickName() {
		if (null == mList || mList.size() == 0) {
			return null;
		}
		UserData mUserData = mList.get(mCurrentPosition);
		return mUserData.getNickName();

	}

	/**
	 * 获取当前盒子状态
	 */
	public boolean getOnlineState() {
		if (null == mList || mList.size() == 0) {
			return false;
		}
		UserData mUserData = mList.get(mCurrentPosition);
		return mUserData.getOnlineState();
	}

	@Override
	public void notifyDataSetChanged() {
		// Clamps to the last index when the list shrank: with current index 4 and a list cut to 3
		// boxes it becomes 2. An empty list leaves the index unchanged, which the getters allow
		// for by checking size first.
		if (null != mList && mList.size() > 0
				&& mCurrentPosition > mList.size() - 1) {
			mCurrentPosition = mList.size() - 1;
		}

		super.notifyDataSetChanged();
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

	@SuppressLint("NewApi")
	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {

		Holder holder;

		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_select_cloud, null);

			holder = new Holder();

			holder.name = (TextView) convertView
					.findViewById(R.id.item_cloud_user_name);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.item_cloud_not_been_selected);
			holder.state = (TextView) convertView
					.findViewById(R.id.item_cloud_user_state);
			convertView.setTag(holder);
		} else {

			holder = (Holder) convertView.getTag();

		}

		String name = mList.get(pos).getNickName();
		holder.name.setText(name);
		// Online boxes get the online label and one name color, offline ones the other label and
		// color.
		if (mList.get(pos).getOnlineState()) {
			holder.state.setText(mContext.getResources().getString(
					R.string.longin_online));
			holder.name.setTextColor(mContext.getResources().getColor(
					R.color.fragment_safebox_num_n));
		} else {
			holder.state.setText(mContext.getResources().getString(
					R.string.longin_unonline));
			holder.name.setTextColor(mContext.getResources().getColor(
					R.color.pic_time_line_nor));
		}
		// Only the current box shows the selected marker; every other row is set to the unselected
		// one, which a recycled row needs.
		if (mCurrentPosition == pos) {
			holder.imageView.setBackgroundResource(R.drawable.cloud_been_selected);
		} else {
			holder.imageView.setBackgroundResource(R.drawable.cloud_not_been_selected);
		}

		return convertView;

	}

	public static class Holder {
		public TextView name;
		public ImageView imageView;
		public TextView state;
	}
}
