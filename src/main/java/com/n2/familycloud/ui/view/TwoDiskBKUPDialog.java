/*
 * Confirmation dialog for a two-disk backup that inserts the given name into its message and
 * reports the choice to a callback: OK calls exeDel, cancel calls cancle, and either button then
 * closes the dialog.
 */
package com.n2.familycloud.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.n2.familycloud.R;

/**双盘备份确认对话框
 */
public class TwoDiskBKUPDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private Button mCancelBtn, mOkBtn;
	
	
	private IdelTwoDiskBackUP del;
	private TextView mDialogText1;

	public TwoDiskBKUPDialog(Context context,
			IdelTwoDiskBackUP delUploadedFile,String name) {
		super(context);
		mContext = context;
		// The callback is used without a null check, so callers must pass a non-null listener.
		del = delUploadedFile;

		initView(name);
	}

	private void initView(String name) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		

		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.two_disk_bkup_dialog, null);
		
		
		setContentView(view);

		mCancelBtn = (Button) view.findViewById(R.id.btn_cancel);
		mOkBtn = (Button) view.findViewById(R.id.btn_ok);
		mDialogText1 = (TextView) view.findViewById(R.id.dialog_text1);
		mDialogText1.setText(String.format(mContext.getString(R.string.two_disk_backup_dialog), name));
		mOkBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			del.cancle();
			break;
		case R.id.btn_ok:
			del.exeDel();
			break;
		}
		// Runs after either button, so the dialog closes after the callback has returned.
		this.dismiss();
	}

	public interface IdelTwoDiskBackUP {
		public void exeDel();

		public void cancle();
	}
}
