/*
 * Shows local album folders as a selectable list for upload. Each folder row shows its name, its
 * item count, a stack drawable chosen by that count, and a cover taken from the first image the
 * media database returns for the folder. Selection lives in each item's selector flag inside the
 * shared list. The per-row check icon and selectAll flip those flags, report the total selected
 * file count to the listener, and redraw. getSelectData expands selected folders into their image
 * files by querying the database by folder name, and adds selected plain files directly.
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
import com.n2.familycloud.data.LocalFileData;
import com.n2.familycloud.data.LocalFolderData;
import com.n2.familycloud.data.LocalObjectData;
import com.n2.familycloud.db.N2MediaStoryDatabase;
import com.n2.familycloud.inface.OnSelectCountListener;
import com.n2.familycloud.ui.util.ThumbnailLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 相机本地列表适配器
 *
 */
public class UploadAlbumAdapter extends BaseAdapter {
	private static final String TAG = "UploadAlbumAdapter";
	private Context mcContext;
	private List<LocalObjectData> mList;
	private OnSelectCountListener mOnSelectCountListener;

	public UploadAlbumAdapter(Context context, List<LocalObjectData> list,OnSelectCountListener onSelectCountListener) {
		mcContext = context;
		mList = list;
		mOnSelectCountListener = onSelectCountListener;
	}

	/**
	 * Counts files rather than rows: a selected folder adds its stored count and any other
	 * selected item adds one, so a selected folder of 5 plus one selected file gives 6.
	 */
	private int getSelectCount(){
		int selectCount=0;
		for (int i=0;i<mList.size();i++) {
			if (mList.get(i).isSelector()) {
				if(mList.get(i) instanceof LocalFolderData){
					LocalFolderData localFolderData=(LocalFolderData)mList.get(i);
					selectCount +=localFolderData.getCount();
				}else {
					selectCount++;
				}
			}
		}
		return selectCount;
	}

	/**
	 *
	 * @方法说明：得到所有被选中的文件
	 * @方法名称：getSelectData
	 * @返回值：List<LocalFileData>
	 */
	public List<LocalFileData> getSelectData(){
		// Rebuilt on every call from the current flags; folder contents come from a fresh database
		// query by folder name, and selected items of any other type are skipped.
		List<LocalFileData> listChoose = new ArrayList<>();
		for (int i=0;i<mList.size();i++) {
			if (mList.get(i).isSelector()) {
				if(mList.get(i) instanceof LocalFolderData){
					LocalFolderData data=(LocalFolderData) mList.get(i);
					listChoose.addAll(N2MediaStoryDatabase.getImageData(mcContext, data.getName()));
				}else if(mList.get(i) instanceof LocalFileData){
					listChoose.add((LocalFileData) mList.get(i));
				}
			}
		}
		return listChoose;
	}

	public void selectAll(boolean isSelect){
		for (int i = 0; i < mList.size(); i++) {
			// Only items whose flag differs are changed, which gives the same end state while
			// skipping redundant setter calls.
			if (mList.get(i).isSelector() != isSelect) {
				mList.get(i).setIsSelector(isSelect);
			}
		}

		if (mOnSelectCountListener!=null) {
			// Position 0 is passed because no single row triggered this change; the count is
			// file-level, as computed by getSelectCount.
			mOnSelectCountListener.onSelectCount(0,getSelectCount(),mList.size());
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mcContext).inflate(
					R.layout.image_time_album_item, null);
			holder = new ViewHolder();
			holder.imageView_timeAlum_select = (ImageView) convertView
					.findViewById(R.id.imageView_timeAlum_select);
			holder.imageView_timeAlbum = (ImageView) convertView
					.findViewById(R.id.imageView_timeAlbum);
			holder.imageView_timeAlbum_back = (ImageView) convertView
					.findViewById(R.id.imageView_timeAlbum_back);
			holder.textView_albumName = (TextView) convertView
					.findViewById(R.id.textView_albumName);
			holder.textView_albumSize = (TextView) convertView
					.findViewById(R.id.textView_albumSize);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LocalObjectData localObjectData=mList.get(position);
		if (localObjectData instanceof LocalFolderData) {
			LocalFolderData localFolderData = (LocalFolderData) localObjectData;
			// A folder with a null name keeps count 0, leaves both text views as they were, and
			// falls through to the third stack drawable.
			int count = 0;
			if (localFolderData.getName() != null) {
				count = localFolderData.getCount();
				holder.textView_albumName.setText(localFolderData.getName());
				holder.textView_albumSize.setText(count + "");
			}

			// Counts 1 and 2 pick matching stack drawables; 0 and anything from 3 up share
			// catalog_folder3.
			if (count == 1) {
				holder.imageView_timeAlbum_back
						.setBackgroundResource(R.drawable.catalog_folder1);
			} else if (count == 2) {
				holder.imageView_timeAlbum_back
						.setBackgroundResource(R.drawable.catalog_folder2);
			} else {
				holder.imageView_timeAlbum_back
						.setBackgroundResource(R.drawable.catalog_folder3);
			}
			// 需要显示的相册文件夹列表的地址
			List<LocalFileData> mContext = N2MediaStoryDatabase
					.getImageData(mcContext,
							((LocalFolderData) mList.get(position)).getName());
			// The first image of the folder is the cover; a folder with no images shows none.
			ThumbnailLoader imageLoader = new ThumbnailLoader();
			// The folder's images are queried from the database on every bind, and clearing the
			// drawable when the list is empty stops a recycled row from showing another folder's
			// cover.
			if (!mContext.isEmpty()) {
				imageLoader.disPlayImage(
						(LocalFileData) mContext.get(0),
						holder.imageView_timeAlbum);
			} else {
				holder.imageView_timeAlbum.setImageDrawable(null);
			}
			if (localFolderData.isSelector()) {
				holder.imageView_timeAlum_select
						.setBackgroundResource(R.drawable.icon_file_select_s);
			} else {

				holder.imageView_timeAlum_select
						.setBackgroundResource(R.drawable.icon_file_select_n);
			}
		}

		// The listener is attached for every row type and replaced on each bind, so a recycled
		// view toggles the item at its current position.
		holder.imageView_timeAlum_select
				.setOnClickListener(new OnSelectListener(position));
		return convertView;
	}

	class ViewHolder {
		private ImageView imageView_timeAlum_select;// 选择标志
		private ImageView imageView_timeAlbum;// 封面图片
		private ImageView imageView_timeAlbum_back;// 封面标志图片
		private TextView textView_albumName;
		private TextView textView_albumSize;
	}

	private class OnSelectListener implements View.OnClickListener {
		private int position;

		public OnSelectListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			// Only this item's flag is flipped; the listener then gets the clicked position, the
			// new file-level selected count and the row total.
			boolean isSelect=mList.get(position).isSelector();
			mList.get(position).setIsSelector(!isSelect);
			if (mOnSelectCountListener!=null) {
				mOnSelectCountListener.onSelectCount(position,getSelectCount(),mList.size());
			}
			notifyDataSetChanged();
		}
	}

}
