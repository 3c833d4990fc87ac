/*
 * Inflates the set-box-password layout and keeps references to its back image, password and
 * confirmation fields, strength progress bar and commit button. Unlike the other safe-box screens
 * it extends the support Fragment directly rather than BaseFragment, so it has no onKeyBack or
 * host messaging. It attaches no listeners to the views it finds.
 */
package com.n2.familycloud.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.n2.familycloud.R;

/**
 * @Description: 设置保险柜密码
 */
public class SetSafeBoxPasswordFragment extends Fragment {

	private ImageView mPreviousStep;
	private EditText mSetPassword;
	private ProgressBar mPasswordSafetyProgress;
	private TextView mPasswordSafety;
	private EditText mAffirmPasswprd;
	private Button mCommitSet;
	private Context mContext;
	private static final String TAG = "ModifySafeBoxPasswordFragment";
	
	@Override
	public void onAttach(Activity activity) {
		// The attaching activity serves as the context and is stored before super.onAttach runs.
		mContext = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout parameters of the root element are not resolved
		// against the container.
		View v = inflater.inflate(R.layout.fragment_set_box_pwd, null);
		initView(v);
		return v;
	}

	private void initView(View v) {
		mPreviousStep = (ImageView) v.findViewById(R.id.iv_set_box_pwd_back);
		mSetPassword = (EditText) v.findViewById(R.id.et_set_pwd);
		mPasswordSafetyProgress = (ProgressBar) v
				.findViewById(R.id.pb_set_box_safety);
		mAffirmPasswprd = (EditText) v.findViewById(R.id.et_set_pwd_affirm);
		mCommitSet = (Button) v.findViewById(R.id.btn_set_box_pwd_commit);
	}

}
