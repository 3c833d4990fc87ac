/*
 * Lists photo albums grouped by the shooting device and, after one is tapped, that device's images
 * on a time axis. mDeviceFlag picks the mode: true loads device groups from N2Database and starts
 * an ObtainCountThread, whose message 0 to mHandler draws the album adapter. False loads images
 * for mSelectDeviceName and shows a LibImageTimeAxisAdapter. Back returns from image mode to
 * device mode. Selection, removal and selected-item queries all go to whichever adapter matches
 * the current mode. updateData reloads on type 324 and sends other changes through one shared
 * UpdateUIUtils.
 */
package com.n2.familycloud.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.CloudFolderFileData;
import com.n2.familycloud.data.CloudImageData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.data.ImageGroupData;
import com.n2.familycloud.db.DataType;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.db.ObtainCountThread;
import com.n2.familycloud.inface.OnSelectCountListener;
import com.n2.familycloud.thread.ReadImageThread;
import com.n2.familycloud.ui.adapter.DeviceImageAlbumAdapter;
import com.n2.familycloud.ui.adapter.LibImageTimeAxisAdapter;
import com.n2.familycloud.ui.util.RefreshDatabaseForSambaUtil;
import com.n2.familycloud.ui.util.UpdateUIUtils;
import com.n2.familycloud.ui.view.AutoListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：相册分类界面
 */
@SuppressLint("SimpleDateFormat")
public class ImageDeviceFragment extends XMPPFragment implements ImageGroupData.LoadMoreCallBack {
	private static final String TAG = "ImageDeviceFragment";
	private static final boolean BUG=true;
	private Context mContext;
	private List<ImageGroupData> mImageList;
	private List<CloudObjectData> mList;
	private AutoListView mListView;
	private TextView text;
	private DeviceImageAlbumAdapter mAdapterAlbum;
	private LibImageTimeAxisAdapter mAdapterTime;
	private ObtainCountThread mObtainCountThread;
	private ReadImageThread mReadImageThread;
	/**
	 * Display name of the tapped device folder, used as the filter when loading images.
	 */
	private String mSelectDeviceName=null;
	private UpdateUIUtils mUpdateUIUtils=null;
	private List<CloudObjectData> mUpdateList;
	/**
	 * true shows the device list with the album adapter; false shows one device's images with the
	 * time-axis adapter.
	 */
	private boolean mDeviceFlag=true;
	private OnSelectCountListener mOnSelectCountListener;
	
