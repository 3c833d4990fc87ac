/*
 * Shows trash-bin actions: either a single clean button or a revert and delete pair, chosen by
 * setCleanFlag. Revert and delete read the current selection from the hosting HomeActivity, so the
 * context must be one. For each folder or file they update its visibility in N2Database, start a
 * CreateCommandThread with command 312 or 313, pass the list to the OnResultListener and show a
 * toast, with delete asking for confirmation first. Clean asks through a HybroadDialog and, if
 * N2Database reports deleted data, sends command 313 over the application's XMPP manager;
 * otherwise it hands the listener a null list.
 */
package com.n2.familycloud.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.data.CloudFolderData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.thread.CreateCommandThread;
import com.n2.familycloud.ui.HomeActivity;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.xmpp.ParseJson;
import com.n2.familycloud.xmpp.XmppDatabaseTask;

import java.util.List;

/**
 * 垃圾箱View
 *
 */
public class CarpageView extends RelativeLayout implements View.OnClickListener{
	private static final String TAG = "CarpageView";
	
	private Context mContext;
	private HybroadApplication mAppliation;
	private LinearLayout mCleanView;
	private CheckedTextView mRevertView;
	private boolean mCleanFlag = true;
	private CheckedTextView mDeleteView;
	private LinearLayout mRevertLayout;
	
	private OnResultListener mOnResultListener = null;
	private String path = null;

	public CarpageView(Context context) {
		super(context);
		initView(context);
	}

