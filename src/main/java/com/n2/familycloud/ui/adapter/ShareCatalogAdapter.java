/*
 * Binds a list of share records to rows that each show a title, a trimmed time and a horizontal
 * strip of file tiles, one tile per file in the record. Tile views live inside the row's
 * LinearLayout and are reused: checkChildCount grows the strip with buildView and hides surplus
 * tiles, then initializationData fills each visible tile and sets its download-state icon. Every
 * tile carries its index as a tag, and one click listener per row combines that index with the row
 * position to find the file. A click either opens an already downloaded copy, recording it in the
 * recent-files table, or, once storage permission is granted, marks the file selected, stores a
 * local download record and sends a download message through the application's XMPP manager.
 */
package com.n2.familycloud.ui.adapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudAudioData;
import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.data.CloudImageData;
import com.n2.familycloud.data.CloudShareData;
import com.n2.familycloud.data.CloudVideoData;
import com.n2.familycloud.db.DataType;
import com.n2.familycloud.db.HDatabase;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.db.N2SQLiteHelper;
import com.n2.familycloud.ui.util.CallOtherOpenFile;
import com.n2.familycloud.ui.util.DownloadUtil;
import com.n2.familycloud.ui.util.FileIconManager;
import com.n2.familycloud.ui.util.ThumbnailManager;
import com.n2.familycloud.ui.view.ShareFromMePopWindow;
import com.n2.familycloud.xmpp.XmppInteractiveManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressWarnings("deprecation")
public class ShareCatalogAdapter extends BaseAdapter{

	private static final String TAG = "ShareCatalogAdapter";

	private LayoutInflater mInflater;
	/**
	 * Read live on every getCount, getView and click, so the caller must call notifyDataSetChanged
	 * after changing it; click listeners index into it with row positions captured when the row
	 * was bound.
	 */
	private List<CloudShareData> mList;
	private Context mContext = null;
	/**
	 * True shows the owner's avatar and puts the name before the count text; false hides the
	 * avatar and puts the recipient's name after the count text.
	 */
	private boolean mShareMine = false;
	private int mItemWidth;
	private int mItenMargin;
	private ThumbnailManager mThumbnailManager = null;
	private ShareFromMePopWindow mShareFromMePopWindow = null;
	private N2SQLiteHelper mHelper = null;
	private HybroadApplication mAppliation;
	
	public ShareCatalogAdapter(Context mContext, List<CloudShareData> mList, XmppInteractiveManager xmppManager, boolean shareMine,ShareFromMePopWindow shareFromMePopWindow,HybroadApplication application) {
		super();
		this.mContext = mContext;
		mInflater = LayoutInflater.from(this.mContext);
		this.mList = mList;
		mShareFromMePopWindow = shareFromMePopWindow;
		this.mShareMine = shareMine;
		mAppliation=application;
		mHelper = N2SQLiteHelper.getIntance(mContext);
		mItemWidth = (int) mContext.getResources().getDimension(R.dimen.share_gride_width);
		mItenMargin = (int)mContext.getResources().getDimension(R.dimen.share_gride_margin);
		int height = (int) mContext.getResources().getDimension(R.dimen.share_gride_height);
		// Thumbnails are requested at the tile's grid width and height taken from the dimension
		// resources.
		mThumbnailManager = new ThumbnailManager(mContext, mItemWidth, height, false);
	}
	
	
	
