/*
 * Shows a full-screen popup with one download's name and file-type icon, and offers
 * delete-current, delete-all and cancel actions. setData must run before the popup is shown. It
 * stores the item and dims the host window to alpha 0.4, and the dismiss listener restores alpha
 * 1.0. Clicks go to the IAria2DownLodingOpt callback supplied at construction, and every click
 * closes the popup afterward.
 */
package com.n2.familycloud.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.Aria2Data;
import com.n2.familycloud.ui.util.FileIconManager;

public class Aria2DownLodingOpt extends PopupWindow implements android.view.View.OnClickListener {
	private String TAG = "Aria2DownLodingOpt------>";
	private TextView mAria2Name;
	private TextView mAria2DelAll;
	private TextView Aria2DelCurr;
	private TextView mAria2Cancel;
	private ImageView mAria2Iv;
	private Context mContext;
	private Aria2Data aria2Data;
	private IAria2DownLodingOpt mAria2DownLodingOpt;
	/**
	 * Callbacks the host implements; delCurrent receives the item most recently passed to setData
	 * with a non-null value.
	 */
	public interface IAria2DownLodingOpt{
		boolean delCurrent(Aria2Data data);
		boolean delAll();
	}

	/**
	 * The context must be a FragmentActivity, because both the dismiss listener and setData cast
	 * it to change the window alpha.
	 */
	public Aria2DownLodingOpt(Context context,IAria2DownLodingOpt aria2DownLodingOpt) {
		super(context);
		mContext =context;
		mAria2DownLodingOpt = aria2DownLodingOpt;
		
		LayoutInflater inf = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inf.inflate(R.layout.aria2_downloding_opt_view, null);
		this.setContentView(view);
		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		// The popup takes focus, and touches outside its content do not dismiss it.
		this.setOutsideTouchable(false);
		this.setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
		this.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha((FragmentActivity) mContext, 1.0f);
			}
		});
		initView(view);

	}
	private void initView(View view){
		mAria2Name = (TextView)view.findViewById(R.id.aria2_dnlowing_opt_name);
		mAria2DelAll = (TextView)view.findViewById(R.id.aria2_dnlowing_opt_delall);
		Aria2DelCurr = (TextView)view.findViewById(R.id.aria2_dnlowing_opt_delcurr);
		mAria2Cancel = (TextView)view.findViewById(R.id.aria2_dnlowing_opt_cancel);
		mAria2Iv = (ImageView)view.findViewById(R.id.iv_aria2_dnlowing_opt);
		
		mAria2DelAll.setOnClickListener(this);
		Aria2DelCurr.setOnClickListener(this);
		mAria2Cancel.setOnClickListener(this);
		
	}
	
	@SuppressLint("NewApi")
	public Aria2DownLodingOpt setData(Aria2Data data){
		if(data != null){
			aria2Data = data;
			mAria2Name.setText(data.getmName());
			// The icon is chosen from the file name, so it reflects the name's file type.
			mAria2Iv.setBackground(mContext.getResources().getDrawable(FileIconManager.getFileIcon(data.getmName())));
		}
		backgroundAlpha((FragmentActivity) mContext, 0.4f);
		return this;
	}
	
	/**
	 * Sets the activity window alpha and adds FLAG_DIM_BEHIND. The value 0.4 dims the window while
	 * the popup is shown, and 1.0 brings it back to normal.
	 */
	public void backgroundAlpha(FragmentActivity context, float bgAlpha) {
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		context.getWindow().setAttributes(lp);
	}
	
	@Override
	public void onClick(View view) {
		
		// With no callback set, no action runs, but the popup is still dismissed below.
		if(mAria2DownLodingOpt != null){		
			switch (view.getId()) {
			case R.id.aria2_dnlowing_opt_delcurr:
				mAria2DownLodingOpt.delCurrent(aria2Data);
				break;
			case R.id.aria2_dnlowing_opt_delall:
				mAria2DownLodingOpt.delAll();
				break;
			case R.id.aria2_dnlowing_opt_cancel:
				dismiss();
				break;
			default:
				break;
			}
		}
		// Runs for every click, cancel included. Dismissing fires the listener that restores full
		// window alpha.
		this.dismiss();
	}

}
