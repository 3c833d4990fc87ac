/*
 * Shows a full-screen, swipeable gallery of cloud images passed in through a FileDataManager
 * bundle extra, and keeps the header, counter labels and bottom action bar in step with the
 * selected position. onCreate reads the list and start index, initView wires the gallery, taps and
 * progress button, and initData fills the adapter. mSelectIndex is the shared current position,
 * read by the bottom bar, the refresh callback and mHandler. Rename and delete results arrive
 * through updateData, which posts one mHandler message per affected id. A ProgressThread feeds
 * percentages to the same handler, and the names of opened images are appended to a private text
 * file that Event checks to decide whether the open button is shown.
 */
package com.n2.familycloud.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.data.MessageEvent;
import com.n2.familycloud.db.FileDataManager;
import com.n2.familycloud.inface.RefreshDataFromDB;
import com.n2.familycloud.ui.adapter.GalleryAdapter;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.ui.util.CloudIconLoader;
import com.n2.familycloud.ui.util.RefreshUIUtils;
import com.n2.familycloud.ui.view.BottomView;
import com.n2.familycloud.ui.view.MulitPointTouchGallery;
import com.n2.familycloud.ui.view.ProgressButton;
import com.n2.familycloud.xmpp.XmppInteractiveManager;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImagePlayerActivity extends AuthenticationActivity implements
		View.OnClickListener {
	private CloudIconLoader mCloudIconLoader;
	private TextView mTVName;
	private ProgressButton mOpenImage;
	private ImageView mThumb;
	private FileDataManager mFileDataManager = null;
	private GalleryAdapter mAdapter;
	/**
	 * Filled from the default display in initView; being public static, they can be read without a
	 * reference to this activity.
	 */
	public static int screenWidth;
	public static int screenHeight;

	private List<CloudObjectData> mList;
	private Context mContext;

	private Button mBtnBack;
	private Button mBtnThumbnail;
	private TextView mTvImageIndex;
	private TextView mTvImageCount;
	private MulitPointTouchGallery mGallery;
	private ProgressThread pt;

	/**
	 * Position of the image on screen; set from FileDataManager, gallery selection and deletions,
	 * and used to pick the item the bottom bar acts on.
	 */
	private int mSelectIndex = 0;
	/**
	 * Starts true and is only ever cleared, so the thumbnail button's text changes at most once.
	 */
	private boolean mIsThumbnail = true;
	/**
	 * Built in onCreate under the cache directory; read() and the open-button handler check it for
	 * existence before opening the private file of the same name.
	 */
	public String Cache_Original_ImagePath;
	private static final boolean BUG = true;
	private static final String TAG = "ImagePlayerActivity";

	private BottomView mBottomView;
	protected LinearLayout mHeader;
	protected RefreshUIUtils mRefreshUIUtils;
	XmppInteractiveManager xmppInteractiveManager;
	boolean isPause = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so Event receives MessageEvent posts for
		// the whole life of the activity.
		EventBus.getDefault().register(this);
		mContext = this;
		Cache_Original_ImagePath = mContext.getCacheDir().getAbsolutePath()
				+ "/OriginalImage.txt";
		// requestWindowFeature must run before setContentView, otherwise the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.image_player_layout);
		Bundle bundle = getIntent().getBundleExtra(
				FileDataManager.class.getSimpleName());
		xmppInteractiveManager = mAppliation.getXmppInteractiveManager();
		mCloudIconLoader = new CloudIconLoader(mContext);
		// Without the bundle, mFileDataManager stays null, initData fills nothing and the index
		// stays 0.
		if (bundle != null) {
			mFileDataManager = (FileDataManager) bundle.get(FileDataManager.class.getSimpleName());
			mSelectIndex = mFileDataManager.getCurrentIndex();
		}

		initView();
		initData();
	}

	private void initView() {
		mBottomView = (BottomView) findViewById(R.id.imageplayer_bottom);
		mHeader = (LinearLayout) findViewById(R.id.image_player_header);

		mBtnBack = (Button) mHeader.findViewById(R.id.image_player_back);
		mBtnThumbnail = (Button) mHeader
				.findViewById(R.id.btn_imageplayer_image_or_thumbnail);
		mTvImageIndex = (TextView) findViewById(R.id.image_player_index);
		mTvImageCount = (TextView) findViewById(R.id.image_player_size);
		mTVName = (TextView) mHeader.findViewById(R.id.image_player_name);

		mOpenImage = (ProgressButton) findViewById(R.id.bt_open_image);
		mThumb = (ImageView) findViewById(R.id.thumb);

		mBtnBack.setOnClickListener(this);
		mGallery = (MulitPointTouchGallery) findViewById(R.id.gallery);
		mGallery.setVerticalFadingEdgeEnabled(false);
		mGallery.setHorizontalFadingEdgeEnabled(false);
		mOpenImage.setTag(0);
		mOpenImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tag 0 means no progress thread is running; setting it to 1 keeps further
				// taps from starting a second thread.
				if ((Integer) mOpenImage.getTag() == 0) {
					pt = new ProgressThread();
					pt.start();
					mOpenImage.setTag(1);
				}
				if (!mOpenImage.isFinish()) {
					mOpenImage.toggle();
				}
				// Appends the currently shown name to the private record so that later Event calls
				// hide the button for this image; names are written with no separator.
				File file;
				try {
					file = new File(Cache_Original_ImagePath);
					if (!file.exists()) {
						file.createNewFile();
					}
					FileOutputStream output = mContext.openFileOutput(file.getName(), Context.MODE_APPEND);
					output.write(mTVName.getText().toString().getBytes());
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		});
		mOpenImage.setOnStateListener(new ProgressButton.OnStateListener() {
			@Override
			public void onStop() {
			}

			@Override
			public void onFinish() {
				// Stops the progress thread, resets the tag so the next tap starts a new one, then
				// hides the button and returns it to its initial state.
				synchronized (this) {
					pt.interrupt();
				}
				mOpenImage.setTag(0);
				mOpenImage.setVisibility(View.GONE);
				mOpenImage.toggle();
				mOpenImage.initState();
			}

			@Override
			public void onContinue() {
			}
		});

		mGallery.setmSingleTapListener(new MulitPointTouchGallery.onSingleTapListener() {
			@Override
			public void onSingleTap(boolean isSingle) {
				if (isSingle) {
					mHeader.setVisibility(View.VISIBLE);
					mBottomView.setVisibility(View.VISIBLE);
				} else {
					mHeader.setVisibility(View.GONE);
					mBottomView.setVisibility(View.GONE);
				}
			}
		});
		/*
		 * 不回调中间值，要不然就一直重画了
		 */
		mGallery.setCallbackDuringFling(false);

		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (BUG) {
					Log.e(TAG, "setOnItemSelectedListener ->" + " position="
							+ position);
				}
				// Keeps mSelectIndex in step with swipes so the bottom bar and refresh callback
				// act on the visible image; position 0 shows "(1".
				mSelectIndex = position;
				mTvImageIndex.setText("(" + (position + 1));
				mTVName.setText(mList.get(position).getName());
				List<CloudObjectData> list = new ArrayList<>();
				list.add(mList.get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// The bottom bar always acts on exactly one item, the one at mSelectIndex.
		mBottomView.setObtainSelectDataListener(new BottomView.ObtainSelectDataListener() {
			@Override
			public List<CloudObjectData> getSelectData() {
				List<CloudObjectData> list = new ArrayList<>();
				list.add(mList.get(mSelectIndex));
				return list;
			}
		});

		screenWidth = this.getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		screenHeight = this.getWindow().getWindowManager().getDefaultDisplay().getHeight();
	}

	/**
	 * Shows or hides the open button based on the part of the event string after the last '^'.
	 * With no '^', lastIndexOf gives -1, so the whole string is used; "a^b^photo.jpg" yields
	 * "photo.jpg". The button is hidden when read() already holds that name and shown otherwise.
	 * An empty string hides it, and because every string contains the empty name, it stays hidden.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void Event(MessageEvent messageEvent) {
		if (messageEvent.getStr().equals("")) {
			mOpenImage.setVisibility(View.GONE);
		}
		try {
			String strCacheOriginalImage = read().toString();
			String name = messageEvent.getStr().substring(messageEvent.getStr().lastIndexOf("^") + 1,
					messageEvent.getStr().length());
			if (strCacheOriginalImage.contains(name)) {
				mOpenImage.setVisibility(View.GONE);
			} else {
				mOpenImage.setVisibility(View.VISIBLE);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		mAppliation.setShareUI("null");
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// pt is only created on the first tap of the open button, so it may still be null here.
		if (pt != null) {
			pt.interrupt();
		}
		EventBus.getDefault().unregister(this);
	}

	/**
	 * A 5-item list opened at index 2 shows "(3" in the index label and "5)" in the count label.
	 */
	private void initData() {
		if (mFileDataManager != null) {
			mList = mFileDataManager.getIntentList();
			mAdapter = new GalleryAdapter(mContext, mList,mAppliation.getXmppInteractiveManager(),mCloudIconLoader, mThumbChange);
			mGallery.setAdapter(mAdapter);
			mTvImageCount.setText(mList.size() + ")");
			mGallery.setSelection(mSelectIndex);
			mTvImageIndex.setText("(" + (mSelectIndex + 1));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_player_back:
			finish();
			break;
		case R.id.btn_imageplayer_image_or_thumbnail:
			if (mIsThumbnail) {
				mBtnThumbnail.setText(getResources().getString(R.string.thumbnail_image));
				mIsThumbnail = false;
			}
			break;
		}
	}

	/**
	 * Types 301 to 314 carry a list that RefreshUIUtils applies against mList. Its callback is
	 * built once and updates the labels only when the result is the very same mList object. Types
	 * 315 and 318 pass a string straight to the bottom bar, and other types are ignored.
	 */
	@Override
	 public void refreshUIData(int type, final RefreshDataFromDB.RefreshState state,
	 Object object) {
		 switch (type) {
		 case 301:
		 case 302:
		 case 303:
		 case 304:
		 case 307:
		 case 310:
		 case 314:
		 List<CloudObjectData> list = (List<CloudObjectData>) object;
		 if (mRefreshUIUtils == null) {
			 mRefreshUIUtils = new RefreshUIUtils(
					 new RefreshUIUtils.OnRefreshResult() {
						 @Override
						 public void onResult(int type,
											  List<CloudObjectData> list) {
							 if (mList == list) {
								 mAdapter.notifyDataSetChanged();
								 mTvImageCount.setText(mList.size() + ")");
								 mTvImageIndex.setText("("+ (mSelectIndex + 1));
								 // Guards the name lookup when the list has shrunk to or below the
								 // selected position.
								 if (mList.size() > mSelectIndex) {
									 mTVName.setText(mList.get(mSelectIndex).getName());
								 }
							 }
						 }
					 });
		 }
		 mRefreshUIUtils.refresh(type, mGallery, mList, list);
		 break;
		 case 315:
		 case 318:
		 mBottomView.receiveData(type, (String) object);
		 break;
		 }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 10103 goes to the Tencent SDK before the usual result handling below.
		if(requestCode==10103) { //qq分享完成跳转回来时
			Tencent.onActivityResultData(requestCode, resultCode, data, new BaseUiListener(mContext));
		}
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
			case RESULT_OK:
				switch (requestCode) {
					// For request 52 with RESULT_OK, the path from the PATH extra is handed to the
					// bottom bar.
					case 52:
						String path = data.getStringExtra("PATH");
						mBottomView.setPath(path);
						break;
				}
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mAppliation.getXmppInteractiveManager().initThumnailHandler();
	}

	/**
	 * For type 399, each mList entry whose id matches a returned item is replaced in place. Then
	 * each item with a non-zero id becomes one handler message carrying the type, with the id in
	 * arg1, so deleting three items posts three messages.
	 */
	@Override
	public void updateData(int type, List<CloudObjectData> list) {
		super.updateData(type, list);
		int size = list.size();
		if (type == 399) {
			for (int i = 0; i < mList.size(); i++) {
				for (int j = 0; j < list.size(); j++) {
					if (mList.get(i).getId() == list.get(j).getId()) {
						mList.set(i, list.get(j));
					}
				}
			}
		}
		for (int i = 0; i < size; i++) {
			if (list.get(i).getId() != 0) {
				Message mMessage = new Message();
				mMessage.what = type;
				mMessage.arg1 = list.get(i).getId();
				mHandler.sendMessage(mMessage);
			}
		}
	};

	/**
	 * arg1 holds an item id for types 304, 310 and 399, and a percentage for 10000.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int position = msg.arg1;
			switch (msg.what) {
				// A one-item list closes the activity instead of leaving an empty gallery.
				// Otherwise the scan runs backwards so a removal does not shift entries still to
				// be checked, and mSelectIndex becomes the removed slot; if the id is absent, it
				// keeps its old value.
				case 304:
				case 310:
					ClassificationImageActivity.isDelete = true;
					if (mList.size() == 1) {
						finish();
					} else {
						for (int i = mList.size() - 1; i >= 0; i--) {
							if (position == mList.get(i).getId()) {
								mList.remove(i);
								mSelectIndex = i;
							}
						}
						// A fresh adapter is set on the gallery, so the selection and labels are
						// set again below.
						mAdapter = new GalleryAdapter(mContext, mList,
								mAppliation.getXmppInteractiveManager(),
								mCloudIconLoader, mThumbChange);
						mGallery.setAdapter(mAdapter);
						mTvImageCount.setText(mList.size() + ")");
						// Removing the last item leaves mSelectIndex equal to the new size, so the
						// previous image is selected: with 5 items and index 4 removed, position 3
						// shows as "(4". Removing index 2 keeps position 2, shown as "(3".
						if (mSelectIndex == mList.size()) {
							mGallery.setSelection(mSelectIndex - 1);
							mTvImageIndex.setText("(" + (mSelectIndex));
						} else {
							mGallery.setSelection(mSelectIndex);
							mTvImageIndex.setText("(" + (mSelectIndex + 1));
						}
					}
					break;
				case 399:
					// mList was already updated in updateData, so the label just re-reads the
					// selected entry's name.
					mTVName.setText(mList.get(mSelectIndex).getName());
					break;
				case 10000:
					// 攻取的当前进度
					if (position >= 100) {
						mHandler.removeMessages(10000);
					}
					mOpenImage.setProgress(position);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Maps an operation type to its toast text; 304 and 313 share one text, 301 and 303 another,
	 * and any unlisted type passes 0 as the text id.
	 */
	private void showToast(Context context, int type) {
		int textID = 0;
		switch (type) {
			case 301:
			case 303:
				textID = R.string.shared;
				break;
			case 302:
				textID = R.string.moved;
				break;
			case 304:
				textID = R.string.deleted;
				break;
			case 307:
				textID = R.string.add_labeled;
				break;
			case 399:
				textID = R.string.renamed;
				break;
			case 397:
				textID = R.string.del_labeled;
				break;
			case 310:
				textID = R.string.safetyboxed;
				break;
			case 313:
				textID = R.string.deleted;
				break;
		}
		ReminderToast.show(context, textID);
	}

	/**
	 * Sends 5, 10, up to 100 to mHandler every 100 ms and then restarts from 5, so one sweep takes
	 * about two seconds. It ends only when interrupted, which makes sleep throw and the loop
	 * return.
	 */
	public class ProgressThread extends Thread {
		private int z = 0;
		@Override
		public void run() {
			while (true) {
				synchronized (this) {
					z = z + 5;
					Message m = Message.obtain();
					m.what = 10000;
					m.arg1 = z;
					// z is reset after being copied into the message, so 100 itself is still sent
					// and triggers the handler's cleanup.
					if (z >= 100) {
						z = 0;
					}
					mHandler.sendMessage(m);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}
			}
		}
	}

	/**
	 * Called by GalleryAdapter with a position; loads the thumbnail of that list item into mThumb.
	 */
	private GalleryAdapter.setThumbChange mThumbChange = new GalleryAdapter.setThumbChange(){
		@Override
		public void onThumbChange(int position) {
			mCloudIconLoader.loadThumbnail(mList.get(position),mThumb);
			Log.e(TAG, "------>hahahahahh" + position);
		}
	};

	/**
	 * Returns the whole private record of opened names as one string. When the cache-path file is
	 * missing, it is created and an empty private file of the same name is written, so
	 * openFileInput has something to open. The content is read in 1024-byte chunks, each decoded
	 * with the platform charset.
	 */
	public String read() throws IOException {
		File file;
		file = new File(Cache_Original_ImagePath);
		if (!file.exists()) {
			file.createNewFile();
			FileOutputStream output = mContext.openFileOutput(file.getName(), Context.MODE_PRIVATE);
			output.write("".getBytes());
			output.close();
		}
		FileInputStream input = mContext.openFileInput(file.getName());
		byte[] temp = new byte[1024];

		StringBuilder sb = new StringBuilder("");
		int len = 0;
		// 读取文件内容:
		while ((len = input.read(temp)) > 0) {
			sb.append(new String(temp, 0, len));
		}
		// 关闭输入流
		input.close();
		return sb.toString();
	}
}