	public CarpageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CarpageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context){
		mContext = context;
		// Application used by the clean dialog; setApplication can replace it.
		mAppliation = (HybroadApplication) mContext.getApplicationContext();
		inflate(mContext, R.layout.relativelayout_carpage_view, this);
		mCleanView = (LinearLayout)findViewById(R.id.carpageview_clean);
		mRevertLayout = (LinearLayout) findViewById(R.id.carpageview_linearlayout_revert);
		mDeleteView = (CheckedTextView) findViewById(R.id.carpageview_delete);
		mRevertView = (CheckedTextView) mRevertLayout.findViewById(R.id.carpageview_revert);
		
		mCleanView.setOnClickListener(this);
		mRevertView.setOnClickListener(this);
		mDeleteView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		List<CloudObjectData> list;
		switch(v.getId()){
		case R.id.carpageview_clean:
			dialog();
			break;
		case R.id.carpageview_revert:
			list = ((HomeActivity) mContext).getSelectList();
			// A null or empty selection is only logged, and no command is sent.
			if(list != null && list.size() != 0){
				// Folders and files are updated through separate calls; other CloudObjectData
				// kinds skip this step but still go to the command thread and the listener.
				for(int i = 0; i < list.size(); i++){
					CloudObjectData data = list.get(i);
					if(data instanceof CloudFolderData){
						 N2Database.updateFolderVisible(data.getMntDir(), data.getId(), 1);
					}else if(data instanceof CloudFileData){
						N2Database.updateFileVisible(data.getMntDir(), data.getId(), 1);
					}
				}
				(new CreateCommandThread(mContext, 312, list, null)).start();
				
				if(mOnResultListener != null){
					mOnResultListener.onResult(list);
				}
				ReminderToast.show(mContext, R.string.recoverying);
			}else{
				Log.e(TAG, "list = null");
			}
			break;
		case R.id.carpageview_delete:
			list = ((HomeActivity) mContext).getSelectList();
			mXmppDatabaseTask = new XmppDatabaseTask();
			// Deletion proceeds only after OK in the confirmation dialog.
			if(list != null && list.size() != 0){
				initDialog(list);
			}else{
				Log.e(TAG, "list = null");
			}
			break;
		}
	}
	
	public void setApplication(HybroadApplication appliation) {
		this.mAppliation = appliation;
	}

	public void setOnResultListener(OnResultListener onResultListener){
		mOnResultListener = onResultListener;
	}
	
	/**
	 * 改变UI
	 * @param flag
	 */
	public void setCleanFlag(boolean flag){
		// mCleanFlag starts true, so a first call with true leaves the inflated visibility as it
		// is; only a change swaps which group is shown.
		if(flag != mCleanFlag){
			if(flag){
				mCleanView.setVisibility(View.VISIBLE);
				mRevertLayout.setVisibility(View.GONE);
			}else{
				mCleanView.setVisibility(View.GONE);
				mRevertLayout.setVisibility(View.VISIBLE);
			}
			mCleanFlag = flag;
		}
	}
	
	/**
	 * 清空垃圾箱确认对话框
	 */
	protected void dialog() {
		HybroadDialog hybroadDialog = new HybroadDialog(mContext,
				mAppliation, new HybroadDialog.OnResusltHybroadDialog() {
					
					@Override
					public void onResult(int type, boolean isTrue) {
						// A declined dialog does nothing.
						if(isTrue){
						    if(N2Database.hasDeleteData()){
						    	XmppDatabaseTask xmppDatabaseTask = new XmppDatabaseTask(); 
								// The command goes on a new task handed to the application's XMPP
								// manager, with a payload built by ParseJson for code 313 and an
								// empty argument.
								xmppDatabaseTask.addNewCmd(313, new ParseJson(mContext, mAppliation).parse(313, ""));
								mAppliation.getXmppInteractiveManager().sendMessageXmpp(xmppDatabaseTask);
								ReminderToast.show(mContext, R.string.cleancarpageing);
						    }else{
						    	ReminderToast.show(mContext, R.string.cleancarpage_no_data);
						    	// Listeners must accept null, which here means there was nothing
						    	// to clean.
						    	if(mOnResultListener != null){
									mOnResultListener.onResult(null);
								}
						    }
						}
					}
				});
		hybroadDialog.setType(313);
		hybroadDialog.show();
	}
	private XmppDatabaseTask mXmppDatabaseTask = null;
	/**
 	 * 彻底删除dialog
 	 * @param list
 	 */
     private void initDialog(final List<CloudObjectData> list){
  		int count = list.size();
  		final Dialog dialog = new Dialog(mContext, R.style.mDialog);
  		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
  		View dialog_view = LayoutInflater.from(mContext).inflate(R.layout.dialog_view, null);
  		Button btn_cancel = (Button)dialog_view.findViewById(R.id.btn_cancel);
  		Button btn_ok = (Button)dialog_view.findViewById(R.id.btn_ok);
  		TextView dialog_text1 = (TextView)dialog_view.findViewById(R.id.dialog_text1);
  		TextView dialog_text2 = (TextView)dialog_view.findViewById(R.id.dialog_text2);
  		// The selection size prefixes the message; e.g. 3 items give "3" followed by the
  		// dialog_delete1 text.
  		dialog_text1.setText(count +  mContext.getString(R.string.dialog_delete1));
  		dialog_text2.setText(mContext.getString(R.string.dialog_delete2));
  		btn_cancel.setOnClickListener(new OnClickListener() {

  			@Override
  			public void onClick(View v) {
  				dialog.dismiss();
  			}
  		});
  		btn_ok.setOnClickListener(new OnClickListener() {

  			@Override
  			public void onClick(View v) {
  				// Same visibility update as revert, then command 313 for the same list; the dialog
  				// closes after the listener call and the toast.
  				for(int i = 0; i < list.size(); i++){
					CloudObjectData data = list.get(i);
					if(data instanceof CloudFolderData){
						N2Database.updateFolderVisible(data.getMntDir(), data.getId(), 1);
					}else if(data instanceof CloudFileData){
						N2Database.updateFileVisible(data.getMntDir(), data.getId(), 1);
					}
				}
				(new CreateCommandThread(mContext, 313, list, null)).start();
  				if(mOnResultListener != null){
  					mOnResultListener.onResult(list);
  				}
  				ReminderToast.show(mContext, R.string.deleting);
  				dialog.dismiss();
  			}
  		});
  		dialog.setContentView(dialog_view);
  		dialog.show();
  	
  	}

	public interface OnResultListener{
		public void onResult(List<CloudObjectData> list);
	}


}
