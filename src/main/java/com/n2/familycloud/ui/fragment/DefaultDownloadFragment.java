/*
 * Shows the download folder the application holds, and lets the user go back (code 14 to the host)
 * or open the phone location choice (code 29). On resume, the stored path is shown with the
 * external storage root replaced by the label text from the layout. getExtSDCardPath reads the
 * output of the mount command and looks for lines naming sdcard1.
 */
package com.n2.familycloud.ui.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.n2.familycloud.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class DefaultDownloadFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "DefaultDownloadFragment";
	private static final boolean BUG = true;
	private TextView mDefaultDownload;
	private Button mImageViewBack;
	private LinearLayout mLinearLayoutPhone;
	private TextView textView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_default_download, null);
		mDefaultDownload = (TextView) view.findViewById(R.id.default_download_path);
		initView(view);
		return view;
	}

	private void initView(View view) {
		mImageViewBack = (Button) view.findViewById(R.id.default_iv_upload_path_back);
		mLinearLayoutPhone = (LinearLayout) view.findViewById(R.id.default_download_phone);
		textView = (TextView) view.findViewById(R.id.default_download_name);
		mImageViewBack.setOnClickListener(this);
		mLinearLayoutPhone.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Example: with root /storage/emulated/0, download path /storage/emulated/0/Download and
		// label Phone, the view shows Phone/Download. Paths without the root prefix are shown
		// unchanged, and a null path leaves the view text as laid out.
		String patn = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (mAppliation.getDownLoadURL() != null) {
			mDefaultDownload.setText(mAppliation.getDownLoadURL().replace(patn, textView.getText().toString()));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.default_iv_upload_path_back:
			mMessageFromFagmentInterface.receiveMessage(14, 0, 0, null);
			break;
		case R.id.default_download_phone:
			mMessageFromFagmentInterface.receiveMessage(29, 0, 0, null);
			break;
		}
	}

	/**
	 * Runs mount and, for each output line containing sdcard1, takes the second space-separated
	 * field as a path. Any exception ends the scan and lResult is returned as it stands.
	 */
	public List<R.string> getExtSDCardPath() {
		List<R.string> lResult = new ArrayList<R.string>();
		try {
			Runtime rt = Runtime.getRuntime();
			Process proc = rt.exec("mount");
			InputStream is = proc.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line;
			while ((line = br.readLine()) != null) {
				if (line.contains("sdcard1")) {
					String[] arr = line.split(" ");
					String path = arr[1];
					File file = new File(path);
				}
			}
			isr.close();
		} catch (Exception e) {
		}
		return lResult;
	}
	
	@Override
	public boolean onKeyBack() {
		mMessageFromFagmentInterface.receiveMessage(14, 0, 0, null);
		return true;
	}
}
