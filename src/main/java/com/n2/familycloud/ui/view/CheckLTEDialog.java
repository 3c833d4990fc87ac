/*
 * Dialog that asks whether file transfers may use mobile data. Cancel stores the Wi-Fi-only
 * preference, while OK stores LTE and starts a TransferRestartThread. The dialog closes after
 * either button. The overridden show() displays the dialog only while the application's transfer
 * network state is false. Otherwise it skips the dialog and restarts transfers directly.
 */
package com.n2.familycloud.ui.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.NetworkStatus;
import com.n2.familycloud.thread.TransferRestartThread;
import com.n2.familycloud.utils.CurrentNetworkIsWifiUtils;

public class CheckLTEDialog extends Dialog implements View.OnClickListener {
	
	private Button mCancelBtn, mOkBtn;
	private HybroadApplication mApplication;
	
	public CheckLTEDialog(Context context) {
		super(context);
		mApplication = (HybroadApplication) context.getApplicationContext();
		initView();
	}
	
	@SuppressLint("InflateParams")
	private void initView() {
		// requestWindowFeature must run before setContentView, or Android throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(getContext()).inflate(R.layout.upload_dialog_view, null);
		setContentView(view);
		mCancelBtn = (Button)view.findViewById(R.id.btn_cancel);
		mOkBtn = (Button)view.findViewById(R.id.btn_ok);
		mOkBtn.setText(getContext().getString(R.string.upload_mobile));
		mCancelBtn.setText(getContext().getString(R.string.upload_only_wifi));
		TextView content = (TextView)view.findViewById(R.id.dialog_text1);
		content.setTextColor(Color.parseColor("#838383"));
		content.setTextSize(18);
		content.setText(getContext().getString(R.string.upload_only_wifi_title));
		mOkBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			// The preference is stored, but no restart thread is started on this path.
			mApplication.setOlnyWifiDownloadOrUpload(NetworkStatus.WIFI);
			break;
		case R.id.btn_ok:
			mApplication.setOlnyWifiDownloadOrUpload(NetworkStatus.LTE);
			new TransferRestartThread(getContext()).start();
			break;

		default:
			break;
		}
		this.dismiss();
	}

	@Override
	public void show() {
		// The dialog appears only in this branch. When the stored network status is CHECK, a Wi-Fi
		// check also runs after showing.
		if (mApplication.getTransferNetWorkState() == false) {
			NetworkStatus state = mApplication.getNetworkStatus();
			super.show();
			if (state == NetworkStatus.CHECK) {
				CurrentNetworkIsWifiUtils.checkWifi(getContext());
			}
	    } else {
	    		new TransferRestartThread(getContext()).start();
	    }
	}
}
