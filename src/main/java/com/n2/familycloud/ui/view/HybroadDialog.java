/*
 * Dialog used in several modes, chosen by the integer passed to setType, either to edit a file
 * name or to show a target path and confirm an action. setType must come before setTip, because
 * setTip uses mType to decide whether to fill the name field or the tip text. In rename mode (399)
 * the name is split into an editable base and a kept suffix, and getTip joins the prefix, the
 * edited base and the suffix again. In path modes (302, 311) the tip shows a display name, while
 * mPath keeps the raw path that getTip returns. Confirm validates the name field when it is
 * visible, and both buttons report through OnResusltHybroadDialog.onResult with the current type.
 */
package com.n2.familycloud.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.ui.SelectPathActivity;
import com.n2.familycloud.ui.toast.ReminderToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HybroadDialog extends Dialog implements View.OnClickListener {

	private TextView mTip;

	private Button mBtnConfir;

	private Button mBtnCancel;

	private EditText mReNameView;

	private Context mContext;

	private OnResusltHybroadDialog mOnResusltHybroadDialog;

	private HybroadApplication mAppliation;

	/**
	 * Mode code; 302, 305, 311, 313 and 399 change behaviour in this class, and the value is
	 * passed back unchanged in onResult.
	 */
	private int mType = 0;

	private static final String TAG = "CommonDialog";

	private String mPath = "";

	private ImageView dialog_delete_imageView;

	/**
	 * Extension removed from the name in rename mode and appended again by getTip.
	 */
	private String mSuffixName = "";

	private String mPrefisName = "";
	
	/**
	 * Base name as first shown; confirming an unchanged name is refused.
	 */
	private String oldName = "";

	private String mFileType = "";

	public HybroadDialog(Context context, HybroadApplication appliation,
			OnResusltHybroadDialog onResulstHybroadDialog) {
		super(context);
		mContext = context;
		mAppliation = appliation;
		mOnResusltHybroadDialog = onResulstHybroadDialog;
		initView();
		// Set after initView, once the button exists.
		mBtnConfir.setText(mContext.getString(R.string.confirm));
	}

	private void initView() {
		this.setContentView(R.layout.dialog_hybroad);
		mTip = (TextView) findViewById(R.id.dialog_delete_tip);
		mReNameView = (EditText) findViewById(R.id.dialog_delete_input);
		mBtnCancel = (Button) findViewById(R.id.dialog_delete_cancel);
		mBtnConfir = (Button) findViewById(R.id.dialog_delete_confir);
		dialog_delete_imageView = (ImageView) findViewById(R.id.dialog_delete_imageView);
		// A tap outside doesn't close the dialog.
		setCanceledOnTouchOutside(false);
		dialog_delete_imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Opens the path picker with request code 52. The result goes to the hosting
					// activity, so the context must be an Activity; a failed cast or launch is
					// only printed.
					Intent intent = new Intent(mContext,
							SelectPathActivity.class);
					intent.putExtra("SELECTEPATH", true);
					intent.putExtra("fileType", mFileType);
					if (mType == 311) {
						intent.putExtra("fromWhere", 311);
					}
					((Activity) mContext).startActivityForResult(intent,
							52);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		mTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tip opens the picker only in mode 311, and only while setTip has left it
				// clickable.
				if (mType == 311) {
					try {
						Intent intent = new Intent(mContext,
								SelectPathActivity.class);
						intent.putExtra("SELECTEPATH", true);
						intent.putExtra("fileType", mFileType);
						if (mType == 311) {
							intent.putExtra("fromWhere", 311);
						}
						((Activity) mContext).startActivityForResult(intent,
								52);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});
		mBtnCancel.setOnClickListener(this);
		mBtnConfir.setOnClickListener(this);
	}

	public void setTip(String tip) {
		String str = tip;
		Log.i(TAG, "setTip-> text:" + str);
		mTip.setClickable(false);
		if (mType == 399) {
			// Example: "photo.jpg" gives suffix ".jpg" and base "photo"; "a.tar.hyencrypt" gives
			// ".tar.hyencrypt" and "a". A name with no dot, or with only a leading one such as
			// ".profile", keeps the whole name and an empty suffix.
			int i = str.lastIndexOf(".");
			if (i > 0) {
				mSuffixName = str.substring(i);
				str = str.substring(0, i);

				if (".hyencrypt".equals(mSuffixName)) {
					i = str.lastIndexOf(".");
					if (i > 0) {
						mSuffixName = str.substring(i) + mSuffixName;
						str = str.substring(0, i);
					}
				}
			} else {
				mSuffixName = "";
			}
			oldName =  str;
			Log.e(TAG, "----->lee ------oldName----" + str);
			mReNameView.setText(str);
			mReNameView.setVisibility(View.VISIBLE);
			mTip.setVisibility(View.GONE);
		} else {
			if (mType == 302 || mType == 311) {
				// Paths starting with "USB" lose their first three characters before the display-name
				// lookup.
				if (str.startsWith("USB")) {
					str = str.substring(3, str.length());
					Log.e(TAG, "----->lee ------XmppConstant.DataBase_Move --text -----" + str);
					mPath = str;
					str = N2Database.getUsbDisplayName(mPath, mContext);
				} else {
					mPath = str;
					if (mAppliation != null) {
						int id = N2Database.getFolderID(mPath);
						if (id <= 0) {
							mPath = str;
						}
						// A bare 9-character "/mnt/usb" path (e.g. "/mnt/usb/" or "/mnt/usb0") gets
						// the user name and "/" appended, after a "/" where it has none, before it
						// is stored as the move path.
						if (mPath.contains("/mnt/usb") && mPath.length() == 9) {
							mPath += (mPath.endsWith("/") ? "" : "/") + mAppliation.getUserName() + "/";
						}
						// The application keeps the resolved move path, while the tip shows the
						// display name looked up from it.
						mAppliation.setMovePath(mPath);
						str = N2Database.getDisplayName(mPath);
					}
				}
			}
			mTip.setClickable(true);
			mTip.setText(str);
			mTip.setVisibility(View.VISIBLE);
			mReNameView.setVisibility(View.GONE);
		}

	}

	/**
	 * Returns the raw path while the tip is shown, the rebuilt file name in rename mode, or an
	 * empty string otherwise.
	 */
	public String getTip() {
		Log.w("TAg", "CommonDialog   mPath  :" + mPath);
		if (mTip.getVisibility() == View.VISIBLE) {
			return mPath == null ? "" : mPath;
		} else if (mType == 399) {

			// Example: prefix "", edited base "new" and suffix ".jpg" give "new.jpg".
			return mPrefisName + mReNameView.getText().toString() + mSuffixName;
		}
		return "";
	}

	public void setPrefixName(String preName) {
		mPrefisName = preName;
	}

	public void setType(int type) {

		mType = type;
		if (type == 305) {
			mReNameView.setVisibility(View.VISIBLE);
			mTip.setVisibility(View.GONE);
		}else if(type == 313){
			mReNameView.setVisibility(View.GONE);
			mTip.setVisibility(View.VISIBLE);
			this.setTitle(mContext.getResources().getString(R.string.hybroaddialog_tip));
			mTip.setText(mContext.getString(R.string.hybroaddialog_wheter)+mContext.getString(R.string.hybraoddialog_clean_carpage));
		}
	}

	public String getEidtTextContent() {
		return mReNameView.getText().toString();
	}

	public void showNext(boolean flag) {
		if (flag) {
			dialog_delete_imageView.setVisibility(View.VISIBLE);
		} else {
			dialog_delete_imageView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_delete_cancel:
			if (mOnResusltHybroadDialog != null) {
				mOnResusltHybroadDialog.onResult(mType, false);
			}
			dismiss();
			break;
		case R.id.dialog_delete_confir:
			String name = mReNameView.getText().toString();
			// A tip of "null/" means no path was chosen, so the dialog stays open.
			if (mTip.getText().toString().equals("null/")) {
				ReminderToast.show(mContext,
						mContext.getString(R.string.upload_please_select_path2));
				return;
			} else {
				// The name checks run in order, and the first one that fails shows a toast and
				// returns with the dialog still open.
				if (mReNameView.getVisibility() == View.VISIBLE) {
					if (oldName.equals(name)) {
						ReminderToast.show(mContext, R.string.rename_exists_tip);
						return;
					} else if (isEmoji(name)) {
						ReminderToast.show(mContext,
								R.string.makedir_empty_error_biqoqing);
						return;
					} else {
						// Any character or sequence in this list rejects the name.
						if (name.contains("?")
								|| name.contains("\u951b\ufffd")
								|| name.contains("\u9286\ufffd")
								|| name.contains("\\")
								|| name.contains("*")
								|| name.contains("*")
								|| name.contains("\"\"")
								|| name.contains("\u9225\u6ebe\ufffd\ufffd")
								|| name.contains("\u9225\ufffd")
								|| name.contains("\u9225\ufffd") || name.contains("\"")
								|| name.contains("<>") || name.contains("|")
								|| name.contains("<") || name.contains(">")) {
							ReminderToast.show(mContext,
									mContext.getString(R.string.wriright));
							return;
						}
					}
					if (name.length() > 0) {
						if (name.length() > 255) {
							ReminderToast.show(mContext,
									mContext.getString(R.string.limit));
							return;
						}
					}
					if (null == name || name.length() == 0) {
						ReminderToast.show(mContext,
								mContext.getString(R.string.name_not_nall));
						return;
					}
					// The name has at least one character here, since an empty name returned
					// above.
					if (name.substring(0, 1).equals(" ")) {
						ReminderToast.show(mContext,
								mContext.getString(R.string.limit_begin));
						return;
					}

				}

			}
			if (mOnResusltHybroadDialog != null) {
				mOnResusltHybroadDialog.onResult(mType, true);
			}
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * True if any character falls in either of the two supplementary ranges written as surrogate
	 * pairs, or in the BMP range 2600 to 27FF.
	 */
	public boolean isEmoji(String string) {
		Pattern p = Pattern
				.compile(
						"[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
						Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

		Matcher m = p.matcher(string);
		return m.find();
	}

	public void setFileType(String fileType) {
		mFileType = fileType;
	}

	public String getFileType() {
		return mFileType;
	}

	public interface OnResusltHybroadDialog {

		public void onResult(int type, boolean flag);
	}

}
