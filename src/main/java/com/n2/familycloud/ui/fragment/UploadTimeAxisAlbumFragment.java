/*
 * Lets the user browse local image albums and pick photos to upload, first as a list of albums and
 * then, after an album is tapped, as that album's photos in the same ListView. Album and photo
 * picks are mirrored into the UploadPathView selection through several OnSelectCountListener
 * callbacks, each reloading photo lists from HybroadMediaStoryDatabase by album name. The
 * select-all label's text doubles as state: onClick compares it with the choose_all and
 * choose_allCancel strings to decide which way to toggle. In safe-box mode, read from the static
 * flag when the view is built, picks show an add-to-safe-box bar whose button sends the selected
 * photos through the XMPP manager.
 */
package com.n2.familycloud.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.LocalFileData;
import com.n2.familycloud.data.LocalFolderData;
import com.n2.familycloud.data.LocalObjectData;
import com.n2.familycloud.db.HybroadDataBase;
import com.n2.familycloud.db.HybroadMediaStoryDatabase;
import com.n2.familycloud.inface.OnSelectCountListener;
import com.n2.familycloud.ui.adapter.UploadAlbumAdapter;
import com.n2.familycloud.ui.adapter.UploadAlbumPhotoAdapter;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.ui.util.ThumbnailLoader;
import com.n2.familycloud.ui.view.UploadPathView;

import java.util.List;

@SuppressLint("ValidFragment")
class UploadTimeAxisAlbumFragment extends UploadBaseFragment implements AdapterView.OnItemClickListener,OnSelectCountListener,android.view.View.OnClickListener {
	private UploadAlbumAdapter adapter;
	private ListView listView;
	private List<LocalObjectData> mList;
	private UploadPathView uploadPathView;
	private ThumbnailLoader thumbnailLoader;
	private UploadAlbumPhotoAdapter uploadAlbumPhotoAdapter;
	private TextView uploadFragment_no_photo;
	private List<LocalFileData> imageDataList;
	private LinearLayout mLlAddToSafeBox;
	/**
	 * Static, so it is shared by every instance and only takes effect for views built after it is
	 * set.
	 */
	private static Boolean mStartFragment = false; // 是否从保险箱开启
	private Button mAddToSafeBox; // 添加到保险箱
	/**
	 * True while the album list is shown; onItemClick sets it false once an album's photos replace
	 * the list.
	 */
	private boolean isBackLastFragment = true;
	private TextView textView_all;
	private ImageView mImageView;
	/**
	 * Reused scratch list, overwritten by both onSelectCount and onSelectCountListener on each
	 * call.
	 */
	private List<LocalFileData> list;

	public UploadTimeAxisAlbumFragment() {
		super();
	}

	/**
	 * Both views are used without null checks by initView and the selection callbacks, so they are
	 * expected to be supplied here.
	 */
	public UploadTimeAxisAlbumFragment(TextView textView,ImageView mImageView) {
		super();
		this.textView_all=textView;
		this.mImageView=mImageView;
	}

	public boolean getBackLastFragment() {
		return isBackLastFragment;
	}

	public void setBackLastFragment(boolean isBackLastFragment) {
		this.isBackLastFragment = isBackLastFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout_* attributes are not applied.
		View view = inflater.inflate(R.layout.fragment_image_time_album, null);
		initView(view);
		return view;
	}

