/*
 * A bottom popup window that lets the user send the files chosen elsewhere to WeChat chat, WeChat
 * moments, QQ, Weibo, a family list, a TV floating view, or a USB or SD card folder. On each share
 * click, onClick reloads the selection from the listener and looks for a local copy of the file.
 * If it finds one, it passes the path to an exec* method; otherwise it asks ThumbnailManager for a
 * share thumbnail or CreateCommandThread for the original file. Those callbacks post to
 * mThumbnailHandler, which calls exec* again on the main thread. Image shares to WeChat and Weibo
 * go through myPicThread, which shrinks files off the main thread and posts a PicObj to
 * mPicHandler to build the SDK request. The fields mCurrentShareEvent, mCurrentShareImageName,
 * ifCurrentShareWXType, data and mIfUserCancleShare link a click to the callbacks that arrive
 * later.
 */
package com.n2.familycloud.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.PopupWindow;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudAudioData;
import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.data.CloudImageData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.data.CloudVideoData;
import com.n2.familycloud.db.DataType;
import com.n2.familycloud.db.N2MediaStoryDatabase;
import com.n2.familycloud.db.N2SQLiteHelper;
import com.n2.familycloud.thread.CreateCommandThread;
import com.n2.familycloud.ui.BaseUiListener;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.ui.util.BitmapUtils;
import com.n2.familycloud.ui.util.DownloadUtil;
import com.n2.familycloud.ui.util.ExternalDiskManager;
import com.n2.familycloud.ui.util.ThumbnailManager;
import com.n2.familycloud.ui.util.Util;
import com.n2.familycloud.utils.AccessTokenKeeper;
import com.n2.familycloud.xmpp.XmppDatabaseTask;
import com.n2.familycloud.xmpp.XmppInteractiveManager;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXFileObject;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.SystemUtils;
import com.tencent.tauth.Tencent;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * A PopupWindow that handles clicks for all eight share targets itself, and overrides
 * showAtLocation and dismiss to dim and restore the host window and to report to OnDismissResult;
 * the context must be an Activity, because it is cast to one for dimming, Weibo, QQ and the USB
 * picker.
 */
@SuppressLint("HandlerLeak")
public class SharePopWindow extends PopupWindow implements View.OnClickListener {

	private static final String TAG = "SharePopWindow";

	/**
	 * Must be an Activity, since backgroundAlpha, the Weibo and QQ requests and the USB anchor
	 * lookup all cast it.
	 */
	private Context mContext;

	/**
	 * The checked state of each target also shows whether it is enabled; initView sets the TV
	 * target once, and initExternalDiskState sets the USB, SD and family targets on every show.
	 */
	private CheckedTextView mSinaView, mWeixinView, mFriendView, mQqView,
			mFamilyView, mTvView, mUsbView, mSdcardView;

	/**
	 * Created by a USB click and set back to null by its callbacks; an SD click reuses an existing
	 * instance instead of creating a new one.
	 */
	private UsbSelectPopwindow mUsbSelectPopwindow;

	/**
	 * Stored by showAtLocation; the USB and SD pickers use it as their anchor, so those targets
	 * need the window to have been shown through this class.
	 */
	private View mParentView;

	/**
	 * Receives HidePopWindow on every dismiss, ShowFamilyPopWindow for the family target, and
	 * controlBut true or false while the USB picker is open or closed.
	 */
	private OnDismissResult mOnDismissResult;

	private final BottomView.ObtainSelectDataListener mObtainSelectDataListener;

	/**
	 * Reloaded from the listener at the start of each share click and on every show; the thumbnail
	 * callback later reads its first element.
	 */
	private List<CloudObjectData> mList = null;

	/**
	 * Reset to false on every click and passed to onResult by dismiss; nothing in this class sets
	 * it to true.
	 */
	private boolean mRefreshFlag = false;

	/**
	 * Passed to Tencent.createInstance in the constructor.
	 */
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

	/**
	 * This message code and the two below (65536, 65537, 65538) tell myPicThread which resizing
	 * rule to apply and tell mPicHandler which request to build.
	 */
	private static final int WEIBO_HANDLER = 0x10000 + 0;

	private static final int WEICHAT_HANDLER = 0x10000 + 1;
	private static final int WEICHAT_FRIEND = 0x10000 + 2;
	private static int THUMB_SIZE = 150;

	/**
	 * Used to create and register the WeChat API object on every WeChat or moments click.
	 */
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	/**
	 * Static, so each new SharePopWindow replaces the instance that earlier windows use.
	 */
	public static Tencent mTencent;

	public static SsoHandler mSsoHandler;
	private AuthInfo mAuthInfo;
	private Oauth2AccessToken mAccessToken;

	/**
	 * The item being shared; click handlers set it before any async work, and the exec methods and
	 * the thumbnail callback read its name.
	 */
	private CloudObjectData data;

	private CheckfileNameDialog mCheckfileNameDialog; // 重命名

	/**
	 * Static; created and registered in every constructor, so the latest window's instance wins.
	 */
	public static IWeiboShareAPI mWeiboShareAPI = null;
	private ThumbnailManager mThumbnailManager;
	private HybroadApplication mAppliation;
	/**
	 * Set only by the WeChat and moments click cases, so mPicHandler's WeChat branches and
	 * execWeixin* work only after one of those clicks.
	 */
	private IWXAPI api;
	private N2SQLiteHelper mHelper;
	
	/**
	 * Shown while the file is being located; every exec* method dismisses it first, so none may
	 * run before a share click has created it.
	 */
	private ShareWaitView mShareWaitView;
	/**
	 * Set when the user cancels the wait view; a callback that would otherwise share skips the
	 * share and clears the flag instead, so one cancel suppresses one pending share.
	 */
	private boolean mIfUserCancleShare = false;
	/**
	 * Ordinals double as the message codes for mThumbnailHandler: WEIBO 0, WEIXIN 1, PENGYOUQUAN
	 * 2, QQ 3; ELSE is only the starting value.
	 */
	enum CurrentShareEvent {
		WEIBO, WEIXIN, PENGYOUQUAN, QQ, ELSE
	}

	private CurrentShareEvent mCurrentShareEvent = CurrentShareEvent.ELSE;
	/**
	 * The path a later callback must deliver before an image is shared; a callback with any other
	 * path is ignored.
	 */
	private String mCurrentShareImageName = null;
	/**
	 * Holds "Audio", "Video" or "Other" for a non-image WeChat share waiting on its original file,
	 * or "" otherwise.
	 */
	private String ifCurrentShareWXType = "";
	
