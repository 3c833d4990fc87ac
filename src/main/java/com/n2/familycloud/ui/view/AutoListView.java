/*
 * Extends a ListView with pull-down refresh, an optional collapsible search header and
 * threshold-based auto-loading. At the top of the list, a downward drag first opens the search
 * header and then stretches the pull header by a damped distance. Releasing with the header taller
 * than its measured height enters the refreshing state and calls the refresh listener, and a
 * Scroller animates the header back through computeScroll. Every scroll change counts the rows
 * left below the screen, and when few remain a worker thread walks the AutoLoad rule list until
 * the listener reports enough rows. After a refresh the owner must call setRefreshFinish to
 * collapse the header.
 */
package com.n2.familycloud.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.n2.familycloud.R;

import java.util.List;

public class AutoListView extends ListView{

	private static final String TAG = "AutoListView";
	
	/**
	 * XListView的Header
	 */
	private XListViewHeader mHeaderView;
	/**
	 * Header内容的容器
	 */
	private RelativeLayout mHeaderViewContent;
	/**
	 * Header的高度
	 */
	private int mHeaderViewHeight;
	/**
	 * 一个用来进行操作动画的类
	 */
	private Scroller mScroller;
	/**
	 * 系统最小滑动距离
	 */
	private int mTouchSlop;
	/**
	 * 是否选择搜索功能，默认为false
	 */
	private boolean mSearchEnable = false;
	/**
	 * 搜索View
	 */
	private SearchView mSearchView;
	/**
	 * 是否启用刷新功能，默认为true
	 */
	private boolean mRefreshEnable = true;
	/**
	 * 当前刷新状态
	 */
	private boolean mRefreshState = false;
	/**
	 * 设置滚动时差值
	 */
	private int mScrollDistance = 0;
	/**
	 * 上一次触屏位置
	 */
	private float mLastY = -1;
	/**
	 * computeScroll acts only in this mode, and resetHeaderHeight sets mScrollDistance to it
	 * before each scroll-back.
	 */
	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLL_DURATION = 400; // scroll back duration
	/**
	 * Damping divisor for pulling: a 90 px finger move grows the header by 90 / 1.8 = 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	
	/**
	 * Raw Y distance from mLastY in the current move; positive means the finger moved down.
	 */
	private float mDeltaY = 0;
	
	/**
	 * 刷新监听器
	 */
	private OnRefreshListener mOnRefreshListener;
	
	/**
	 * ListView触屏初始位置
	 */
	private int mDownX = 0;
	/**
	 * Position of the last ACTION_DOWN this list itself received, in its own coordinates, exposed
	 * through getDownX and getDownY.
	 */
	private int mDownY = 0;
	
	/**
	 * 加载更多数据
	 */
	private AutoLoad mAutoLoad = new AutoLoad();
	
	/**
	 * InerceptTouchEvent
	 */
	private float mLastInterY;
	
	/**
	 * Cleared on every ACTION_DOWN.
	 */
	private boolean childMove = false;
	

