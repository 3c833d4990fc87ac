/*
 * Shows a popup of three checkable year, month and day entries at a width chosen by the caller. A
 * tap on any entry reports the matching TimeSelect value to the listener, if one was given, and
 * then closes the popup whatever was tapped. Nothing here changes the checked state of the
 * entries.
 */
package com.n2.familycloud.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.PopupWindow;

import com.n2.familycloud.R;

public class TimeLineSelect extends PopupWindow implements View.OnClickListener {
	private static final String TAG = "TimeLineSelect";
	private Context mContext;
	public enum TimeSelect{
		TIME_YEAR,
		TIME_MOUTH,
		TIME_DAY;
	}
	private TimeSelectLisener mTimeSelectLisener;
	/**
	 * 时间选择接口
	 */
	public interface TimeSelectLisener{
		/**
		 * Called from onClick with the tapped entry's value, just before the popup is dismissed.
		 */
		void timeSelect(TimeSelect time);
	}
	
	private CheckedTextView mYear,mMouth,mDay;
	
	/**
	 * 构造函数，宽度由调用方指定
	 * @param context
	 * @param width
	 * @param onResultListener
	 */
	public TimeLineSelect(Context context, int width, TimeSelectLisener onResultListener) {
		// The width is used as given, while the height wraps the content.
		mContext = context;
		mTimeSelectLisener = onResultListener;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.popwindow_timeline_select, null);

		// 设置PopupWindow的View
		setContentView(view);
		// 设置PopupWindow弹出窗体的宽
		setWidth(width);
		// 设置PopupWindow弹出窗体的高
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow弹出窗体可点击
		setFocusable(true);
		setOutsideTouchable(true);
		// 背景色透明
		setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent)); 
		initView(view);
	}

	/**
	 * 初始化控件
	 * 
	 * @param view
	 */
	private void initView(View view) {
		mYear = (CheckedTextView) view.findViewById(R.id.timeline_year);
		mMouth = (CheckedTextView) view.findViewById(R.id.timeline_mouth);
		mDay = (CheckedTextView) view.findViewById(R.id.timeline_day);
		
		mYear.setOnClickListener(this);
		mMouth.setOnClickListener(this);
		mDay.setOnClickListener(this);

	}

	/**
	 * Each branch checks the listener for null, so a popup built without one still closes on any
	 * tap.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.timeline_year:
			if(mTimeSelectLisener!=null){
				mTimeSelectLisener.timeSelect(TimeSelect.TIME_YEAR);
			}
			break;
		case R.id.timeline_mouth:
			if(mTimeSelectLisener!=null){
				mTimeSelectLisener.timeSelect(TimeSelect.TIME_MOUTH);
			}
			break;
		case R.id.timeline_day:
			if(mTimeSelectLisener!=null){
				mTimeSelectLisener.timeSelect(TimeSelect.TIME_DAY);
			}
			break;
		default:
			break;
		}
		// Reached for every click, including ids not matched above.
		dismiss();
	}

}
