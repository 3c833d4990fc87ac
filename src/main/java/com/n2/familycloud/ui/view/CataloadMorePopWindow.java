/*
 * Shows a full-width popup menu of three entries; a tap maps the entry to an AddType, reports it
 * to the listener and dismisses the popup. Any dismissal, from a choice or an outside touch,
 * restores the activity window's alpha to 1, so the context must be a FragmentActivity.
 */
package com.n2.familycloud.ui.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.n2.familycloud.R;

public class CataloadMorePopWindow extends PopupWindow implements
		View.OnClickListener {
	private static final boolean BUG = true;
	private static final String TAG = "CataloadMorePopWindow";

	private Context mContext;
	private TextView mLinearLayoutStart;
	private TextView mLinearLayoutBind;
	private TextView mLinearLayoutSelect;

	private DismissResultListener mDismissResultListener;

	public enum AddType {
		FileSort, // 整理 0
		Transfer, // 转存 1
		CreateFile, // 新建 2

		Hind // 隐藏 3
	}

	/**
	 * 获得主页转存等操作菜单的方法回调
	 * 
	 */
	public interface DismissResultListener {
		public void onResult(AddType type);

	}

	public CataloadMorePopWindow(Context context,
			DismissResultListener dismissResultListener) {
		super(context);
		this.mContext = context;
		this.mDismissResultListener = dismissResultListener;

		View view = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.fragment_cataloag_more, null);

		setContentView(view);
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A non-null background lets outside touches dismiss the popup on older Android releases.
		setBackgroundDrawable(mContext.getResources().getDrawable(
				R.color.transparent));
		setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha((FragmentActivity) mContext, 1f);
			}
		});

		initView(view);
	}

	private void initView(View view) {

		mLinearLayoutStart = (TextView) view.findViewById(R.id.fragment_down);
		mLinearLayoutBind = (TextView) view.findViewById(R.id.fragment_bind);
		mLinearLayoutSelect = (TextView) view
				.findViewById(R.id.fragment_select);

		mLinearLayoutStart.setOnClickListener(this);
		mLinearLayoutBind.setOnClickListener(this);
		mLinearLayoutSelect.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Hind is the fallback for any view id not listed below.
		AddType result = AddType.Hind;
		switch (v.getId()) {
		case R.id.fragment_down:
			result = AddType.FileSort;

			break;
		case R.id.fragment_bind:
			result = AddType.Transfer;

			break;
		case R.id.fragment_select:
			result = AddType.CreateFile;

			break;
		default:
			break;
		}

		// The listener runs before dismiss, and so before the dismiss listener restores the window
		// alpha.
		if (mDismissResultListener != null) {
			mDismissResultListener.onResult(result);
		}
		dismiss();

	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param context
	 * @param bgAlpha
	 *            范围：[0.0~1.f]，0.0透明~ 1.f完全不透明
	 */
	public void backgroundAlpha(FragmentActivity context, float bgAlpha) {
		// Sets the alpha of the whole window, so the 1f passed on dismiss restores full opacity;
		// the dim-behind flag is added on every call.
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		context.getWindow().setAttributes(lp);
	}

}
