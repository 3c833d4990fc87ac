/*
 * Binds a list of local albums to grid cells, each showing an album name, its item count and up to
 * four thumbnails loaded through one shared ThumbnailLoader. getView inflates item_picture_album
 * only for a new cell and caches its child views in a ContentView tag. On every bind it moves the
 * thumbnail block to the right edge for even positions and to the left edge for odd ones. Only
 * items that are LocalFolderData get text and thumbnails.
 */
package com.n2.familycloud.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.LocalFolderData;
import com.n2.familycloud.data.LocalObjectData;
import com.n2.familycloud.ui.util.ThumbnailLoader;

import java.util.List;

/**
 * @description: 手机相册文件集合适配器
 */
public class ImageAlbumAdapter extends BaseAdapter {

	private final static String TAG = ImageAlbumAdapter.class.getSimpleName();

	private Context mContext;
	/**
	 * Held by reference; getCount, getItem and getView read it directly, and the constructor's
	 * size log needs it to be non-null.
	 */
	private List<LocalObjectData> mList;
	private ThumbnailLoader mThumbnailLoader;

	public ImageAlbumAdapter(Context context, List<LocalObjectData> list) {
		super();
		mContext = context;
		// One loader serves every cell this adapter binds.
		mThumbnailLoader = new ThumbnailLoader();
		mList = list;

		Log.i(TAG, "Bucket count: " + mList.size());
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContentView cv;
		if (convertView == null) {
			cv = new ContentView();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_picture_album, null);
			cv.imageLayout = (RelativeLayout) convertView
					.findViewById(R.id.image_album_image_layout);
			cv.imageView[0] = (ImageView) convertView
					.findViewById(R.id.iv_item_pic_one);
			cv.imageView[1] = (ImageView) convertView
					.findViewById(R.id.iv_item_pic_two);
			cv.imageView[2] = (ImageView) convertView
					.findViewById(R.id.iv_item_pic_three);
			cv.imageView[3] = (ImageView) convertView
					.findViewById(R.id.iv_item_pic_four);
			cv.albumName = (TextView) convertView
					.findViewById(R.id.tv_item_image_albumname);
			cv.albumSize = (TextView) convertView
					.findViewById(R.id.tv_item_image_count);
			convertView.setTag(cv);
		} else {
			cv = (ContentView) convertView.getTag();
		}

		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) cv.imageLayout
				.getLayoutParams();
		// Example: position 0 aligns right, position 1 left and position 2 right again, so
		// neighbouring cells mirror each other.
		if (position % 2 == 0) { // 偶数
			// Both rules are set on every bind because a recycled cell still carries the rules
			// from its previous position; resetting the opposite rule to 0 keeps right and left
			// from both being active.
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
		} else {
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		}

		cv.imageLayout.setLayoutParams(params);

		if (mList.get(position) instanceof LocalFolderData) {
			LocalFolderData lfd = (LocalFolderData) mList.get(position);

			cv.albumName.setText(lfd.getName());

			cv.albumSize.setText(lfd.getCount() + "");

			List<String> list = lfd.getThumbnails();
			// Stops at four because ContentView holds exactly four image views; an album with two
			// thumbnails fills only slots 0 and 1.
			for (int i = 0; i < list.size() && i < 4; i++) {
				mThumbnailLoader.disPlayImage(list.get(i), cv.imageView[i]);
			}
		}

		return convertView;
	}

	class ContentView {
		public TextView albumName;
		public TextView albumSize;
		public ImageView[] imageView;
		public RelativeLayout imageLayout;
		{
			// The instance initializer sizes the array for the four ids looked up in getView,
			// indexed 0 to 3.
			imageView = new ImageView[4];
		}
	}
}
