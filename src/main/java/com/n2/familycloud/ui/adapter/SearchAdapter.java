/*
 * Backs a search result list of cloud items in one of two modes chosen by a flag. With the flag
 * off, each row has a tap-to-toggle selection icon, and a running count in mSelectCount is pushed
 * to the listener as (position, selected count, total) after each change; the bulk methods reset
 * or recount it. With the flag on, tapping a row saves that item's folder id, mount directory and
 * file id to the "n2_search" preferences and starts HomeActivity. Each row also shows name, size,
 * time and an icon chosen by file type.
 */
package com.n2.familycloud.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.db.DataType;
import com.n2.familycloud.inface.OnSelectCountListener;
import com.n2.familycloud.ui.HomeActivity;
import com.n2.familycloud.ui.util.CloudIconLoader;
import com.n2.familycloud.ui.util.FileIconManager;
import com.n2.familycloud.ui.util.StringUtils;
import com.n2.familycloud.xmpp.XmppInteractiveManager;

import java.util.List;

/**
 * 搜索界面适配器
 * 
 */
public class SearchAdapter extends BaseAdapter {

	private static final String TAG = "SearchAdapter";
	private Context mContext;
	private List<CloudObjectData> mList;
	private CloudIconLoader mCloudIconLoader;
	private OnSelectCountListener mOnSelectedCountListener;
	/**
	 * Number of selected items as last set or counted; a row tap only adds or subtracts one, so it
	 * stays right only if it matched the items before the tap.
	 */
	private int mSelectCount;



	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param list
	 * @param mXmppInteractiveManager
	 * @param mOnSelectedCountListener
	 */
	public SearchAdapter(Context context, List<CloudObjectData> list, XmppInteractiveManager mXmppInteractiveManager,
			OnSelectCountListener mOnSelectedCountListener) {

		this.mContext = context;
		this.mList = list;

		this.mCloudIconLoader = new CloudIconLoader(mContext);
		this.mOnSelectedCountListener = mOnSelectedCountListener;

	}

	/**
	 * 全选
	 */
	public void selectAll() {

		// Counts every item, not only newly selected ones, so with 5 items of which 2 were already
		// selected the count ends at 5.
		mSelectCount = 0;

		for (int i = 0; i < mList.size(); i++) {

			mSelectCount++;

			if (!mList.get(i).isSelected()) {

				mList.get(i).setSelected(true);
			}

		}

		// 计数回调
		if (null != mOnSelectedCountListener) {
			mOnSelectedCountListener.onSelectCount(0, mSelectCount, getCount());
		}
		notifyDataSetChanged();

	}
	
	/**
	 * 取消全选
	 */
	public void selectAllCancel() {

		// Every item ends unselected, so the reported count is 0 with the list size as total.
		mSelectCount = 0;

		for (int i = 0; i < mList.size(); i++) {

			if (mList.get(i).isSelected()) {

				mList.get(i).setSelected(false);
			}

		}

		// 计数回调
		if (null != mOnSelectedCountListener) {
			mOnSelectedCountListener.onSelectCount(0, mSelectCount, getCount());
		}
		notifyDataSetChanged();

	}

	/**
	 * 更新选中状态数据
	 */
	public void updateDataSelectChanged() {

		int selectCount = 0;

		// With no list there is nothing to count, and neither the stored count nor the listener is
		// touched.
		if (null != mList) {

			for (int i = 0; i < mList.size(); i++) {

				if (((CloudObjectData) mList.get(i)).isSelected()) {

					selectCount++;

				}

			}

		} else {
			return;
		}

		// Only recounts and reports; rows are not redrawn here, so a caller that changed
		// selections must refresh the list itself.
		mSelectCount = selectCount;

		if (null != mOnSelectedCountListener) {
			mOnSelectedCountListener.onSelectCount(0, mSelectCount, mList.size());
		}

	}