	public AutoListView(Context context) {
		super(context);
		initWithContext(context);
	}
	
	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}
	
	public AutoListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}
	
	@SuppressLint("NewApi")
	public AutoListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
		super(context, attrs, defStyleAttr, defStyleRes);
		initWithContext(context);
	}
	
	/**
	 * 返回刷新状态
	 * @return
	 */
	public boolean ismRefreshState() {
		return mRefreshState;
	}
	
	/**
	 * Sets the flag only; neither the header state nor its height changes.
	 */
	public void setmRefreshState(boolean mRefreshState) {
		this.mRefreshState = mRefreshState;
	}

	/**
	 * 初始化 AutoListView
	 * @param context
	 */
	private void initWithContext(Context context) { 
		ViewConfiguration config = ViewConfiguration.get(context);
		// Both touch handlers treat movement below this distance as no drag.
		mTouchSlop = config.getScaledTouchSlop();
		// Used only to animate the pull header back; see resetHeaderHeight and computeScroll.
		mScroller = new Scroller(context, new DecelerateInterpolator());
		mHeaderView = new XListViewHeader(context);
		mHeaderViewContent = (RelativeLayout) mHeaderView.findViewById(R.id.xlistview_header_content);
		/**
		 * AutoListView的头布局 
		 */
		// Not selectable, as the search header below: a tap on a header row is no item click, so
		// the owners' item positions minus the header count always index their lists.
		addHeaderView(mHeaderView, null, false);
		// The content height is read after the first layout pass, and the listener then removes
		// itself, so mHeaderViewHeight is measured once and stays 0 until then.
		mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			public void onGlobalLayout() {
				mHeaderViewHeight = mHeaderViewContent.getHeight();
				mHeaderView.getViewTreeObserver().removeGlobalOnLayoutListener(this);				
			}
		});
	}
	
	/**
	 * 改变头布局的大小
	 * @param deltaHeight 改变的高度值
	 */
	private void updateHeaderHeight(float deltaHeight) {
		// With refresh disabled the header never grows. The state is recomputed only while not
		// refreshing, so a header pulled during a refresh keeps its refreshing state.
		if (mRefreshEnable) {
			mHeaderView.setVisiableHeight((int)deltaHeight + mHeaderView.getVisiableHeight());
			if (mRefreshState) {
			} else {
				// Taller than the full header content means a release now starts a refresh, the
				// same test ACTION_UP applies.
				if (mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
					mHeaderView.setState(1); // 松开即可刷新
				} else {
					mHeaderView.setState(0); // 普通状态
				}
			}
		}
	}
	
	/**
	 * 重设Header大小
	 */
	private void resetHeaderHeight() {
		int height = mHeaderView.getVisiableHeight();
		// Nothing to animate when the header is collapsed, and while refreshing a header at or
		// below full height stays where it is.
		if (height == 0) {
			return;
		} else {
			if (mRefreshState && height <= mHeaderViewHeight) {
				return;
			}
		}
		// The target is 0 unless refreshing, then the full header height; e.g. refreshing at 300
		// px with a 200 px header scrolls by -100 over 400 ms.
		int finalHeight = 0;
		if (mRefreshState && height > mHeaderViewHeight) {
			finalHeight = mHeaderViewHeight;
		}
		mScrollDistance = 0;
		mScroller.startScroll(0, height, 0, finalHeight - height,
				SCROLL_DURATION);
		invalidate();
	}
	
	/**
	 * 控制TopPadding的visiable来控制其显示
	 * @param deltaVisiableHeight
	 * @return
	 */
	private boolean topPadding(float deltaVisiableHeight) {
		// Returns false when search is disabled and otherwise the search view setter's result;
		// onTouchEvent stretches the pull header only when this is false.
		if (!mSearchEnable)
			return false;
		int visiable = mSearchView.getVisiableHeight()
				+ (int) deltaVisiableHeight;
		boolean state = mSearchView.setVisiableHeight(visiable);
		return state;
	}
	
	/**
	 * 重置Padding
	 */
	private void resetPadding() {
		if (!mSearchEnable)
			return;
		// Snaps to the nearer end: with a maximum of 100, 40 px collapses to 0 and 60 px opens to
		// 100.
		if (mSearchView.getVisiableHeight()  <  mSearchView.getMaxHeight() / 2) {
			mSearchView.setVisiableHeight(0);
		} else {
			mSearchView.setVisiableHeight(mSearchView.getMaxHeight());
		}
		invalidate();
	}
	
	/**
	 * 控制子View是否拦截触屏
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean ret = true;
		// Only DOWN records the reference point, so MOVE measures total displacement from the
		// press, not from the previous event.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastInterY = ev.getRawY();
			ret = super.onInterceptTouchEvent(ev);
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float deltaY = ev.getRawY() - mLastInterY;
			Log.i(TAG,  "onInterceptTouchEvent:deltaY"+ deltaY + " mTouchSlop:" + mTouchSlop);
			// Below touch slop the children keep the gesture; past it the list intercepts and
			// handles the drag in onTouchEvent.
			if(Math.abs(deltaY) < mTouchSlop){
				ret = false;
			} else {
				ret = true;
			}
		} else {
			ret = super.onInterceptTouchEvent(ev);
		} 
		Log.i(TAG, "onInterceptTouchEvent->result:" + ret + " action:" + ev.getAction());
		return ret;
	}

	/**
	 * AutoListView触发触屏事件
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Log.i(TAG, "onTouchEvent -> action:" + ev.getAction());
		// -1 marks no reference point; when the list gets a move without its own DOWN, e.g. after
		// intercepting from a child, the first event seeds it.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();//获取触摸屏y轴Raw坐标
			mDownX = (int)ev.getX();
			mDownY = (int)ev.getY();
			childMove = false;
			break;
		case MotionEvent.ACTION_UP:
			mLastY = -1;
			// Release logic runs only when the first row is visible; further down, only an open
			// search header is snapped.
			if (getFirstVisiblePosition() == 0) {
				resetPadding();
				if (mRefreshEnable
						&& mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
					// Set before resetHeaderHeight so the header settles at full height instead of
					// collapsing to 0.
					mRefreshState = true;
					mHeaderView.setState(2); // 正在刷新
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onRefresh();
					}
				}
				resetHeaderHeight();
			} else if (mSearchEnable && mSearchView.getVisiableHeight() > 0) {
				resetPadding();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			mDeltaY = ev.getRawY() - mLastY;
			float deltaY = Math.abs(mDeltaY);
			// Moves within touch slop of mLastY go straight to ListView's normal handling.
			if(deltaY < mTouchSlop){
				return super.onTouchEvent(ev);
			}
			Log.i(TAG, "parent scroll");
			// The search header is added after the pull header, so position 1 leading the screen
			// means the search row is on top; an upward move shrinks it.
			if (mDeltaY < 0 && mSearchEnable && getFirstVisiblePosition() == 1) {
				topPadding(mDeltaY);
			}
			if (getFirstVisiblePosition() == 0) { // 当第一个View完全可见时
				if (mDeltaY > 0) { // 下拉时先展开搜索栏，搜索栏无法继续展开时再拉伸头布局
					// mLastY advances only on downward pulls at the top, so each event adds just
					// its own increment to the header.
					mLastY = ev.getRawY();
					if (!topPadding(mDeltaY)) {
						updateHeaderHeight(mDeltaY / OFFSET_RADIO);
					}
				} else {
					topPadding(mDeltaY);
				}
			} 
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 剩余的item不多时触发自动加载
	 */
	private void scrolling(){
		// Runs only while auto-load is enabled and idle, passing the position just past the last
		// visible row and the adapter count; both include header rows, since ListView wraps the
		// adapter.
		Log.i(TAG, "scrolling1");
		if(mAutoLoad.getAutoLoadEnable()){
			Log.i(TAG, "scrolling");
			/* 加载还没有结束 */
			if(!mAutoLoad.getAutoLoading()){
				Adapter adapter = this.getAdapter();
				if(adapter != null){
					Log.i(TAG, "scrolling2");
					/* 获取还剩下的Item数目，调用回调函数 */
					mAutoLoad.onLoadMore(getFirstVisiblePosition() + getChildCount(), adapter.getCount());
				}
			}
		}
		
	}

	/**
	 * Computes the current scrollX and scrollY values.
	 */
	@Override
	public void computeScroll() {
		// While the scroller runs, each frame copies its current Y into the header height and
		// requests another frame until the animation ends.
		if (mScroller.computeScrollOffset()) {
			if (mScrollDistance == SCROLLBACK_HEADER) {
				mHeaderView.setVisiableHeight(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Every scroll position change re-checks whether more data should be loaded.
		scrolling();
	}

	public void setRefreshEnable(boolean enable) {
		mRefreshEnable = enable;
		if (!mRefreshEnable) {
			// Only the header content is hidden; the row stays in the list and updateHeaderHeight
			// stops growing it.
			mHeaderViewContent.setVisibility(View.INVISIBLE);
		} else {
			mHeaderViewContent.setVisibility(View.VISIBLE);
		}
	}
	
	public void setSearchEnable(boolean enable) {
		// Repeat calls with the same value are ignored, so at most one search header exists at a
		// time.
		if (enable == mSearchEnable)
			return;
		mSearchEnable = enable;
		if (mSearchEnable) {
			mSearchView = new SearchView(getContext());
			this.addHeaderView(mSearchView, null, false);
		} else if (mSearchView != null) {
			this.removeHeaderView(mSearchView);
			mSearchView = null;
		}
	}
	
	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	public void setRefreshFinish() {
		// Acts only while refreshing; clearing the flag first makes resetHeaderHeight animate the
		// header to 0.
		if (mRefreshState) {
			mHeaderView.setRefreshTime(System.currentTimeMillis());
			mRefreshState = false;
			resetHeaderHeight();
		}
	}
	
	@Override
	public void setAdapter(ListAdapter adapter){
		super.setAdapter(adapter);
		
		// Reset under the same monitor held by the synchronized notifyDataChanged and nextRule, so
		// the rule walk restarts from mLoadFirstIndex 0.
		synchronized (mAutoLoad) {
			mAutoLoad.mLoadFirstIndex = 0;
			mAutoLoad.mLoadCount = 0;
		}
	    // Checks at once whether the new adapter is already short enough to need loading.
	    scrolling();
	}

	public void setAutoLoad(int maxCount, List<String> rules, int triggerCount, OnAutoLoadListener onAutoLoadListener){
		// Replaces the whole policy; invalid arguments yield a disabled AutoLoad.
		AutoLoad autoLoad = new AutoLoad(maxCount, rules, triggerCount, onAutoLoadListener);
		mAutoLoad = autoLoad;
	}
	

	public int getDownX(){
		return mDownX;
	}
	
	public int getDownY(){
		return mDownY;
	}
	
	/**
	 * 数据变化需要更新AutoLoad
	 */
	public void notifyDataChanged(){
		mAutoLoad.notifyDataChanged();
	}
	
	public void setListSearchViewType(SearchView.ListSearchViewType type) {
		// Requires search to be enabled, since mSearchView is null otherwise.
		mSearchView.setListSearchViewType(type);
		Log.e(TAG, "------->ListSearchViewType()" + type);
	}
	
	/** 
	 * 自动加载更多(加载策略)
	 */
	public class AutoLoad{
		
		/**
		 * 自动加载是否开启
		 */
		private boolean mAutoLoadEnable = false;
		/**
		 * 是否正在进行加载
		 */
		private volatile boolean mAutoLoading = false;
		/**
		 * 页面最多加载的数据的个数
		 */
		private int mMaxCount = 100;
		/**
		 * 页面剩下几条item时进行加载动作
		 */
		private int mTriggerCount = 0;
		/**
		 * 加载的规则列表（不需要限制要加载的数目和差值）
		 */
		private List<String> mLoadRules = null;
		/**
		 * 规则列表的第一条item的偏移量
		 */
		private int mLoadFirstIndex = 0;
		/**
		 * 加载数据的条数
		 */
		private int mLoadCount = 0;
		/**
		 * 自动加载回调
		 */
		private OnAutoLoadListener mOnAutoLoadListener = null;
		
		/**
		 * 构造函数
		 * @param maxCount
		 * @param rules
		 * @param triggerCount
		 * @param onAutoLoadListener
		 */
		public AutoLoad(int maxCount, List<String> rules, int triggerCount, OnAutoLoadListener onAutoLoadListener){
			// Auto-load is enabled only when all four arguments are valid; otherwise the defaults
			// stay and it remains off, as with the no-argument constructor.
			if(maxCount > 0 && rules != null && triggerCount > 0 && onAutoLoadListener != null){
				mMaxCount = maxCount;
				mLoadRules = rules;
				mOnAutoLoadListener = onAutoLoadListener;
				mTriggerCount = triggerCount;
				mAutoLoadEnable = true;
			}
		}
		
		public AutoLoad(){
			this(0, null, 0, null);
		}
		
		/**
		 * 返回自动加载是否开启
		 * @return
		 */
		public boolean getAutoLoadEnable(){
			return mAutoLoadEnable;
		}
		
		
		/**
		 * 返回自动加载是否正在完成
		 * @return
		 */
		public boolean getAutoLoading(){
			Log.i(TAG, "getAutoLoading:" + mAutoLoading);
			return mAutoLoading;
		}
		
		
		/**
		 * 返回加载最大个数
		 * @return
		 */
		public int getMaxCount(){
			return mMaxCount;
		}
		
		/**
		 * 返回加载规则
		 * @return
		 */
		public List<String> getRules(){
			return mLoadRules;
		}
		
		/**
		 * 返回第一条加载的item下标
		 * @return
		 */
		public int getFirstIndex(){
			return mLoadFirstIndex;
		}
		
		/**
		 * 返回加载的条数
		 * @return
		 */
		public int getCount(){
			return mLoadCount;
		}
		
		/**
		 * 通知AutoLoad可以进行加载了
		 */
		public synchronized void notifyDataChanged(){
			mLoadFirstIndex = 0;
			mLoadCount = 0;
		}

		private synchronized String nextRule(){
			// Returns rules in order from mLoadFirstIndex, counting each call in mLoadCount, and
			// null once they run out; with 3 rules and both counters at 0, calls return rules 0, 1
			// and 2, then null.
			if(mLoadFirstIndex + mLoadCount < mLoadRules.size()){
				return mLoadRules.get(mLoadFirstIndex + mLoadCount++);
			}
			return null;
		}
		
		
		/**
		 * AutoLoad的实现
		 * @param lastCount 当前页面最底部显示的Item的下标
		 * @param totalCount item的总个数
		 */
		public void onLoadMore(final int lastCount, int totalCount){
			// Fires when the rows left are at most mTriggerCount; e.g. 50 rows with lastCount 48
			// leave 2, which loads when the trigger is 3.
			if(totalCount - lastCount <= mTriggerCount){
				Log.i(TAG, "scrolling3");
				// Set before the thread starts, so scrolling skips further checks until the thread
				// clears it.
				mAutoLoading = true;
				if(mOnAutoLoadListener != null){
					Thread t = new Thread() {

						public void run() {
							String rule;
							// Loads one rule after another while the listener's returned index
							// minus lastCount stays within the trigger, stopping at the first rule
							// that reports enough rows or when the rules run out.
							while((rule = nextRule()) != null
									&& mOnAutoLoadListener.autoLoad(rule) - lastCount <= mTriggerCount){}
							// Cleared on the worker thread; the field is volatile, so the UI
							// thread's next check sees the change.
							mAutoLoading = false;
						}
					};
					t.start();
				}
			}
		}
		
	}
	
	/**
	 * 自动加载回调接口
	 */
	public interface OnAutoLoadListener {
		
		/** 
		 * 自动加载监听器回调
		 * @param rule 要加载的规则
		 * @return 当前页面显示到的item下标
		 */
		public int autoLoad(String rule);
	}
	
	/**
	 * 下拉刷新接口
	 */
	public interface OnRefreshListener {
		public void onRefresh();
	}
}
