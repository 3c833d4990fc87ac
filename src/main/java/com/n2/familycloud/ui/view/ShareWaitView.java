/*
 * A title-less waiting dialog for a share operation that outside touches cannot close; back or
 * home key presses first notify the given listener's onShareCacle, then run the dialog's normal
 * key handling.
 */
package com.n2.familycloud.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.Window;

import com.n2.familycloud.R;

public class ShareWaitView extends Dialog {

	private String TAG = "ShareWaitView" + "------>";
	private OnShareWaitViewDismiss mOnShareWaitViewDismiss = null;

	public ShareWaitView(Context context, OnShareWaitViewDismiss dismiss,
			int theme) {
		super(context, theme);
		this.mOnShareWaitViewDismiss = dismiss;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_share_wait);
		setCanceledOnTouchOutside(false);

	}

	public interface OnShareWaitViewDismiss {
		public void onShareCacle();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The listener is told first; super then handles the key as usual, so back can still
		// cancel the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			if (mOnShareWaitViewDismiss != null) {
				mOnShareWaitViewDismiss.onShareCacle();
			}
		} 
		return super.onKeyDown(keyCode, event);
	}

}
