/*
 * Builds a full-width popup, as tall as its content, from the succeed_popwindow layout with a
 * transparent background. It takes focus, and showing it is left to the caller.
 */
package com.n2.familycloud.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.n2.familycloud.R;

public class SucceedPopWindow extends PopupWindow {

	private Context mContext;
	private UsbSelectPopwindow.OnResultListener mOnResultListener;

	public SucceedPopWindow(Context context, UsbSelectPopwindow.OnResultListener onResultListener) {
		mContext = context;
		mOnResultListener = onResultListener;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.succeed_popwindow, null);

		// 设置PopupWindow的View
		setContentView(view);
		// 设置PopupWindow弹出窗体的宽
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置PopupWindow弹出窗体的高
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow弹出窗体可点击
		setFocusable(true);
		// Together with focus, lets a tap outside the popup close it.
		setOutsideTouchable(true);
		// 背景色透明
		setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent)); 

	}

}
