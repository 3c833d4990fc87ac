package com.n2.familycloud.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.ui.CloudLocationActivity;
import com.n2.familycloud.ui.ModifyNicknameActivity;

/**
 * Information of the cloud to display the background information of the cloud
 * include:the clean action,samba switch,rebuild the index of the cloud,
 * the cloud location and modify the cloud nickname for ui fragment
 * */

public class CloudInfoFragment extends XMPPFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout params from XML are not applied.
		View view = inflater.inflate(R.layout.cloud_info, null);
		// Replaces the activity set in onAttach with the view's context.
		mContext = view.getContext();
		initView(view);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshed on every resume so a nickname changed in ModifyNicknameActivity shows on
		// return.
		mTextViewNickname.setText(mAppliation.getBoxNickName());
	}
	
	private Button mButtonBack;// Back
	private Button mButtonClean;//Clean
	private Button mButtonRebuildIndex;//Rebuild the cloud index

	private TextView mTextViewNickname;//The cloud nickname
	private ImageView mImageViewNickname;//Click Modify the cloud nickname jump
	
	private RelativeLayout mRelativeLayoutLocation;//The location of the cloud
	private RelativeLayout mRelativeLayoutSamba;//Samba share

	private TextView mSambaState;

	// Initialize the control
	private void initView(View view) {
	    //Return
		mButtonBack = (Button) view.findViewById(R.id.fileinformation_back);
		//Clean
		mButtonClean = (Button) view.findViewById(R.id.cloud_clean);

		//Rebuild the cloud Index
		mButtonRebuildIndex = (Button) view.findViewById(R.id.rebuild_index);
		//Nickname
		mTextViewNickname = (TextView) view.findViewById(R.id.cloud_set_fragment_cloud_name);
		//Modify the nickname
		mImageViewNickname = (ImageView) view.findViewById(R.id.modify_cloud_name);
		mRelativeLayoutLocation = (RelativeLayout) view.findViewById(R.id.fragment_mine_location);
		//Samba Switch
		mRelativeLayoutSamba = (RelativeLayout) view.findViewById(R.id.fragment_mine_samba);

		mSambaState = (TextView)mRelativeLayoutSamba.findViewById(
				R.id.cloud_set_samba_state);

		// The Samba label is read only when the view is built, not on resume.
		if (mAppliation.getSambaEnabel()){
			mSambaState.setText(R.string.setting_screen_lock_on);
		}else {
			mSambaState.setText(R.string.caption_close);
		}
		//Back
		mButtonBack.setOnClickListener(this);
		//Clean
		mButtonClean.setOnClickListener(this);
		//Modify the nickname
		mImageViewNickname.setOnClickListener(this);
		mRelativeLayoutLocation.setOnClickListener(this);
		//Rebuild cloudindex
		mButtonRebuildIndex.setOnClickListener(this);
		//To samba
		mRelativeLayoutSamba.setOnClickListener(this);
	}
    
	@Override
	public boolean onKeyBack() {
		// Returns false, leaving the back key to the host.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Return to the upper layer
		case R.id.fileinformation_back:
			// The host reads these numeric codes; each button sends its own code with no payload.
			mMessageFromFagmentInterface.receiveMessage(
					3, 0, 0, null);
			break;
		case R.id.modify_cloud_name:
			//The nickname jump
			Intent intent = new Intent(mContext, ModifyNicknameActivity.class);
			startActivity(intent);
			break;
		//Cloud positioning
		case R.id.fragment_mine_location:
			//Cloud positioning jump
			Intent intentLocation = new Intent(mContext, CloudLocationActivity.class);
			startActivity(intentLocation);
			break;
		//Samba
		case R.id.fragment_mine_samba:
			mMessageFromFagmentInterface.receiveMessage(
					53, 0, 0, null);
			break;
		// Clean
		case R.id.cloud_clean:
			mMessageFromFagmentInterface.receiveMessage(
					51, 0, 0, null);
			break;
		// Rebuild index
		case R.id.rebuild_index:
			mMessageFromFagmentInterface.receiveMessage(
					52, 0, 0, null);
			break;
		default:
			break;
		}
	}

}