	@SuppressLint("HandlerLeak")
	private Handler mPicHandler = new Handler() {

		@SuppressLint("NewApi")
		public void handleMessage(final Message msg) {

			PicObj picObj = ((PicObj) msg.obj);
			if (msg.what == WEIBO_HANDLER) {

				// 创建微博消息
				WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

				// Reads the saved Weibo token and starts single sign-on authorization when the
				// session needs it.
				mAccessToken = AccessTokenKeeper.readAccessToken(mContext);
				if (mAccessToken == null && !mAccessToken.isSessionValid()) {
					mSsoHandler = new SsoHandler(((Activity) mContext),
							mAuthInfo);
					mSsoHandler.authorize(new AuthListener());
				}

				// 1. 初始化微博的分享消息
				ImageObject imageObject = new ImageObject();

				// myPicThread leaves this null when it wrote a reduced copy to a file, and in that
				// case the request carries the file path instead of pixels.
				Bitmap mBmp = (Bitmap) picObj.getThumbPic();

				if (mBmp != null) {
					imageObject.setImageObject(mBmp);
				} else {
					imageObject.imagePath = picObj.getOriPicPath();
				}

				weiboMessage.mediaObject = imageObject;

				// 2. 初始化从第三方到微博的消息请求
				SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
				// 用transaction唯一标识一个请求
				request.transaction = String.valueOf(System.currentTimeMillis());
				request.multiMessage = weiboMessage;

				// A second token is built from the "test" preferences; only its token string is
				// passed to sendRequest, and it is empty when nothing was saved.
				SharedPreferences getToken = mContext.getSharedPreferences(
						"test", 0);

				Oauth2AccessToken accessToken = new Oauth2AccessToken();
				accessToken.setUid(getToken.getString("uid", ""));
				accessToken.setToken(getToken.getString("access_token", ""));
				accessToken.setRefreshToken(getToken.getString("expires_in", ""));
				accessToken.setExpiresTime(getToken.getLong("refresh_token", 0));

				String token = "";

				if (accessToken != null) {
					token = accessToken.getToken();
				}

				// 3. 发送请求消息到微博，唤起微博分享界面
				if (request.multiMessage.checkArgs()) {
					// Opens the Weibo share screen with the request; the same AuthListener handles
					// any authorization this triggers.
					mWeiboShareAPI.sendRequest((Activity) mContext, request,
							mAuthInfo, token, new AuthListener());
				}else{
					ReminderToast.show(mContext,R.string.file_to_big_or_other);
				}

				// The decoded bitmap is recycled once sendRequest has been called.
				if (mBmp != null) {
					mBmp.recycle();
					System.gc();
				}

			} else if (msg.what == WEICHAT_HANDLER) {
				// A chat image carries the full image by file path plus a small byte thumbnail
				// built by myPicThread.
				WXMediaMessage wxMediaMessage = new WXMediaMessage();
				WXImageObject wxImageObject = new WXImageObject();

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The "img" prefix plus the current millisecond count gives each request its own
				// transaction id.
				req.transaction = buildTransaction("img");

				String bPath = picObj.getOriPicPath();
				wxImageObject.imagePath = bPath;
				wxMediaMessage.mediaObject = wxImageObject;

				wxMediaMessage.description = data.getName();
				wxMediaMessage.title = data.getName();
				
				// The bytes of either the original file or its ".btemp" copy, depending on whether
				// the file reached 32 KB.
				wxMediaMessage.thumbData = (byte[]) picObj.getThumbPic();

				req.message = wxMediaMessage;

				// 调用api接口发送数据到微信
				Log.e("SharePopWindow",
						"--->lee------req.checkArgs()----" + req.checkArgs()
								+ "wxMediaMessage.thumbData====="
								+ wxMediaMessage.thumbData.length);
				// When the arguments fail the SDK check nothing is sent and no message is shown,
				// unlike the moments branch.
				if (req.checkArgs()) {
					api.sendReq(req);
				}
				System.gc();
			} else if (msg.what == WEICHAT_FRIEND) {

				// A moments share sets no thumbnail and sets the scene to the timeline; the chat
				// branch leaves the scene at its default.
				String bPath = picObj.getOriPicPath();

				WXMediaMessage wxMediaMessage = new WXMediaMessage();
				WXImageObject wxImageObject = new WXImageObject();
				wxImageObject.imagePath = bPath;
				wxMediaMessage.mediaObject = wxImageObject;

				wxMediaMessage.description = data.getName();
				wxMediaMessage.title = data.getName();
				// 构造一个Req
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("img");
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				req.message = wxMediaMessage;
				// 调用api接口发送数据到微信
				boolean state = req.checkArgs();

				Log.e(TAG, "state :" + state);
				if (state) {
					api.sendReq(req);
				}else{
					ReminderToast.show(mContext,R.string.file_to_big_or_other);
				}
			}
		}
	};

	/**
	 * Carries the result from the worker thread to mPicHandler; the thumbnail slot is typed Object
	 * because Weibo stores a Bitmap and WeChat chat stores bytes.
	 */
	class PicObj {
		private String oriPicPath;
		private Object thumbPic;

		public Object getThumbPic() {
			return thumbPic;
		}

		public void setThumbPic(Object thumbPic) {
			this.thumbPic = thumbPic;
		}

		public String getOriPicPath() {
			return oriPicPath;
		}

		public void setOriPicPath(String oriPicPath) {
			this.oriPicPath = oriPicPath;
		}
	}

	/**
	 * A worker that starts itself in its constructor, so creating one is enough to begin resizing;
	 * the constructor runs on the caller's thread and decodes only the image bounds.
	 */
	public class myPicThread extends Thread {

		Handler mPicHandler;
		String appPath;
		int which;
		InputStream in;
		Boolean isWeichatOriPic = false;
		BitmapFactory.Options options;

		myPicThread(Handler mHandler, String appPath, int which) {

			this.mPicHandler = mHandler;
			this.appPath = appPath;
			this.which = which;

			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, this reads only the width and height into options,
			// which compressPic uses later for large Weibo files.
			BitmapFactory.decodeFile(appPath, options);

			// Every field is assigned before the thread starts, so run never sees an unset value.
			this.start();
		}

		@SuppressLint("NewApi")
		@Override
		public void run() {

			File file = new File(appPath);
			Bitmap bitmap = null;

			PicObj picObj = new PicObj();
			// The Weibo limit is 2 * 1024 * 1024 = 2097152, applied to the file size in bytes and,
			// for smaller files, to the pixel count.
			if (which == WEIBO_HANDLER) {

				try {

					// 2M data
					if (file.length() >= 2 * 1024 * 1024) {

						// For files of 2 MB or more, compressPic adjusts the same options object
						// from the file length and the limit, and the stream is then decoded with
						// those options.
						BitmapUtils.compressPic(options,
								file.length(), 2 * 1024 * 1024);

						in = new BufferedInputStream(new FileInputStream(file));

						bitmap = BitmapFactory.decodeStream(in, null, options);
						picObj.setThumbPic(bitmap);
					} else {
						// Smaller files are decoded at full size; if that gives at least 2097152
						// pixels (for example 2048 × 1024), a reduced copy is written to ".btemp"
						// and only its path is sent.
						bitmap = BitmapFactory.decodeStream(
								new FileInputStream(appPath), null, null);
						if (bitmap != null && bitmap.getWidth() * bitmap.getHeight() >= 2 * 1024 * 1024) {
							BitmapUtils
									.spaceBitmap(appPath, 2 * 1024 * 1024L,
											appPath + ".btemp");
							picObj.setOriPicPath(appPath + ".btemp");
							mPicHandler.sendMessage(mPicHandler.obtainMessage(
									WEIBO_HANDLER, picObj));
							// Returns here so that the send below does not run a second time for
							// the same file.
							if (bitmap != null)
								System.gc();
							return;
						}

						picObj.setThumbPic(bitmap);
					}

					// Sends the decoded bitmap, either sampled from a large file or full size from
					// a small one.
					mPicHandler.sendMessage(mPicHandler.obtainMessage(
							WEIBO_HANDLER, picObj));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

			} else if (which == WEICHAT_FRIEND) {
				// Moments images of 10 * 1024 * 1024 = 10485760 bytes or more are reduced into
				// ".btemp"; a 12 MB file is sent as "<path>.btemp", a 3 MB file as it is.
				if (file.length() >= 10 * 1024 * 1024) {
					BitmapUtils.spaceBitmap(appPath, 10 * 1024 * 1024L, appPath
							+ ".btemp");
					picObj.setOriPicPath(appPath + ".btemp");
				} else {
					picObj.setOriPicPath(appPath);
				}
				mPicHandler.sendMessage(mPicHandler.obtainMessage(
						WEICHAT_FRIEND, picObj));
			} else if (which == WEICHAT_HANDLER) {
				// Chat images use the ".otemp" suffix for the reduced full image, so the ".btemp"
				// thumbnail written below does not overwrite it.
				if (file.length() >= 10 * 1024 * 1024) {
					BitmapUtils.spaceBitmap(appPath, 10 * 1024 * 1024L, appPath
							+ ".otemp");
					picObj.setOriPicPath(appPath + ".otemp");
				} else {
					picObj.setOriPicPath(appPath);
				}

				Log.e("SharePopWindow",
						"-->lee 516----file.length()-------------"
								+ file.length() + ";;;==="
								+ (file.length() >= 32 * 1024));
				// The WeChat chat thumbnail is bounded at 32 KB (32 * 1024 = 32768 bytes). Larger
				// files are shrunk into "<path>.btemp" and its bytes are read; a reduced full image
				// is in "<path>.otemp", so the image shared is never the thumbnail.
				if (file.length() >= 32 * 1024) {
					BitmapUtils.spaceBitmap(appPath, 32 * 1024L,
							appPath + ".btemp");
					picObj.setThumbPic(Util.pathToByteArray(appPath + ".btemp"));
					Log.e("SharePopWindow", "-->lee 516----bitmap-------------"
							+ Util.pathToByteArray(appPath + ".btemp").length);
					mPicHandler.sendMessage(mPicHandler.obtainMessage(
							WEICHAT_HANDLER, picObj));
				} else {
					// Under 32768 bytes the whole file serves as the thumbnail; a 20 KB image is
					// sent both as the image and as its own thumbnail.
					picObj.setThumbPic(Util.pathToByteArray(appPath));
					Log.e("SharePopWindow", "-->lee 516----bitmap-------------"
							+ Util.pathToByteArray(appPath).length);
					mPicHandler.sendMessage(mPicHandler.obtainMessage(
							WEICHAT_HANDLER, picObj));
				}
			}
		}
	}

