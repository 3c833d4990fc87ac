/*
 * Binds a list of upload or download transfer records to list-view rows and turns taps on those
 * rows into transfer commands. getView picks an icon by file type and shows either a finished
 * layout or an in-progress layout. It uses checkFirst to add a header, with a count and an action
 * button, to the first row of each run of finished or unfinished items. Taps on a row's circular
 * progress control pause or resume that one item. The header button clears finished items, pauses
 * everything or restarts everything, and its current label decides which. Commands update the
 * in-memory records and the SQLite helper, then go out through the application's messaging or
 * transmit manager, and the list given to the constructor is changed in place.
 */
package com.n2.familycloud.ui.adapter;

import static com.n2.familycloud.data.CloudUpAndDownloadData.TransferState.Finished;
import static com.n2.familycloud.data.CloudUpAndDownloadData.TransferState.Pause;
import static com.n2.familycloud.data.CloudUpAndDownloadData.TransferState.Transfering;
import static com.n2.familycloud.data.CloudUpAndDownloadData.TransferState.Waiting;
import static com.n2.familycloud.data.NetworkStatus.CHECK;
import static com.n2.familycloud.data.NetworkStatus.LTE;
import static com.n2.familycloud.data.NetworkStatus.WIFI;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudUpAndDownloadData;
import com.n2.familycloud.data.CloudUpAndDownloadData.TransferState;
import com.n2.familycloud.data.NetworkStatus;
import com.n2.familycloud.db.DataType;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.db.N2SQLiteHelper;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.ui.util.CloudIconLoader;
import com.n2.familycloud.ui.util.FileIconManager;
import com.n2.familycloud.ui.util.StringUtils;
import com.n2.familycloud.ui.util.ThumbnailLoader;
import com.n2.familycloud.ui.view.CircleProgressBar;
import com.n2.familycloud.utils.CurrentNetworkIsWifiUtils;

import java.util.List;

public class TransferUploadAdapter extends BaseAdapter {

	private static final boolean BUG = false;
	private static final String TAG = "TransferUploadAdapter";
	private LayoutInflater mInflater;
	private Context mContext;
	private HybroadApplication mAppliation;
	/**
	 * Shared with the caller, not copied: clearing finished items removes entries from this same
	 * list, and every position passed to the click listeners indexes into it.
	 */
	private List<CloudUpAndDownloadData> mList;
	private N2SQLiteHelper mHybroadSQLiteHelper;
	/**
	 * Created lazily the first time an image row is bound in upload mode, then reused for every
	 * later row.
	 */
	private ThumbnailLoader mThumbnailLoader;// 加载图片类
	/**
	 * Created lazily the first time an image row is bound in download mode.
	 */
	private CloudIconLoader mCloudIconLoader;
	private boolean isDownload = false;// 是否是下载
	
	/**
	 * Supplied by the caller; this class only sends it INIT_ADD_FILE after finished items are
	 * cleared.
	 */
	private Handler mHandler;
	/**
	 * Message code sent as an empty message to mHandler after finished entries are removed.
	 */
	private static final int INIT_ADD_FILE = 1230;

	/**
	 * 
	 * @param context
	 * @param list
	 * @param downLoad（是否是下载，true为是，false为上传）
	 */
	public TransferUploadAdapter(Context context, List<CloudUpAndDownloadData> list, boolean downLoad,Handler handler) {
		this.mContext = context;
		this.mList = list;
		this.isDownload = downLoad;
		this.mHandler=handler;
		// The cast requires the application object to be a HybroadApplication. All
		// network-permission checks and outgoing transfer messages go through it.
		mAppliation = (HybroadApplication) mContext.getApplicationContext();
		mInflater = LayoutInflater.from(mContext);
		mHybroadSQLiteHelper = N2SQLiteHelper.getIntance(mContext);
	}

	/**
	 * Holds the icon view of the row most recently bound by getView, because setmIconIV is called
	 * at the end of each bind.
	 */
	ImageView mIconIV;

	public ImageView getmIconIV() {
		return mIconIV;
	}

	public void setmIconIV(ImageView mIconIV) {
		this.mIconIV = mIconIV;
	}
	
