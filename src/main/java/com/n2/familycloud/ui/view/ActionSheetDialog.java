/*
 * Builds the sheet in three steps. The constructors only store the context, layout id, list
 * position and title. builder() inflates the layout, finds the title and scroll views, and creates
 * the Dialog. show() turns the queued SheetItem records into rows. Items are collected by
 * addSheetItem and become views only when show() runs. Every call that touches mDialog or
 * mTitleView therefore needs builder() to have run first. Subclasses reuse this flow through the
 * protected constructor, passing their own layout id.
 */
package com.n2.familycloud.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.CloudUpAndDownloadData;
import com.n2.familycloud.db.DataType;
import com.n2.familycloud.ui.util.FileIconManager;
import com.n2.familycloud.ui.util.ThunderIconManager;

import java.util.ArrayList;
import java.util.List;

/**
 * iOS-style action sheet: a dialog at the bottom of the screen with an optional title line, the
 * added items and a Cancel item. Use: new ...(...).builder(), then setCancelable /
 * setCanceledOnTouchOutside / addSheetItem, then show(). A tapped item calls its listener and
 * closes the sheet; the listener gets the list position the sheet was opened for, or the item's
 * number (from 1) when the sheet belongs to no list position. The ActionSheet*Dialog variants
 * are this sheet with their own layout and title.
 */
public class ActionSheetDialog {
	/**
	 * Row height in dp, converted to pixels with the display density in setSheetItems; for
	 * example, 45 dp at density 2.0 gives 90 px.
	 */
	private static final int ITEM_HEIGHT_DP = 45;
	/**
	 * From this many items on, the scroll area is capped at half the screen height; below it the
	 * scroll view keeps the height the layout gives it.
	 */
	private static final int MAX_ITEMS_UNSCROLLED = 7;

	protected Context mContext;
	protected Dialog mDialog;
	protected View mView;
	private int mLayoutId;
	/**
	 * Any value of 0 or more is passed unchanged to every item listener; only a negative value
	 * switches to row numbers.
	 */
	private int mWhich;
	private String mTitle;
	/**
	 * Drawable resource id shown left of the title; 0 means no drawable for
	 * setCompoundDrawablesWithIntrinsicBounds.
	 */
	private int mTitleIcon = 0;
	private TextView mTitleView;
	private ScrollView mScrollView;
	private LinearLayout mContentLayout;
	/**
	 * Filled by addSheetItem in call order, and that order sets both the top-to-bottom row order
	 * and the row numbers.
	 */
	private List<SheetItem> mSheetItemList = new ArrayList<SheetItem>();

	public enum SheetItemColor {
		/**
		 * Each constant carries a colour string that setSheetItems parses with Color.parseColor
		 * for the row's text.
		 */
		Blue("#037BFF"), Red("#FD4A2E"), Gray("#8F8F8F");

		private String mColor;

		SheetItemColor(String color) {
			mColor = color;
		}

		public String getColor() {
			return mColor;
		}
	}

	/**
	 * Called on the tap of its row, before the sheet is dismissed.
	 */
	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	/**
	 * Sheet of a Xunlei download task: the task's name is the title.
	 */
	public ActionSheetDialog(Context context, int position, String name) {
		this(context, R.layout.view_actionsheet, position, name);
	}

	/**
	 * Sheet of a transfer-list entry: the file's name with its type icon is the title.
	 */
	public ActionSheetDialog(Context context, int position, int fileType, String name,
			CloudUpAndDownloadData data, boolean isDownload) {
		this(context, R.layout.view_actionsheet, position, name);
		// The icon id is only stored here; builder() applies it to the title view, and only when
		// the title is not null.
		mTitleIcon = FileIconManager.getFileIcon(DataType.getType(fileType), name);
	}

	/**
	 * @param which the list position handed to the item listeners, or -1 for the item's number
	 * @param title the title line, or null for none
	 */
	protected ActionSheetDialog(Context context, int layoutId, int which, String title) {
		mContext = context;
		mLayoutId = layoutId;
		mWhich = which;
		mTitle = title;
	}