	/**
	 * Java runs field initializers before this body, so sharePopThumbnailPath and
	 * getOrigenalDownloadPath are already set when they are registered with the XMPP manager and
	 * the thumbnail manager here.
	 */
	@SuppressLint("InflateParams")
	public SharePopWindow(Context context, HybroadApplication appliation,
			OnDismissResult onDismissResult,
			BottomView.ObtainSelectDataListener oListener) {
		super(context);

		mContext = context;
		mAppliation = appliation;
		mOnDismissResult = onDismissResult;
		mObtainSelectDataListener = oListener;
		mAppliation.getXmppInteractiveManager().setShareOrginalImagePathListener(getOrigenalDownloadPath);

		mThumbnailManager = new ThumbnailManager(mContext,sharePopThumbnailPath);
		mCheckfileNameDialog = new CheckfileNameDialog(context,mObtainSelectDataListener);

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popwindow_share, null);
		setContentView(layout);

		// Full screen width, with height taken from the inflated content.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// Focusable, outside-touchable and given a background, so a tap outside the window closes
		// it.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(mContext.getResources().getDrawable(
				R.color.transparent));

		// Replaces the static QQ instance each time a window is built.
		mTencent = Tencent.createInstance(QQ_APP_ID, mContext);
		/**
		 * 微博SDK接口
		 */
		mAuthInfo = new AuthInfo(mContext, "YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html", "");

		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context,
				"YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();

		// Measures the content with no limits so its size is known before the window is shown.
		layout.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);

		initView(layout);
	}

	/**
	 * Binds the eight targets to this listener; the TV target is enabled only if the application
	 * reports a TV connection, and that check runs once, at construction.
	 */
	private void initView(View mView) {

		mFamilyView = (CheckedTextView) mView
				.findViewById(R.id.view_share_family);
		mTvView = (CheckedTextView) mView.findViewById(R.id.view_share_tv);
		mUsbView = (CheckedTextView) mView.findViewById(R.id.view_share_usb);
		mSdcardView = (CheckedTextView) mView
				.findViewById(R.id.view_share_sdcard);

		mWeixinView = (CheckedTextView) mView
				.findViewById(R.id.view_share_weixin);
		mFriendView = (CheckedTextView) mView
				.findViewById(R.id.view_share_friends);
		mQqView = (CheckedTextView) mView.findViewById(R.id.view_share_qq);
		mSinaView = (CheckedTextView) mView.findViewById(R.id.view_share_sina);

		mSdcardView.setOnClickListener(this);
		mFamilyView.setOnClickListener(this);
		mTvView.setOnClickListener(this);
		mUsbView.setOnClickListener(this);
		mWeixinView.setOnClickListener(this);
		mFriendView.setOnClickListener(this);
		mQqView.setOnClickListener(this);
		mSinaView.setOnClickListener(this);
		if (mAppliation.isTVConnect()) {
			mTvView.setClickable(true);
			mTvView.setChecked(true);
		} else {
			mTvView.setClickable(false);
			mTvView.setChecked(false);
		}

		// When the rename dialog finishes its check, the host is told to hide the window and
		// refresh.
		mCheckfileNameDialog
				.setOnCheckCallBack(new CheckfileNameDialog.OnCheckCallBack() {

					@Override
					public void check(List<CloudObjectData> list) {
						if (mOnDismissResult != null) {
							mOnDismissResult.onResult(
									OnDismissResult.HidePopWindow, true);
						}
					}
				});
	}

	/**
	 * Runs on every show: USB is enabled when at least one USB path is found, SD when the SD path
	 * is non-empty, and family is disabled when the first selected item is on USB.
	 */
	private void initExternalDiskState() {
		List<CloudObjectData> list = ExternalDiskManager
				.getUSBPath(mContext);
		if (null != list && list.size() > 0) {
			mUsbView.setClickable(true);
			mUsbView.setChecked(true);
		} else {
			mUsbView.setClickable(false);
			mUsbView.setChecked(false);
		}

		String sdcard = ExternalDiskManager
				.getSDPath();
		if (null != sdcard && sdcard.length() > 0) {
			mSdcardView.setClickable(true);
			mSdcardView.setChecked(true);
		} else {
			mSdcardView.setClickable(false);
			mSdcardView.setChecked(false);
		}

		mList = mObtainSelectDataListener.getSelectData();
		// Only the first selected item is checked, so a mixed selection is judged by its first
		// entry.
		if (null != mList && mList.size() > 0
				&& "USB".equals(mList.get(0).getCloudDiscType())) {
			mFamilyView.setClickable(false);
			mFamilyView.setChecked(false);
		} else {
			mFamilyView.setClickable(true);
			mFamilyView.setChecked(true);
		}
	}

	/**
	 * 判断选择List文件时列表中相关联 文件类别 或数量
	 * 
	 * @return true:文件合理
	 */
	public boolean checkData() {

		if (mList == null || mList.size() == 0) {
			ReminderToast.show(mContext,
					R.string.no_media_files_Share);
			Log.e(TAG, "checkData-> err: list = null or list.size = 0");
			return false;
		}

		if (mList.size() == 1) {

			if (mList.get(0) instanceof CloudVideoData // 视频
					|| mList.get(0) instanceof CloudAudioData // 音频
					|| mList.get(0) instanceof CloudImageData)// 图片
			{
			} else {
				ReminderToast.show(mContext,
						R.string.no_media_files_Share);
				return false;
			}

		}

		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i) instanceof CloudVideoData // 视频
					|| mList.get(i) instanceof CloudAudioData // 音频
					|| mList.get(i) instanceof CloudImageData)// 图片
			{
			} else {
				ReminderToast.show(mContext,
						R.string.plase_select_same_media_file);
				return false;
			}
		}

		DataType type;
		if (mList.get(0) instanceof CloudVideoData) {
			type = DataType.Video;
		} else if (mList.get(0) instanceof CloudAudioData) {
			type = DataType.Audio;
		} else if (mList.get(0) instanceof CloudImageData) {
			type = DataType.Image;
		} else {
			ReminderToast.show(mContext, R.string.no_media_files_Share);
			return false;
		}

		return true;
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		mRefreshFlag = false;
		ifCurrentShareWXType = "";
		switch (v.getId()) {
		case R.id.view_share_weixin:
			mCurrentShareEvent = CurrentShareEvent.WEIXIN;

			if (mObtainSelectDataListener != null) {
				mList = mObtainSelectDataListener.getSelectData();
			}

			if (null == mList || mList.size() <= 0) {
				return;
			}
			// The API object is created and registered on every click and stored for the async
			// steps that use it later.
			api = WXAPIFactory.createWXAPI(mContext, APP_ID, false);
			api.registerApp(APP_ID);
			if (!api.isWXAppInstalled()) {

				ReminderToast.show(mContext,
						R.string.please_install_wx);
				return;
			}
			mHelper = N2SQLiteHelper.getIntance(mContext);
			// 微信只能分享一个文件
			if (mList.size() > 1) {
				ReminderToast.show(mContext,
						R.string.pleae_selelct_olny_on);
			} else {
				// Only file items can be shared, so anything else is refused at once.
				if (!(mList.get(0) instanceof CloudFileData)) {
					ReminderToast.show(mContext,mContext.getResources().getString(R.string.share_nonsupport));
					dismiss();
					return;
				}
				CloudFileData data = (CloudFileData) mList.get(0);
				this.data = data;
				String appPath;
				// Lookup order: USB items use DownloadUtil's path; other items try the
				// finished-download record, then the download directory with an exact size match,
				// then the media store by type, name and size. A 999-byte file in the download
				// directory is ignored if the item reports 1000 bytes.
				if ("USB".equals(data.getCloudDiscType())) {
					appPath = DownloadUtil.getDownloadPath(
							mContext, data);
				} else {
					appPath = mHelper.getDownloadFinish(data.getFolderID(),
							data.getName(), data.getMntDir());
					if (appPath == null) {
						File file = new File(mAppliation.getDownLoadURL()
								+ data.getName());
						if (file.exists() && file.length() == data.getSize()) {
							appPath = file.getAbsolutePath();
						}
					}
					if (appPath == null) {
						appPath = N2MediaStoryDatabase
								.checkDownLoad(
										mContext,
										DataType.getType(data.getType()),
										data.getName(), data.getSize());
					}
				}
				
				// For images: share the local copy if there is one; otherwise use a copy in the
				// download directory named after the item; otherwise copy a cached share thumbnail
				// there; otherwise download a thumbnail and remember the path the callback must
				// return.
				if (data instanceof CloudImageData) {
					mShareWaitView = new ShareWaitView(mContext,
							shareWaitViewDismiss, R.style.ShareWaitViewDialog);
					mShareWaitView.show();
					this.data = data;
					if (appPath != null) {
						execWeixinShareImage(appPath);
					} else {
						appPath = getThumbnailCopyPath(data.getName());
						Log.e("SharePopWindow",
								"------->lee ---------getThumbnailCopyPath(data.getName())----true~~--appPath "
										+ appPath
										+ "    ...(new File(appPath).exists())==="
										+ new File(appPath).exists());
						if (new File(appPath).exists()) {
							execWeixinShareImage(appPath);
						} else {
							// The map gives a non-null "exists" entry when a cached thumbnail
							// exists, and its location under "path".
							Map<String, String> map = mThumbnailManager.isSharePopThumbnailExists(data);
							if (map.get("exists") != null) {
								appPath = copyImageFile(map.get("path"), data.getName());
								execWeixinShareImage(appPath);
							} else {
								Log.e("SharePopWindow",
										"------>lee -----weixin ---have thumbnail ？？？------");
								mCurrentShareImageName = getThumbnailCopyPath(data.getName());
								mThumbnailManager.SharePopDownloadThumbnail(data,mContext);
							}
						 }
					}
					// The popup closes at once while the image share goes on in the background.
					dismiss();
					return;
				} else {
					// Non-image files of 10485760 bytes or more are refused before any download,
					// and the window is then dismissed.
					if (data.getSize() >= 10 * 1024 * 1024) {
						ReminderToast.show(mContext, R.string.share_to_weixin_less10M);
						break;
					}
					mShareWaitView = new ShareWaitView(mContext, shareWaitViewDismiss,
							R.style.ShareWaitViewDialog);
					mShareWaitView.show();
					// When a local copy exists, the type is recorded and the file is sent right
					// away.
					if (appPath != null && new File(appPath).exists()) {
						if (data instanceof CloudAudioData) {
							ifCurrentShareWXType = "Audio";
							execWeixinShareAudio(appPath);
							break;
						} else if (data instanceof CloudVideoData) {
							ifCurrentShareWXType = "Video";
							execWeixinShareVideo(appPath);
							break;
						} else {
							ifCurrentShareWXType = "Other";
							execWeixinShareOther(appPath);
							break;
						}
					}
					// 下载原图
					 if (data instanceof CloudAudioData) {
						ifCurrentShareWXType = "Audio";
					} else if (data instanceof CloudVideoData) {
						ifCurrentShareWXType = "Video";
					} else {
						ifCurrentShareWXType = "Other";
					}
					XmppDatabaseTask task = new XmppDatabaseTask();
					new CreateCommandThread(mContext, 202,
							null, mAppliation.getDownLoadURL(), null)
							.getOrigenalImagePath((CloudFileData) mList.get(0),
									task);
				}
			}
			break;
		// Moments accepts only images and uses the same lookup as chat; the expected path is
		// recorded whenever a thumbnail copy is used.
		case R.id.view_share_friends:
			mCurrentShareEvent = CurrentShareEvent.PENGYOUQUAN;

			if (mObtainSelectDataListener != null) {
				mList = mObtainSelectDataListener.getSelectData();
			}

			if (null == mList || mList.size() <= 0) {
				return;
			}

			api = WXAPIFactory.createWXAPI(mContext, APP_ID, false);
			api.registerApp(APP_ID);
			if (!api.isWXAppInstalled()) {
				ReminderToast.show(mContext,
						R.string.please_install_wx);
				return;
			}
			mHelper = N2SQLiteHelper.getIntance(mContext);
			if (mList.size() > 1) {
				ReminderToast.show(mContext,
						R.string.pleae_selelct_olny_on);
			} else {

				if (!(mList.get(0) instanceof CloudFileData)) {
					ReminderToast.show(mContext,mContext.getResources().getString(R.string.share_nonsupport));
					dismiss();
					return;
				}
				CloudFileData data = (CloudFileData) mList.get(0);
				String appPath ;
				if ("USB".equals(data.getCloudDiscType())) {
					appPath = DownloadUtil.getDownloadPath(mContext, data);
				} else {
					appPath = mHelper.getDownloadFinish(data.getFolderID(),
							data.getName(), data.getMntDir());
					if (appPath == null) {
						File file = new File(mAppliation.getDownLoadURL()
								+ data.getName());
						if (file.exists() && file.length() == data.getSize()) {
							appPath = file.getAbsolutePath();
						}
					}
					if (appPath == null) {
						appPath = N2MediaStoryDatabase
								.checkDownLoad(
										mContext,
										DataType.getType(data.getType()),
										data.getName(), data.getSize());
					}
				}
				if (data instanceof CloudImageData) {
					this.data = data;
					Log.e("SharePopWindow",
							"----->lee --------data.getName(-)------------"
									+ data.getName());
					mShareWaitView = new ShareWaitView(mContext,
							shareWaitViewDismiss, R.style.ShareWaitViewDialog);
					mShareWaitView.show();
					
					if (appPath != null) {
						execFriendShareImage(appPath);
					} else {
						appPath = getThumbnailCopyPath(data.getName());
						Log.e("SharePopWindow",
								"------->lee ---------getThumbnailCopyPath(data.getName())----true~~--appPath "
										+ appPath
										+ "    ...(new File(appPath).exists())==="
										+ new File(appPath).exists());
						if (new File(appPath).exists()) {
							mCurrentShareImageName = appPath;
							execFriendShareImage(appPath);
						} else {
							Map<String, String> map = mThumbnailManager.isSharePopThumbnailExists(data);
							if (map.get("exists") != null) {
								appPath = copyImageFile(map.get("path"), data.getName());
								execFriendShareImage(appPath);
								mCurrentShareImageName = appPath;
							} else {
								Log.e("SharePopWindow",
										"------>lee -----penyouquan ---have thumbnail ？？？------");
								mCurrentShareImageName = getThumbnailCopyPath(data.getName());
								mThumbnailManager.SharePopDownloadThumbnail(data,mContext);
							}
						}
					}
				} else {
					// Non-image items are refused, and the final dismiss closes the window.
					ReminderToast.show(mContext,mContext.getResources().getString(R.string.share_nonsupport));
				}
			}
			break;
		// The QQ installation is checked before the selection; only images are shared, and the
		// found path must also exist on disk.
		case R.id.view_share_qq:
			mCurrentShareEvent = CurrentShareEvent.QQ;
			if (mObtainSelectDataListener != null) {
				mList = mObtainSelectDataListener.getSelectData();
			}
			// 判断QQ是否安装
			if (!SystemUtils.checkMobileQQ(mContext)) {
				ReminderToast.show(mContext,mContext.getResources().getString(R.string.please_install_QQ));
				return;
			}
			mHelper = N2SQLiteHelper.getIntance(mContext);
			if (null == mList || mList.size() <= 0) {
				return;
			}
			if (mList.size() > 1) {
				ReminderToast.show(mContext,
						R.string.pleae_selelct_olny_on);
			} else {
				CloudObjectData data = mList.get(0);
				if (data instanceof CloudAudioData) {
					ReminderToast.show(mContext,mContext.getResources().getString(R.string.share_nonsupport));
					break;
				} else if (data instanceof CloudImageData) {
					this.data = data;
					mShareWaitView = new ShareWaitView(mContext,
							shareWaitViewDismiss, R.style.ShareWaitViewDialog);
					mShareWaitView.show();
					CloudImageData iData = (CloudImageData) data;
					String appPath;
					if ("USB".equals(data.getCloudDiscType())) {
						appPath = DownloadUtil.getDownloadPath(mContext, iData);
					} else {
						appPath = mHelper.getDownloadFinish(
								data.getFolderID(), data.getName(), data.getMntDir());
						if (appPath == null) {
							File file = new File(mAppliation.getDownLoadURL()
									+ iData.getName());
							if (file.exists()
									&& file.length() == iData.getSize()) {
								appPath = file.getAbsolutePath();
							}
						}
						if (appPath == null) {
							appPath = N2MediaStoryDatabase
									.checkDownLoad(
											mContext,
											DataType.getType(iData.getType()),
											iData.getName(), iData.getSize());
						}
					}

					if (appPath != null && new File(appPath).exists()) {
						execQQShareImage(appPath);
						break;
					} else {
						// Falls back to the item-named copy in the download directory, then to a
						// cached thumbnail, then to a thumbnail download.
						appPath = getThumbnailCopyPath(data.getName());
						Log.e("SharePopWindow",
								"------->lee ---------getThumbnailCopyPath(data.getName())----true~~appPath--"
										+ appPath
										+ "    ...(new File(appPath).exists())==="
										+ new File(appPath).exists());
						if (new File(appPath).exists()) {
							mCurrentShareImageName = appPath;
							execQQShareImage(appPath);
						} else {
							Map<String, String> map = mThumbnailManager.isSharePopThumbnailExists(data);
							if (map.get("exists") != null) {
								appPath = copyImageFile(map.get("path"), data.getName());
								execQQShareImage(appPath);
								mCurrentShareImageName = appPath;
							} else {
								Log.e("SharePopWindow",
										"------>lee -----penyouquan ---have thumbnail ？？？------");
								mCurrentShareImageName = getThumbnailCopyPath(data.getName());
								mThumbnailManager.SharePopDownloadThumbnail(data,mContext);
							}
						}
					}
				} else if (data instanceof CloudVideoData) {
					ReminderToast.show(mContext,mContext.getResources().getString(R.string.share_nonsupport));
				} else {
					ReminderToast.show(mContext,mContext.getResources().getString(R.string.share_nonsupport));
				}
			}
			break;
		// Weibo accepts a single image; when Weibo is not installed, only the message is shown and
		// the window is dismissed.
		case R.id.view_share_sina:
			mCurrentShareEvent = CurrentShareEvent.WEIBO;

			if (mObtainSelectDataListener != null) {
				mList = mObtainSelectDataListener.getSelectData();
			}

			if (!mWeiboShareAPI.isWeiboAppInstalled()) {
				ReminderToast.show(mContext,mContext.getResources().getString(R.string.please_install_wb));
			} else {
				mHelper = N2SQLiteHelper.getIntance(mContext);
				if (null == mList || mList.size() <= 0) {
					return;
				}
				if (mList.size() > 1) {
					ReminderToast.show(mContext,
							R.string.pleae_selelct_olny_on);
				} else {
					CloudObjectData data = mList.get(0);
					if (data instanceof CloudImageData) {
						this.data = data;
						mShareWaitView = new ShareWaitView(mContext,
								shareWaitViewDismiss,
								R.style.ShareWaitViewDialog);
						mShareWaitView.show();

						CloudImageData iData = (CloudImageData) data;
						String appPath;
						if ("USB".equals(data.getCloudDiscType())) {
							appPath = DownloadUtil.getDownloadPath(mContext, iData);
						} else {
							appPath = mHelper.getDownloadFinish(
									data.getFolderID(), data.getName(), data.getMntDir());
							if (appPath == null) {
								File file = new File(
										mAppliation.getDownLoadURL()
												+ iData.getName());
								if (file.exists()
										&& file.length() == iData.getSize()) {
									appPath = file.getAbsolutePath();
								}
							}
							if (appPath == null) {
								appPath = N2MediaStoryDatabase
										.checkDownLoad(
												mContext,
												DataType.getType(iData
														.getType()),
												iData.getName(), iData.getSize());
							}
						}

						// Without a local file, the cached thumbnail's "exists" value is used
						// directly as the path, and its "path" becomes the path the download
						// callback must match.
						if (appPath == null) {
							Map<String, String> map = mThumbnailManager
									.isSharePopThumbnailExists(data);
							appPath = map.get("exists");
							mCurrentShareImageName = map.get("path");
						}
						if (appPath != null && new File(appPath).exists()) {
							execWeiBOShareImage(appPath);
							break;
						} else {
							Log.e("SharePopWindow",
									"------>lee ----have thumbnail ？？？------");
							// The thumbnail callback for Weibo forwards the raw path, which
							// mThumbnailHandler compares with the recorded path.
							mThumbnailManager.SharePopDownloadThumbnail(data,mContext);
						}
					} else {
						ReminderToast.show(mContext,mContext.getResources().getString(R.string.share_nonsupport));
					}
				}
			}

			break;
		// dismiss itself reports HidePopWindow, so the host receives HidePopWindow first and then
		// ShowFamilyPopWindow.
		case R.id.view_share_family:
			dismiss();
			if (mOnDismissResult != null) {
				mRefreshFlag = false;
				mOnDismissResult.onResult(OnDismissResult.ShowFamilyPopWindow,
						false);
				return;
			}
			break;
		// Sending to the TV needs the overlay permission on Android 6.0 and later and a granted
		// float-window op on the vendor checked below; if either is missing, the settings screen
		// opens and the popup stays open.
		case R.id.view_share_tv:
			mTvView.setChecked(true);
			mTvView.setClickable(true);

			if (mObtainSelectDataListener != null) {
				mList = mObtainSelectDataListener.getSelectData();
			}
			if (checkData()) { // 文件合法
				if (mAppliation.getSuspendView() == null) {
					// 判断6.0系统android.permission.SYSTEM_ALERT_WINDOW权限
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
							&& !Settings.canDrawOverlays(mContext)) {
						ReminderToast.show(mContext,
								R.string.security_exception_tip);
						Intent intent = new Intent(
								Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
								Uri.fromParts("package",
										mContext.getPackageName(), null));
						mContext.startActivity(intent);
						return;
					} else if ("Xiaomi".equals(Build.MANUFACTURER)
							&& !isMiuiFloatWindowOpAllowed()) { // 判断小米允许创建浮窗权限
						openMiuiPermission();
						return;
					} else {
						// The floating view is created once and stored on the application, and
						// later TV clicks reuse it.
						SuspendView mSuspendView = new SuspendView(mAppliation,
								mOnDismissResult);
						mAppliation.setSuspendView(mSuspendView); // 保存到Application
					}
				}
				mAppliation.getSuspendView().startObtainData(
						mObtainSelectDataListener);

			} else {
				return;
			}

			break;
		// Opens a USB folder picker over the parent view; controlBut(true) disables the host's
		// buttons while the picker is open, and both picker callbacks enable them again.
		case R.id.view_share_usb: {
			final List<CloudObjectData> list = ExternalDiskManager
					.getUSBPath(mContext);
			if (list.size() >= 1) {
				dismiss();
				if (mOnDismissResult != null) {
					mOnDismissResult.controlBut(true);
				}
				DisplayMetrics outMetrics = mContext.getResources()
						.getDisplayMetrics();
				// The measured heights are only written to the log.
				int windHeight = outMetrics.heightPixels;
				int[] anchorLoc = new int[2];
				mParentView.getLocationOnScreen(anchorLoc);
				Rect rect = new Rect();
				((Activity) mContext).getWindow().getDecorView()
						.getWindowVisibleDisplayFrame(rect);
				int notiHeight = rect.top;
				Log.e("SharePopWindow", "!!!!!  notiHeight::" + notiHeight
						+ anchorLoc[1] + "::windHeight ：：" + windHeight);
				mUsbSelectPopwindow = new UsbSelectPopwindow(mContext, mAppliation,
						new UsbSelectPopwindow.OnResultListener() {

							@Override
							public void onResult(String str) {
								if (!"".equals(str)) {
									pushExternal(str);
								}
								dismiss();
								if (mOnDismissResult != null) {
									mOnDismissResult.controlBut(false);
								}
								mUsbSelectPopwindow = null;
							}

							@Override
							public void onCancleSharePopWindow() {
							
								dismiss();
								if (mOnDismissResult != null) {
									mOnDismissResult.controlBut(false);
								}
								mUsbSelectPopwindow = null;
							}
						}, mObtainSelectDataListener);
				mUsbSelectPopwindow.setPath(list, mParentView);
				mUsbSelectPopwindow.showAtLocation(mParentView, Gravity.NO_GRAVITY, 0, 0);
				Log.e("SharePopWindow",
						"!!!!!  mUsbSelectPopwindowv  Height::"
								+ mUsbSelectPopwindow.getHeight());
				return;
			}
		}
			break;
		// Opens the same picker for the SD card; an instance left over from a USB click is reused,
		// and its original callbacks stay in place.
		case R.id.view_share_sdcard: {
			List<CloudObjectData> mSdList = ExternalDiskManager.getSDData();
			if (mSdList.size() >= 1) {
				dismiss();
				if (mUsbSelectPopwindow == null) {
					mUsbSelectPopwindow = new UsbSelectPopwindow(mContext, mAppliation,
							new UsbSelectPopwindow.OnResultListener() {

								@Override
								public void onResult(String str) {
									if (!"".equals(str)) {
										pushExternal(str);
									}
									dismiss();
								}

								@Override
								public void onCancleSharePopWindow() {
									dismiss();
								}
							}, mObtainSelectDataListener);
				}
				mUsbSelectPopwindow.setPath(mSdList, mParentView);
				mUsbSelectPopwindow.showAtLocation(mParentView, Gravity.NO_GRAVITY, 0, 0);
				return;
			}
		}
			break;
		default:
			break;
		}
		// Reached by every case that breaks instead of returning.
		dismiss();
	}

	/**
	 * Sends the audio file to chat as a generic file with the default music icon as the PNG
	 * thumbnail; it needs mShareWaitView, api and data to be set, and a failed argument check is
	 * reported with the 10 MB message.
	 */
	public void execWeixinShareAudio(String appPath) {
		mShareWaitView.dismiss();
		Log.e("SharePopWindow","--->lee -----execWeixinShareAudio---------appPath---"+appPath);
		WXMediaMessage wxMediaMessage = new WXMediaMessage();
		wxMediaMessage.thumbData = bmpToByteArray(BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.icon_default_mp3), true);
		WXFileObject wxMusicObject = new WXFileObject(); 
		wxMusicObject.filePath = appPath;
		wxMediaMessage.mediaObject = wxMusicObject;
		wxMediaMessage.title = data.getName();
		wxMediaMessage.description = data.getName();
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("music");
		req.message = wxMediaMessage;
		boolean state = req.checkArgs();
		// 调用api接口发送数据到微信
		Log.i(TAG, "state :" + state);
		if (state) {
			api.sendReq(req);
		}else{
			ReminderToast.show(mContext,R.string.share_to_weixin_less10M);
		}
	}
	
	/**
	 * Works the same way as the audio share, but uses the default video icon as the thumbnail.
	 */
	public void execWeixinShareVideo(String appPath) {
		mShareWaitView.dismiss();
		Log.e("SharePopWindow","--->lee -----execWeixinShareVideo---------appPath---"+appPath);
		WXMediaMessage wxMediaMessage = new WXMediaMessage();
		wxMediaMessage.thumbData = bmpToByteArray(BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.icon_default_mp4), true);
		WXFileObject wxVideoObject = new WXFileObject();
		wxVideoObject.filePath = appPath;
		wxMediaMessage.mediaObject = wxVideoObject;
		wxMediaMessage.title = data.getName();
		wxMediaMessage.description = data.getName();
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("video");
		req.message = wxMediaMessage;
		boolean state = req.checkArgs();
		// 调用api接口发送数据到微信
		Log.i(TAG, "state :" + state);
		if (state) {
			api.sendReq(req);
		}else{
			ReminderToast.show(mContext,R.string.share_to_weixin_less10M);
		}
	}
	
	/**
	 * Sends any other file type with no thumbnail; otherwise it works as the audio share does.
	 */
	public void execWeixinShareOther(String appPath) {
		mShareWaitView.dismiss();
		Log.e("SharePopWindow","--->lee -----execWeixinShareOther---------appPath---"+appPath);
		WXMediaMessage wxMediaMessage = new WXMediaMessage();
		WXFileObject wxFileObject = new WXFileObject();
		wxFileObject.filePath = appPath;
		wxMediaMessage.mediaObject = wxFileObject;
		wxMediaMessage.title = data.getName();
		wxMediaMessage.description = data.getName();
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("file");
		req.message = wxMediaMessage;
		boolean state = req.checkArgs();
		// 调用api接口发送数据到微信
		Log.i(TAG, "state :" + state);
		if (state) {
			api.sendReq(req);
		}else{
			ReminderToast.show(mContext,R.string.share_to_weixin_less10M);
		}
	}
	

	/**
	 * Closes the wait view and hands the path to myPicThread; mPicHandler builds the request
	 * later.
	 */
	public void execWeixinShareImage(String appPath) {
		mShareWaitView.dismiss();
		new myPicThread(mPicHandler, appPath, WEICHAT_HANDLER);
	}

	/**
	 * Starts the Weibo resizing on a worker thread; mPicHandler sends the request once the worker
	 * posts its result.
	 */
	public void execWeiBOShareImage(String appPath) {
		mShareWaitView.dismiss();
		new myPicThread(mPicHandler, appPath, WEIBO_HANDLER);
	}

	/**
	 * Starts the moments resizing on a worker thread; mPicHandler sends the request once the
	 * worker posts its result.
	 */
	public void execFriendShareImage(String appPath) {
		mShareWaitView.dismiss();
		new myPicThread(mPicHandler, appPath, WEICHAT_FRIEND);
	}

	/**
	 * Shares a local image through the QQ SDK with the given keys and values, and records the host
	 * activity's class name on the application before the call.
	 */
	public void execQQShareImage(String appPath) {
		mShareWaitView.dismiss();
		final Bundle params = new Bundle();
		params.putString("imageLocalUrl", appPath);
		params.putInt("req_type", 5);
		params.putInt("cflag", 2); 
		mAppliation.setShareUI(mContext.getClass().getSimpleName());
		Log.e("SharePopWindow","===========>======execQQShareImage==getClassName  =="+mContext.getClass().getSimpleName());
		mTencent.shareToQQ((Activity) mContext, params, new BaseUiListener(mContext)); 
	}

	/**
	 * Handles the Weibo authorization result: a valid token is saved, and an invalid one is
	 * reported together with the returned code.
	 */
	class AuthListener implements WeiboAuthListener {
		@Override
		public void onCancel() {
			ReminderToast.show(mContext,R.string.cacle_authentication);
		}

		@SuppressLint("NewApi")
		@Override
		public void onComplete(Bundle values) {
			ReminderToast.show(mContext,R.string.authentication_success);
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				// 保存 Token 到 SharedPreferences
				AccessTokenKeeper.writeAccessToken(mContext, mAccessToken);
			} else {
				String code = values.getString("code", "");
				ReminderToast.show(mContext,mContext.getResources().getString(R.string.weibo_sign_fail)+code);
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			ReminderToast.show(mContext,R.string.weibo_error);
		}
	}

	/**
	 * On API 19 and later, it calls AppOpsManager.checkOp by reflection with op 24, the calling
	 * uid and the package name, where 0 means allowed; any exception gives false. On earlier
	 * versions it tests bit 27 of the application flags: 1 << 27 = 134217728, so equality means
	 * the bit is set.
	 */
	private boolean isMiuiFloatWindowOpAllowed() {
		if (Build.VERSION.SDK_INT >= 19) {
			AppOpsManager appOpsManager = (AppOpsManager) mContext
					.getSystemService(Context.APP_OPS_SERVICE);
			try {
				Class<?> c = Class.forName(appOpsManager.getClass().getName());
				Method m = c
						.getDeclaredMethod("checkOp", int.class, int.class,
								String.class);
				int result = (Integer) m.invoke(appOpsManager, 24,
						Binder.getCallingUid(), mContext.getPackageName());
				Log.i("SharePopWindow", "0 invoke " + result);
				if (result == 0) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			return (mContext.getApplicationInfo().flags & (1 << 27)) == 134217728;
		}
		return false;
	}

	/**
	 * Reads a system property by reflection to pick the permission editor screen: "V5" uses the
	 * older activity with the app uid, and any other value, including "" after a failed read, uses
	 * the newer one with the package name.
	 */
	private void openMiuiPermission() {
		Log.i("SharePopWindow", "openMiuiPermission");
		Intent appIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
		String miuiVersion = "";
		PackageInfo pInfo = null;
		try {
			Class<?> spClazz = Class.forName("android.os.SystemProperties");
			Method method = spClazz.getDeclaredMethod("get",
					String.class, String.class);
			miuiVersion = (String) method.invoke(spClazz,
					"ro.miui.ui.version.name", null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if ("V5".equals(miuiVersion)) {
			try {
				pInfo = mContext.getPackageManager().getPackageInfo(
						mContext.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			appIntent
					.setClassName("com.miui.securitycenter",
							"com.miui.securitycenter.permission.AppPermissionsEditor");
			appIntent.putExtra("extra_package_uid", pInfo.applicationInfo.uid);
		} else {
			appIntent.setClassName("com.miui.securitycenter",
					"com.miui.permcenter.permissions.AppPermissionsEditorActivity");
			appIntent.putExtra("extra_pkgname", mContext.getPackageName());
		}
		mContext.startActivity(appIntent);
	}

	/**
	 * Callbacks to the host: onResult receives one of the two action codes plus the refresh flag,
	 * and controlBut enables or disables the host's buttons.
	 */
	public interface OnDismissResult {
		int HidePopWindow = 0x0;
		int ShowFamilyPopWindow = 0x1;

		void onResult(int whichAction, boolean refreshFlag);
		void controlBut(boolean clickAble);
	}

	/**
	 * Every dismissal restores full opacity and reports HidePopWindow, so the host may hear about
	 * it several times in one flow, such as a USB pick followed by the picker callback.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		backgroundAlpha(mContext, 1f);
		if (mOnDismissResult != null) {
			mOnDismissResult.onResult(OnDismissResult.HidePopWindow,
					mRefreshFlag);
		}
	}

	/**
	 * The parent is stored before the state refresh so the USB and SD pickers have an anchor; the
	 * host window is dimmed to 0.4 while the popup is shown.
	 */
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		mParentView = parent;
		initExternalDiskState();
		super.showAtLocation(parent, gravity, x, y);
		backgroundAlpha(mContext, 0.4f);
	}

	/**
	 * Encodes the bitmap as PNG, which is lossless, so the quality value has no effect; when
	 * asked, it recycles the bitmap after encoding, and the caller must not use it again.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 设置背景透明度
	 * 
	 * @param context
	 * @param bgAlpha
	 */
	public void backgroundAlpha(Context context, float bgAlpha) {
		WindowManager.LayoutParams lp = ((Activity) context).getWindow()
				.getAttributes();
		lp.alpha = bgAlpha;
		((Activity) context).getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		((Activity) context).getWindow().setAttributes(lp);
	}

	/**
	 * Builds a transaction id from the type followed by the current millisecond count, for example
	 * "img" plus that count; a null type gives the count alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Opens the file-name check dialog for the folder the user picked, with a trailing slash
	 * added, so "/mnt/usb" becomes "/mnt/usb/".
	 */
	private void pushExternal(String path) {
		mCheckfileNameDialog.setData(303, path + "/");
		mCheckfileNameDialog.show();
	}
	
	/**
	 * Called by ThumbnailManager when a thumbnail download ends. Weibo forwards the path
	 * unchanged, while the other targets first copy it to the download directory under the item's
	 * name, which is the same path getThumbnailCopyPath recorded. A null path means no thumbnail,
	 * and the original is requested on a background thread instead.
	 */
	ThumbnailManager.setSharePopThumbnailPath sharePopThumbnailPath = new ThumbnailManager.setSharePopThumbnailPath() {
		
		@Override
		public void onSharePopThumbnailPath(String path) {
			if (path != null) {
				if (mCurrentShareEvent == CurrentShareEvent.WEIBO) {
			 mThumbnailHandler.sendMessage(mThumbnailHandler.obtainMessage(CurrentShareEvent.WEIBO.ordinal(),path));
			} else if (mCurrentShareEvent == CurrentShareEvent.WEIXIN) {
				String s = copyImageFile(path, data.getName());
				mThumbnailHandler.sendMessage(mThumbnailHandler.obtainMessage(CurrentShareEvent.WEIXIN.ordinal(), s));
			} else if (mCurrentShareEvent == CurrentShareEvent.PENGYOUQUAN) {
				String s = copyImageFile(path, data.getName());
				mThumbnailHandler.sendMessage(mThumbnailHandler.obtainMessage(CurrentShareEvent.PENGYOUQUAN.ordinal(), s));
			} else if (mCurrentShareEvent == CurrentShareEvent.QQ) {
				String s = copyImageFile(path, data.getName());
				mThumbnailHandler.sendMessage(mThumbnailHandler.obtainMessage(CurrentShareEvent.QQ.ordinal(), s));
			}
		 } else {
             //下载原图
			 new Thread(new Runnable() {
				
				@Override
				public void run() {
					 // The expected path becomes the download directory plus the first item's
					 // name; the first item must be an image because of the cast below.
					 mCurrentShareImageName = mAppliation.getDownLoadURL()+mList.get(0).getName();
					 XmppDatabaseTask task = new XmppDatabaseTask();
					 new CreateCommandThread(mContext,202,null,mAppliation.getDownLoadURL(),null).getOrigenalImagePath((CloudImageData) mList.get(0),task);
				}
			}).start();
         }
		}
	};
	
	/**
	 * Called by the XMPP manager with the original file's local path. An image is forwarded only
	 * when the path equals the expected path and no cancel is pending; a null path posts code -1.
	 * The return value is always null.
	 */
	XmppInteractiveManager.ShareOrginalImagePathListener getOrigenalDownloadPath = new XmppInteractiveManager.ShareOrginalImagePathListener() {

		@Override
		public Boolean onRefresh(String path) {
				// A non-image WeChat share sets ifCurrentShareWXType before requesting the
				// original file, and this callback routes on it ahead of the image logic. The type
				// is never reset here; onClick clears it at the start of each click, so later
				// image shares do not take this branch. A failed download (null path) takes the
				// failure branch below.
				if (path != null && "Audio".equals(ifCurrentShareWXType)) {
					if (!mIfUserCancleShare) {
						execWeixinShareAudio(path);
					}else{
						mIfUserCancleShare = false;
					}
					return null;
				}
				if (path != null && "Video".equals(ifCurrentShareWXType)) {
					if (!mIfUserCancleShare) {
						execWeixinShareVideo(path);
					}else{
						mIfUserCancleShare = false;
					}
					return null;
				}
				if (path != null && "Other".equals(ifCurrentShareWXType)) {
					if (!mIfUserCancleShare) {
						execWeixinShareOther(path);
					}else{
						mIfUserCancleShare = false;
					}
					return null;
				}
			if (path != null) {
				Log.e("SharePopWindow","----->lee --------origenalImagePath-------mCurrentShareImageName----" + path+ "   ####   " + mCurrentShareImageName);
				// A mismatched path comes from some other download and is ignored, apart from
				// clearing a pending cancel.
				if (path.equals(mCurrentShareImageName)&& !mIfUserCancleShare) {
					if (mCurrentShareEvent == CurrentShareEvent.WEIBO) {
						mThumbnailHandler.sendMessage(mThumbnailHandler.obtainMessage(CurrentShareEvent.WEIBO.ordinal(),path));
					} else if (mCurrentShareEvent == CurrentShareEvent.WEIXIN) {
						mThumbnailHandler.sendMessage(mThumbnailHandler.obtainMessage(CurrentShareEvent.WEIXIN.ordinal(), path));
					} else if (mCurrentShareEvent == CurrentShareEvent.PENGYOUQUAN) {
						mThumbnailHandler.sendMessage(mThumbnailHandler.obtainMessage(CurrentShareEvent.PENGYOUQUAN.ordinal(), path));
					} else if (mCurrentShareEvent == CurrentShareEvent.QQ) {
						mThumbnailHandler.sendMessage(mThumbnailHandler.obtainMessage(CurrentShareEvent.QQ.ordinal(), path));
					}
				} else {
					if (mIfUserCancleShare) {
						mIfUserCancleShare = false;
					}
	
				}
			} else {
				mThumbnailHandler.sendEmptyMessage(-1);
	
			}
			return null;
		}
	};
	
	/**
	 * Plain string concatenation, so the download directory must end with a separator; for
	 * example, "/sdcard/dl/" and "a.jpg" give "/sdcard/dl/a.jpg".
	 */
	public String getThumbnailCopyPath(String path) {
		String mPath = new StringBuilder().append(mAppliation.getDownLoadURL())
				.append(path).toString();
		return mPath;
	}
	
	/**
	 * Creates the download directory if needed and copies the file into it under filename in 1 KB
	 * chunks, replacing any file already there. Returns the new path, or null when the source is
	 * missing or the copy fails.
	 */
	public String copyImageFile(String oldPath, String filename) {
		String newPath = mAppliation.getDownLoadURL();
		if (!new File(newPath).exists()) {
			new File(newPath).mkdirs();
		}
		String newFilePath = newPath + filename;
        try {  
            int byteread = 0;  
            File oldfile = new File(oldPath);  
            if (oldfile.exists()) { //文件存在时  
                InputStream inStream = new FileInputStream(oldPath); //读入原文件  
                FileOutputStream outStream = new FileOutputStream(newFilePath);  
                byte[] buffer = new byte[1024];  
                while((byteread = inStream.read(buffer)) != -1) {
                	outStream.write(buffer, 0, byteread);
                }
                inStream.close();  
                outStream.close();
                return newFilePath;
            }  
        }  
        catch (Exception e) {  
            e.printStackTrace();  
        }
    return null;
    }

	/**
	 * Main-thread dispatch for delayed image shares: the message code is the target's enum
	 * ordinal, and the share runs only when an expected path is set, the delivered path matches it
	 * and no cancel is pending.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mThumbnailHandler = new Handler() {

		public void handleMessage(final Message msg) {
			int what = msg.what;
			String path = (String)msg.obj;
			Log.e("SharePopWindow",
					"----->lee --------path-------mCurrentShareImageName----"
							+ path + "   ####   " + mCurrentShareImageName);
			if (mCurrentShareImageName == null) {
				return;
			} else {
				if (path != null
						&& path.equals(mCurrentShareImageName) && !mIfUserCancleShare) {
					if (what == CurrentShareEvent.WEIBO.ordinal()) {
						execWeiBOShareImage(path);
					} else if (what == CurrentShareEvent.WEIXIN.ordinal()) {
						execWeixinShareImage(path);
					} else if (what == CurrentShareEvent.PENGYOUQUAN.ordinal()) {
						execFriendShareImage(path);
					} else if (what == CurrentShareEvent.QQ.ordinal()) {
						execQQShareImage(path);
					} else if (what == -1) {
						ReminderToast.show(mContext,R.string.download_origenalPic_fail);
					}
				} else {
					// A skipped share clears the cancel flag, so the next share goes ahead as
					// usual.
					if (mIfUserCancleShare) {
						mIfUserCancleShare = false;
					}
	
				}
			}
		}
	};
	
	/**
	 * Cancelling the wait view does not stop the pending download; it only sets the flag that
	 * makes the next callback drop its share.
	 */
	ShareWaitView.OnShareWaitViewDismiss shareWaitViewDismiss = new ShareWaitView.OnShareWaitViewDismiss()
	{

		@Override
		public void onShareCacle() {
			ReminderToast.show(mContext, R.string.view_share_cancle_share);
			mIfUserCancleShare = true;
		}
	
	};
}