	/**
	 * The host activity must implement OnSelectCountListener; otherwise attaching fails with a
	 * ClassCastException naming the activity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try{
			mOnSelectCountListener = (OnSelectCountListener) activity;
		}catch(ClassCastException e){
			throw new ClassCastException(activity.toString()+ " must implement OnSelectCountListener");
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lib_image_devicelayout, null);
		mContext = view.getContext();
		setUpView(view);
		return view;
	}
	
	@Override
	public void onStart() {
		// Every start clears the shown data and reloads in the current mode.
		super.onStart();
		releaseData();
		initData();
	}
	
	public void setUpView(View view){
		mListView = (AutoListView) view.findViewById(R.id.image_device_gridview);
		text=(TextView)view.findViewById(R.id.libimage_refresh_text);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int pos,long id) {
				// the list has a header row at position 0
				int position=pos-1;
				// Rows outside the list are ignored; the header at pos 0 gives -1.
				if (mList==null||position<0||position>=mList.size()) {
					return;
				}
				// Only folder entries open a device; other items do nothing on tap.
				if (mList.get(position) instanceof CloudFolderFileData) {
					mSelectDeviceName=((CloudFolderFileData) mList.get(position)).getDisplayName();
					mDeviceFlag=false;
					initData();
				}
			}
		});
		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Asks for a database refresh and ends the refresh spinner at once,
						// without waiting for the result.
						RefreshDatabaseForSambaUtil refresh=new RefreshDatabaseForSambaUtil(mContext, mAppliation);
						refresh.requestdifferDabase();
						mListView.setRefreshFinish();
					}
				});
				
	
	}

	@SuppressLint("SimpleDateFormat")
	public void updateUI(){
		//更新UI如果为0则显示没有图片 否则显示图片列表
		if (mDeviceFlag) {
			if (mList.size()==0) {
				text.setVisibility(View.VISIBLE);
			} else {
				text.setVisibility(View.GONE);
				mAdapterAlbum=new DeviceImageAlbumAdapter(mContext, mList,mOnSelectCountListener);
				mListView.setAdapter(mAdapterAlbum);
			}
		} else {
			
			mAdapterTime=new LibImageTimeAxisAdapter(mContext, mImageList,mAppliation.getXmppInteractiveManager(),mOnSelectCountListener,this);
			mListView.setAdapter(mAdapterTime);
		}
	}
	
	public void initData() {
		// Does nothing until the list view exists, that is before onCreateView.
		if (mListView != null) {
			// Signals any running loader thread to stop and drops it before starting a new load.
			if (mObtainCountThread != null) {
				mObtainCountThread.setStopState();
				mObtainCountThread=null;
			}
			if (mReadImageThread != null) {
				mReadImageThread.setStopState();
				mReadImageThread=null;
			}
			if (mOnSelectCountListener!=null) {
				// Reports zero selected, since the adapter about to be built starts with no
				// selection.
				mOnSelectCountListener.onSelectCount(0, 0, 0);
			}
			if (mDeviceFlag) {
				if (mImageList!=null&&mImageList.size()>0) {
					mImageList=null;
					mAdapterTime=null;
				}
				// Device groups are read synchronously; the count thread gets mHandler, whose
				// message 0 then draws the list.
				mList=N2Database.getGroupData(DataType.Image.ordinal(), CloudFolderFileData.GroupType.ShootDevice);
				mObtainCountThread=new ObtainCountThread(mList, mHandler);
				mObtainCountThread.start();
			} else {
				getDataByDB();
			}
		}
	}
	
	@Override
	public boolean onKeyBack() {
		boolean is = true;
		if (!mDeviceFlag) {
			mDeviceFlag=true;
			initData();
		} else {
			is = false;
		}
		return is;
	}

	public void getDataByDB(){
		// Drops the device list and its adapter when switching to the image view.
		if (mList!=null&&mList.size()>0) {
			mList=null;
			mAdapterAlbum=null;
		}
		// Loads images filtered only by the selected device name, with the other filters left as
		// null and -1.
		mImageList=N2Database.getImageData(null, -1, null, null, mSelectDeviceName);
		updateUI();
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what==0) {
				updateUI();
			}
		}
	};
	
	/**
	 * Stops both loader threads, then, if the current mode has rows, swaps in empty lists and
	 * adapters and sets the current mode's adapter, so old rows are not shown while reloading.
	 */
	public void releaseData(){
		if (mReadImageThread != null) {
			mReadImageThread.setStopState();
			mReadImageThread=null;
		}
		if (mObtainCountThread != null) {
			mObtainCountThread.setStopState();
			mObtainCountThread=null;
		}
		if (mDeviceFlag) {
			if (mList!=null&&mList.size()>=1) {
				if (mImageList!=null&&mImageList.size()>0) {
					mImageList=new ArrayList<ImageGroupData>();
					mAdapterTime= new LibImageTimeAxisAdapter(mContext, mImageList,mAppliation.getXmppInteractiveManager(),mOnSelectCountListener,this);
				}
				if (mList!=null&&mList.size()>0) {
					mList=new ArrayList<CloudObjectData>();
					mAdapterAlbum=new DeviceImageAlbumAdapter(mContext, mList,mOnSelectCountListener);
				}
				if (mDeviceFlag) {
					mAdapterTime=null;
					mListView.setAdapter(mAdapterAlbum);
				} else {
					mAdapterAlbum=null;
					mListView.setAdapter(mAdapterTime);
				}
			}
		} else {
			if (mImageList!=null&&mImageList.size()>=1) {
				if (mImageList!=null&&mImageList.size()>0) {
					mImageList=new ArrayList<ImageGroupData>();
					mAdapterTime= new LibImageTimeAxisAdapter(mContext, mImageList,mAppliation.getXmppInteractiveManager(),mOnSelectCountListener,this);
				}
				if (mList!=null&&mList.size()>0) {
					mList=new ArrayList<CloudObjectData>();
					mAdapterAlbum=new DeviceImageAlbumAdapter(mContext, mList,mOnSelectCountListener);
				}
				if (mDeviceFlag) {
					mAdapterTime=null;
					mListView.setAdapter(mAdapterAlbum);
				} else {
					mAdapterAlbum=null;
					mListView.setAdapter(mAdapterTime);
				}
			}
		}
	}

	
	/**
	 * The adapter for the current mode must already exist.
	 */
	public void selectAll(boolean add) {
		if (mDeviceFlag) {
			mAdapterAlbum.setSelectAll(add);
		} else {
			mAdapterTime.selectAll(add);
		}
	}
	
