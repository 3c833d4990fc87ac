/*
 * Shows a small wrap-content popup with pause/start-all and delete-all actions for the downloading
 * list. isAllPause holds the toggle state: 0 shows the pause label and 1 shows the start label. A
 * pause click sends the current value to the callback and then flips it. Hosts call setCanClick to
 * sync the state and enable the buttons, then backgroundAlpha to dim the window. The overridden
 * dismiss refreshes the label on each close, and the dismiss listener restores full window alpha.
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

public class Aria2DownloadingMore extends PopupWindow implements android.view.View.OnClickListener {
	private static final String TAG = "Aria2DownloadingMore";
	private TextView mAria2DelAll;
	private TextView Aria2StopAll;
	private IAria2DownLodingMore mAria2DownLodingMore;
	/**
	 * Holds 0 or 1. For example, a pause click with 0 passes 0 to stopAStartAll and sets the field
	 * to 1, so the button reads start after the popup closes.
	 */
	private int isAllPause = 0;
	private Context mContext;

	public interface IAria2DownLodingMore{
		boolean delAll();
		
		boolean stopAStartAll(int isAllPause);
	}

	public Aria2DownloadingMore(Context context,IAria2DownLodingMore aria2DownLodingMore) {
		super(context);
		mContext =context;
		mAria2DownLodingMore = aria2DownLodingMore;
		LayoutInflater inf = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inf.inflate(R.layout.aria2_downloding_more_view, null);
		this.setContentView(view);
		this.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		// Unlike the delete popup, this one is dismissed by touches outside its content.
		this.setOutsideTouchable(true);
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
		Aria2StopAll = (TextView)view.findViewById(R.id.aria2_downloading_pause);
		mAria2DelAll = (TextView)view.findViewById(R.id.aria2_downloading_delete);
		mAria2DelAll.setOnClickListener(this);
		Aria2StopAll.setOnClickListener(this);

	}

	
	@Override
	public void onClick(View view) {
		
		if(mAria2DownLodingMore != null){		
			switch (view.getId()) {
			case R.id.aria2_downloading_pause:
				mAria2DownLodingMore.stopAStartAll(isAllPause);
				// Flipped after the callback, so the callback receives the state from before the
				// click.
				isAllPause = isAllPause==0?1:0;
				break;
			case R.id.aria2_downloading_delete:
				mAria2DownLodingMore.delAll();
				break;
			default:
				break;
			}
		}
		this.dismiss();
	}
	@Override
	public void dismiss() {
		// Updating the label here means every dismiss() call leaves the button text matching
		// isAllPause for the next showing.
		showStytle();
		super.dismiss();
	}
	
	private void showStytle(){
		if(isAllPause == 0){
			Aria2StopAll.setText(R.string.transferlist_upload_pause);
		}else{
			Aria2StopAll.setText(R.string.transferlist_upload_start);
		}
	}
	
	/**
	 * Returns this so a caller can chain a show call after dimming.
	 */
	public Aria2DownloadingMore backgroundAlpha(FragmentActivity context, float bgAlpha) {
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		context.getWindow().setAttributes(lp);

		return this;
	}
	
	/**
	 * The flag "is" enables or disables both actions. isAllPause sets the toggle without calling
	 * back; for example, 1 makes the button read start.
	 */
	public void setCanClick(boolean is,int isAllPause){
		this.isAllPause = isAllPause;
		showStytle();
		mAria2DelAll.setEnabled(is);
		Aria2StopAll.setEnabled(is);
	}

}