	/**
	 * 恢复选中状态
	 */
	public void restoreSelectState() {
		
		// Clears selections like selectAllCancel but sends no count to the listener.
		mSelectCount = 0;
		
		for (CloudObjectData data : mList) {
			
			if (data.isSelected()) {
				data.setSelected(false);
			}
		}
		
		notifyDataSetChanged();
		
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
	/**
	 * When true, rows act as links to the item's location instead of as selectable entries.
	 */
	private boolean flag=false;
	private SharedPreferences mSharedPreferences;
	public boolean isFlag() {
		return flag;
	}
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	/**
	 * Overrides the stored count and reports it without changing any item's selected state.
	 */
	public void setSelectCount(int selectCount){
		mSelectCount=selectCount;
		if (null != mOnSelectedCountListener) {
			mOnSelectedCountListener.onSelectCount(0, mSelectCount, getCount());
		}
	}
	@SuppressLint({ "ResourceAsColor", "InflateParams" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ConvertView mView;

		if (convertView == null) {

			mView = new ConvertView();

			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_catalog_file, null);

			mView.mImageView = (ImageView) convertView.findViewById(R.id.imageview_listview_item_file);
			mView.mTextViewName = (TextView) convertView.findViewById(R.id.textview_listview_item_file_name);
			mView.mTextViewTime = (TextView) convertView.findViewById(R.id.textview_listview_item_file_time_year);
			mView.mTextViewSize = (TextView) convertView.findViewById(R.id.textview_listview_item_file_size);

			mView.mSelectStateIV = (ImageView) convertView.findViewById(R.id.imageview_listview_item_catalog_file);
			mView.mRelativelayout=(RelativeLayout) convertView.findViewById(R.id.search_item_file_rl);
			convertView.setTag(mView);
		} else {
			mView = (ConvertView) convertView.getTag();
		}

		// Clears any image left from a recycled row before this row's icon or thumbnail is set.
		mView.mImageView.setImageDrawable(null);

		mView.mTextViewName.setText(mList.get(position).getName());
		mView.mTextViewSize.setText(StringUtils.fileSize(mList.get(position).getSize()));
		mView.mTextViewTime.setText(mList.get(position).getCTime());

		// 选择状态图片
		if(flag){
			mView.mSelectStateIV.setImageResource(R.drawable.catalog_more);
		}else {
			if (mList.get(position).isSelected()) {

				mView.mSelectStateIV.setImageResource(R.drawable.icon_file_select_s);

			} else {

				mView.mSelectStateIV.setImageResource(R.drawable.icon_file_select_n);
			}
		}
		if(flag){
			mView.mRelativelayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The item is read at tap time through the captured position, so the saved
					// values belong to whatever item sits at that index when the row is tapped.
					mSharedPreferences = mContext.getSharedPreferences("n2_search", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = mSharedPreferences.edit();
					editor.putInt("folderid", mList.get(position).getFolderID());
					editor.putString("mntdir", mList.get(position).getMntDir());
					editor.putInt("fileid", mList.get(position).getId());
					// commit writes the three values before the activity is started on the next
					// line.
					editor.commit();
					Intent in = new Intent(mContext, HomeActivity.class);
					mContext.startActivity(in);
				}
			});
		}else{
		mView.mSelectStateIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (((CloudObjectData) mList.get(position)).isSelected()) {

					((CloudObjectData) mList.get(position)).setSelected(false);
					((ImageView) view).setImageResource(R.drawable.icon_file_select_n);

					// Adjusts the count by one per tap: with 2 selected, deselecting this row
					// reports 1 and selecting it reports 3.
					mSelectCount--;

				} else {

					((CloudObjectData) mList.get(position)).setSelected(true);
					((ImageView) view).setImageResource(R.drawable.icon_file_select_s);
					
					mSelectCount++;

				}

				// 计数回调
				if (null != mOnSelectedCountListener) {
					// The tapped row's position is passed, whereas the bulk methods report
					// position 0.
					mOnSelectedCountListener.onSelectCount(position, mSelectCount, getCount());
				}

			}
			});}

		if (mList.get(position) instanceof CloudFileData) {

			CloudFileData file = (CloudFileData) mList.get(position);

			switch (file.getType()) {

			// Type 1 shows the audio icon and type 2 the video icon, each returning at once so the
			// document icon below does not replace it.
			case 1:
				mView.mImageView.setBackgroundResource(FileIconManager.getFileIcon(DataType.Audio, file.getName()));
				return convertView;

			case 2:
				mView.mImageView.setBackgroundResource(FileIconManager.getFileIcon(DataType.Video, file.getName()));
				return convertView;

			case 3:
				// Type 3 drops the old background and asks the loader for a thumbnail, then breaks
				// out to the document icon, which becomes the background behind the loaded image.
				mView.mImageView.setBackgroundDrawable(null);
				mCloudIconLoader.loadThumbnail(mList.get(position), mView.mImageView);
				break;

			default:
				break;
			}

			// 其他类型及图片都设置文档图标背景
			mView.mImageView.setBackgroundResource(FileIconManager.getFileIcon(DataType.Document, file.getName()));

		}

		return convertView;
	}

	/**
	 * Per-row view cache stored as the row's tag so getView reaches the views without searching
	 * again.
	 */
	class ConvertView {

		public RelativeLayout mRelativelayout;
		public ImageView mImageView;
		public TextView mTextViewName;
		public TextView mTextViewSize;
		public TextView mTextViewTime;
		public ImageView mSelectStateIV;

	}

}
