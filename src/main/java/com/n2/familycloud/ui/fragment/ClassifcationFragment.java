/*
 * Builds the home screen: the user's name and avatar, category tiles, a three-page auto-rotating
 * banner with position dots, four recent-file tiles, and a search bar revealed by scrolling.
 * Clicks either start category activities or forward integer codes to the host activity, which
 * must implement MessageFromFagmentInterface. Timed and cross-thread work goes through mUIHandler,
 * which advances the banner, redraws the recent tiles on resume, opens search and handles a
 * user-count reply. isContinue is shared between the banner touch listeners and the handler's
 * rotation step. onCreateView has to run initView before initAdv, because initAdv uses the pager
 * and dot container that initView looks up.
 */
package com.n2.familycloud.ui.fragment;

import a_vcard.android.util.Log;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.data.UpdataInfo;
import com.n2.familycloud.db.DataType;
import com.n2.familycloud.db.HDatabase;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.inface.MessageFromFagmentInterface;
import com.n2.familycloud.inface.XMPPCallback;
import com.n2.familycloud.ui.ClassificationDocumentActivity;
import com.n2.familycloud.ui.ClassificationImageActivity;
import com.n2.familycloud.ui.ClassificationMusicActivity;
import com.n2.familycloud.ui.ClassificationVideoActivity;
import com.n2.familycloud.ui.SearchActivity;
import com.n2.familycloud.ui.adapter.AdvAdapter;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.ui.util.CloudIconLoader;
import com.n2.familycloud.ui.view.CustomScrollView;
import com.n2.familycloud.ui.view.ShareFromMePopWindow;
import com.n2.familycloud.utils.PullParser;
import com.n2.familycloud.xmpp.ParseAppCommand;
import com.n2.familycloud.xmpp.ParseJson;
import com.n2.familycloud.xmpp.XmppDatabaseTask;
import com.n2.familycloud.xmpp.XmppSendor;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick handles every tile and header view and dispatches on the view id. The fragment
 * registers itself as the listener for each of them in initView.
 */
public class ClassifcationFragment extends XMPPFragment implements View.OnClickListener{

	private static final String TAG = "ClassifcationFragment";
	private static final boolean BUG = true;
    /**
     * Handler message code for the parsed reply to command 320; its JSON string travels in
     * msg.obj. It must stay distinct from the 201–203 codes below, since all of them share one
     * switch.
     */
    private static final int PRODC_USER_NUM_COMMAND = 3;

	private Context mContext = null;
	private TextView mTitleView = null;
	private ImageView mImvUpDownLoad = null;
	private ImageView mAvatarView = null;
	private View mView = null;
	private MessageFromFagmentInterface mSendActivityMessage = null;
	private final int START_SEARCH = 201;
	private final int ADV_CHANGE = 202;
	/**
	 * Posted from onResume so that the recent-file tiles are redrawn on the handler, and not
	 * inline.
	 */
	private static final int LOAD_NEARLY = 203;
	/**
	 * Interval between automatic banner advances. The handler uses it again each time it re-posts
	 * ADV_CHANGE, so it is also the period of the rotation.
	 */
	private static final long ADV_CHANGE_TIME = 5000; // milliseconds
	private Intent mIntent = null;
	private LinearLayout mLayoutSearch = null;
	private LinearLayout mLayoutImage = null;
	private LinearLayout mLayoutMusic = null;
	private LinearLayout mLayoutVideo = null;
	private LinearLayout mLayoutDoc = null;
	private LinearLayout mLayoutSafeBox = null;
	private LinearLayout mLayoutAria2 = null;
	private LinearLayout mLayoutCloudSet = null;
	private LinearLayout mLayoutPlus = null;
	private LinearLayout mLayoutNull = null;
	private LinearLayout.LayoutParams mSearchViewLp;
	private int height;
	private CustomScrollView mScrollView = null;
	private ImageView mNearlyFileMore = null;
	private ImageView mNearlyFileOneImage = null;
	private ImageView mNearlyFileTwoImage = null;
	private ImageView mNearlyFileThreeImage = null;
	private ImageView mNearlyFileFourImage = null;
	private RelativeLayout mNearlyFileOneLayout = null;
	private RelativeLayout mNearlyFileTwoLayout = null;
	private RelativeLayout mNearlyFileThreeLayout = null;
	private RelativeLayout mNearlyFileFourLayout = null;
	private RelativeLayout mNearlyLayout = null;
	private List<ImageView> mAdvPics = null;
	private ViewPager mAdvViewPager = null;
	private AdvAdapter mAdvAdapter = null;
	private ImageView[] mAdvPoints = null;
	private ViewGroup mAdvPointLayout = null;
	/**
	 * Written by the banner touch listeners and read by the ADV_CHANGE handler: false while a
	 * finger is down or moving on the banner, true otherwise.
	 */
	private Boolean isContinue = true;
	/**
	 * Source of the XML that initAdvertisement parses for banner image paths and the banner's
	 * click target.
	 */
	private String path = "http://upgrade.example/Advertisement/AdvertisingPosition.xml";
	/**
	 * Parse result of the banner XML. The banner click listener reads its URL when a page is
	 * tapped, so a click before parsing finishes sees null here.
	 */
	private UpdataInfo info = null;
	
