/*
 * The public constructors pick the header icon: a file icon from FileIconManager by name, or the
 * folder drawable. The header values are stored until builder runs. builder lets ActionSheetDialog
 * build the sheet from view_catlog_actionsheet, then fills the header through mView, and setLine
 * hides a label and its value together when the value is empty. The other overrides only narrow
 * the return type for chaining.
 */
package com.n2.familycloud.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.ui.util.FileIconManager;
import com.n2.familycloud.ui.util.StringUtils;

/**
 * Action sheet of a file or folder in the recycle bin: above the items it shows the entry's icon,
 * name and size, where it was deleted from, and when it was created and deleted. A line whose
 * value is empty (no deletion record) is left out.
 */
public class ActionSheetCatlogDialog extends ActionSheetDialog {
	/**
	 * Held until builder runs, which writes them into the header views.
	 */
	private int mIcon;
	private String mName;
	private long mSize;
	private String mCTime;
	private String mLocation;
	private String mDeleteTime;

	/**
	 * A deleted file.
	 */
	public ActionSheetCatlogDialog(Context context, CloudObjectData data, int folderId, int type, String name,
			long size, String cTime, String location, String deleteTime) {
		this(context, FileIconManager.getFileIcon(name), name, size, cTime, location, deleteTime);
	}

	/**
	 * A deleted folder.
	 */
	public ActionSheetCatlogDialog(Context context, int folderId, int type, String name, long size, String cTime,
			String location, String deleteTime) {
		this(context, R.drawable.catalog_folder, name, size, cTime, location, deleteTime);
	}

	private ActionSheetCatlogDialog(Context context, int icon, String name, long size, String cTime,
			String location, String deleteTime) {
		super(context, R.layout.view_catlog_actionsheet, -1, null);
		mIcon = icon;
		mName = name;
		mSize = size;
		mCTime = cTime;
		mLocation = location;
		mDeleteTime = deleteTime;
	}

	@Override
	public ActionSheetCatlogDialog builder() {
		// The header is filled after super.builder() so that it writes into the sheet's view as
		// built there.
		super.builder();
		((ImageView) mView.findViewById(R.id.dialog_catlog_img)).setImageResource(mIcon);
		((TextView) mView.findViewById(R.id.dialog_catlog_name)).setText(mName);
		((TextView) mView.findViewById(R.id.dialog_catlog_size)).setText(StringUtils.fileSizeFormat(mSize));
		setLine(R.id.dialog_catlog_location1, R.id.dialog_catlog_location, mLocation);
		setLine(R.id.dialog_catlog_creat_time1, R.id.dialog_catlog_creat_time, mCTime);
		setLine(R.id.dialog_catlog_delet_time1, R.id.dialog_catlog_delet_time, mDeleteTime);
		return this;
	}

	private void setLine(int labelId, int valueId, String value) {
		TextView labelView = (TextView) mView.findViewById(labelId);
		TextView valueView = (TextView) mView.findViewById(valueId);
		// Example: a deleted folder with no deletion record passes an empty deleteTime, so both
		// delete-time views are hidden and the sheet shows one line fewer.
		if (value == null || value.length() == 0) {
			labelView.setVisibility(View.GONE);
			valueView.setVisibility(View.GONE);
		} else {
			// Only the value is written; the label keeps the text from its layout.
			valueView.setText(value);
		}
	}

	@Override
	public ActionSheetCatlogDialog setCancelable(boolean cancel) {
		super.setCancelable(cancel);
		return this;
	}

	@Override
	public ActionSheetCatlogDialog setCanceledOnTouchOutside(boolean cancel) {
		super.setCanceledOnTouchOutside(cancel);
		return this;
	}

	@Override
	public ActionSheetCatlogDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
		super.addSheetItem(strItem, color, listener);
		return this;
	}
}