	private void  initView(View view) {
		mLlAddToSafeBox = (LinearLayout) view.findViewById(R.id.UploadDocFragment_addToSafeBox_ll);
		uploadFragment_no_photo=(TextView) view.findViewById(R.id.uploadFragment_no_photo);
		mAddToSafeBox=(Button)view.findViewById(R.id.safeBox_addToSafeBox);
		mAddToSafeBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// imageDataList is only set in onItemClick, so this sends the photos of the album
				// currently open. Each remote path is the upload path plus the file name, e.g.
				// "/x/Pictures/" + "a.jpg".
				for (int j = 0; j < imageDataList.size(); j++) {
					if (imageDataList.get(j).isSelector() && imageDataList.get(j) instanceof LocalFileData) {
						
						mAppliation.getXmppInteractiveManager().sendMessageXpp(uploadPathView.getUploadPath() + imageDataList.get(j).getName(), imageDataList.get(j),true);
					}
				}
				ReminderToast.show(mContext, R.string.XMPP_uploadstart);
				// Clears the selection after queuing, so the bar hides and the path view forgets
				// the sent photos.
				setSelectAll(false);
			}
		});
		
		listView = (ListView) view.findViewById(R.id.listView_imageTime_uploadAlbum);
		uploadPathView = (UploadPathView) view.findViewById(R.id.uploadAlbumPathView_image);
		uploadPathView.setApplication(mAppliation);
		uploadPathView.setStype("album");
		uploadPathView.setTextString(getResources().getString(R.string.upload_path));
		uploadPathView.setmMessageFromFagmentInterface(mMessageFromFagmentInterface);
		uploadPathView.setTextView(textView_all);
		uploadPathView.setImageView(mImageView);
		thumbnailLoader = new ThumbnailLoader();
		
		// An empty album list leaves adapter null, which the refresh listener and onClick check
		// for.
		mList = HybroadMediaStoryDatabase.getImageAlbum(mContext);
		if(mList.size()>0){
			// Only safe-box mode hands the bar layout to the adapter; otherwise it gets null and
			// false.
			if(mStartFragment){
				adapter = new UploadAlbumAdapter(getActivity(), mList, uploadPathView, mLlAddToSafeBox, textView_all, mImageView, this, true);
			}else{
				adapter = new UploadAlbumAdapter(getActivity(), mList, uploadPathView, null, textView_all, mImageView, this, false);
			}
			listView.setAdapter(adapter);
			listView.setVisibility(View.VISIBLE);
			uploadFragment_no_photo.setVisibility(View.GONE);
		}else{
			listView.setVisibility(View.GONE);
			uploadFragment_no_photo.setVisibility(View.VISIBLE);
			uploadFragment_no_photo.setText(R.string.text_noUpload_music);
		}
		
		uploadPathViewListener();
		listView.setOnItemClickListener(this);
		textView_all.setOnClickListener(this);
	}

	//取消全选或全选
		public void setSelectAll(boolean state) {
			// Only entries that are selected and differ from state are changed, so with false
			// every selected photo is cleared. Needs onItemClick to have run, since it uses
			// imageDataList and uploadAlbumPhotoAdapter.
			int count = 0;
			for (int j = 0; j < imageDataList.size(); j++) {
				if (imageDataList.get(j).isSelector()&&imageDataList.get(j).isSelector() != state) {
					imageDataList.get(j).setIsSelector(state);
				} 
			}
			
			if (!state) {
				// A count of -1 makes onSelectCountListener remove every album's photos from the
				// path view; with true, count stays 0 and that listener does nothing.
				count = -1;
			}
			if (onSelectCountListener != null) {
				mLlAddToSafeBox.setVisibility(View.GONE);
				onSelectCountListener.onSelectCount(0, count, imageDataList.size());
			}
			
			uploadAlbumPhotoAdapter.notifyDataSetChanged();
		}
	
	private void uploadPathViewListener() {
		uploadPathView.setOnRefreshListener(new UploadPathView.OnRefreshListener() {

			@Override
			public void OnRefresh(boolean fresh) {
				// Rows are redrawn only when the path view asks and an album adapter exists.
				if (fresh && adapter != null) {
					adapter.notifyDataSetChanged();
				}

			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Target folder: an ice-box path ending in "<user>/" gets "Pictures/" appended; any other
		// path known to HybroadDataBase (folder ID above -1) is used as is; otherwise, or when
		// null, the user path plus "/Pictures/" is used.
		String path = mAppliation.getIceBoxPath();
		if (path != null) {
			if (path.endsWith(mAppliation.getUserName() + "/")) {
				uploadPathView.setUploadpath(path + "Pictures/");
			} else {
				if (HybroadDataBase.getFolderID(path) > -1) {
					uploadPathView.setUploadpath(path);
				} else {
					uploadPathView.setUploadpath(HybroadDataBase.getUserPath() + "/" + "Pictures/");
				}
			}
		} else {
			uploadPathView.setUploadpath(HybroadDataBase.getUserPath() + "/" + "Pictures/");
		}
	}

	/**
	 * Returns to the album list: clears every album flag and all path view selections, and
	 * rebuilds the adapter in non-safe-box mode.
	 */
	public void showAlbumUI() {
		for (int i = 0; i < mList.size(); i++) {
			mList.get(i).setIsSelector(false);
		}
		uploadPathView.removeSelectAll();
		adapter =new UploadAlbumAdapter(getActivity(), mList, uploadPathView,null, textView_all, mImageView, this, false);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position indexes mList because the album adapter is attached when this fires.
		String name = mList.get(position).getName();
		uploadPathView.setTextView(textView_all);
		uploadPathView.setImageView(mImageView);
		imageDataList=HybroadMediaStoryDatabase.getImageData(mContext, name);
		// In normal mode a positive count adds every selected photo of this album to the path
		// view; in safe-box mode it only shows the bar. A count of zero or less removes every
		// photo of the album by path.
		uploadAlbumPhotoAdapter = new UploadAlbumPhotoAdapter(imageDataList, mContext, thumbnailLoader, textView_all, mImageView, this, new OnSelectCountListener() {

			@Override
			public void onSelectCount(int position, int count, int maxCount) {
				for(int i =0;i<imageDataList.size();i++){					
					if (count >0) {
						if(mStartFragment){
							mLlAddToSafeBox.setVisibility(View.VISIBLE);
						}else{
							if(imageDataList.get(i).isSelector()){
								uploadPathView.addSelectData(imageDataList.get(i));
							}
						}
					} else {
						uploadPathView.removeSelectDataByPath(imageDataList.get(i).getPath());
					}
				}
			}
		});
		
		// Photo view hides the path view and select-all label, shows the image, and marks that
		// back should return to the album list.
		textView_all.setText(R.string.choose_all);
		uploadPathView.setVisibility(View.GONE);
		textView_all.setVisibility(View.GONE);
		mImageView.setVisibility(View.VISIBLE);
		listView.setAdapter(uploadAlbumPhotoAdapter);
		uploadAlbumPhotoAdapter.notifyDataSetChanged();
		setBackLastFragment(false);
	}

	// 设置是否从保险箱开启
		public static void isStartFromSafeBox(Boolean flag) {
			if (flag != mStartFragment) {
				mStartFragment = flag;
			}
		}

		@Override
		public void onSelectCount(int position, int count, int maxCount) {
			// list is reloaded for the album at this position on every call.
			// onSelectCountListener also overwrites it.
			list=HybroadMediaStoryDatabase.getImageData(getActivity(),((LocalFolderData) mList.get(position)).getName());
			// A selected album adds all its photos to the path view; a deselected one removes them
			// and hides the safe-box bar.
			if(mList.get(position).isSelector()){
				for(int i=0;i<list.size();i++){
					uploadPathView.addSelectData(list.get(i));
				}
			}else{
				mLlAddToSafeBox.setVisibility(View.GONE);
				for(int i=0;i<list.size();i++){
					uploadPathView.removeSelectData(list.get(i)) ;  
				}
			}
			
			// Label shows cancel when the adapter's count is a positive multiple of the album
			// count; e.g. 3 of 3 albums selected gives cancel, 2 of 3 gives choose all.
			if(adapter.mSelectorCount>0&&adapter.mSelectorCount%mList.size()==0){
				textView_all.setText(R.string.choose_allCancel);
			}else{
				textView_all.setText(R.string.choose_all);
			}
			
		}
		
    //全选或取消全选
		public void setSelectAll2(boolean state) {
			int count = 0;
			// Albums whose flag differs are flipped; albums already selected when selecting all
			// get their photos removed by path first, and the listener call below with count 1
			// adds every album's photos again.
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i).isSelector() != state) {
					mList.get(i).setIsSelector(state);
				} else {
					if(state){//当原来为全选,再次点击全选时移除列表 
						List<LocalFileData> list=HybroadMediaStoryDatabase.getImageData(getActivity(),((LocalFolderData) mList.get(i)).getName());
						for(int j=0;j<list.size();j++){
							uploadPathView.removeSelectDataByPath(list.get(j).getPath());
						}
					} 
				}
			}
			if (state) {
				count = 1;
			} else {
				count = -1;
			}
			if (onSelectCountListener != null) {
				onSelectCountListener.onSelectCount(0, count, mList.size());
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onClick(View v) {
			// Ignored when there are no albums, since adapter was never built.
			if (adapter == null) {
				return;
			}
			String newString=textView_all.getText().toString();
			if(newString.equals(getActivity().getString(R.string.choose_all))){
				setSelectAll2(true);
				// Keeps the adapter's count in step so the test in onSelectCount shows the cancel
				// label.
				adapter.mSelectorCount=mList.size();
			}
			
			if(newString.equals(getActivity().getString(R.string.choose_allCancel))){
				setSelectAll2(false);
				adapter.mSelectorCount=0;
			}
			
		}
		
		private OnSelectCountListener onSelectCountListener=new OnSelectCountListener() {

			@Override
			public void onSelectCount(int position, int count, int maxCount) {
				// Read before the loop so the setText calls inside it don't change the cancel test
				// below.
				String textviesaString=textView_all.getText().toString();
				for(int i=0;i<mList.size();i++){
					list= HybroadMediaStoryDatabase.getImageData(mContext,((LocalFolderData) mList.get(i)).getName());
					for(int j=0;j<list.size();j++){
						// A positive count adds every photo of every album and shows the cancel
						// label; a negative count removes them all and, if the label was cancel on
						// entry, resets it, hides it and shows the image; zero changes nothing.
						if(count>0){
							uploadPathView.addSelectData(list.get(j));
							textView_all.setText(R.string.choose_allCancel);
						}else if(count<0){
							uploadPathView.removeSelectDataByPath(list.get(j).getPath());
							if(textviesaString.equals(mContext.getString(R.string.choose_allCancel))){
								textView_all.setText(R.string.choose_all);
								textView_all.setVisibility(View.GONE);
								mImageView.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			
			}
		};
	
}
