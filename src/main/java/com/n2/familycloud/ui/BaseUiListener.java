/*
 * Share result listener that shows a success toast on completion and a failure toast on error in
 * the given context, and shows nothing on cancel.
 */
package com.n2.familycloud.ui;

import android.content.Context;

import com.n2.familycloud.R;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class BaseUiListener implements IUiListener {
	private Context mContext;

	public BaseUiListener(Context context) {
		mContext = context;
	}

	@Override
	public void onComplete(Object arg0) {
		ReminderToast.show(mContext, R.string.QQ_share_success);
	}

	@Override
	public void onError(UiError arg0) {
		ReminderToast.show(mContext, R.string.QQ_share_fail);
	}

	@Override
	public void onCancel() {
	}
}
