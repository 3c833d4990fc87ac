/*
 * Shows a full-width popup with two rows, one for phone and one for cloud. A click on either row
 * reports its AdviceType to the listener and then dismisses. Every dismissal, including a tap
 * outside, runs the overridden dismiss. That resets the host window's alpha to 1 through
 * backgroundAlpha, which needs the context to be an Activity.
 */
package com.n2.familycloud.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.n2.familycloud.R;

/**
 *	保险柜主页面"从手机添加"与"从云盘添加"弹窗
 */
public class MySafeBoxMorePopwindow extends PopupWindow implements OnClickListener{

	private LinearLayout mLinearLayoutPhone;
	
	private LinearLayout mLinearLayoutCloud;
	
	private Context mContext;
	
	private DismissResultListener mDismissResultListener;
	
	public enum AdviceType{
		Phone,
		Cloud
	}
	
	public interface DismissResultListener{
		
		public void onResult(AdviceType adviceType);
		
	}
	
	public MySafeBoxMorePopwindow(Context context, Activity menu) {
		super(context);
		mContext = context;
		LayoutInflater inflater =(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.fragment_my_safe_box_more, null);
		
		this.setContentView(view);
		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// Being focusable and outside-touchable with a background set lets a tap outside close the
		// popup through dismiss().
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
		
		initView(view);
	}
	
	private void initView(View contentView){
		mLinearLayoutPhone = (LinearLayout) contentView.findViewById(R.id.fragment_from_phone);
		mLinearLayoutCloud = (LinearLayout) contentView.findViewById(R.id.fragment_from_cloud);
		
		mLinearLayoutPhone.setOnClickListener(this);
		mLinearLayoutCloud.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// The listener must be set through setMyOnClickListener before a row is clicked; any click
		// dismisses the popup.
		AdviceType adviceType;
		
		switch(view.getId()){
		case R.id.fragment_from_phone:
			adviceType = AdviceType.Phone;
			mDismissResultListener.onResult(adviceType);
			break;
		case R.id.fragment_from_cloud:
			adviceType = AdviceType.Cloud;
			mDismissResultListener.onResult(adviceType);
			break;
		default:
			break;
		}
		
		dismiss();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		backgroundAlpha(mContext, 1f);
	}
	public void setMyOnClickListener(DismissResultListener dismissResultListener){
		mDismissResultListener = dismissResultListener;
	}
	
	/**
	 * Casts the context to Activity, writes the alpha into its window attributes and adds
	 * FLAG_DIM_BEHIND.
	 */
	public void backgroundAlpha(Context context, float bgAlpha) {
		WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
		lp.alpha = bgAlpha;
		((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		((Activity) context).getWindow().setAttributes(lp);
	}
	
}
