/*
 * A panel where the user types a download link and starts it as a remote download task, or opens a
 * separate picker through the host interface. All three clicks go through onClick. A download
 * click builds a ThunderThread from the token, PID and path list set through the setters and
 * passes it the private handler, then disables the button. That handler re-enables the button and
 * shows a toast when one of its result codes arrives.
 */
package com.n2.familycloud.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.inface.MessageFromFagmentInterface;
import com.n2.familycloud.thread.ThunderThread;
import com.n2.familycloud.ui.toast.ReminderToast;

import java.util.HashMap;

public class ThunderAddDownload extends LinearLayout implements View.OnClickListener {
	private static final String TAG = "ThunderAddDownload";
	private Button mButtonDwonload;
	private EditText mEditTextInput;
	private TextView mTextViewBT;
	private TextView mURLContent;
	private ImageView imageViewDeletAll;
	/**
	 * Target location for new downloads. It stays null until setPathList is called, and while it
	 * is null the download button does nothing.
	 */
	private String mPathList = null;
	private String mURL;
	private String mToken, mPID;
	private Context mContext;
	private MessageFromFagmentInterface mMessageFromFagmentInterface;

	public ThunderAddDownload(Context context,
			MessageFromFagmentInterface messageFromFagmentInterface) {
		super(context);
		// 将上下文和接口传过来
		mContext = context;
		mMessageFromFagmentInterface = messageFromFagmentInterface;
		initView();
	}

	/** 初始化控件 */
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.thunder_add_dwonload, ThunderAddDownload.this);

		mButtonDwonload = (Button) findViewById(R.id.begin_download);
		mEditTextInput = (EditText) findViewById(R.id.input_dwonload_location);

		mTextViewBT = (TextView) findViewById(R.id.thunder_open_bt);

		imageViewDeletAll = (ImageView) findViewById(R.id.delete_all);

		mButtonDwonload.setOnClickListener(this);
		mTextViewBT.setOnClickListener(this);
		imageViewDeletAll.setOnClickListener(this);
	}

	// 根据消息号的不同 给出不同的提示
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		// The handler is created in a field initializer without a Looper, so it is bound to the
		// thread that constructs the view, and these toasts and button changes run on that thread.
		// Only codes 204, 304 and 321 re-enable the download button.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 204:
				// 成功
				Log.i(TAG, "new Task success");
				mButtonDwonload.setEnabled(true);
				ReminderToast.show(mContext, R.string.thunder_start_download_tip);
				break;
			case 304:
				// 创建任务失败
				mButtonDwonload.setEnabled(true);
				ReminderToast.show(mContext, R.string.thunder_createtask_fail);
				break;
			case 321:
				// 任务重复
				ReminderToast.show(mContext, R.string.thunder_task_repeat_faiilL);
				mButtonDwonload.setEnabled(true);
				break;
			case 501:
				mURLContent.setText(mURL);
				break;
			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.thunder_open_bt:
			// Either value may be null if the setters were not called. The map goes to the host
			// with code 39, and the host decides what to do with it.
			HashMap<String, String> thunderMap = new HashMap<String, String>();
			thunderMap.put("pid", mPID);
			thunderMap.put("pathList", mPathList);

			mMessageFromFagmentInterface.receiveMessage(
					39, 0, 0, thunderMap);
			break;

		case R.id.begin_download:
			// The text is trimmed, so input of only spaces counts as empty. For example, "  "
			// becomes "" and the click is ignored.
			String url = mEditTextInput.getText().toString().trim();
			if (url.length() > 0 && mPathList != null) {
				// A new ThunderThread is built on each click from the token and PID held at that
				// moment, so values set later apply from the next click on.
				ThunderThread thunderThread = new ThunderThread(mHandler,
						mToken, mPID);
				thunderThread.downloadByUrl(url, mPathList);
				// The button stays disabled until one of the three result codes reaches the
				// handler, so the same link cannot be sent again while a request is pending.
				mButtonDwonload.setEnabled(false);
			}
			break;

		case R.id.delete_all:
			String urlText = mEditTextInput.getText().toString();
			if (urlText.length() > 0) {
				mEditTextInput.setText("");
			}
			break;
		}

	}

	/** 设置上次传入的TOKEN */
	public void setToken(String token) {
		Log.e(TAG, "setToken");
		// This value is read on each download click, not at construction, so it may be set after
		// the view is built.
		mToken = token;
	}

	/** 设置传入的PID */
	public void setPid(String pId) {
		Log.i(TAG, "setPid -> PID:" + pId);
		mPID = pId;
	}

	/** 上传的下载路径 */
	public void setPathList(String pathList) {
		mPathList = pathList;
	}
}
