/*
 * Passes position and nickName straight to the base sheet, and converts its own color constants to
 * the base's by name when items are added.
 */
package com.n2.familycloud.ui.view;

import android.content.Context;

import com.n2.familycloud.R;

/**
 * Action sheet of a box in the box list: the box's name is the title and the items hear the
 * box's list position. Its item colours and listener are its own nested types (callers import
 * them by this class's name).
 */
public class ActionSheetCloudDialog extends ActionSheetDialog {

	public enum SheetItemColor {
		Blue, Red, Gray
	}

	public interface OnSheetItemClickListener extends ActionSheetDialog.OnSheetItemClickListener {
	}

	public ActionSheetCloudDialog(Context context, int position, String nickName) {
		super(context, R.layout.view_cloud_actionsheet, position, nickName);
	}

	@Override
	public ActionSheetCloudDialog builder() {
		super.builder();
		return this;
	}

	@Override
	public ActionSheetCloudDialog setCancelable(boolean cancel) {
		super.setCancelable(cancel);
		return this;
	}

	@Override
	public ActionSheetCloudDialog setCanceledOnTouchOutside(boolean cancel) {
		super.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * This is an overload rather than an override, because the color and listener types differ;
	 * the base method can still be called too.
	 */
	public ActionSheetCloudDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
		// valueOf matches by constant name, so every SheetItemColor here needs a constant of the
		// same name in ActionSheetDialog.SheetItemColor, or an IllegalArgumentException is thrown.
		super.addSheetItem(strItem, ActionSheetDialog.SheetItemColor.valueOf(color.name()), listener);
		return this;
	}
}