	public ActionSheetDialog builder() {
		// The root is inflated without a parent; the minimum width set next makes it at least as
		// wide as the display in pixels.
		mView = LayoutInflater.from(mContext).inflate(mLayoutId, null);
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		mView.setMinimumWidth(dm.widthPixels);

		mTitleView = (TextView) mView.findViewById(R.id.txt_title);
		// With a null title the title row is GONE, which later lets the first item take the
		// rounded top background.
		if (mTitle != null) {
			mTitleView.setText(mTitle);
			mTitleView.setCompoundDrawablesWithIntrinsicBounds(mTitleIcon, 0, 0, 0);
			mTitleView.setVisibility(View.VISIBLE);
		} else {
			mTitleView.setVisibility(View.GONE);
		}
		mScrollView = (ScrollView) mView.findViewById(R.id.sLayout_content);
		mContentLayout = new LinearLayout(mContext);
		mContentLayout.setOrientation(LinearLayout.VERTICAL);
		// Rows go into this inner vertical layout, because a ScrollView holds a single direct
		// child.
		mScrollView.addView(mContentLayout);
		TextView cancelView = (TextView) mView.findViewById(R.id.txt_cancel);
		cancelView.setText(R.string.cancel);
		// Cancel only dismisses the dialog; no item listener is called.
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		mDialog = new Dialog(mContext, R.style.ActionSheetDialogStyle);
		mDialog.setContentView(mView);
		Window dialogWindow = mDialog.getWindow();
		// Anchors the window to the bottom-left corner; with x and y set to 0 the sheet sits flush
		// on the bottom edge.
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		dialogWindow.setAttributes(lp);
		// Returns this so the setters and addSheetItem can be chained; mDialog must exist before
		// setCancelable or setCanceledOnTouchOutside is called.
		return this;
	}

	/**
	 * Shows the Xunlei icon of the task's file type beside the title.
	 */
	public void setThunderDialogIcon() {
		// Needs builder() first, because mTitleView is only looked up there; the icon is picked
		// from the title text and replaces any icon builder() set.
		mTitleView.setCompoundDrawablesWithIntrinsicBounds(ThunderIconManager.getFileIcon(mTitle), 0, 0, 0);
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		mDialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		mDialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * @param listener null for an item that only closes the sheet
	 */
	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
		mSheetItemList.add(new SheetItem(strItem, color, listener));
		return this;
	}

	public void show() {
		// Rows are built here rather than in addSheetItem, so all items must be added before
		// show(); each call to show() appends every queued row to the content layout again.
		setSheetItems();
		mDialog.show();
	}

	private void setSheetItems() {
		int size = mSheetItemList.size();
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// Many items scroll within half the screen.
		if (size >= MAX_ITEMS_UNSCROLLED) {
			ViewGroup.LayoutParams params = mScrollView.getLayoutParams();
			// Caps the scroll area at half the display height, for example 960 px on a 1920 px
			// tall screen, so the remaining rows scroll.
			params.height = dm.heightPixels / 2;
			mScrollView.setLayoutParams(params);
		}
		// Read from the view rather than from mTitle, so it reflects what builder() decided.
		boolean hasTitle = mTitleView.getVisibility() == View.VISIBLE;
		int itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_HEIGHT_DP, dm);
		// Counts from 1, so i is both the row number handed to listeners and the position
		// itemBackground compares to 1 and size.
		for (int i = 1; i <= size; i++) {
			// Copied into a final local so each click listener captures its own row's number.
			final int index = i;
			final SheetItem sheetItem = mSheetItemList.get(i - 1);
			TextView textView = new TextView(mContext);
			textView.setText(sheetItem.name);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.parseColor(sheetItem.color.getColor()));
			textView.setBackgroundResource(itemBackground(i, size, hasTitle));
			textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (sheetItem.listener != null) {
						// For a sheet opened for list position 4, every row reports 4; with -1 the
						// third row reports 3. The listener runs before dismiss, so the dialog is
						// still showing while it runs.
						sheetItem.listener.onClick(mWhich >= 0 ? mWhich : index);
					}
					mDialog.dismiss();
				}
			});
			mContentLayout.addView(textView);
		}
	}

	/**
	 * Rounded corners where the item begins or ends the block: the title line, when shown, is the
	 * block's top.
	 */
	private int itemBackground(int i, int size, boolean hasTitle) {
		// With a title shown and 3 items, rows 1 and 2 get the middle background and row 3 the
		// bottom one; without a title, row 1 gets the top background instead.
		if (size == 1) {
			// A lone item under a title is the bottom of the block; with no title it is the whole
			// block.
			return hasTitle ? R.drawable.actionsheet_bottom_selector : R.drawable.actionsheet_single_selector;
		}
		if (i == size) {
			return R.drawable.actionsheet_bottom_selector;
		}
		if (i == 1 && !hasTitle) {
			return R.drawable.actionsheet_top_selector;
		}
		return R.drawable.actionsheet_middle_selector;
	}

	/**
	 * Holder for one queued row; its fields are read only when show() builds the views.
	 */
	private static class SheetItem {
		String name;
		SheetItemColor color;
		OnSheetItemClickListener listener;

		SheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
			this.name = name;
			this.color = color;
			this.listener = listener;
		}
	}
}
