/*
 * A full-width popup with two choices, unbinding or selecting a device, that reports the choice to
 * a listener and then closes. A tap highlights the chosen row and calls
 * DismissResultListener.onResult with the matching ThunderType, then dismisses the popup. The
 * overridden dismiss restores the host Activity window's alpha to 1 through backgroundAlpha, which
 * callers can also use to dim the window.
 */
package com.n2.familycloud.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;

public class ThunderMorePopWindow extends PopupWindow implements
		View.OnClickListener {

	private static final String TAG = "ThunderMorePopWindow";
	private static final boolean BUG = true;
	private Context mContext;
	private View mParentView;
	private LinearLayout mLinearLayoutSelect, mLinearLayoutBind;
	private DismissResultListener mDismissResultListener;
	private HybroadApplication mAppliation, mHybroadAppliation;
	private boolean mRefreshFlag = false;

	public enum ThunderType {
		Unbind, // 解绑
		SelectDevcie // 选择迅雷设备
	};

	public ThunderMorePopWindow(Context context,
			DismissResultListener dismissResultListener, int mHeaderViewHeight) {
		super(context);
		mContext = context;
		mDismissResultListener = dismissResultListener;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with a null parent because it becomes the popup's content rather
		// than part of a layout.
		View contentView = inflater.inflate(R.layout.fragment_mine_thunder_more,
				null);
		setContentView(contentView);
		// 设置弹出窗体的宽高
		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// The background drawable set below lets outside touches close the popup on older platform
		// versions.
		this.setOutsideTouchable(true);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
		initView(contentView);
	}

	private void initView(View view) {
		mLinearLayoutBind = (LinearLayout) view.findViewById(R.id.fragment_bind);
		mLinearLayoutSelect = (LinearLayout) view.findViewById(R.id.fragment_select);

		mLinearLayoutBind.setOnClickListener(this);
		mLinearLayoutSelect.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// This is the default for any other view id. Only the two rows have this listener, so one
		// of the two cases always runs.
		ThunderType type = ThunderType.Unbind;
		switch (v.getId()) {
		case R.id.fragment_bind:
			mLinearLayoutBind
					.setBackgroundResource(R.drawable.suggest_list_mid);
			mLinearLayoutSelect.setBackgroundResource(R.drawable.bg_cancel);
			type = ThunderType.Unbind;
			break;
		case R.id.fragment_select:
			mLinearLayoutBind.setBackgroundResource(R.drawable.bg_cancel);
			mLinearLayoutSelect
					.setBackgroundResource(R.drawable.suggest_list_bottom);
			type = ThunderType.SelectDevcie;
			break;
		}

		// The listener may be null, in which case the popup just closes.
		if (mDismissResultListener != null)
			mDismissResultListener.onResult(type);

		dismiss();
	}

	public interface DismissResultListener {
		public void onResult(ThunderType type);
	}

	/**
	 * 设置添加屏幕的背景透明度
	 */
	public void backgroundAlpha(Context context, float bgAlpha) {
		// The context is cast to Activity, so the popup must be built with an Activity context.
		// This sets the window alpha, from 0 to 1, and adds FLAG_DIM_BEHIND, which stays set even
		// when alpha is restored to 1.
		WindowManager.LayoutParams lp = ((Activity) context).getWindow()
				.getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		((Activity) context).getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		((Activity) context).getWindow().setAttributes(lp);

	}

	@Override
	public void dismiss() {
		// Every close that goes through dismiss, outside touches included, restores full opacity
		// here.
		super.dismiss();
		backgroundAlpha(mContext, 1f);
	}
}
