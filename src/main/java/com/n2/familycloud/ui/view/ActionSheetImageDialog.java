/*
 * Passes its own layout and -1 to the base, so no title row is shown and listeners get 1-based row
 * numbers; the overrides only narrow the return type so chained calls keep this subclass's type.
 */
package com.n2.familycloud.ui.view;

import android.content.Context;

import com.n2.familycloud.R;

/**
 * Action sheet without a title, over the list of messages (delete one / delete all).
 */
public class ActionSheetImageDialog extends ActionSheetDialog {

	public ActionSheetImageDialog(Context context) {
		super(context, R.layout.view_actionsheet_image, -1, null);
	}

	@Override
	public ActionSheetImageDialog builder() {
		super.builder();
		return this;
	}

	@Override
	public ActionSheetImageDialog setCancelable(boolean cancel) {
		super.setCancelable(cancel);
		return this;
	}

	@Override
	public ActionSheetImageDialog setCanceledOnTouchOutside(boolean cancel) {
		super.setCanceledOnTouchOutside(cancel);
		return this;
	}

	@Override
	public ActionSheetImageDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
		super.addSheetItem(strItem, color, listener);
		return this;
	}
}
