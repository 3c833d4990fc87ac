/*
 * Thin subclass of ActionSheetDialog that returns its own type from each chained setter, so a call
 * chain can end in setDismissLinstener, which only this class has.
 */
package com.n2.familycloud.ui.view;

import android.content.Context;
import android.content.DialogInterface;

import com.n2.familycloud.R;
import com.n2.familycloud.ui.fragment.CatalogFragment;

/**
 * Action sheet of the recycle bin ("carpage") of the catalog, without a title; the dismiss
 * listener hears every way the sheet closes (an item, Cancel, back, outside).
 */
public class ActionSheetCarpageDialog extends ActionSheetDialog {

	public ActionSheetCarpageDialog(Context context, CatalogFragment catalogFragment) {
		// -1 and null fill the position and title slots, the same slots the cloud sheet's
		// constructor fills, which gives a sheet with no title.
		super(context, R.layout.view_actionssheet, -1, null);
	}

	@Override
	public ActionSheetCarpageDialog builder() {
		super.builder();
		return this;
	}

	@Override
	public ActionSheetCarpageDialog setCancelable(boolean cancel) {
		super.setCancelable(cancel);
		return this;
	}

	@Override
	public ActionSheetCarpageDialog setCanceledOnTouchOutside(boolean cancel) {
		super.setCanceledOnTouchOutside(cancel);
		return this;
	}

	@Override
	public ActionSheetCarpageDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
		super.addSheetItem(strItem, color, listener);
		return this;
	}

	/**
	 * The listener is called with 0 once the sheet has closed.
	 */
	public ActionSheetCarpageDialog setDismissLinstener(final OnSheetItemClickListener listener) {
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The dismiss listener fires for every close, so an item tap also ends with a call
				// here with 0.
				listener.onClick(0);
			}
		});
		return this;
	}
}
