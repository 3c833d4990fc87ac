/*
 * Builds one zoomable image page per CloudObjectData for a gallery. Each getView inflates a fresh
 * page and asks the ThumbnailManager, sized to ImagePlayerActivity's static screen size, to fill
 * it. When loadThumbnail returns false, the caller's setThumbChange callback receives that
 * position. The list is held by reference, and positions double as item ids.
 */
package com.n2.familycloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.n2.familycloud.R;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.ui.ImagePlayerActivity;
import com.n2.familycloud.ui.util.CloudIconLoader;
import com.n2.familycloud.ui.util.ThumbnailManager;
import com.n2.familycloud.ui.view.MulitPointTouchImageView;
import com.n2.familycloud.xmpp.XmppInteractiveManager;

import java.util.List;

/**
 * Pages of the image player's gallery: each page is a zoomable image showing the box's screen-size
 * thumbnail (209), fitted to the screen by ThumbnailManager. The ThumbnailManager posts a
 * MessageEvent with the picture's cache path, which the player uses for its open-original button.
 * While a picture is still being fetched from the box the player is told through setThumbChange,
 * so it can show the small icon of that position meanwhile with its own CloudIconLoader (the one
 * passed here); ThumbnailManager reaches the box through the application's XmppInteractiveManager.
 */
public class GalleryAdapter extends BaseAdapter {
	private Context mContext;
	private List<CloudObjectData> mList;
	private setThumbChange mThumbChange;
	private ThumbnailManager mThumbnailManager;

	/**
	 * Callback for a page whose picture could not be shown at once; it receives the adapter
	 * position.
	 */
	public interface setThumbChange {
		void onThumbChange(int position);
	}

	public GalleryAdapter(Context context, List<CloudObjectData> list, XmppInteractiveManager xmppInteractiveManager,
			CloudIconLoader cloudIconLoader, setThumbChange thumbChange) {
		mContext = context;
		mList = list;
		mThumbChange = thumbChange;
		// Reads ImagePlayerActivity's static screen size once, at construction, so those fields
		// must be set before this adapter is built.
		mThumbnailManager = new ThumbnailManager(context, ImagePlayerActivity.screenWidth,
				ImagePlayerActivity.screenHeight);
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
		// convertView is ignored and a new page is inflated on every call, so a page never carries
		// over an image from another position.
		View itemView = LayoutInflater.from(mContext).inflate(R.layout.gallery_item, parent, false);
		MulitPointTouchImageView imageView = (MulitPointTouchImageView) itemView.findViewById(R.id.imgImageView);
		// The callback fires from inside getView, and can fire again each time the same position
		// is rebuilt.
		if (!mThumbnailManager.loadThumbnail(mList.get(position), imageView, mContext)) {
			mThumbChange.onThumbChange(position);
		}
		return itemView;
	}
}
