/*
 * Shows a full-screen overlay window that remote-controls playback of a selected list of audio,
 * video or image items on a player reached through the application's XMPP manager. startObtainData
 * fetches the selection on a background thread, and the handler then starts the first item. play()
 * sends numbered commands, and each reply comes back through receviceMessage into playCtrol on the
 * UI thread, which updates the UI and often sends the next request. mList holds the items not yet
 * played and mHistorys the ones already played. A once-per-second PlayTime thread advances the
 * shown position and starts the next item at the end. The overlay can shrink to a draggable
 * button, and several paths remove the window, unregister from EventBus and release the player.
 */
package com.n2.familycloud.ui.view;

import a_vcard.android.util.Log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudAudioData;
import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.data.CloudImageData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.data.CloudVideoData;
import com.n2.familycloud.data.MessageEvent;
import com.n2.familycloud.db.DataType;
import com.n2.familycloud.db.HDatabase;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.ui.util.TimeUtils;
import com.n2.familycloud.xmpp.ParseAppCommand;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/** 悬浮窗 */
public class SuspendView extends RelativeLayout implements View.OnTouchListener,
		View.OnClickListener {
	private static final String TAG = "SuspendView";
	/**
	 * Switch for the verbose Log.i traces in touch handling and clicks; error logs are written
	 * regardless.
	 */
	private static final boolean BUG =true ;

	/**
	 * Holds the application object passed to the constructor, so resources and toasts use the
	 * application context rather than an activity.
	 */
	private Context mContext;

	private CheckedTextView mCheckedTextViewStop; // 停止
	private CheckedTextView mCheckedTextViewItems; // 播放模式 0是项目,1是随机,2是单个
	private CheckedTextView mCheckedTextViewLastMusic; // 上一首
	private CheckedTextView mCheckedTextViewNextMusic; // 下一首
	/**
	 * Its label doubles as state for images: in the initialization state onClick compares this
	 * text with play_stop to tell whether the slideshow is running.
	 */
	private CheckedTextView mCheckedTextViewPlay; // 播放、停止
	private CheckedTextView mCheckedTextViewMore; // 更多
	private CheckedTextView mCheckedTextViewBack; // 返回到更多按钮
	private CheckedTextView mCheckedTextViewAudioTrack; // 切音轨
	private CheckedTextView mCheckedTextViewStereo; // 切立体声
	private CheckedTextView mCheckedTextViewSubtitle; // 切字幕
	private ImageButton mButton; // 最小化后按钮
	private ImageView mImageViewSmall; // 小音量按钮
	private ImageView mImageViewBig; // 大音量按钮

	private RelativeLayout mLayoutBg; // 背景
	private TextView mCurrentTimeView; // 当前播放时间
	/**
	 * Progress is used as a percentage: setCurrentTime writes time*100/total, and a user drag maps
	 * progress back to total*progress/100.
	 */
	private SeekBar mTimeSeekView; // 播放进度条
	/**
	 * Holds the volume in 0..100; setVolume clamps to that range, and the small and big icons step
	 * it by 5.
	 */
	private SeekBar mVolumeSeekView; // 音量进度条
	private TextView mTotalimeView; // 总共播放时间

	/**
	 * One params object shared by every window update: the full-screen setup here, hideCtrolView,
	 * dragging, and restoring from the button all change and reapply it.
	 */
	private WindowManager.LayoutParams mWParams;
	private WindowManager mWindowManager;
	private HybroadApplication mAppliation;
	
	/**
	 * Largest movement, in pixels, that still counts as a tap on the minimized button rather than
	 * a drag.
	 */
	private int mTouchSlop ;

	/**
	 * Message codes handled by mHandler: remove the window, advance to the next item, and start
	 * after the selection has loaded.
	 */
	private static final int HIDE_VIEW = 0x101;
	private static final int SHOW_NEXT_PICTURE = 0x100;
	private static final int OBTAIN_DATA_FINISH = 0x110;

	/**
	 * Delay in milliseconds before the next image is shown while a slideshow runs.
	 */
	private static final int DELAYED_TIME = 5000;

	/**
	 * Set by updateView from the class of the item being played; it decides whether the image
	 * timer is cleared and whether the single mode is offered.
	 */
	private DataType mDataType = DataType.Audio;
	/**
	 * Items still to play; play() removes each item it starts, so in order mode index 0 is always
	 * the next one. It stays null until a loader thread assigns it, and playNext then only shows a
	 * wait toast.
	 */
	private List<CloudObjectData> mList;
	private int mPlayModel = 0; // 0 1 2 对应 项目 随机 单个
	/**
	 * Items already played, most recent last; playBefore pops from the end and addHistory keeps
	 * each item at most once.
	 */
	private List<CloudObjectData> mHistorys = new ArrayList<CloudObjectData>();
	/**
	 * Set at the end of play() to the item just started; it is pushed onto history when another
	 * item starts, and replayed in single mode.
	 */
	private CloudObjectData mCurrentData;

	private ObtainDataThread mObtainDataThread;
	/**
	 * Receives onResult(0, true) each time a loaded selection is about to start.
	 */
	private final SharePopWindow.OnDismissResult mOnDismissResult;
	private BottomView.ObtainSelectDataListener mObtainSelectDataListener;

	/**
	 * -1 means no player ID is known; play() then sends 401 instead of 403, and the 401 reply
	 * stores the ID. It is reset to -1 after 402 is sent in startObtainData.
	 */
	private int mPlayID = -1;
	private PlayState mPlayState = PlayState.initialization;
	/**
	 * The changing state covers the gap between a pause, resume or seek request and its reply;
	 * while in it the one-second ticks do not update the position and a play click does nothing.
	 */
	private enum PlayState{
		initialization , // 初始化
		playing , // 播放ing
		pause, // 暂停
		seek , // 选择播放
		changing // 文件切换ing
	}

	/**
	 * Both times use the unit of the ticker, which adds 1000 each second; the total comes from
	 * reply 409 and the current time from reply 410 or the ticker.
	 */
	private int mTotalTime; // 总时间
	private int mCurrentTime; // 当前时间
	private PlayTime mPlayTime;
	
	/**
	 * Registers with EventBus before initView runs; initView then builds the layout, attaches the
	 * window and records this view in the application object.
	 */
	public SuspendView(HybroadApplication appliation,
			final SharePopWindow.OnDismissResult oResult) {
		super(appliation);
		mOnDismissResult = oResult;
		EventBus.getDefault().register(this);
		initView(appliation);
	}
	

	/**
	 * Sticky, so a MessageEvent posted before registration is still delivered. Any non-empty
	 * string closes the overlay and stops the ticker; unlike the stop button, this path sends no
	 * 402 release message.
	 */
	@Subscribe(sticky = true)
	public void OnMessageEvent(MessageEvent event) {
		if (!event.getStr().equals("")) {
			mWindowManager.removeView(SuspendView.this);
			EventBus.getDefault().unregister(SuspendView.this);
			mAppliation.setSuspendView(null);
			mHandler.removeMessages(SHOW_NEXT_PICTURE);
			if(mPlayTime != null){
				mPlayTime.stopThread();
				mPlayTime = null ;
			}
		}
	}

	/**
	 * Inflates the layout, attaches the overlay to the WindowManager, and wires clicks, touches
	 * and both seek bars to this view.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void initView(HybroadApplication application) {
		mContext = application;
		ViewConfiguration configuration = ViewConfiguration.get(mContext) ;
		mTouchSlop = configuration.getScaledTouchSlop() ;
		mAppliation = application;
		// Every teardown path sets this reference back to null.
		mAppliation.setSuspendView(this);
		inflate(mContext, R.layout.view_suspendview, this);

		mButton = (ImageButton) findViewById(R.id.suspend_button);

		mCheckedTextViewStop = (CheckedTextView) findViewById(R.id.chechedtextview_stop_play);
		mCheckedTextViewItems = (CheckedTextView) findViewById(R.id.checkedtextview_items);
		mCheckedTextViewLastMusic = (CheckedTextView) findViewById(R.id.checkedtextview_lastmusic);
		mCheckedTextViewNextMusic = (CheckedTextView) findViewById(R.id.checkedtextview_nextmusic);
		mCheckedTextViewPlay = (CheckedTextView) findViewById(R.id.checkedtextview_play);
		mCheckedTextViewMore = (CheckedTextView) findViewById(R.id.checkedtextview_more);
		mCheckedTextViewBack = (CheckedTextView) findViewById(R.id.checkedtextview_back);
		mCheckedTextViewAudioTrack = (CheckedTextView) findViewById(R.id.checkedtextview_audio_track);
		mCheckedTextViewStereo = (CheckedTextView) findViewById(R.id.checkedtextview_stereo);
		mCheckedTextViewSubtitle = (CheckedTextView) findViewById(R.id.checkedtextview_subtitle);

		mLayoutBg = (RelativeLayout) findViewById(R.id.view_suspend_layout_bg);
		mCurrentTimeView = (TextView) findViewById(R.id.view_suspend_playtime_currenttime);
		mTotalimeView = (TextView) findViewById(R.id.view_suspend_playtime_totaltime);
		mTimeSeekView = (SeekBar) findViewById(R.id.view_suspend_playtime);
		mVolumeSeekView = (SeekBar) findViewById(R.id.view_suspend_playvolume);
		mImageViewSmall = (ImageView) findViewById(R.id.view_suspend_volume_small);
		mImageViewBig = (ImageView) findViewById(R.id.view_suspend_volume_big);

		// 设置LayoutParams(全局变量）相关参数
		mWParams = new WindowManager.LayoutParams();
		mWParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT; // 系统提示类型,重要
		mWParams.format = PixelFormat.TRANSLUCENT; // 背景透明
		mWParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; // 不获取焦点
		mWParams.gravity = Gravity.CENTER;
		// The overlay first covers the whole screen; hideCtrolView later shrinks it to wrap the
		// small button.
		mWParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		mWParams.height = WindowManager.LayoutParams.MATCH_PARENT;

		mWindowManager = (WindowManager) mAppliation
				.getSystemService(Context.WINDOW_SERVICE);
		// The window is shown at once; later size and position changes go through updateViewLayout
		// with the same params.
		mWindowManager.addView(this, mWParams);
		// Measures with no constraints so that measured sizes, such as the button's width logged
		// in onTouch, exist before the first layout pass.
		measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

		mCheckedTextViewStop.setOnClickListener(this);
		mCheckedTextViewItems.setOnClickListener(this);
		mCheckedTextViewLastMusic.setOnClickListener(this);
		mCheckedTextViewNextMusic.setOnClickListener(this);
		mCheckedTextViewPlay.setOnClickListener(this);
		mCheckedTextViewMore.setOnClickListener(this);
		mCheckedTextViewBack.setOnClickListener(this);
		mCheckedTextViewAudioTrack.setOnClickListener(this);
		mCheckedTextViewStereo.setOnClickListener(this);
		mCheckedTextViewSubtitle.setOnClickListener(this);
		mImageViewSmall.setOnClickListener(this);
		mImageViewBig.setOnClickListener(this);

		// The root listener minimizes the controls on any touch release that reaches it, while the
		// button's own listener handles dragging and restoring.
		this.setOnTouchListener(this);
		mButton.setOnTouchListener(this);

		// Volume is sent only when the drag ends, as 411 with the player ID and the new level;
		// setVolume then clamps it and updates which volume icons can be clicked.
		mVolumeSeekView
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						int volume = mVolumeSeekView.getProgress();
						mAppliation
								.getXmppInteractiveManager()
								.sendMessageXpp(411,
										String.valueOf(mPlayID),
										String.valueOf(volume));
						setVolume(volume);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

					}
				});

		mTimeSeekView
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					// A seek goes out only if the state is still changing from the drag start; the
					// 413 reply asks for the position again with 410, which restarts the ticker.
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						if(mPlayState == PlayState.changing){
							mAppliation.getXmppInteractiveManager()
								.sendMessageXpp(413,String.valueOf(mPlayID),String.valueOf(mCurrentTime));
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						// Stopping the ticker keeps its one-second updates from moving the thumb
						// while the user drags it.
						mPlayState = PlayState.changing;
						if(mPlayTime!= null){
							mPlayTime.stopThread();
						}
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						if (!fromUser) {
							return;
						}
						// Example: a total of 200000 at progress 25 gives 200000*25/100 = 50000,
						// shown at once in the time label.
						mCurrentTime = mTotalTime * progress / 100;
						mCurrentTimeView.setText(TimeUtils.parseString(mCurrentTime));
					}
				});
	}

	/**
	 * Starts loading a new selection, first stopping everything tied to the old one: the loader, a
	 * queued start, the ticker, the player and the slideshow timer.
	 */
	public void startObtainData(
			final BottomView.ObtainSelectDataListener obtainSelectDataListener) {
		mObtainSelectDataListener = obtainSelectDataListener;

		if (mObtainDataThread != null) {
			// Only a flag is set: the old thread may still finish its fetch and assign mList, but
			// it will not post OBTAIN_DATA_FINISH.
			mObtainDataThread.setStopState();
			mObtainDataThread = null;
		}

		// Drops a start message the old loader may already have queued.
		mHandler.removeMessages(OBTAIN_DATA_FINISH);
		if(mPlayTime != null){
			mPlayTime.stopThread();
			mPlayTime = null ;
		}
		if(mPlayID != -1){
			mAppliation.getXmppInteractiveManager().sendMessageXpp(
					402,String.valueOf(mPlayID));
			// With the ID cleared, the next play() asks for a new player with 401.
			mPlayID = -1 ;
		}
		mHandler.removeMessages(SHOW_NEXT_PICTURE);
		mObtainDataThread = new ObtainDataThread();
		mObtainDataThread.start();
	}

	/**
	 * Clamps to 0..100 and disables the quieter icon at 0 and the louder icon at 100; for example
	 * -3 becomes 0 with the small icon unclickable.
	 */
	private void setVolume(int volume) {
		if (volume <= 0) {
			volume = 0;
			mImageViewSmall.setClickable(false);
		} else {
			mImageViewSmall.setClickable(true);
		}
		if (volume >= 100) {
			volume = 100;
			mImageViewBig.setClickable(false);
		} else {
			mImageViewBig.setClickable(true);
		}
		mVolumeSeekView.setProgress(volume);
	}

	/**
	 * Maps a channel, track or subtitle code, upper-cased first, to a label resource; an unknown
	 * code returns the id passed in, so "eng" gives caption_english and "xyz" gives the default.
	 */
	private int getText(String str, int id) {
		str = str.toUpperCase(Locale.CHINESE);
		if ("LR".equals(str)) {
			id = R.string.vidio_mid;
		} else if ("LL".equals(str)) {
			id = R.string.vidio_left;
		} else if ("RR".equals(str)) {
			id = R.string.vidio_right;
		} else if ("RR".equals(str)) {
			id = R.string.vidio_right_left;
		} else if ("ENG".equals(str)) {
			id = R.string.caption_english;
		} else if ("CHE".equals(str)) {
			id = R.string.caption_chinese;
		} else if ("HUN".equals(str)) {
			id = R.string.caption_hungarian;
		}
		return id;
	}

	/**
	 * Order and single modes both take index 0, since played items were removed from mList; random
	 * mode draws an index in 0..size-1, so size 4 gives 0 to 3. An empty list fails the range
	 * check, which closes the overlay and shows the last-one toast.
	 */
	private void playNext() {
		if (mList == null) {
			ReminderToast.show(mContext, R.string.wait_update_data);
		} else {
			if (mDataType == DataType.Image) {
				// Clears a pending image advance so a manual or timed call does not skip an extra
				// picture.
				mHandler.removeMessages(SHOW_NEXT_PICTURE);
			}
			int i = 0;
			if (mPlayModel == 1) { // random
				i = (int) (Math.random() * mList.size());
			}
			if (i >= 0 && i < mList.size()) {
				CloudObjectData data = mList.get(i);
				play(data);
			} else { // last
				mHandler.sendEmptyMessage(HIDE_VIEW);
				ReminderToast.show(mContext, R.string.the_last_one);
			}
		}
	}

	private void playBefore() {
		if (mDataType == DataType.Image) {
			mHandler.removeMessages(SHOW_NEXT_PICTURE);
		}

		// The last history entry is the most recently left item, so repeated clicks walk backwards
		// through what was played.
		if (mHistorys.size() > 0) {
			CloudObjectData data = mHistorys.get(mHistorys.size() - 1);
			mHistorys.remove(data);
			CloudObjectData leaving = mCurrentData;
			// Clearing the current item keeps play() from pushing the item being left onto
			// history, where the next previous click would return to it.
			mCurrentData = null;
			play(data);
			// play() sets mCurrentData only when it reaches its end, so a value that is non-null
			// here means the earlier item really played. The item that was left is put back at the
			// front of mList so that going forward reaches it again.
			if (mList != null && mCurrentData != null && leaving != null) {
				mList.add(0, leaving);
			}
		} else {
			ReminderToast.show(mContext, R.string.the_first_one);
		}
	}
	
	/**
	 * Starts one item: resets the time display, sets the pause icon, adapts the controls to the
	 * type, sends the type's command, and then records the item as current and as a recent file in
	 * the database.
	 */
	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	private void play(CloudObjectData data){
		if(data != null){
			String path = "" ;
			if(mPlayTime != null){
				mPlayTime.stopThread();
				mPlayTime = null ;
			}
			mTotalTime = 0 ;
			mCurrentTime = 0 ;
			mTimeSeekView.setEnabled(false);
			mTotalimeView.setText(TimeUtils.parseString(mTotalTime));
			mCurrentTimeView.setText(TimeUtils.parseString(mCurrentTime));
			mTimeSeekView.setProgress(mCurrentTime);
			
			Drawable drawable = getResources().getDrawable(
					R.drawable.icon_pause_chechedtextview);
			mCheckedTextViewPlay.setCompoundDrawablesRelativeWithIntrinsicBounds(
							null, drawable, null, null);
			mCheckedTextViewPlay.setText(getResources().getString(R.string.play_stop));

			
			updateView(data);
			// Pushes the previous item onto history before this one replaces it.
			if (mCurrentData != null) {
				addHistory(mCurrentData);
			}

			if (data instanceof CloudAudioData || data instanceof CloudVideoData ) { // 音频或视频
				mHandler.removeMessages(SHOW_NEXT_PICTURE);
				path = "file://" + N2Database.getFileAbsolutePath(data.getMntDir(), data.getId());
				if("USB".equals(data.getCloudDiscType())){
					path = "file://" + data.getPath() + "/" + data.getName();
				}
				// 播放
				if(mPlayID == -1){ // 播放ID为：-1
					// With no player ID the item is not started: 401 is sent and the method
					// returns with the item still in mList, and the 401 reply calls playNext again
					// once the ID is stored.
					mAppliation.getXmppInteractiveManager().sendMessageXpp(
							401,"");
					return ;
				}
				mAppliation.getXmppInteractiveManager().sendMessageXpp(
						403,String.valueOf(mPlayID),path);
			} else if(data instanceof CloudImageData){
				path = N2Database.getFileAbsolutePath(data.getMntDir(), data.getId());
				if("USB".equals(data.getCloudDiscType())){
					path = data.getPath() + "/" + data.getName();
				}
				if(path == null){
					ReminderToast.show(mContext, R.string.error_20202);
					return ;
				}
				
				if(mPlayTime != null){
					mPlayTime.stopThread();
					mPlayTime = null ;
				}
				// Image playback stays in the initialization state, which the play button uses to
				// pause and resume the slideshow.
				mPlayState = PlayState.initialization ;
				mAppliation.getXmppInteractiveManager().sendMessageXpp(
						404, path);
				
				// The size is checked before this item is removed, so the last image still
				// schedules an advance, and that advance finds the list empty and closes the
				// overlay.
				if (mList.size() >= 1) {
					mHandler.sendEmptyMessageDelayed(SHOW_NEXT_PICTURE,
							DELAYED_TIME);
				}
			}
			// An item reached through playBefore is no longer in mList, so this removal then
			// changes nothing.
			mList.remove(data);
			mCurrentData = data;

			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String time = sDateFormat.format(new Date(System
					.currentTimeMillis()));
			String alias = N2Database.getAlias(data.getMntDir());
			if(!"USB".equals(data.getCloudDiscType())){
				HDatabase.getIntance(mContext).NearlyDatabase.insert(((CloudFileData)data).getType(),
						data.getId(), data.getName(), alias, path.replace("file://" , "")
						.replace(data.getMntDir(), ""), String.valueOf(data.getSize()),
						time);
			}
		}
	}

	/**
	 * Switches labels and visible controls by item type: audio and video show time and volume
	 * bars, only video offers the more button, and images hide timing and volume controls and set
	 * the slideshow background.
	 */
	private void updateView(CloudObjectData data) {
		if (data instanceof CloudAudioData) {
			mDataType = DataType.Audio;
			mCheckedTextViewNextMusic.setText(getResources().getString(
					R.string.next_music));
			mCheckedTextViewLastMusic.setText(getResources().getString(
					R.string.last_music));
			mCurrentTimeView.setVisibility(View.VISIBLE);
			mTotalimeView.setVisibility(View.VISIBLE);
			mTimeSeekView.setVisibility(View.VISIBLE);
			mVolumeSeekView.setVisibility(View.VISIBLE);
			mCheckedTextViewMore.setVisibility(View.GONE);
			mCheckedTextViewItems.setVisibility(View.VISIBLE);
		} else if (data instanceof CloudVideoData) {
			mDataType = DataType.Video;
			mCheckedTextViewNextMusic.setText(getResources().getString(
					R.string.next_vidio));
			mCheckedTextViewLastMusic.setText(getResources().getString(R.string.last_vidio));
			mCurrentTimeView.setVisibility(View.VISIBLE);
			mTotalimeView.setVisibility(View.VISIBLE);
			mTimeSeekView.setVisibility(View.VISIBLE);
			mVolumeSeekView.setVisibility(View.VISIBLE);
			mCheckedTextViewMore.setVisibility(View.VISIBLE);
			mCheckedTextViewItems.setVisibility(View.GONE);
			mCheckedTextViewSubtitle.setText(R.string.subtitle);
			mCheckedTextViewStereo.setText(R.string.vidio_mid);
			mCheckedTextViewAudioTrack.setText(R.string.sound_track);
		} else {
			mDataType = DataType.Image;
			mCheckedTextViewNextMusic.setText(getResources().getString(
					R.string.next_image));
			mCheckedTextViewLastMusic.setText(getResources().getString(
					R.string.last_image));
			mCurrentTimeView.setVisibility(View.GONE);
			mTotalimeView.setVisibility(View.GONE);
			mTimeSeekView.setVisibility(View.GONE);
			mVolumeSeekView.setVisibility(View.GONE);
			mImageViewSmall.setVisibility(View.GONE);
			mImageViewBig.setVisibility(View.GONE);
			mLayoutBg.setBackgroundResource(R.drawable.background_suspend_view);
			mCheckedTextViewMore.setVisibility(View.GONE);
			mCheckedTextViewItems.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Minimizes to the floating button at the top-left corner, with the window shrunk to wrap its
	 * content.
	 */
	@SuppressLint("RtlHardcoded")
	private void hideCtrolView() {
		mWParams.gravity = Gravity.TOP | Gravity.LEFT;
		mLayoutBg.setVisibility(View.GONE);
		mButton.setVisibility(View.VISIBLE);
		mWParams.x = 0;
		mWParams.y = 0;
		mWParams.width = LayoutParams.WRAP_CONTENT;
		mWParams.height = LayoutParams.WRAP_CONTENT;
		mWindowManager.updateViewLayout(this, mWParams); // 刷新显示
	}

	/**
	 * Places the window's top-left corner at the raw touch point minus the offset inside the
	 * button saved on ACTION_DOWN, so the button stays under the finger; raw (300,500) with offset
	 * (20,15) gives x=280, y=485.
	 */
	@SuppressLint("RtlHardcoded")
	private void updateViewPosition(float mTouchCurrentX, float mTouchCurrentY) {
		int paramX = (int) (mTouchCurrentX - mTouchX);
		int paramY = (int) (mTouchCurrentY - mTouchY);

		if(BUG)Log.i(TAG, "updateViewPosition -> paramX:" + paramX
				+ "  paramY:" + paramY);

		mWParams.gravity = Gravity.TOP | Gravity.LEFT;
		mWParams.x = paramX;
		mWParams.y = paramY;
		mWindowManager.updateViewLayout(this, mWParams); // 刷新显示
	}

	/**
	 * Handles a player reply on the UI thread; types outside 400..500 are ignored. Several replies
	 * send the next request themselves, chaining 403, 409 and 410 until the total time is known
	 * and the ticker runs.
	 */
	@SuppressLint("NewApi")
	private void playCtrol(String str) { // 播放控制
		try {
			JSONObject object = new JSONObject(str);
			int what = ParseAppCommand.getType(object);
			if (what > 500
					|| what < 400)
				return;
			switch (what) {
			case 401:
				// After the ID, volume and mute flag are stored, playNext retries the start; in
				// order mode that is the same first item that caused the 401.
				mPlayID = object.getInt("PlayerID");
				int volume = object.getInt("Volume");
				int mute = object.getInt("Mute");
				if(mute != 0){
					volume = 0 ;
				}
				setVolume(volume);
				playNext();
				
				break;
			case 403:
				mPlayState = PlayState.playing ;
				mAppliation.getXmppInteractiveManager().sendMessageXpp(
						409,
						String.valueOf(mPlayID));
				break;
			case 405:
				mPlayState = PlayState.pause;
				break;
			case 406:
				mPlayState = PlayState.playing ;
				break;
			case 409:
				mTotalTime = object.getInt("Time");
				// A total of zero or less is asked for again with 409, so the request repeats
				// until the player reports a positive length.
				if(mTotalTime > 0){
					mTotalimeView.setText(TimeUtils.parseString(mTotalTime));
					mTimeSeekView.setEnabled(true);
					
					mAppliation.getXmppInteractiveManager().sendMessageXpp(
							410,
							String.valueOf(mPlayID));
				}else{
					mAppliation.getXmppInteractiveManager().sendMessageXpp(
							409,
							String.valueOf(mPlayID));
				}
				break;
			case 410:
				mPlayState = PlayState.playing;
				mCurrentTime = object.getInt("Time");
				Drawable drawable = getResources().getDrawable(R.drawable.icon_pause_chechedtextview);
				mCheckedTextViewPlay
						.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null,
								null);
				mCheckedTextViewPlay.setText(getResources().getString(R.string.play_stop));
				// Any earlier ticker is stopped before a new one starts, so only one advances the
				// position.
				if(mPlayTime != null){
					mPlayTime.stopThread();
					mPlayTime = null ;
				}
				mPlayTime = new PlayTime();
				mPlayTime.start();
				break;
			case 411:
				volume = object.getInt("Volume");
				setVolume(volume);
				break;
			// After a seek the position is requested again, and its 410 reply restarts the ticker
			// from the new time.
			case 413:
				mAppliation.getXmppInteractiveManager().sendMessageXpp(
						410,
						String.valueOf(mPlayID));
				break;
			// These three replies show a toast, set the label from the returned code and enable
			// the button that its click disabled.
			case 414:
				ReminderToast.show(getContext(),R.string.swicher_audio_channel_success);
				String status = object.getString("Status");
				
				mCheckedTextViewStereo.setText(getText(status,
						R.string.vidio_mid));
				mCheckedTextViewStereo.setEnabled(true);
				
				break;
			case 415:
				ReminderToast.show(getContext(),R.string.swicher_audio_track_success);
				status = object.getString("Language");
				mCheckedTextViewAudioTrack.setText(getText(status,
						R.string.sound_track));
				mCheckedTextViewAudioTrack.setEnabled(true);
				break;
			case 416:
				ReminderToast.show(getContext(),R.string.swicher_subtitle_success);
				status = object.getString("Status");
				mCheckedTextViewSubtitle.setText(getText(status,
						R.string.subtitle));
				mCheckedTextViewSubtitle.setEnabled(true);
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/** 检查数据是否都是同一类型的(音频,视频,图片)   
	*/  
	public boolean checkData(){
		// The first item's class fixes the expected type and every later item must match it;
		// [video, video, audio] fails at index 2, while null, empty or an unknown first class also
		// returns false.
		DataType type ;
		if(mList == null || mList.size() == 0){
			Log.e(TAG, "checkData-> err: list = null or list.size = 0");
			return false ;
		}
		if(mList.get(0) instanceof CloudVideoData){ // 判断默认第一个文件类型
			type = DataType.Video ;
		}else if(mList.get(0) instanceof CloudAudioData){
			type = DataType.Audio ;
		}else if(mList.get(0) instanceof CloudImageData){
			type = DataType.Image ;
		}else{
			return false ;
		}
		for(int i = 1 ; i < mList.size() ; i++){
			if(type == DataType.Video){
				if(!(mList.get(i) instanceof CloudVideoData)){
					return false ;
				}
			}else if(type == DataType.Audio){
				if(!(mList.get(i) instanceof CloudAudioData)){
					return false ;
				}
			}else if(type == DataType.Image){
				if(!(mList.get(i) instanceof CloudImageData)){
					return false ;
				}
			}
		}
		return true ;
	}

	/**
	 * Remove then add moves an existing entry to the end, so each item is held once with the most
	 * recent last; remove relies on the data's equals.
	 */
	private void addHistory(CloudObjectData data){
		if(data != null){
			mHistorys.remove(data);
			mHistorys.add(data);
		}
	}
	
	/**
	 * Updates only in the playing state, clamping the time to the total; 30000 of 120000 gives
	 * progress 25. With a total of 0 the division throws, the empty catch absorbs it, and the
	 * label is already set.
	 */
	public void setCurrentTime(int time){
		if(mPlayState == PlayState.playing){
			try{
				mCurrentTime = time ;
				if(mCurrentTime > mTotalTime){
					mCurrentTime = mTotalTime ;
				}
				mCurrentTimeView.setText(TimeUtils.parseString(mCurrentTime));
				int progress = mCurrentTime * 100 / mTotalTime ;
				if(progress < 0){
					progress = 0 ;
				}else if(progress > 100){
					progress = 100 ;
				}
				mTimeSeekView.setProgress(progress);
			}catch(Exception er){ }
		}
	}
	
	// ----------------- 事件监听 -------------------------

	float mStartX = 0, mStartY = 0;
	/**
	 * Touch offset inside the button at ACTION_DOWN, used while dragging and reset to 0 on
	 * release; mStartX and mStartY keep the adjusted raw start point for the tap test.
	 */
	float mTouchX = 0, mTouchY = 0;

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View view, MotionEvent event) {
		boolean b = true;
		if(BUG)Log.i(TAG, "onTouch");
		if (view == mButton) {
			Rect rect = new Rect();
			getWindowVisibleDisplayFrame(rect); // 获取可见显示区域
			if(BUG) Log.i(TAG, "top:"+rect.top+"  left:"+rect.left+"  bottom:"+rect.bottom+"  right:"+rect.right);
			if(BUG) Log.i(TAG, "width:"+mButton.getMeasuredWidth()+"  height:"+mButton.getMeasuredHeight());
			// Raw Y is shifted by the visible frame's top minus a fixed 48 pixels before it is
			// used for the position and the tap test.
			int top = rect.top - 48;
			float touchCurrentX = event.getRawX();
			float touchCurrentY = event.getRawY() - top;
			if(BUG) Log.i(TAG, "touchX:"+mTouchX+"  touchY:"+mTouchY+"  x:"+touchCurrentX+"  y:"+touchCurrentY);
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: // 按下
				mStartX = touchCurrentX ;
				mStartY = touchCurrentY ;
				mTouchX = event.getX() ;
				mTouchY = event.getY() ;
				break;
			case MotionEvent.ACTION_MOVE: // 移动
				updateViewPosition(touchCurrentX, touchCurrentY);
				break;
			case MotionEvent.ACTION_UP: // 抬起
				updateViewPosition(touchCurrentX, touchCurrentY);
				mTouchX = mTouchY = 0;
				// Movement beyond the slop on either axis counts as a drag, so the release only
				// finishes the move and keeps the controls minimized.
				if(Math.abs(touchCurrentX-mStartX) > mTouchSlop || Math.abs(touchCurrentY-mStartY) >mTouchSlop){
					return  b ;
				}
				mButton.setVisibility(View.GONE);
				// Restores full-screen size from the default display, reversing the wrap-content
				// size set by hideCtrolView.
				mWParams.width = mWindowManager.getDefaultDisplay().getWidth();
				mWParams.height = mWindowManager.getDefaultDisplay().getHeight();
				
				@SuppressWarnings("deprecation")
				LayoutParams rParams = (LayoutParams)mLayoutBg.getLayoutParams();
				mLayoutBg.setLayoutParams(rParams);
				mLayoutBg.setVisibility(View.VISIBLE);
				mWindowManager.updateViewLayout(this, mWParams);
				break;
			}
		} else {
			if (event.getAction() == MotionEvent.ACTION_UP) { // 隐藏
				hideCtrolView();
			}
			b = false;
		}
		return b;
	}

	// ------------------数据回显----------------

	public void receviceMessage(final String json) {
		// Queues playCtrol on this view's UI thread, since it changes views, whichever thread
		// calls.
		post(new Runnable() {
			@Override
			public void run() {
				playCtrol(json);
			}
		});
	}

	/**
	 * On a failed request the disabled channel, track or subtitle button is enabled again so the
	 * user can retry; other types are only logged.
	 */
	public void receviceFailMessage(final String json){
		Log.e(TAG, "receviceFailMessage ->  json:"+json);
		post(new Runnable() {
			@Override
			public void run() { 
				try {
					JSONObject object = new JSONObject(json);
					int what = ParseAppCommand.getType(object);
					if (what > 500
							|| what < 400)
						return;
					switch(what){
					case 414:
						mCheckedTextViewStereo.setEnabled(true);
						break ;
					case 415:
						mCheckedTextViewAudioTrack.setEnabled(true);
						break ;
					case 416:
						mCheckedTextViewSubtitle.setEnabled(true);
						break ;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	

	/**
	 * Bound to the looper of the thread that builds the view, so its messages run there, alongside
	 * clicks and posted tasks.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == SHOW_NEXT_PICTURE) {
				playNext();
			} else if(msg.what == OBTAIN_DATA_FINISH){
				if (mOnDismissResult != null) {
					mOnDismissResult.onResult(0, true);
				}
				// History is cleared so previous cannot go back into items from an earlier
				// selection.
				mHistorys.clear();
				playNext();
			}else if(msg.what == HIDE_VIEW){
				mWindowManager.removeView(SuspendView.this);
				EventBus.getDefault().unregister(SuspendView.this);
				mAppliation.setSuspendView(null);
				mHandler.removeMessages(SHOW_NEXT_PICTURE);
				if(mPlayTime != null){
					mPlayTime.stopThread();
					mPlayTime = null ;
				}
				// The player is released only when an ID is held; the ID is not reset here because
				// the view is being discarded.
				if(mPlayID != -1){
					mAppliation.getXmppInteractiveManager().sendMessageXpp(
							402,String.valueOf(mPlayID));
				}
			}
		}

	};

	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.chechedtextview_stop_play: // 停止
			// Same teardown as HIDE_VIEW: remove the window, unregister, clear the application's
			// reference, stop timers, and release any player.
			mWindowManager.removeView(SuspendView.this);
			EventBus.getDefault().unregister(SuspendView.this);
			mAppliation.setSuspendView(null);
			mHandler.removeMessages(SHOW_NEXT_PICTURE);
			if(mPlayTime != null){
				mPlayTime.stopThread();
				mPlayTime = null ;
			}
			if(mPlayID != -1){
				mAppliation.getXmppInteractiveManager().sendMessageXpp(
						402,String.valueOf(mPlayID));
			}
			break;
			
		case R.id.checkedtextview_items:
			// Cycles the mode 0 to 1 to 2 to 0 for audio and video; for images 1 goes back to 0,
			// because single mode is skipped.
			String text;
			Drawable drawable;
			if (mPlayModel == 0) { // 随机
				drawable = getResources().getDrawable(
						R.drawable.icon_random_checkedtextview);
				mPlayModel = 1;
				text = getResources().getString(R.string.play_random);
			} else if (mPlayModel == 1) { // 单个,图片的话的项目
				if (mDataType == DataType.Image) {
					drawable = getResources().getDrawable(
							R.drawable.icon_items_chechedtextview);
					text = getResources().getString(R.string.play_item);
					mPlayModel = 0;
				} else {
					drawable = getResources().getDrawable(
							R.drawable.icon_single_checkedtextview);
					mPlayModel = 2;
					text = getResources().getString(R.string.play_single);
				}
			} else { // 项目
				drawable = getResources().getDrawable(
						R.drawable.icon_items_chechedtextview);
				mPlayModel = 0;
				text = getResources().getString(R.string.play_item);
			}
			mCheckedTextViewItems.setCompoundDrawablesRelativeWithIntrinsicBounds(
							null,drawable, null,  null);
			mCheckedTextViewItems.setText(text);
			break;

		case R.id.checkedtextview_more: // 更多
			mCheckedTextViewBack.setVisibility(View.VISIBLE);
			mCheckedTextViewMore.setVisibility(View.GONE);
			mCheckedTextViewPlay.setVisibility(View.GONE);
			mCheckedTextViewAudioTrack.setVisibility(View.VISIBLE);
			mCheckedTextViewStereo.setVisibility(View.VISIBLE);
			mCheckedTextViewSubtitle.setVisibility(View.VISIBLE);
			mCheckedTextViewNextMusic.setVisibility(View.GONE);
			mCheckedTextViewLastMusic.setVisibility(View.GONE);
			break;

		case R.id.checkedtextview_back: // 返回主界面
			mCheckedTextViewBack.setVisibility(View.GONE);
			mCheckedTextViewMore.setVisibility(View.VISIBLE);
			mCheckedTextViewPlay.setVisibility(View.VISIBLE);
			mCheckedTextViewAudioTrack.setVisibility(View.GONE);
			mCheckedTextViewStereo.setVisibility(View.GONE);
			mCheckedTextViewSubtitle.setVisibility(View.GONE);
			mCheckedTextViewNextMusic.setVisibility(View.VISIBLE);
			mCheckedTextViewLastMusic.setVisibility(View.VISIBLE);
			break;

		case R.id.checkedtextview_play: // 播放
			if(BUG)Log.i(TAG, "mPlayState:"+mPlayState);
			// Pause and resume only send a request and move to changing; the pause and playing
			// states are set when reply 405 or 406 arrives.
			if(mPlayState == PlayState.playing){ // 播放状态 ->暂停
				mAppliation.getXmppInteractiveManager().sendMessageXpp(
						405,String.valueOf(mPlayID));
				drawable = getResources().getDrawable(
						R.drawable.icon_play_chechedtextview);
				mCheckedTextViewPlay.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable,null,null);
				mCheckedTextViewPlay.setText(getResources().getString(R.string.continue_play));
				mPlayState = PlayState.changing;
			}else if(mPlayState == PlayState.pause){
				mAppliation.getXmppInteractiveManager().sendMessageXpp(
						406,String.valueOf(mPlayID));
				drawable = getResources().getDrawable(
						R.drawable.icon_pause_chechedtextview);
				mCheckedTextViewPlay.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable,null,null);
				mCheckedTextViewPlay.setText(getResources().getString(R.string.play_stop));
				mPlayState = PlayState.changing;
			}else if(mPlayState == PlayState.initialization){
				String tetText = getResources().getString(R.string.play_stop);
				if(tetText.equals(mCheckedTextViewPlay.getText())){ // ->继续播放 当前情况->初始化,等待(下一张)
					mHandler.removeMessages(SHOW_NEXT_PICTURE);
					drawable = getResources().getDrawable(
							R.drawable.icon_play_chechedtextview);
					mCheckedTextViewPlay.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable,null,null);
					mCheckedTextViewPlay.setText(getResources().getString(R.string.continue_play));
				}else{ // 播放ing ->  停止-> 当前情况,初始化, 播放ing
					mHandler.sendEmptyMessage(SHOW_NEXT_PICTURE);
					drawable = getResources().getDrawable(
							R.drawable.icon_pause_chechedtextview);
					mCheckedTextViewPlay.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable,null,null);
					mCheckedTextViewPlay.setText(getResources().getString(R.string.play_stop));
				}
				
			}
			break;

		// The button stays disabled until a success or failure reply for 415 enables it again;
		// stereo and subtitle work the same way.
		case R.id.checkedtextview_audio_track: // 切音轨
			mAppliation.getXmppInteractiveManager().sendMessageXpp(
					415,String.valueOf(mPlayID));
			mCheckedTextViewAudioTrack.setEnabled(false);
			break;

		case R.id.checkedtextview_lastmusic:
			mHandler.removeMessages(SHOW_NEXT_PICTURE);
			playBefore();
			break;

		case R.id.checkedtextview_stereo: // 切立体声
			mAppliation.getXmppInteractiveManager().sendMessageXpp(
					414,String.valueOf(mPlayID));
			mCheckedTextViewStereo.setEnabled(false);
			break;

		case R.id.checkedtextview_nextmusic:
			if(BUG)Log.i(TAG, "onclick-> playnext");
			mHandler.removeMessages(SHOW_NEXT_PICTURE);
			playNext();
			break;

		case R.id.checkedtextview_subtitle: // 切字幕,
			mAppliation.getXmppInteractiveManager().sendMessageXpp(
					416,String.valueOf(mPlayID));
			mCheckedTextViewSubtitle.setEnabled(false);
			break;

		// Steps down by 5 without going below 0: 42 gives 37 and 3 gives 0. The bar is set at once
		// and the level is sent as 411.
		case R.id.view_suspend_volume_small: // 降低音量
			int volume = mVolumeSeekView.getProgress();
			if(volume == 0){
				return ;
			}
			if (volume < 5) {
				volume = 5;
			}
			volume -= 5;
			mVolumeSeekView.setProgress(volume);
			mAppliation.getXmppInteractiveManager().sendMessageXpp(
					411,String.valueOf(mPlayID),String.valueOf(volume));
			break;

		// Steps up by 5 without passing 100: 42 gives 47 and 98 gives 100.
		case R.id.view_suspend_volume_big: // 增大音量
			volume = mVolumeSeekView.getProgress();
			if(volume == 100){
				return ;
			}
			if (volume > 95) {
				volume = 95;
			}
			volume += 5;
			mVolumeSeekView.setProgress(volume);
			mAppliation.getXmppInteractiveManager().sendMessageXpp(
					411,String.valueOf(mPlayID),String.valueOf(volume));
			break;
		}
	}

	/**
	 * Fetches the selection off the UI thread and hands control back through OBTAIN_DATA_FINISH
	 * unless it was told to stop.
	 */
	private class ObtainDataThread extends Thread {
		private boolean mStopState = false;

		@Override
		public void run() {
			super.run();
			// Holding the view's monitor makes loader threads fetch and post one at a time.
			synchronized (SuspendView.this) {
				if (mObtainSelectDataListener != null) {
					mList = mObtainSelectDataListener.getSelectData();
				}
				if (!mStopState) { // 没停止
					mHandler.sendEmptyMessage(OBTAIN_DATA_FINISH);
				}
			}
		}

		public void setStopState() {
			this.mStopState = true;
		}
	}
	
	/**
	 * Once a second posts a task to the UI thread that either ends the item or adds 1000 to the
	 * current time through setCurrentTime.
	 */
	private class PlayTime extends Thread{
		private boolean mIsRun = true ;
		@Override
		public void run() {
			super.run();
			while(mIsRun){
				post(new Runnable(){
					@Override
					public void run() {
						// The end is reached only when a positive total is known; single mode
						// replays the current item, and the others advance with playNext.
						if(mCurrentTime >= mTotalTime && mTotalTime > 0){
							mIsRun = false ;
							
							if(mPlayModel != 2){
								playNext();
							}else{
								CloudObjectData data = mCurrentData ;
								// Clearing the current item keeps play() from adding the replayed
								// item to history.
								mCurrentData = null ;
								play(data);
							}
						}
						if(mIsRun){
							setCurrentTime(mCurrentTime+1000);
						}
					}
					
				});
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
		}
		/**
		 * Only clears the flag: the loop ends after its current sleep, and a task already posted
		 * may still run once.
		 */
		public void stopThread(){
			this.mIsRun = false ;
		}
	}
}
