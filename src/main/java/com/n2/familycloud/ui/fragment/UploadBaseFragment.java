/*
 * Sets the application's upload path when it is created, if the stored one is unset, by joining
 * the database user path with a localized pictures folder name; back presses are not consumed.
 */
package com.n2.familycloud.ui.fragment;

import android.os.Bundle;
import android.util.Log;

import com.n2.familycloud.R;
import com.n2.familycloud.db.N2Database;

public class UploadBaseFragment extends BaseFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		getUploadpath();
	}
	protected void getUploadpath() {
		String path = N2Database.getUserPath();
		// A stored path shorter than three characters counts as unset, so a longer existing path
		// is never overwritten here.
		if(path != null && (mAppliation.getIceBoxPath() == null || mAppliation.getIceBoxPath().length() < 3)){
			Log.i("UploadBaseFragment", "path:"+path);
			mAppliation.setIceBoxpath(path+getActivity().getString(R.string.upload_Pictures));
		}
	}
	@Override
	public boolean onKeyBack()
	{
		return false;
	}
}
