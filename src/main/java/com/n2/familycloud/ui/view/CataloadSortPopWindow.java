/*
 * Shows a full-screen, focusable popup built from the sort layout, which holds two tappable rows.
 * Tapping either row gives it a highlighted background and resets the other row to the plain one.
 * It then passes null to the result listener, if one is assigned, and closes the popup. Both
 * constructors do the same window setup and differ only in how they obtain the application object.
 */
package com.n2.familycloud.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;

public class CataloadSortPopWindow extends PopupWindow implements View.OnClickListener{
	
	private static final String TAG="CataloadMorePopWindow";
	private static final boolean BUG = true;
	private boolean mRefreshFlag = false;
	private LinearLayout mLinearLayoutBind;
	private LinearLayout mLinearLayoutSelect;
	
	private Context mContext;
	private HybroadApplication mHybroadAppliation;
	private View mParentView;
	private HybroadApplication mAppliation;
	private DismissResultListener mDismissResultListener;
	
	/**
	 * Gets the application through the hosting activity's getApplication(). Apart from that, it
	 * matches the constructor that receives the application directly.
	 */
	public CataloadSortPopWindow(Context context,Activity activity) {
		super(context);
		this.mContext = context;
		mHybroadAppliation = (HybroadApplication) activity.getApplication();
		LayoutInflater inflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popView=inflater.inflate(R.layout.layout_sort, null);
		setContentView(popView);
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// PopupWindow needs a non-null background drawable for outside touches and the back key to
		// dismiss it, so a transparent one is set even though nothing is painted.
		setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
		initView(popView);
	}

	public CataloadSortPopWindow(Context context,HybroadApplication appliation) {
		super(context);
		this.mContext = context;
		mHybroadAppliation=appliation;
		LayoutInflater inflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popView=inflater.inflate(R.layout.layout_sort, null);
		setContentView(popView);
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
		initView(popView);
	}
	
	/**
	 * The inflated layout must contain both row ids, or the listener calls below throw a
	 * NullPointerException.
	 */
	private void initView(View contentview) {
		mLinearLayoutBind = (LinearLayout) contentview.findViewById(R.id.fragment_bind);
		mLinearLayoutSelect = (LinearLayout) contentview.findViewById(R.id.fragment_select);
		mLinearLayoutBind.setOnClickListener(this);
		mLinearLayoutSelect.setOnClickListener(this);
	}

	/**
	 * The two rows' backgrounds are set as a pair, so exactly one row looks selected. A click from
	 * any other view id skips the switch but still notifies and dismisses.
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.fragment_bind:
			mLinearLayoutBind.setBackgroundResource(R.drawable.suggest_list_mid);
			mLinearLayoutSelect.setBackgroundResource(R.drawable.bg_cancel);
			break;
		case R.id.fragment_select:
			mLinearLayoutBind.setBackgroundResource(R.drawable.bg_cancel);
			mLinearLayoutSelect.setBackgroundResource(R.drawable.suggest_list_bottom);
			break;
		}
		// The listener always receives null here, not a selected type, so callers can only learn
		// that the popup closed.
		if(mDismissResultListener != null){
			mDismissResultListener.onResult(null);
		}
		dismiss();
	}

	/**
	 * Callback fired once per row click, just before dismiss().
	 */
	public interface DismissResultListener{
		void onResult(MorePopWindow.AdviceType selectedAdviceType);
	}
	
}