	/**
	 * Binds the host activity as the receiver of the integer message codes. A host that does not
	 * implement the interface makes the cast fail, and that failure is rethrown with the host's
	 * description so the bad pairing is visible at attach time.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mSendActivityMessage = (MessageFromFagmentInterface) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnSelectCountListener");
		}
	}

	/**
	 * Inflates with no parent and takes mContext from the inflated view before anything else,
	 * because initView and initAdv both create views and popups with it. It then sends the
	 * first-page XMPP command through the application object.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_classifcation, null);
		mContext = mView.getContext();
		initView(mView);
		initAdv();
		XmppSendor.firstPageCommand(mAppliation);
		return mView;
	}
	//需要联网实现选项卡下面的图片
	public static Bitmap getImage1(String path) { 
    	HttpGet get=new HttpGet(path);
		HttpClient httpClient =new DefaultHttpClient();
		Bitmap bitmap=null;
		try {
			HttpResponse httpResponse=httpClient.execute(get);
			HttpEntity httpEntity =httpResponse.getEntity();
			InputStream is=httpEntity.getContent();
			bitmap=BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
        return bitmap;  
    }   
	
	
		/**
		 * Downloads and parses the banner XML, then builds the banner with page one taken from the
		 * first parsed image URL and pages two and three from drawables. It installs the same
		 * adapter, page and touch listeners as initAdv. Pages and dots are created only if
		 * mAdvPics is still null; otherwise the existing list is rebound. ADV_CHANGE is posted at
		 * the end whether or not the fetch succeeded.
		 */
		private void initAdvertisement() {
			// Installs a process-wide thread policy that logs disk reads, disk writes and network
			// use on the current thread.
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()   
	        .detectDiskReads()  
	        .detectDiskWrites()  
	        .detectNetwork()   // or .detectAll() for all detectable problems  
	        .penaltyLog()  
	        .build());  
			// VM policy: a leaked SQLite object or unclosed Closable is logged and then kills the
			// process because of penaltyDeath.
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()  
	        .detectLeakedSqlLiteObjects()  
	        .detectLeakedClosableObjects()  
	        .penaltyLog()  
	        .penaltyDeath()  
	        .build());   
			HttpURLConnection conn;
			InputStream is ;
				try {
					conn = (HttpURLConnection) new URL(path).openConnection();
					// Read timeout in milliseconds; it bounds each wait for data once connected.
					conn.setReadTimeout(5000);
		            conn.setRequestMethod("GET");
		            conn.connect();
		            // Only HTTP 200 leads to parsing and banner setup. Any other status logs and
		            // leaves the banner untouched, but the rotation is still scheduled below.
		            if(conn.getResponseCode() == 200){
		                    is = conn.getInputStream();
		                    //解析xml--获取图片的路径
		                    PullParser pbp = new PullParser();
		                    // The parser returns the UpdataInfo kept in info and also keeps the
		                    // list of image paths that getmAdvPics returns.
		                    info = pbp.parse(is);
		                    pbp.getmAdvPics();
		                    for (int i = 0; i < pbp.getmAdvPics().size(); i++) {
							}
		                    
		                    // 设置广告栏的监听
							if (mAdvPics == null) {
								
								
								// One listener is shared by all three pages, so every page opens
								// the same URL from info.
								View.OnClickListener onClickListener = new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										//获取路径里面的超链接路径
										String str = info.getUrl();
										if (str == null) {
											return;
										}
										Uri url = Uri.parse(str);
										String scheme = url.getScheme();
										// Only http and https URLs are opened. A null URL, or one
										// with any other scheme such as ftp, ends the click with
										// no action.
										if (!"http".equalsIgnoreCase(scheme)
												&& !"https".equalsIgnoreCase(scheme)) {
											return;
										}
										Intent intent = new Intent(Intent.ACTION_VIEW,url);
										// BROWSABLE restricts the ACTION_VIEW intent to activities
										// that declare they can be launched from a link.
										intent.addCategory(Intent.CATEGORY_BROWSABLE);
										startActivity(intent);
									}
								};
								

								// Assigned before the first image is fetched. An empty path list
								// makes get(0) throw into the outer catch, which leaves mAdvPics
								// an empty list, and the adapter setup below is skipped.
								mAdvPics = new ArrayList<ImageView>();

								// 设置轮播图片
								ImageView adv1 = new ImageView(mContext);
								adv1.setOnClickListener(onClickListener);
								getImage1(pbp.getmAdvPics().get(0));
								adv1.setImageBitmap(getImage1(pbp.getmAdvPics().get(0)));
								mAdvPics.add(adv1);
								ImageView adv2 = new ImageView(mContext);
								adv2.setOnClickListener(onClickListener);
								adv2.setBackgroundDrawable(mContext.getResources()
										.getDrawable(R.drawable.adv_two));
								mAdvPics.add(adv2);
								ImageView adv3 = new ImageView(mContext);
								adv3.setOnClickListener(onClickListener);
								adv3.setBackgroundDrawable(mContext.getResources()
										.getDrawable(R.drawable.adv_three));
								mAdvPics.add(adv3);

								// One dot per page. Each dot is 15×15 pixels with 5-pixel side
								// margins, and only the first starts lit, matching the pager's
								// initial page 0.
								mAdvPoints = new ImageView[mAdvPics.size()];
								for (int i = 0; i < mAdvPics.size(); i++) {
									ImageView mPointView = new ImageView(mContext);
									LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15, 15);
									layoutParams.setMargins(5, 0, 5, 0);
									mPointView.setLayoutParams(layoutParams);
									mAdvPoints[i] = mPointView;
									if (i == 0) {
										mAdvPoints[i].setImageDrawable(mContext.getResources()
												.getDrawable(R.drawable.point_focuson));
									} else {
										mAdvPoints[i].setImageDrawable(mContext.getResources()
												.getDrawable(R.drawable.point_focusoff));
									}
									mAdvPointLayout.addView(mAdvPoints[i]);
								}
							}

							mAdvAdapter = new AdvAdapter(mAdvPics);
							mAdvViewPager.setAdapter(mAdvAdapter);
							mAdvViewPager.setOnPageChangeListener(new PointPageChangeListener());

							// 设置轮播栏的触摸监听，防止在滑动中交叉
							mAdvViewPager.setOnTouchListener(new View.OnTouchListener() {

								@SuppressLint("ClickableViewAccessibility")
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									float mStartX = event.getX();
									float mStartY = event.getY();
									switch (event.getAction()) {
									case MotionEvent.ACTION_DOWN:
										isContinue = false;
										break;
									case MotionEvent.ACTION_MOVE:
										isContinue = false;
										break;
									case MotionEvent.ACTION_UP:
										float distanceXsss = Math.abs(event.getX() - mStartX);
										float distanceYsss = Math.abs(event.getY() - mStartY);

										if (distanceYsss < distanceXsss) {
											mAdvViewPager.getParent().requestDisallowInterceptTouchEvent(true);
											isContinue = true;
										}

										mAdvViewPager.getParent().requestDisallowInterceptTouchEvent(
												false);
										break;
									default:
										isContinue = true;
										break;
									}
									return false;
								}
							});

		            }else{
		            	Log.e(TAG, "---\u6769\u70b4\u5e34\u6fb6\u8fab\u89e6---");
		            }
		            conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Starts the self-reposting ADV_CHANGE chain on both the success and the failure
				// paths.
				mUIHandler.sendEmptyMessageDelayed(ADV_CHANGE, ADV_CHANGE_TIME);
			}
	/**
	 * Refreshes the avatar each time the fragment resumes. It also queues LOAD_NEARLY so the
	 * recent tiles reflect database changes made while another screen was in front.
	 */
	@Override
	public void onResume() {
		super.onResume();
		HybroadApplication mApp = (HybroadApplication) getActivity().getApplication();
		mApp.getXmppInteractiveManager().refreshAvatar(mAvatarView, null);
		mUIHandler.sendEmptyMessage(LOAD_NEARLY);
	}

	/**
	 * Removing pending ADV_CHANGE messages breaks the chain, which otherwise re-posts itself
	 * forever. Setting mAdvPics to null makes the next initAdv build new pages and dots for the
	 * new view hierarchy instead of reusing views from the old one.
	 */
	@Override
	public void onDestroyView() {
		mUIHandler.removeMessages(ADV_CHANGE);
		mAdvPics = null;
		super.onDestroyView();
	}

	/**
	 * Looks up every view in the inflated layout, hides the search bar through initLayoutSearch,
	 * registers this fragment as the click listener, and attaches the scroll listener that reveals
	 * or hides the search bar.
	 */
	@SuppressLint("NewApi")
	private void initView(View view) {

		// Created with mContext, so it depends on onCreateView having set mContext first.
		mShareFromMePopWindow = new ShareFromMePopWindow(mContext);
		mScrollView = (CustomScrollView) view
				.findViewById(R.id.classifcation_scrollview);
		mLayoutSearch = (LinearLayout) view
				.findViewById(R.id.classification_linearlayout_search);
		mTitleView = (TextView) view
				.findViewById(R.id.classification_header_textview_username);
		// Reads the user name from the application object when the view is created.
		mTitleView.setText(((HybroadApplication) getActivity().getApplication()).getUserName());
		mImvUpDownLoad = (ImageView) view
				.findViewById(R.id.classification_header_imageview_updownload);
		mAvatarView = (ImageView) view
				.findViewById(R.id.classification_header_imageview_head);
		mLayoutImage = (LinearLayout) view
				.findViewById(R.id.classification_linearlayout_lineone_image);
		mLayoutMusic = (LinearLayout) view
				.findViewById(R.id.classification_linearlayout_lineone_music);
		mLayoutVideo = (LinearLayout) view
				.findViewById(R.id.classification_linearlayout_lineone_video);
		mLayoutDoc = (LinearLayout) view
				.findViewById(R.id.classification_linearlayout_lineone_doc);
		mLayoutAria2 = (LinearLayout) view
				.findViewById(R.id.classification_linearlayout_linetwo_aria2);
		mLayoutSafeBox = (LinearLayout) view
				.findViewById(R.id.classification_linearlayout_linetwo_safe_box);
		mLayoutCloudSet = (LinearLayout) view
				.findViewById(R.id.classification_linearlayout_linetwo_cloud_set);
		mLayoutPlus = (LinearLayout) view
				.findViewById(R.id.classification_textview_nearlyfile_plus);
		mLayoutNull = (LinearLayout) view
				.findViewById(R.id.classification_linearlayout_linetwo_null);
		mNearlyFileMore = (ImageView) view
				.findViewById(R.id.classification_textview_nearlyfile_more);
		mNearlyFileOneLayout = (RelativeLayout) view
				.findViewById(R.id.classification_layout_nearlyfile_one);
		mNearlyFileTwoLayout = (RelativeLayout) view
				.findViewById(R.id.classification_layout_nearlyfile_two);
		mNearlyFileThreeLayout = (RelativeLayout) view
				.findViewById(R.id.classification_layout_nearlyfile_three);
		mNearlyFileFourLayout = (RelativeLayout) view
				.findViewById(R.id.classification_layout_nearlyfile_four);
		mNearlyFileOneImage = (ImageView) view
				.findViewById(R.id.classification_imageview_nearlyfile_one);
		mNearlyLayout = (RelativeLayout) view
				.findViewById(R.id.classification_linearlayout_nealyfile);
		mNearlyFileTwoImage = (ImageView) view
				.findViewById(R.id.classification_imageview_nearlyfile_two);
		mNearlyFileThreeImage = (ImageView) view
				.findViewById(R.id.classification_imageview_nearlyfile_three);
		mNearlyFileFourImage = (ImageView) view
				.findViewById(R.id.classification_imageview_nearlyfile_four);
		mAdvViewPager = (ViewPager) view
				.findViewById(R.id.classification_linearlayout_adv_main);
		mAdvPointLayout = (ViewGroup) view
				.findViewById(R.id.classification_linearlayout_adv_point);

		// For a serial number starting with the checked prefix, the plus tile is swapped for the
		// empty placeholder. A null serial keeps the plus tile.
		if (mAppliation.getSerialNum() != null
				&& mAppliation.getSerialNum().startsWith("M811")) {
			mLayoutPlus.setVisibility(View.GONE);
			mLayoutNull.setVisibility(View.VISIBLE);
		}

		initLayoutSearch();
		mLayoutSearch.setOnClickListener(this);
		mLayoutImage.setOnClickListener(this);
		mLayoutMusic.setOnClickListener(this);
		mLayoutVideo.setOnClickListener(this);
		mLayoutDoc.setOnClickListener(this);
		mLayoutSafeBox.setOnClickListener(this);
		mLayoutCloudSet.setOnClickListener(this);
		mLayoutPlus.setOnClickListener(this);
		mLayoutAria2.setOnClickListener(this);
		mNearlyFileMore.setOnClickListener(this);
		mNearlyFileOneLayout.setOnClickListener(this);
		mNearlyFileTwoLayout.setOnClickListener(this);
		mNearlyFileThreeLayout.setOnClickListener(this);
		mNearlyFileFourLayout.setOnClickListener(this);
		mImvUpDownLoad.setOnClickListener(this);
		mNearlyLayout.setOnClickListener(this);
		mAvatarView.setOnClickListener(this);
		// Scrolling down from the very top by more than half the bar's height, with the bar
		// hidden, reveals it and leaves it half shown. With the bar visible, scrolling the other
		// way snaps back to 0. For a 100-pixel bar: t=-30 gives -t=30, below 50, so it only snaps.
		// t=-70 gives 70, between 50 and 100, so it hides the bar and snaps. Values of -t of 100
		// or more change nothing.
		mScrollView
				.setOnScrollViewListener(new CustomScrollView.OnScrollViewListener() {

					@Override
					public void onScrollChanged(boolean flag, int l, int t,
							int oldl, int oldt) {
						int mSearchHeight = mLayoutSearch.getMeasuredHeight();
						if (mLayoutSearch.getVisibility() == View.GONE) {
							if (flag && oldt == 0 && t > mSearchHeight / 2) {
								mLayoutSearch.setVisibility(View.VISIBLE);
								mScrollView.scrollTo(0, mSearchHeight / 2);
							}
						} else if (mLayoutSearch.getVisibility() == View.VISIBLE) {
							if (!flag) {
								if (-t < mSearchHeight / 2) {
									mScrollView.scrollTo(0, 0);
								} else if (-t < mSearchHeight
										&& -t >= mSearchHeight / 2) {
									mLayoutSearch.setVisibility(View.GONE);
									mScrollView.scrollTo(0, 0);
								}
							}
						}
					}
				});
	}

	/**
	 * Pulls the search bar up by its own measured height with a negative top margin, so it starts
	 * out of sight above the scroll content. height keeps that value.
	 */
	private void initLayoutSearch() {
		height = mLayoutSearch.getMeasuredHeight();
		mSearchViewLp = (LinearLayout.LayoutParams) mLayoutSearch.getLayoutParams();
		mSearchViewLp.topMargin = -height;
		mLayoutSearch.setLayoutParams(mSearchViewLp);
	}

	/**
	 * Builds the three drawable banner pages and their dots only when mAdvPics is null, so it
	 * rebinds without duplicating pages. It always installs a fresh adapter, page listener and
	 * touch listener, and it posts one ADV_CHANGE. The handler's modulo 3 depends on exactly three
	 * pages being built here.
	 */
	private void initAdv() {
		if (mAdvPics == null) {
			mAdvPics = new ArrayList<ImageView>();

			// 设置轮播图片
			ImageView adv1 = new ImageView(mContext);
			adv1.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.adv_one));
			mAdvPics.add(adv1);
			ImageView adv2 = new ImageView(mContext);
			adv2.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.adv_two));
			mAdvPics.add(adv2);
			ImageView adv3 = new ImageView(mContext);
			adv3.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.adv_three));
			mAdvPics.add(adv3);

			mAdvPoints = new ImageView[mAdvPics.size()];
			for (int i = 0; i < mAdvPics.size(); i++) {
				ImageView mPointView = new ImageView(mContext);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15, 15);
				layoutParams.setMargins(5, 0, 5, 0);
				mPointView.setLayoutParams(layoutParams);
				mAdvPoints[i] = mPointView;
				if (i == 0) {
					mAdvPoints[i].setImageDrawable(mContext.getResources()
							.getDrawable(R.drawable.point_focuson));
				} else {
					mAdvPoints[i].setImageDrawable(mContext.getResources()
							.getDrawable(R.drawable.point_focusoff));
				}
				mAdvPointLayout.addView(mAdvPoints[i]);
			}
		}

		mAdvAdapter = new AdvAdapter(mAdvPics);
		mAdvViewPager.setAdapter(mAdvAdapter);
		mAdvViewPager.setOnPageChangeListener(new PointPageChangeListener());

		// 设置轮播栏的触摸监听，防止在滑动中交叉
		mAdvViewPager.setOnTouchListener(new View.OnTouchListener() {

			// Coordinates of the gesture's ACTION_DOWN, held across calls so ACTION_UP can measure
			// how far the finger moved.
			private float mDownX;
			private float mDownY;

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Copied before the switch so that an ACTION_DOWN updating mDownX and mDownY does
				// not change the values this event compares against.
				float mStartX = mDownX;
				float mStartY = mDownY;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mDownX = event.getX();
					mDownY = event.getY();
					isContinue = false;
					break;
				case MotionEvent.ACTION_MOVE:
					isContinue = false;
					break;
				case MotionEvent.ACTION_UP:
					// mStartX and mStartY come from the ACTION_DOWN of this gesture. Rotation
					// resumes once the finger is lifted.
					float distanceXsss = Math.abs(event.getX() - mStartX);
					float distanceYsss = Math.abs(event.getY() - mStartY);

					if (distanceYsss < distanceXsss) {
						mAdvViewPager.getParent().requestDisallowInterceptTouchEvent(true);
						isContinue = true;
					}
					isContinue = true;

					mAdvViewPager.getParent().requestDisallowInterceptTouchEvent(
							false);
					break;
				default:
					isContinue = true;
					break;
				}
				// Returning false leaves the event unconsumed, so the ViewPager still performs its
				// own swiping and clicks.
				return false;
			}
		});

		mUIHandler.sendEmptyMessageDelayed(ADV_CHANGE, ADV_CHANGE_TIME);
	}

	/**
	 * Keeps the dot row in step with the visible banner page, whether the page was changed by a
	 * swipe or by the ADV_CHANGE handler.
	 */
	private final class PointPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			mAdvViewPager.setCurrentItem(position);
			// 设置广告栏底下的点
			for (int i = 0; i < mAdvPoints.length; i++) {
				mAdvPoints[i].setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.point_focuson));
				if (position != i) {
					mAdvPoints[i].setImageDrawable(mContext.getResources()
							.getDrawable(R.drawable.point_focusoff));
				}
			}
		}
	}

	/**
	 * Fetches the most recent item of the given type from the local database. With no item it
	 * shows a toast for that type; a type not in the chain shows nothing. With an item it opens
	 * the share popup centered and dims the window to 0.4, but only if the popup is not already
	 * showing, the item is a CloudFileData and setData accepts it.
	 */
	private void nearlyViewClick(DataType type) {
		HDatabase hDatabase = HDatabase.getIntance(mContext);
		HDatabase.NearlyDatabase db = hDatabase.NearlyDatabase;
		CloudObjectData nearlyData = db.getNearlyData(type);
		if (nearlyData == null) {
			if (type.equals(DataType.Video)) {
				ReminderToast.show(mContext, mContext.getString(R.string.toast_no_data_Video));
			} else if (type.equals(DataType.Image)) {
				ReminderToast.show(mContext, mContext.getString(R.string.toast_no_data_photo));
			} else if (type.equals(DataType.Audio)) {
				ReminderToast.show(mContext, mContext.getString(R.string.toast_no_data_music));
			} else if (type.equals(DataType.Document)) {
				ReminderToast.show(mContext, mContext.getString(R.string.toast_no_data_doc));
			}
		} else {
			if (!mShareFromMePopWindow.isShowing()
					&& nearlyData instanceof CloudFileData) {
				if (mShareFromMePopWindow.setData((CloudFileData) nearlyData)) {
					mShareFromMePopWindow.showAtLocation(mView, Gravity.CENTER,
							0, 0);
					backgroundAlpha(mContext, 0.4f);
				}
			}
		}
	}
    
	/**
	 * Category tiles start their activities directly. Most other views forward an integer code to
	 * the host activity through receiveMessage, and the host decides what each code does.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.classification_header_imageview_head:
			mSendActivityMessage.receiveMessage(19, 0x71, 0,
					null);
			break;
		case R.id.classification_header_imageview_updownload:
			mSendActivityMessage.receiveMessage(9, 0, 0,
					null);
			break;
		case R.id.classification_linearlayout_search:
			// Gets the search bar's screen y and slides the whole fragment view up by it over 150
			// ms. For a bar at y=240 the translation runs from 0 to -240. The search screen is
			// started 100 ms later, before the slide finishes.
			int[] arrInt = new int[2];
			mLayoutSearch.getLocationOnScreen(arrInt);
			Animation animation = new TranslateAnimation(0, 0, 0, 0 - arrInt[1]);
			animation.setDuration(150);
			animation.setInterpolator(mContext,
					android.R.anim.accelerate_interpolator);
			mView.startAnimation(animation);
			mUIHandler.sendEmptyMessageDelayed(START_SEARCH, 100);
			break;
		case R.id.classification_linearlayout_lineone_image:
			mIntent = new Intent(mContext, ClassificationImageActivity.class);
			mContext.startActivity(mIntent);
			break;
		case R.id.classification_linearlayout_lineone_music:
			mIntent = new Intent(mContext, ClassificationMusicActivity.class);
			mContext.startActivity(mIntent);
			break;
		case R.id.classification_linearlayout_lineone_video:
			mIntent = new Intent(mContext, ClassificationVideoActivity.class);
			mContext.startActivity(mIntent);
			break;
		case R.id.classification_linearlayout_lineone_doc:
			mIntent = new Intent(mContext, ClassificationDocumentActivity.class);
			mContext.startActivity(mIntent);
			break;
		case R.id.classification_linearlayout_linetwo_safe_box:
			// Without disk data only a toast is shown. Otherwise a non-empty stored safe-box
			// password picks one message code and a null or empty password picks the other.
			if (!N2Database.checkN2DiskData()) {
				ReminderToast.show(mContext, R.string.no_disk_tip);
				break;
			}

			String safetyBoxpassword = mAppliation.getSafetyBoxpassword();
			if (safetyBoxpassword != null && safetyBoxpassword.length() > 0) {
				mMessageFromFagmentInterface.receiveMessage(
						26, 0x74, 0, null);
				break;
			} else {
				mMessageFromFagmentInterface
						.receiveMessage(11, 6, 0, null);
			}
			break;
		case R.id.classification_textview_nearlyfile_plus:
			mMessageFromFagmentInterface.receiveMessage(
					11112, 0, 0, null);
			break;

		case R.id.classification_linearlayout_linetwo_cloud_set:
			// Sends command 320 over XMPP. Its successful reply comes back through dataBase and is
			// handled as PRODC_USER_NUM_COMMAND.
			XmppDatabaseTask xmppDatabaseTask = new XmppDatabaseTask();
			xmppDatabaseTask.addNewCmd(320, new ParseJson(mContext, mAppliation).parse(320, ""));
			mAppliation.getXmppInteractiveManager().sendMessageXmpp(xmppDatabaseTask);
			break;
		case R.id.classification_linearlayout_linetwo_aria2:
			mMessageFromFagmentInterface.receiveMessage(
					56, 0x79, 0, null);
			mAppliation.setClassfcation(true);
			break;
		case R.id.classification_linearlayout_nealyfile:
		    mMessageFromFagmentInterface.receiveMessage(18, 0, 0, null);
			break;
		case R.id.classification_textview_nearlyfile_more:
			mMessageFromFagmentInterface.receiveMessage(18, 0, 0, null);
			break;
		case R.id.classification_layout_nearlyfile_one:
			// Each recent tile reacts only while visible, and each maps to a fixed type: one to
			// Video, two to Image, three to Audio, four to Document.
			if (mNearlyFileOneLayout.getVisibility() == View.VISIBLE)
				nearlyViewClick(DataType.Video);
			break;
		case R.id.classification_layout_nearlyfile_two:

			if (mNearlyFileTwoLayout.getVisibility() == View.VISIBLE)
				nearlyViewClick(DataType.Image);
			break;
		case R.id.classification_layout_nearlyfile_three:
			if (mNearlyFileThreeLayout.getVisibility() == View.VISIBLE)
				nearlyViewClick(DataType.Audio);
			break;
		case R.id.classification_layout_nearlyfile_four:
			if (mNearlyFileFourLayout.getVisibility() == View.VISIBLE)
				nearlyViewClick(DataType.Document);
			break;
		}
	}
	
	
	/**
	 * Chooses art for each recent tile from whether the database has a recent item of that type.
	 * Video and document swap between placeholder and "has data" backgrounds. The image tile loads
	 * the real thumbnail of the recent image. The music tile always gets its placeholder as the
	 * image and also gets a background when audio exists.
	 */
	private void initNearly() {
		HDatabase hDatabase = HDatabase.getIntance(mContext);
		HDatabase.NearlyDatabase db = hDatabase.NearlyDatabase;
		CloudObjectData nearlyData = db.getNearlyData(DataType.Video);
		if (nearlyData == null) {

			mNearlyFileOneImage
					.setBackgroundResource(R.drawable.classification_nearlyfile_video);
		} else {
			mNearlyFileOneImage
					.setBackgroundResource(R.drawable.nearlyfile_vidio);
		}
		nearlyData = db.getNearlyData(DataType.Image);
		if (nearlyData == null) {

			mNearlyFileTwoImage
					.setBackgroundResource(R.drawable.classification_nearlyfile_image);
		} else {
			CloudIconLoader iconloader = new CloudIconLoader(mContext, true);
			iconloader.loadThumbnail(nearlyData, mNearlyFileTwoImage);
		}
		mNearlyFileThreeImage
				.setImageResource(R.drawable.classification_nearlyfile_music);
		nearlyData = db.getNearlyData(DataType.Audio);
		if (nearlyData != null) {
			mNearlyFileThreeImage
					.setBackgroundResource(R.drawable.nearlyfile_music);
		}
		// The document placeholder is set first and is replaced only when a document exists, so
		// the order of these two steps decides what is shown.
		mNearlyFileFourImage
				.setBackgroundResource(R.drawable.classification_nearlyfile_doc);

		nearlyData = db.getNearlyData(DataType.Document);
		if (nearlyData != null) {
			mNearlyFileFourImage
					.setBackgroundResource(R.drawable.nearlyfile_document);
		}
	}

	/**
	 * Always returns false; the fragment itself takes no action on back.
	 */
	@Override
	public boolean onKeyBack() {
		return false;
	}
	
	/**
	 * The context is cast to Activity, so only an Activity context works. It sets the window's
	 * alpha and adds FLAG_DIM_BEHIND; nearlyViewClick passes 0.4.
	 */
	public void backgroundAlpha(Context context, float bgAlpha) {
		WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
		lp.alpha = bgAlpha;
		((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		((Activity) context).getWindow().setAttributes(lp);
	}
	
	/**
	 * Handler() with no looper argument binds to the looper of the thread that constructs the
	 * fragment. All UI work queued here runs there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_SEARCH:
				mIntent = new Intent(mContext, SearchActivity.class);
				mIntent.putExtra("from", true);
				mContext.startActivity(mIntent);
				// Replaces the default activity transition with the no-animation resource for both
				// directions.
				getActivity().overridePendingTransition(R.anim.activity_anim_noanim, R.anim.activity_anim_noanim);
				break;
			case ADV_CHANGE:
				if (isContinue) {
					int currentItem = mAdvViewPager.getCurrentItem();
					// Wraps after the third page: item 2 becomes (2+1)%3 = 0. The fixed 3 matches
					// the three pages that initAdv builds.
					int nextItem = (currentItem + 1) % 3;
					mAdvViewPager.setCurrentItem(nextItem);
				}
				// Re-posts itself every time it runs, so the rotation continues until the view is
				// destroyed. isContinue only skips the page change for one tick; it never
				// stops the chain. initAdv and initAdvertisement each post an ADV_CHANGE of their
				// own, so running both starts two parallel chains and doubles the rotation speed.
				mUIHandler.sendEmptyMessageDelayed(ADV_CHANGE,
						ADV_CHANGE_TIME);
				break;
			case LOAD_NEARLY:
				initNearly();

				break;
			case PRODC_USER_NUM_COMMAND:
				// The reply's UserSpace field holds JSON text, so it is parsed a second time
				// before Count is read.
				String resultData = (String) msg.obj;
                try {
					JSONObject resultObj = new JSONObject(resultData);
					JSONObject data = new JSONObject(resultObj.getString("UserSpace"));
					int count = data.getInt("Count");
				    count --;//表示除去admin的其他几个用户
	                // The count goes to the host as a string. For example, Count 4 becomes "3".
	                // Malformed JSON only prints the exception and sends nothing.
	                mMessageFromFagmentInterface.receiveMessage(33, 
	                		0x73, 0, count + "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs for each XMPP database callback after the superclass has handled it. Only a successful
	 * reply whose command type is 320 is passed to the handler, with the raw param string. A param
	 * that is not JSON only prints the exception.
	 */
	@Override
	public void dataBase(XMPPCallback.CallbackState result, String param) {
		super.dataBase(result, param);
		
		try {
			JSONObject object = new JSONObject(param);
			int type = ParseAppCommand.getType(object);
			if(type==320){
				if(result==XMPPCallback.CallbackState.SUCCESSED){
					mUIHandler.sendMessage(mUIHandler.obtainMessage(PRODC_USER_NUM_COMMAND,
							param));
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		
	}
}
