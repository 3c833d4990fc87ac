package com.n2.familycloud.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.n2.familycloud.R;

/**
 * 个人信息: avatar and name of the account, with the rows to change the password (21) and the
 * bound phone (48). Those screens and back return by where this one was opened from.
 */
@SuppressLint("InflateParams")
public class PersonalInformationFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * The screen that opened this one; HomeActivity passes it as 112 (Mine), 113
	 * (Classification) or 117 (Catalog).
	 */
	public enum FromHere {
		CatalogFragment, MineFragment, ClassificationFragment
	}

	private FromHere isStartFromCatalog = FromHere.CatalogFragment;
	private Button mButtonBack;
	private ImageView mAvatarView;
	private TextView mUserNameView;
	private RelativeLayout mChangePasswordLayout;
	private RelativeLayout mChangePhoneLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View infoView = inflater.inflate(R.layout.fragment_personalinformation, null);
		mButtonBack = (Button) infoView.findViewById(R.id.fragment_personalinformation_back);
		mAvatarView = (ImageView) infoView.findViewById(R.id.fragment_personalinformation_avatar);
		mUserNameView = (TextView) infoView.findViewById(R.id.fragment_personalinformation_username);
		mChangePasswordLayout = (RelativeLayout) infoView.findViewById(R.id.fragment_personalinformation_layout_changepassword);
		mChangePhoneLayout = (RelativeLayout) infoView.findViewById(R.id.fragment_personalinformation_layout_changephone);

		mUserNameView.setText(mAppliation.getUserName());
		mButtonBack.setOnClickListener(this);
		mChangePasswordLayout.setOnClickListener(this);
		mChangePhoneLayout.setOnClickListener(this);
		return infoView;
	}

	@Override
	public void onResume() {
		super.onResume();
		mAppliation.getXmppInteractiveManager().refreshAvatar(mAvatarView, null);
	}

	public void isStartFromCatalog(FromHere fromHere) {
		this.isStartFromCatalog = fromHere;
	}

	/**
	 * The origin code the next screens read, so that they come back here the same way.
	 */
	private int getFromCode() {
		if (isStartFromCatalog == FromHere.MineFragment) {
			return 112;
		} else if (isStartFromCatalog == FromHere.ClassificationFragment) {
			return 113;
		}
		return 117;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_personalinformation_back:
			onKeyBack();
			break;
		case R.id.fragment_personalinformation_layout_changepassword:
			mMessageFromFagmentInterface.receiveMessage(21, getFromCode(), 0, null);
			break;
		case R.id.fragment_personalinformation_layout_changephone:
			mMessageFromFagmentInterface.receiveMessage(48, getFromCode(), 0, null);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyBack() {
		if (isStartFromCatalog == FromHere.MineFragment) {
			mMessageFromFagmentInterface.receiveMessage(3, 0, 0, null);
		} else if (isStartFromCatalog == FromHere.ClassificationFragment) {
			mMessageFromFagmentInterface.receiveMessage(0, 0, 0, null);
		} else {
			mMessageFromFagmentInterface.receiveMessage(1, 0, 0, null);
		}
		return true;
	}
}
