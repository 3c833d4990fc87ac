/*
 * Shows a full-screen popup that lists storage discs as rows, each with a name, a used/total label
 * and a usage bar, and lets the user pick one as the destination for the selected files. setPath
 * fills the rows after construction. Tapping a row's icon stores that disc as the selection and
 * moves the highlight. Confirm adds up the sizes of the files supplied by the select-data listener
 * and rejects the choice if the disc lacks room. Otherwise it reports the disc's mount directory
 * through OnResultListener, and cancel reports a cancellation.
 */
package com.n2.familycloud.ui.view;

import a_vcard.android.util.Log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudDiscData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.ui.util.StringUtils;

import java.util.List;

public class UsbSelectPopwindow extends PopupWindow implements
		View.OnClickListener
{
	private final static boolean BUG = true;
	private final static String TAG = "UsbSelectPopwindow";
	private Context mContext;
	/**
	 * Static, so every new popup replaces the view held by earlier ones.
	 */
	private static View contentView;
	private ScrollView sLayout_content;
	private LinearLayout lLayout_content;

	/**
	 * Stays null until a row's icon is tapped, and confirm refuses to proceed while it is null.
	 */
	private CloudObjectData mSelectDisc;

	private Button mButtonCancel, mButtonConfirm;

	private List<CloudObjectData> mUseList;

	private OnResultListener mOnResultListener;

	private BottomView.ObtainSelectDataListener mObtainSelectDatalistener;

	@SuppressLint("InflateParams")
	public UsbSelectPopwindow(Context context, HybroadApplication mAppliation,
			OnResultListener onResultListener,
			BottomView.ObtainSelectDataListener obtainSelectDatalistener)
	{
		super();
		mContext = context;
		mOnResultListener = onResultListener;
		mObtainSelectDatalistener = obtainSelectDatalistener;
		contentView = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.share_usb_listview, null);
		this.setContentView(contentView);
		this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.color.transparent));
		initView(contentView);
	}

	private void initView(View contentView)
	{
		sLayout_content = (ScrollView) contentView
				.findViewById(R.id.sLayout_content);
		lLayout_content = (LinearLayout) contentView
				.findViewById(R.id.lLayout_content);

		mButtonCancel = (Button) contentView
				.findViewById(R.id.share_usb_cancel);
		mButtonConfirm = (Button) contentView
				.findViewById(R.id.share_usb_confirm);

		mButtonCancel.setOnClickListener(this);
		mButtonConfirm.setOnClickListener(this);
	}

	/**
	 * 隐藏菜单
	 */
	@Override
	public void dismiss()
	{
		// Every dismissal, including the ones triggered by confirm and cancel, reports an empty
		// path. A confirm therefore delivers "" first and then the mount directory.
		super.dismiss();
		if (mOnResultListener != null)
		{
			mOnResultListener.onResult("");
		}

	}

	/**
	 * 设置菜单项
	 */
	public void setPath(List<CloudObjectData> list, View view)
	{
		// A null or empty list is ignored and any rows already built are left in place.
		if (list != null && list.size() >= 1)
		{
			this.mUseList = list;
			setSheetItems(view);
		}
	}

	/**
	 * 设置按钮点击事件
	 */
	@Override
	public void onClick(View v)
	{
		// Without a result listener the buttons do nothing at all.
		if (mOnResultListener != null)
		{
			switch (v.getId())
			{
			case R.id.share_usb_cancel:
				dismiss();
				if (mOnResultListener != null)
				{
					mOnResultListener.onCancleSharePopWindow();
				}
				break;
			case R.id.share_usb_confirm:

				if (mSelectDisc != null)
				{
					long size = 0;

					List<CloudObjectData> temp = mObtainSelectDatalistener
							.getSelectData();

					// Adds up the getSize values of every selected item to get the amount to be
					// copied.
					for (int i = 0; i < temp.size(); i++)
					{
						size += temp.get(i).getSize();
					}

					// Integer division turns the total into whole mebibytes before comparing, e.g.
					// 5,000,000 gives 4. The toast then leaves the popup open.
					if (Math.abs(size) / 1024 / 1024 > ((CloudDiscData) mSelectDisc)
							.getFreeSize())
					{
						ReminderToast.show(mContext, R.string.storage_not_enough);
						break;
					}
					dismiss();
					if (mOnResultListener != null)
					{
						// The disc is reported by its mount directory, not by the object itself.
						mOnResultListener.onResult(mSelectDisc.getMntDir());
					}
				} else
				{
					ReminderToast.show(mContext,
							R.string.view_share_usb_unSelect);
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 设置Item
	 */
	private void setSheetItems(View view)
	{
		if (mUseList == null || mUseList.size() <= 0)
		{
			return;
		}

		int size = mUseList.size();

		int offset = 0;

		// The loop counts from 1, so each row reads its disc at index - 1.
		for (int i = 1; i <= size; i++)
		{
			HoldView holder = new HoldView();
			final int index = i;
			View item = LayoutInflater.from(mContext).inflate(
					R.layout.popwindow_usb_select, null);
			holder.name = (TextView) item
					.findViewById(R.id.popwindow_usb_select_text);
			holder.size = (TextView) item.findViewById(R.id.usb_tv_size);
			holder.mImageView = (ImageView) item
					.findViewById(R.id.popwindow_usb_select_usb1);
			holder.mViewIcon = (ImageView) item
					.findViewById(R.id.popwindow_usb_select_img);
			// Discs whose name contains "Sdcard" get the SD card icon; all others keep the icon
			// from the layout.
			if (mUseList.get(index - 1).getName().contains("Sdcard"))
			{
				holder.mViewIcon.setImageResource(R.drawable.icon_share_sdcard_f);
			}
			holder.mProgressBar = (ProgressBar) item
					.findViewById(R.id.usb_progressbar);
			// The ".hyencrypt" suffix is removed only from the displayed name.
			holder.name.setText(mUseList.get(index - 1).getName()
					.replace(".hyencrypt", ""));
			int tempSize = ((CloudDiscData) mUseList.get(index - 1))
					.getFreeSize();
			int tempTotoal = ((CloudDiscData) mUseList.get(index - 1))
					.getTotalSize();
			// Free space as a whole percentage, e.g. 30 free of 120 gives 25 and the bar shows 75
			// used; a total size of zero shows an empty bar.
			int tempProgress = tempTotoal > 0 ? (tempSize * 100) / tempTotoal : 100;
			// The label shows used space over total space, with used space computed as total minus
			// free.
			holder.size.setText(String.valueOf(StringUtils
					.discContianer(tempTotoal - tempSize))
					+ "/"
					+ StringUtils.discContianer(tempTotoal));
			holder.mProgressBar.setProgress(100 - tempProgress);

			holder.mImageView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View clickedView)
				{
					// The click marks this row selected and clears the row stored in the
					// container's tag. It then stores this row as the tag so the next click can
					// clear it.
					mSelectDisc = mUseList.get(index - 1);
					clickedView.setBackgroundResource(R.drawable.icon_file_select_s);
					HoldView holderTag = (HoldView) lLayout_content.getTag();
					if (holderTag != null)
					{
						holderTag.mImageView
								.setBackgroundResource(
										R.drawable.icon_file_select_n);
					}
					lLayout_content.setTag(holder);
				}
			});
			// Holds a single row height inside the loop and becomes the total height of all rows
			// after it.
			offset = (int) mContext.getResources().getDimension(
					R.dimen.select_usb_item_height);
			item.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, offset));
			lLayout_content.addView(item);
		}
		offset = size * offset;
		Log.e(TAG, " offset  :" + offset + "   listSize  :" + size);
		// Caps the scroll area at five rows, e.g. 7 rows of 60 px give 420, then 420 / 7 * 5 =
		// 300.
		if (size >= 5)
		{
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sLayout_content
					.getLayoutParams();
			params.height = offset = offset / size * 5;
			sLayout_content.setLayoutParams(params);
		}

	}

	static class HoldView
	{
		TextView name, size;
		ImageView img, mImageView, mViewIcon;
		ProgressBar mProgressBar;
		View view;
	}

	public interface OnResultListener
	{
		public void onResult(String path);

		public void onCancleSharePopWindow();
	}

}