	/**
	 * 获取所有item的状态，
	 * @return 先遇到停止等待项则为StopWaiting，先遇到正在传输或等待项则为Pause，否则为Transfering
	 */
	private TransferState getAllTransferState() {
		if (mList != null) {
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i).getTransferState() == TransferState.StopWaiting) {
					return TransferState.StopWaiting;
				}else if (mList.get(i).getTransferState() == Transfering || mList.get(i).getTransferState() == Waiting) {
					return TransferState.Pause;
				} 
			}
			return TransferState.Transfering;
		}
		return TransferState.StopWaiting;
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		// Row ids are the positions, so they shift whenever an earlier entry is removed.
		return position;
	}

	/**
	 * Caches the child views of one inflated row in the row's tag, so recycled rows skip the
	 * findViewById calls. The header views, the finished block and the in-progress block all live
	 * in the same layout and are shown or hidden per item.
	 */
	public static class ViewHolder {
		ImageView mIconIV;
		TextView mNameTV;
		CircleProgressBar mCircleProgressbar;
		ProgressBar mProgressBar;

		TextView mUploadingSizeTV;
		TextView mUploadingTotalSizeTV;
		TextView mUploadSpeedTV;

		TextView mUploadedTotalSizeTV;
		TextView mUploadedDataTV;
		TextView mUploadedCatalogTV;
		
		/**
		 * 上传 个数
		 */
		TextView mUploadingCountTV;
		
		RelativeLayout mHeaderRelativeLayout;
		RelativeLayout mUploadedState;
		RelativeLayout mUploadingState;
		
		Button mBtn;
		
		/**
		 * 传输方式
		 */
		TextView mTypeView;
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_transfer_upload_listview, null);
			holder = new ViewHolder();
			holder.mIconIV = (ImageView) convertView.findViewById(R.id.transfer_item_imageview_icon);
			holder.mNameTV = (TextView) convertView.findViewById(R.id.transfer_item_textview_name);
			
			holder.mCircleProgressbar = (CircleProgressBar) convertView.findViewById(R.id.transfer_CircleProgressBar_pause);
			holder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.transfer_item_progress);

			holder.mUploadedCatalogTV = (TextView) convertView.findViewById(R.id.transfer_item_textview_upload_success_catalog);
			holder.mUploadedDataTV = (TextView) convertView.findViewById(R.id.transfer_item_textview_upload_success_date);
			holder.mUploadedTotalSizeTV = (TextView) convertView.findViewById(R.id.transfer_item_textview_upload_success_size);

			holder.mUploadingSizeTV = (TextView) convertView.findViewById(R.id.transfer_item_textview_uploading_size);
			holder.mUploadingTotalSizeTV = (TextView) convertView.findViewById(R.id.transfer_item_textview_uploading_total_size);

			holder.mUploadSpeedTV = (TextView) convertView.findViewById(R.id.transfer_item_textview_speed);
			holder.mHeaderRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.transfer_item_rl_header);
			
			holder.mUploadingCountTV = (TextView) convertView.findViewById(R.id.transfer_item_textview_upload_count);
			
			holder.mUploadedState = (RelativeLayout) convertView.findViewById(R.id.transfer_item_rl_upload_success);
			holder.mUploadingState = (RelativeLayout) convertView.findViewById(R.id.transfer_item_rl_uploading);

			holder.mBtn = (Button) convertView.findViewById(R.id.transfer_item_textview_upload_btn);

			holder.mTypeView = (TextView) convertView.findViewById(R.id.transfer_item_textview_upload_type);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 解决ImageView数据回绕的问题
		holder.mIconIV.setImageDrawable(null);

		// The file type codes 1, 2 and 3 choose the audio, video and image icon families, and any
		// other code falls back to the document icon. Images first get a placeholder icon, which
		// the loaders may later replace with a thumbnail.
		if (mList != null && mList.size() > 0) {

			CloudUpAndDownloadData data = mList.get(position);
			switch (data.getFileType()) {
			case 1:
				holder.mIconIV.setImageResource(FileIconManager.getFileIcon(DataType.Audio, data.getName()));
				break;
			case 2:
				holder.mIconIV.setImageResource(FileIconManager.getFileIcon(DataType.Video, data.getName()));
				break;
			case 3:
				holder.mIconIV.setImageResource(FileIconManager.getFileIcon(DataType.Image, data.getName()));
				if (isDownload) {//下载图片处理
					if (mCloudIconLoader == null) {
						mCloudIconLoader = new CloudIconLoader(mContext);
					}
					mCloudIconLoader.loadThumbnail(mList.get(position), holder.mIconIV);
				}else{
					if (mThumbnailLoader == null) {
						mThumbnailLoader = new ThumbnailLoader();
					}
					mThumbnailLoader.disPlayImage(mList.get(position).getAppPath(), holder.mIconIV);
				}
				
				break;
			default:
				holder.mIconIV.setImageResource(FileIconManager.getFileIcon(DataType.Document, data.getName()));
				break;
			}

			// The header shows only when the record's flag and checkFirst both agree. checkFirst
			// can also clear the flag as a side effect. The button is hidden here, and the
			// branches below make it visible again with a label where that applies.
			if (data.isFirst() && checkFirst(position)) {
				holder.mHeaderRelativeLayout.setVisibility(View.VISIBLE);
				
				holder.mBtn.setOnClickListener(new FirstItemOnClickListener());
				holder.mBtn.setVisibility(View.GONE);
				
				// The transfer-type lookup runs only while the label is hidden. Once the label is
				// shown, its text stays until a non-header row or a finished header hides it.
				// Downloads look up the box-side path and uploads the phone-side path. Codes 1, 3,
				// 4 and 5 map to LAN, XMPP, NAT and RELAY, and any other code keeps the label
				// hidden.
				if ((data.getTransferState() == Transfering) && (holder.mTypeView.getVisibility() == View.GONE)) {
						int temp;
					
						if (isDownload) {
							temp = mAppliation.getXmppInteractiveManager().getTransferType(data.getStbPath());
						} else{
							temp = mAppliation.getXmppInteractiveManager().getTransferType(data.getAppPath());
						}
						String text = null;
						if (temp == 1) {
							text = "LAN";
						} else if (temp == 3){
							text = "XMPP";
						} else if (temp == 4){
							text = "NAT";
						} else if (temp == 5) {
							text = "RELAY";
						}
						
						if (text != null) {
							holder.mTypeView.setText(text);
							holder.mTypeView.setVisibility(View.VISIBLE);
						}else{
							holder.mTypeView.setVisibility(View.GONE);
						}
					}
			}else{
				holder.mHeaderRelativeLayout.setVisibility(View.GONE);
				holder.mTypeView.setVisibility(View.GONE);
			}
			holder.mNameTV.setText(data.getName());
			//初始化进度
			holder.mCircleProgressbar.setTransferState(data.getTransferState());
			
			// Finished rows show the total size, date and folder, and hide the progress bar and
			// speed. A finished header gets the clean label, which FirstItemOnClickListener
			// matches to clear finished items.
			if (data.getTransferState() == Finished) {
				if (data.isFirst() && checkFirst(position)) {

					holder.mHeaderRelativeLayout.setVisibility(View.VISIBLE);
					holder.mBtn.setVisibility(View.VISIBLE);
					holder.mBtn.setText(mContext.getString(R.string.transferlist_upload_clean));
					holder.mTypeView.setVisibility(View.GONE);
				}

				holder.mUploadedState.setVisibility(View.VISIBLE);
				holder.mUploadingState.setVisibility(View.GONE);
				
				holder.mProgressBar.setVisibility(View.GONE);
				holder.mUploadSpeedTV.setVisibility(View.GONE);
				holder.mUploadedTotalSizeTV.setText(StringUtils.fileSizeFormat(data.getSize()));

				
				// Only the text before the first space is kept. If the result is null or five
				// characters or fewer, the unknown string is shown instead. For example, "abc def"
				// becomes "abc", which has 3 characters, so "unknown" is displayed.
				String udate = data.getUploadDate();
				if (udate != null) {
					int dex = udate.indexOf(" ");
					if (dex > 0) {
						udate = udate.substring(0, dex);
					}
				}
				if (udate != null && udate.length() > 5) {
					holder.mUploadedDataTV.setText(udate);
				} else {
					holder.mUploadedDataTV.setText(mContext.getString(R.string.unkown));
				}
				//空间目录、上传个数、下载个数
				if (isDownload) {
					holder.mUploadedCatalogTV.setText(data.getAppPath().replace("/" + data.getName(), ""));
					holder.mUploadingCountTV.setText(String.format(
							mContext.getResources().getString(R.string.transferlist_download_success),
							getUploadSuccessedCount(data.getType())));
				} else {
					holder.mUploadedCatalogTV.setText( N2Database
							.getDisplayName(data.getStbPath().replace("/" + data.getName(), "") ));
					holder.mUploadingCountTV.setText(String.format(
							mContext.getResources().getString(R.string.transferlist_upload_success),getUploadSuccessedCount(data.getType())));
				}

			} else {

				holder.mUploadedState.setVisibility(View.GONE);
				holder.mUploadingState.setVisibility(View.VISIBLE);
				holder.mUploadSpeedTV.setVisibility(View.VISIBLE);
				holder.mProgressBar.setVisibility(View.VISIBLE);
				
				// Treats progress as a percentage of the size. For example, a size of 2000 with
				// progress 50 gives (2000 / 100) * 50 = 1000.
				holder.mUploadingSizeTV.setText(StringUtils.fileSizeFormat((data.getSize() / 100) * data.getProgress()));
				holder.mProgressBar.setProgress(data.getProgress());
				holder.mUploadingTotalSizeTV.setText(StringUtils.fileSizeFormat(data.getSize()));
				holder.mUploadSpeedTV.setText( new StringBuilder() .append(StringUtils.parseKB(data.getRate())) .append("/s") .toString());
				// The header label comes from getAllTransferState. A list whose first active item
				// is Transfering or Waiting offers "pause". A list with only paused or finished
				// items offers "start". StopWaiting shows the wait label, which no branch of the
				// header click listener matches.
				if (data.isFirst() && checkFirst(position)) {
					
					TransferState trans = getAllTransferState();
					if (trans == TransferState.Transfering) {
						holder.mBtn.setText(mContext.getString(R.string.transferlist_upload_start));
					} else if(trans == TransferState.Pause){
						holder.mBtn.setText(mContext.getString(R.string.transferlist_upload_pause));
					}else if(trans == TransferState.StopWaiting){
						holder.mBtn.setText(mContext.getString(R.string.transferlist_upload_wait));
					}
					
					if (isDownload) {
						holder.mUploadingCountTV.setText(String.format( mContext.getResources().getString(R.string.transferlist_downloading),
								getUploadingCount(data.getType())));
					}else{
						holder.mUploadingCountTV.setText(String.format( mContext.getResources().getString(R.string.transferlist_uploading),
								getUploadingCount(data.getType())));
					}
				}
				
				// A new listener is attached on every bind, so it always holds the position this
				// row currently shows. Finished rows keep whatever listener the recycled view last
				// had.
				holder.mCircleProgressbar.setOnClickListener(new CircleProgressOnClickListent(position));
			}
			// Runs for every bound row, so mIconIV ends up pointing at the last row drawn.
			setmIconIV(holder.mIconIV);
			
		}
		return convertView;
	}
	
	/**
	 * Toggles one item by its position. A paused item is resumed through the network checks, and a
	 * transferring item is paused. Any other state returns early and does not refresh the list.
	 */
	class CircleProgressOnClickListent implements View.OnClickListener {

		private int mPosition;

		public CircleProgressOnClickListent(int position) {
			this.mPosition = position;
		}

		public void onClick(View v) {
			// The size check guards against a position that no longer exists after entries were
			// removed.
			if (mList != null && mList.size() > mPosition) {
				CloudUpAndDownloadData data = mList.get(mPosition);
				if (data.getTransferState() == Pause) {// 如果状态为停止
					// When transfers are not allowed on the current network, only the CHECK status
					// on a non-wifi connection offers the confirmation dialog. Every other case
					// shows the "transfer forbidden" toast and leaves the item paused.
					if (!mAppliation.getTransferNetWorkState()) {
						NetworkStatus status = mAppliation.getNetworkStatus();
						if (status == CHECK) {
							if (!CurrentNetworkIsWifiUtils.checkWifi(mContext)) {
								initDialog("singStart", mPosition);
							} else {
								ReminderToast.show(mContext, R.string.error_100006); // 被禁止传输文件
							}
						} else {
							ReminderToast.show(mContext, R.string.error_100006); // 被禁止传输文件
						}
					} else {
						singStart(mPosition);
					}
				}else if(data.getTransferState() == Transfering){
					// The in-memory state and the database row, keyed by the phone-side path, are
					// both set to Pause before the manager is told to stop. For downloads, the
					// encrypted variant also passes the phone-side path.
					data.setTransferState(TransferState.Pause);
					mHybroadSQLiteHelper.updateLocalData(data.getAppPath(), TransferState.Pause.ordinal());

					if (isDownload) {
						if (data.getEncrypt()) {
							mAppliation.getXmppInteractiveManager().sendMessageXpp( 216, data.getStbPath(), data.getAppPath());
						}else{
							mAppliation.getXmppInteractiveManager().sendMessageXpp( 216, data.getStbPath());
						}
						ReminderToast.show(mContext, R.string.toast_pause_download);
					}else{
						mAppliation.getXmppInteractiveManager().sendMessageXpp( 216, data.getAppPath());
						ReminderToast.show(mContext, R.string.upload_pause);
					}
				}else{
					return;
				}
				notifyDataSetChanged();
			} else {
				Log.e(TAG, "data error");
			}

		}
	}

	/**
	 * Chooses its action by comparing the button's current text with the clean, pause and start
	 * strings. That text is whatever getView last set, so the label and the action must stay in
	 * step. Any exception during the action is caught and only printed.
	 */
	class FirstItemOnClickListener implements View.OnClickListener {

		public void onClick(View v) {

			try {

				Button btn = (Button) v;
				if (mContext.getString(R.string.transferlist_upload_clean).equals(btn.getText())) {
					
						//清除完成项目
						if (isDownload) {
							// Finished rows are deleted from storage first, under the code for the
							// current direction. The loop then walks backwards, so removing index
							// i does not shift the entries not yet visited.
							mHybroadSQLiteHelper.deleteFinishedData(202);
						}else{
							mHybroadSQLiteHelper.deleteFinishedData(201);
						}
						for (int i = mList.size() - 1; i >= 0; i--) {
							if (mList.get(i).getTransferState() == Finished) {
								mHybroadSQLiteHelper.deleteUploadingData(mList.get(i).getId());
								mList.remove(i);
						}
						mHandler.sendEmptyMessage(INIT_ADD_FILE);
						notifyDataSetChanged();
					}
					ReminderToast.show(mContext, R.string.carpage_cleaned); // 清除成功
				} else if (mContext.getString(R.string.transferlist_upload_pause).equals(btn.getText())) {
					
					if (isDownload) {
						// Resets stored states for the current direction, then asks the transmit
						// manager to stop all tasks in that direction. No per-item message is sent
						// here.
						mHybroadSQLiteHelper.initTransferState(202);
						mAppliation.getTransmitManager().stopAllDownloadTask();
						ReminderToast.show(mContext, R.string.toast_pause_download);
					}else{
						mHybroadSQLiteHelper.initTransferState(201);
						mAppliation.getTransmitManager().stopAllUploadTask();
						ReminderToast.show(mContext, R.string.upload_pause);
					}
				
				}else if(mContext.getString(R.string.transferlist_upload_start).equals(btn.getText())){

					// Uses the same network gating as a single-item resume, but passes "allStart"
					// and no position to the dialog.
					if (!mAppliation.getTransferNetWorkState()) {//如果传输标志为false，不能传输
						NetworkStatus status = mAppliation.getNetworkStatus();
						if (status == CHECK) {

							if (!CurrentNetworkIsWifiUtils.checkWifi(mContext)) {
								initDialog("allStart", -1);
							} else {
								ReminderToast.show(mContext, R.string.error_100006); // 被禁止传输文件
							}
						} else {
							ReminderToast.show(mContext, R.string.error_100006); // 被禁止传输文件
						}
					} else {
						allStart();
					}
				}else{
					return;
				}
				notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Counts items of the given type that are not finished. The result is returned as text so it
	 * can fill the string resource's format placeholder directly.
	 */
	private String getUploadingCount(int type) {
		int uploadcount = 0;
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).getTransferState() != Finished && mList.get(i).getType() == type) {
				uploadcount++;
			}
		}
		return String.valueOf(uploadcount);
	}

	private String getUploadSuccessedCount(int type) {
		int uploadSuccessedCount = 0;
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).getTransferState() == Finished && mList.get(i).getType() == type) {
				uploadSuccessedCount++;
			}
		}
		return String.valueOf(uploadSuccessedCount);
	}

	/**
	 * Returns true when the item starts a run: it is at position 0, or the item before it is on
	 * the other side of the finished/unfinished split. For example, with [Transfering, Waiting,
	 * Finished, Finished], only positions 0 and 2 return true. When it returns false, it also
	 * clears the item's isFirst flag, and it never sets that flag back to true.
	 */
	private boolean checkFirst(int position) {
		CloudUpAndDownloadData data = mList.get(position);
		if (data.getTransferState() != Finished) {// 如果状态不为完成，判断上一个是不是为第一个完成的项

			if (position > 0) {
				CloudUpAndDownloadData lData = mList.get(position - 1);
				if (lData.getTransferState() != Finished) {
					data.setIsFirst(false);
					return false;
				}
			} 
			return true;
		}else{
			
			if (position > 0) {
				CloudUpAndDownloadData lData = mList.get(position - 1);
				if (lData.getTransferState() == Finished) {
					data.setIsFirst(false);
					return false;
				}
			}
		}

		return true;
	}

	@SuppressLint("InflateParams")
	public void initDialog(final String type, final int posion) {
		final Dialog dialog = new Dialog(mContext, R.style.mDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View dialog_view = LayoutInflater.from(mContext).inflate(R.layout.upload_dialog_view, null);
		Button btn_ok = (Button) dialog_view.findViewById(R.id.btn_cancel);
		Button btn_cancel = (Button) dialog_view.findViewById(R.id.btn_ok);
		btn_ok.setText(mContext.getString(R.string.upload_mobile));
		btn_cancel.setText(mContext.getString(R.string.upload_only_wifi));
		TextView dialog_text = (TextView) dialog_view.findViewById(R.id.dialog_text1);
		dialog_text.setTextColor(Color.parseColor("#838383"));
		dialog_text.setTextSize(18);
		dialog_text.setText(mContext.getString(R.string.upload_only_wifi_title));
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				mAppliation.setOlnyWifiDownloadOrUpload(WIFI);
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mAppliation.setOlnyWifiDownloadOrUpload(LTE);
				if (type.equals("allStart")) {
					allStart();
				} else if (type.equals("singStart")) {
					singStart(posion);
				}
				dialog.dismiss();

			}
		});
		dialog.setContentView(dialog_view);
		dialog.show();
	}

	/**
	 * 修改所有停止的item状态开始传输
	 */
	public void allStart() {

		// Only paused items are moved to Waiting, stored by phone-side path, and re-sent.
		// Downloads use message 215 when encrypted and 207 otherwise, and uploads use 206. The
		// toast id stays -1 unless at least one item was restarted, so a list with nothing paused
		// shows no toast.
		int toast = -1;
		for (int i = 0; i < mList.size(); i++) {
			CloudUpAndDownloadData data = mList.get(i);
			if (data.getTransferState() == Pause) {
				mHybroadSQLiteHelper.updateLocalData(data.getAppPath(), TransferState.Waiting.ordinal());
				data.setTransferState(TransferState.Waiting);
				
				if (isDownload) {// 下载
					if (data.getEncrypt()) {
						mAppliation.getXmppInteractiveManager().sendMessageXpp( 215,  data.getAppPath(),data.getStbPath());
					}else{
						mAppliation.getXmppInteractiveManager().sendMessageXpp( 207, data.getAppPath(), data.getStbPath());
					}
					toast = R.string.toast_start_download;
				} else {
					if (mList.get(i).getEncrypt()) {
						mAppliation.getXmppInteractiveManager().sendMessageXpp(206,
								data.getAppPath(), data.getStbPath(),String.valueOf(1));// 1为加密传输
					}else{
						mAppliation.getXmppInteractiveManager().sendMessageXpp(206,
								data.getAppPath(), data.getStbPath());
					}
					
					toast = R.string.upload_start;
				}
			}
		}
		if (toast != -1) {
			ReminderToast.show(mContext, toast);
		}
	}

	/**
	 * 修改相对应item状态开始传输
	 * 
	 * @param mPosition
	 */
	public void singStart(int  mPosition) {
		// Does not check the item's current state, so callers reach it only after seeing Pause.
		// Unlike allStart, it always shows the start toast.
		CloudUpAndDownloadData data = mList.get(mPosition);
		data.setTransferState(TransferState.Waiting);
		mHybroadSQLiteHelper.updateLocalData(data.getAppPath(), TransferState.Waiting.ordinal());
		
		
		if (isDownload) {// 下载
			if (data.getEncrypt()) {
				mAppliation.getXmppInteractiveManager().sendMessageXpp( 215,  data.getAppPath(),data.getStbPath());
			}else{
				mAppliation.getXmppInteractiveManager().sendMessageXpp( 207, data.getAppPath(), data.getStbPath());
			}
			ReminderToast.show(mContext, R.string.toast_start_download);// 开始下载
		} else {
			if (data.getEncrypt()) {
				mAppliation.getXmppInteractiveManager().sendMessageXpp(206,
						data.getAppPath(), data.getStbPath(),String.valueOf(1));// 1为加密传输
			}else{
				mAppliation.getXmppInteractiveManager().sendMessageXpp(206,
						data.getAppPath(), data.getStbPath());
			}
			ReminderToast.show(mContext, R.string.upload_start);// 开始上传
		}
	}
}
