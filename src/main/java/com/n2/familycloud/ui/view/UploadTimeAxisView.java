/*
 * Shows phone media for upload in a pull-to-refresh list, either directly or, in album mode, first
 * as a list of image albums and then as the images of the chosen album. The album flag is fixed at
 * construction, and mAlbum holds the current level: null means the album list, and a name means
 * that album's images. Item clicks, back presses and refreshes all change or reload the level
 * through initData. Selection and reading the selection follow the same level, going either to the
 * album adapter or to the image data manager.
 */
package com.n2.familycloud.ui.view;

import a_vcard.android.util.Log;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.n2.familycloud.R;
import com.n2.familycloud.data.LocalFileData;
import com.n2.familycloud.data.LocalObjectData;
import com.n2.familycloud.db.N2MediaStoryDatabase;
import com.n2.familycloud.inface.OnSelectCountListener;
import com.n2.familycloud.ui.adapter.UploadAlbumAdapter;
import com.n2.familycloud.ui.image.IDataManager;
import com.n2.familycloud.ui.image.PhoneImageAdapter;
import com.n2.familycloud.ui.image.PhoneImageDataManager;
import com.n2.familycloud.utils.Constants;

import java.util.List;

public class UploadTimeAxisView extends RelativeLayout implements
		AdapterView.OnItemClickListener
{
	private final static boolean IBUG = true;
	private final static String TAG = "UploadTimeAxisView";
	private UploadAlbumAdapter mAlbumAdapter;
	/**
	 * Fixed at construction; when true the view starts at the album list instead of the images.
	 */
	private final boolean mAlbumFlag;
	private List<LocalObjectData> mAlbumList;
	private AutoListView mListView;
	private OnSelectCountListener mOnSelectCountListener;
	private int mType = 0;
	/**
	 * Null while the album list is shown in album mode; set to an album name once one is tapped.
	 */
	private String mAlbum = null;
	private final IDataManager mIDataManager;

	public UploadTimeAxisView(Context context, int type, boolean album,
			OnSelectCountListener onSelectCountListener)
	{
		super(context);
		mType = type;
		mAlbumFlag = album;
		mIDataManager = new PhoneImageDataManager(context,
				onSelectCountListener);
		mOnSelectCountListener = onSelectCountListener;
		// initView must run first because initData sets the adapter on the list it finds.
		initView();

		// Only non-album image views load at once; other views show nothing until initData is
		// called or the list is refreshed.
		if (!mAlbumFlag && mType == Constants.CLASSIFY_IMG)
			initData();
	}

	public UploadTimeAxisView(Context context, int type,
			OnSelectCountListener onSelectCountListener)
	{
		this(context, type, false, onSelectCountListener);
	}

	private void initView()
	{
		inflate(getContext(), R.layout.view_upload_time_axis, this);
		mListView = (AutoListView) findViewById(R.id.listview_upload_image);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				initData();
				mListView.setRefreshFinish();
			}
		});
	}

	public void initData()
	{
		// Images are shown outside album mode or once an album is chosen; otherwise the album list
		// is rebuilt from the database.
		if ((!mAlbumFlag) || (mAlbum != null))
		{
			mIDataManager.setDisplayModel(mType, mAlbum, -1);
			if (mListView != null)
			{
				PhoneImageAdapter localPhoneImageAdapter = (PhoneImageAdapter) mIDataManager
						.getAdapter();
				localPhoneImageAdapter.setMap();
				mListView.setAdapter(mIDataManager.getAdapter());
			}

		} else
		{
			mAlbumList = N2MediaStoryDatabase.getImageAlbum(getContext());
			mAlbumAdapter = new UploadAlbumAdapter(getContext(), mAlbumList,
					mOnSelectCountListener);
			mListView.setAdapter(mAlbumAdapter);
		}
	}

	public void selectAll(boolean select)
	{
		// At the album level, selection goes to the album adapter; at the image level it goes
		// through the data manager.
		if ((mAlbumFlag) && (mAlbum == null))
			mAlbumAdapter.selectAll(select);
		else
		{
			mIDataManager.removeSelectData(true);
		}

	}

	@SuppressWarnings("unchecked")
	public List<LocalFileData> getSelectData()
	{
		if ((mAlbumFlag) && (mAlbum == null))
			return mAlbumAdapter.getSelectData();

		return (List) mIDataManager.getSelectData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Converts the list position into a data index past the header rows, e.g. position 3 with
		// one header gives index 2.
		int i = position - mListView.getHeaderViewsCount();
		Log.i(TAG, "onItemClick");
		if ((!mAlbumFlag) || (mAlbum != null))
		{
			mIDataManager.click(i, mListView, view);
		} else
		{
			// Tapping an album moves to the image level, so the following initData builds the
			// image adapter for that album.
			mAlbum = ((LocalObjectData) mAlbumList.get(i)).getName();
			initData();
		}
	}

	public void recyleData()
	{
		// The album list exists only in album mode after initData has built it.
		if ((mAlbumFlag) && (this.mAlbumList != null))
		{
			this.mAlbumList.clear();
			this.mAlbumAdapter.notifyDataSetChanged();
		}
		this.mIDataManager.recycleAll();
	}

	public boolean keyBack()
	{
		boolean back = false;
		// Returns true only when it stepped back from an album's images to the album list, so the
		// caller handles the back press in every other case.
		if ((this.mAlbumFlag) && (this.mAlbum != null))
		{
			back = true;
			this.mAlbum = null;
			initData();
		}
		return back;
	}
}