	/**
	 * Expects linear to hold only tiles created by buildView, so child i is tile i with tag i. The
	 * download icon has three states checked in order: a file already present at the download path
	 * wins, then the selected flag (set when onClick queues a download), then the plain download
	 * icon.
	 */
	private void initializationData(List<CloudFileData> data, LinearLayout linear, int position) {
		checkChildCount(linear, data == null ? 0 : data.size());
		if (data != null) {
			OnScrollViewItemClickListener listener = new OnScrollViewItemClickListener(position);
			for(int i=0; i< data.size(); i++) {
				LinearLayout layout = (LinearLayout) linear.getChildAt(i);
				layout.setOnClickListener(listener);
				TextView textview = (TextView) layout.findViewById(R.id.share_gridview_name);
				textview.setText(data.get(i).getName());
				
				ImageView iv_btn = (ImageView) layout.findViewById(R.id.share_download_btn);
				CloudFileData mShardFileData = data.get(i);
				String filePath = DownloadUtil.getDownloadPath(mContext, mShardFileData);
				Log.e(TAG, "initializationData--data exists ? :" + (filePath != null && new File(filePath).exists()) );
				if(filePath!=null && new File(filePath).exists()){
					iv_btn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.btn_share_download_conplete));
				}else if(mShardFileData.isSelected()){
					iv_btn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.btn_share_downloading));
				}else{
					iv_btn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.btn_share_download));
				}
				
				ImageView icon = (ImageView) layout.findViewById(R.id.share_gridview_icon);
				// Runs for every tile before the type branch, so a reused icon goes through
				// removeView before it gets a new image or thumbnail request.
				mThumbnailManager.removeView(icon);
				// Only images get a loaded thumbnail; audio and documents get a type icon chosen
				// from the file name, and videos get one fixed icon.
				if (data.get(i) instanceof CloudImageData) {
					icon.setBackgroundResource(R.drawable.share_bg);
					Log.i(TAG, "111111:" + data.get(i).toString());
					mThumbnailManager.loadThumbnail(data.get(i), icon, mContext);
				}else  if(data.get(i) instanceof CloudAudioData){
					icon.setImageResource(FileIconManager.getFileIcon(DataType.Audio,data.get(i).getName()));
					icon.setBackgroundResource(R.drawable.share_bg);
				} else if(data.get(i) instanceof CloudVideoData) {
					icon.setImageResource(R.drawable.share_video);
				} else {
					icon.setImageResource(FileIconManager.getFileIcon(DataType.Document, data.get(i).getName()));
					icon.setBackgroundResource(R.drawable.share_bg);
				}
			}
		}
	}
	
	
	
	/**
	 * Makes the first nCount tiles visible and hides the rest. The loop covers only children that
	 * existed before buildView ran, since freshly inflated tiles are already visible; for example
	 * 2 existing children and nCount 5 add three tiles tagged 2, 3 and 4, while nCount 1 hides
	 * child 1.
	 */
	private void checkChildCount(LinearLayout linear, int nCount) {
		if (linear != null) {
			final int count = linear.getChildCount();
			if (count < nCount) {
				buildView(linear, count, nCount - count);
			}
			for (int n = 0; n < count; n++) {
				View v = linear.getChildAt(n);
				if (n < nCount) {
					v.setVisibility(View.VISIBLE);
				} else {
					v.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Appends count tiles whose tags continue from s, so each tag equals its child index; onClick
	 * relies on this to look up the file. All new tiles share one LayoutParams with a right
	 * margin.
	 */
	private void buildView(LinearLayout linear, int s, int count) {
		final LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int marginRight = mContext.getResources().getDimensionPixelOffset(R.dimen.share_gride_margin);
		params.setMargins(0, 0, marginRight, 0);
		for (int n = 0; n < count; n++) {
			View view = layoutInflater.inflate(R.layout.layout_share_gridview_item, null);
			view.setLayoutParams(params);
			view.setTag(n + s);// index
			linear.addView(view, params);
		}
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
		Log.i(TAG, "getView-> position:" + position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView=mInflater.inflate(R.layout.share_item_listview_layout,null);
			holder.mIconIV = (ImageView) convertView.findViewById(R.id.share_avatar);
			holder.mTitle = (TextView) convertView.findViewById(R.id.share_title);
			holder.mScrollView = (HorizontalScrollView) convertView.findViewById(R.id.share_scrollview);
			holder.mLinearLayout = (LinearLayout) convertView.findViewById(R.id.share_horizontal_layout);
			holder.mTime = (TextView) convertView.findViewById(R.id.share_time);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		ViewHolder mHolder = holder;
		int num = mList.get(position).getList().size();
		if (mShareMine) {
			String name = mList.get(position).getOwner();
			mAppliation.getXmppInteractiveManager().refreshAvatar(mHolder.mIconIV, name,true);
			mHolder.mIconIV.setVisibility(View.VISIBLE);
			// The colour span starts at the end of the name, so it covers only the formatted count
			// text appended after it.
			SpannableString ss = new SpannableString(name
					+ String.format(mContext.getString(R.string.share_num_to), num));
			ss.setSpan(new ForegroundColorSpan(0xFF3F3F3F),
					name.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mHolder.mTitle.setText(ss);
		} else {
			String name = mList.get(position).getTouser();
			// Here the name comes last, so the span runs from 0 up to where the name begins, again
			// colouring just the formatted count text.
			SpannableString ss = new SpannableString(
					String.format(mContext.getString(R.string.share_num_from_mine), num)+name);
			ss.setSpan(new ForegroundColorSpan(0xFF3F3F3F), 0,
					ss.length() - name.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mHolder.mTitle.setText(ss);
			mHolder.mIconIV.setVisibility(View.GONE);
		}
		
		String time = mList.get(position).getCTime();
		// Drops everything up to and including the first '-', e.g. "YYYY-MM-DD hh:mm" becomes
		// "MM-DD hh:mm"; a string with no '-' or starting with '-' is shown unchanged.
		int index = time.indexOf("-");
		if (index > 0) {
			time = time.substring(index + 1);
		}
		holder.mTime.setText(time);
		// Passes the row position so the tiles' click listener can find this record again.
		initializationData( mList.get(position).getList(), holder.mLinearLayout, position);
		return convertView;
	}
	
	class ViewHolder{
		ImageView mIconIV;
		TextView mTitle;
		HorizontalScrollView mScrollView;
		LinearLayout mLinearLayout;
		TextView mTime;
	}
	
	

	/**
	 * One instance is shared by all tiles of a row; it holds the row position and reads the tile
	 * index from the clicked view's tag.
	 */
	private class OnScrollViewItemClickListener implements View.OnClickListener {
		private int mPosition = 0;
		
		public OnScrollViewItemClickListener(int position) {
			mPosition = position;
		}
		
		@SuppressLint("InlinedApi")
		@Override
		public void onClick(View view) {
			// The tag is the Integer index set in buildView.
			int index = (Integer) view.getTag();
			String filePath = "";
			CloudFileData cloudFileData = mList.get(mPosition).getList().get(index);
			filePath = DownloadUtil.getDownloadPath(mContext, cloudFileData);
			Log.e(TAG, "onClick  data exists ? : " + (filePath != null && new File(filePath).exists()));
			if(filePath!=null&&new File(filePath).exists()){
				OpenFile(cloudFileData);
			}else if(!cloudFileData.isSelected()){

				// Reached only for files not yet queued; the selected flag set below keeps
				// repeated taps from creating a second record.
				int permission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				if(permission != PackageManager.PERMISSION_GRANTED) {
					// Needs an Activity context. No download starts on this tap; once access is
					// granted, a further tap is needed.
					ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
				} else {
					ImageView iv = (ImageView) view.findViewById(R.id.share_download_btn);
					// Only this tile's icon changes at once; later redraws show the same state
					// through the selected flag in initializationData.
					iv.setImageDrawable(mContext.getDrawable(R.drawable.btn_share_downloading));
					if(cloudFileData!=null){
						// The request URI is the server download URL followed by the file name
						// with a leading "<id>^" and any ".hyencrypt" removed; with id 42,
						// "42^a.jpg.hyencrypt" gives "a.jpg".
						String downUri=mAppliation.getDownLoadURL()+cloudFileData.getName().replace(cloudFileData.getId()+"^", "").replace(".hyencrypt", "");
						// USB files are addressed by folder path plus name; other files use their
						// stored path, falling back to one built from mount directory and id,
						// which is then saved on the data object.
						if("USB".equals(cloudFileData.getCloudDiscType())){
							filePath = cloudFileData.getPath()+"/"+cloudFileData.getName();
						}else{
							filePath = cloudFileData.getPath();
						}
						if(filePath==null){
							filePath = N2Database.getFileAbsolutePath(cloudFileData.getMntDir(),cloudFileData.getId());
							cloudFileData.setPath(filePath);
						}
						// Marks the file as queued so later clicks skip this branch and tiles show
						// the downloading icon.
						cloudFileData.setSelected(true);
			
						N2Database.setSharedStateTo2(cloudFileData.getPath(),false);
						// The four inserts differ only in the DataType ordinal picked from the
						// data subclass; anything not audio, image or video is stored as a
						// document.
						if(cloudFileData instanceof CloudAudioData){
								mHelper.insertLocalData(
										downUri, filePath,
										cloudFileData.getName(),
										cloudFileData.getFolderID(),
										cloudFileData.getMntDir(),
										cloudFileData.getSize(),
										getCurrentTime(), 202,
										DataType.Audio.ordinal(), 0, 0, 0);
						}else if(cloudFileData instanceof CloudImageData){
								mHelper.insertLocalData(
										downUri, filePath,
										cloudFileData.getName(),
										cloudFileData.getFolderID(),
										cloudFileData.getMntDir(),
										cloudFileData.getSize(),
										getCurrentTime(), 202,
										DataType.Image.ordinal(), 0, 0, 0);
						}else if(cloudFileData instanceof CloudVideoData){
								mHelper.insertLocalData(
										downUri, filePath,
										cloudFileData.getName(),
										cloudFileData.getFolderID(),
										cloudFileData.getMntDir(),
										cloudFileData.getSize(),
										getCurrentTime(), 202,
										DataType.Video.ordinal(), 0, 0, 0);
						}else{
								mHelper.insertLocalData(
										downUri, filePath,
										cloudFileData.getName(),
										cloudFileData.getFolderID(),
										cloudFileData.getMntDir(),
										cloudFileData.getSize(),
										getCurrentTime(), 202,
										DataType.Document.ordinal(), 0, 0, 0);
						}
						// Sent after the local record is written, with the same code, URI and path
						// as that record.
						mAppliation.getXmppInteractiveManager().sendMessageXpp(202, downUri, filePath);

					}

				}
			}
		}
	}


	/**
	 * Formats the current time with the pattern from format_time_ss, building a new formatter on
	 * each call.
	 */
	@SuppressLint("SimpleDateFormat")
	private String getCurrentTime() {
		String format = mContext.getResources().getString(R.string.format_time_ss);
		SimpleDateFormat sDateFormat = new SimpleDateFormat(format);
		java.util.Date date = new Date(System.currentTimeMillis());
		return sDateFormat.format(date);
	}

	
	/**
	 * Records the open in the recent-files table, then hands the file to CallOtherOpenFile. If no
	 * download path resolves, it returns before recording anything.
	 */
	private void OpenFile(CloudFileData mCloudFileData){
		String path="";
		if("USB".equals(mCloudFileData.getCloudDiscType())){
			path = DownloadUtil.getDownloadPath(mContext, mCloudFileData);
		}else{
			path = DownloadUtil.getDownloadPath(mContext, mCloudFileData);
		}
		if(path==null){
			Log.e(TAG, "onclick -> path = null");
			return;
		}
		File file=new File(path);
		String mMntDir=N2Database.getAlias(mCloudFileData.getMntDir());
		String path_=	"";
		// Audio, video and images are recorded under the absolute path from mount directory and
		// id, or folder plus name for USB; other types keep the empty string, so they are still
		// recorded, with an empty path.
		if(mCloudFileData instanceof CloudAudioData||mCloudFileData instanceof CloudVideoData){
			path_=N2Database.getFileAbsolutePath(mCloudFileData.getMntDir(),mCloudFileData.getId());
			if("USB".equals(mCloudFileData.getCloudDiscType())){
				path_=mCloudFileData.getPath()+"/"+mCloudFileData.getName();
			}
		}else if(mCloudFileData instanceof CloudImageData){
			path_=N2Database.getFileAbsolutePath(mCloudFileData.getMntDir(),mCloudFileData.getId());
			if("USB".equals(mCloudFileData.getCloudDiscType())){
				path_=mCloudFileData.getPath()+"/"+mCloudFileData.getName();
			}
		}
		if(path_!=null){
			// Stores the mount directory's alias and the path with the mount directory text
			// removed, making it relative to that mount.
			HDatabase.getIntance(mContext).NearlyDatabase.insert(mCloudFileData.getType(),mCloudFileData.getId(), mCloudFileData.getName(),
					mMntDir, path_.replace(mCloudFileData.getMntDir(), ""), String.valueOf(mCloudFileData.getSize()), getCurrentTime());
		}
		if(file.exists()){
			CallOtherOpenFile callOtherOpenFile = new CallOtherOpenFile();
			callOtherOpenFile.openFile(mContext, file);
		}
	}
	
	
	/**
	 * Sets the window alpha, e.g. 0.5f for half transparent, and adds the dim-behind flag; the
	 * context must be an Activity.
	 */
	public void backgroundAlpha(Context mcontext,float bgAlpha){  
	    WindowManager.LayoutParams lp=((Activity)mcontext).getWindow().getAttributes();  
	    lp.alpha=bgAlpha; 
	    ((Activity) mcontext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);  
	    ((Activity)mcontext).getWindow().setAttributes(lp);  
	}
	

	
}
