/*
 * Shows the account's avatar, name and masked phone number, and routes taps to the account-editing
 * screens. On each resume it registers itself as the XMPP callback, refreshes the avatar and sends
 * request 118. The reply arrives in authentication, which keeps the number in mPhoneNumber and
 * posts to mUIHandler so that the label is set on the handler's thread. isStartFromCatalog, set by
 * the opener, decides both the origin code passed to the next screens and the message that back
 * sends.
 */
package com.n2.familycloud.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.inface.XMPPCallback;
import com.n2.familycloud.xmpp.ParseAppCommand;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息: the account's avatar (120), name and bound phone (118). The name opens the nickname
 * screen (20), the phone the security screen (27), the rows the password (21) and phone (48)
 * screens; those and back return by where this one was opened from.
 */
@SuppressLint("InflateParams")
public class PersonalInformationFragment extends XMPPFragment implements
		View.OnClickListener {

	/**
	 * The screen that opened this one; HomeActivity passes it as 112 (Mine), 113
	 * (Classification) or 117 (Catalog).
	 */
	public enum FromHere {
		CatalogFragment, MineFragment, ClassificationFragment
	}

	private static final int MESSAGE_PHONE_SUCCESS = 0x10001;

	/**
	 * Defaults to CatalogFragment, so a screen opened without a call to isStartFromCatalog acts as
	 * if opened from the catalog: it passes code 117 and sends back message 1.
	 */
	private FromHere isStartFromCatalog = FromHere.CatalogFragment;
	private Button mButtonBack;
	private ImageView mAvatarView;
	private TextView mUserNameView;
	private TextView mPhoneView;
	private RelativeLayout mChangePasswordLayout;
	private RelativeLayout mChangePhoneLayout;
	/**
	 * Written by authentication and read only by mUIHandler, after the message that authentication
	 * sends.
	 */
	private String mPhoneNumber;

	@SuppressLint("HandlerLeak")
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (MESSAGE_PHONE_SUCCESS == msg.what) {
				// Masks digits four to seven: 12345678901 becomes 123****8901. A 7-digit number
				// keeps only its first three digits plus the stars, and a shorter one is shown
				// unchanged.
				String shown = mPhoneNumber.length() >= 7
						? mPhoneNumber.substring(0, 3) + "****" + mPhoneNumber.substring(7)
						: mPhoneNumber;
				mPhoneView.setText(getString(R.string.current_phone, shown));
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View infoView = inflater.inflate(R.layout.fragment_personalinformation, null);
		mButtonBack = (Button) infoView.findViewById(R.id.fragment_personalinformation_back);
		mAvatarView = (ImageView) infoView.findViewById(R.id.fragment_personalinformation_avatar);
		mUserNameView = (TextView) infoView.findViewById(R.id.fragment_mine_nickname);
		mPhoneView = (TextView) infoView.findViewById(R.id.current_phone);
		mChangePasswordLayout = (RelativeLayout) infoView.findViewById(R.id.fragment_personalinformation_layout_changepassword);
		mChangePhoneLayout = (RelativeLayout) infoView.findViewById(R.id.fragment_personalinformation_layout_changephone);

		mUserNameView.setText(mAppliation.getUserName());
		mButtonBack.setOnClickListener(this);
		mUserNameView.setOnClickListener(this);
		mPhoneView.setOnClickListener(this);
		mChangePasswordLayout.setOnClickListener(this);
		mChangePhoneLayout.setOnClickListener(this);
		return infoView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// HomeActivity does not register this screen for replies; it does so itself for 118.
		mAppliation.setXMPPCallback(this);
		// Runs on every resume, so a picture or number changed on a screen opened from here is
		// shown again on return.
		mAppliation.getXmppInteractiveManager().refreshAvatar(mAvatarView, null);
		mAppliation.getXmppInteractiveManager().sendMessageXpp(118, mAppliation.getUserName());
	}

	@Override
	public void authentication(XMPPCallback.CallbackState state, String result) {
		// A reply that is not JSON lands in the catch and is only printed. Failed replies and
		// replies of other types leave the label as it is.
		super.authentication(state, result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (118 == ParseAppCommand.getType(jsonObject)
					&& XMPPCallback.CallbackState.SUCCESSED == state) {
				mPhoneNumber = jsonObject.getString("Mobile");
				mUIHandler.sendEmptyMessage(MESSAGE_PHONE_SUCCESS);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must be called before the user taps anything, because getFromCode and onKeyBack read the
	 * value at tap time.
	 */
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
		case R.id.fragment_mine_nickname:
			mMessageFromFagmentInterface.receiveMessage(20, getFromCode(), 0, null);
			break;
		case R.id.current_phone:
			mMessageFromFagmentInterface.receiveMessage(27, getFromCode(), 0, null);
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
		// Each origin has its own return message: Mine sends 3, Classification sends 0, and
		// Catalog sends 1.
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