	public void remove(List<CloudObjectData> objectList) {
		if (objectList!=null) {
			if (mDeviceFlag) {
				mList.removeAll(objectList);
				mAdapterAlbum.notifyDataSetChanged();
			} else {
				// In image mode only the first group's image list is searched, and items are
				// matched by id.
				if (mImageList.size()>0) {
					for (int i = 0; i < objectList.size(); i++) {
						List<CloudImageData> list =mImageList.get(0).getList();
						if (list!=null&&list.size()>0) {
							for (int j = 0; j < list.size(); j++) {
								if (objectList.get(i).getId()==list.get(j).getId()) {
									list.remove(j);
								}
							}
						}
						
						
					}
				}
				mAdapterTime.notifyDataSetChanged();
			}
		}
		// Selection is cleared after every removal, even when objectList is null.
		selectAll(false);
	}
	
	public List<CloudObjectData> getSelectData(){
		if (mDeviceFlag) {
			return mAdapterAlbum.getSelectData();
		} else {
			return mAdapterTime.getSelectData();
		}
	}

	@Override
	public void onLoadMore(int persition) {
		// Loads more images for the group at that index, delivering them to the time-axis
		// adapter's handler.
		N2Database.getImageGroupData(0,mImageList.get(persition),true,mAdapterTime.getHandler());
	}
	
	@Override
	public void updateData(int type, List<CloudObjectData> list) {
		super.updateData(type, list);
		// Type 324 reloads everything on the UI thread; mContext must be an Activity for this
		// cast.
		if (type==324) {
			((Activity)mContext).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					initData();
				}
			});
		} else {
			// Keeps the latest change list for the callbacks; UpdateUIUtils is built once and
			// reused.
			mUpdateList = list;
			if (mUpdateUIUtils==null) {
				mUpdateUIUtils=new UpdateUIUtils(new UpdateUIUtils.UpdateResult() {
					
					@Override
					public void onResult() {
						initData();
						selectAll(false);
					}
					
					@Override
					public void onResult(Object object) {
						if (UpdateUIUtils.ifMeetUpdateCondiction(mUpdateList, DataType.Image)) {
							if (mImageList==object) {
								initData();
							}
						}
					}
					
					@Override
					public void onResult(int position, Object image) {
						if (image==mImageList) {
							// COUNT_SEVEN groups reload with false, all others with true.
							if (mImageList.get(position).getImageType()==ImageGroupData.ImageGroupType.COUNT_SEVEN) {
								N2Database.getImageGroupData(0,mImageList.get(position),false,mAdapterTime.getHandler());
							} else {
								N2Database.getImageGroupData(0,mImageList.get(position),true,mAdapterTime.getHandler());
							}
						}
					}
				});
			}
			// Device mode updates the group list; image mode passes both the image groups and the
			// changed items.
			if (mDeviceFlag) {
				mUpdateUIUtils.update(type, mListView,mList);
			} else {
				mUpdateUIUtils.updateImage(type, mListView, mImageList, list);
			}
		}
		
	}
}
