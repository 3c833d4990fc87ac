/*
 * Collects a feedback message made of a kind chosen from a dialog, free text and a contact, then
 * sends all three together. The current kind lives in mType, an index into both mTypeIds and
 * mHintIds, so setType updates the kind label and the text hint together. Sending first checks
 * both fields, then calls XmppSendor.SetCoordinateCommand. The back button, the system back key
 * and a successful send all leave through goBack.
 */
package com.n2.familycloud.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.utils.ControlSoftInput;
import com.n2.familycloud.xmpp.XmppSendor;

/**
 * 意见反馈: kind, text and contact of a feedback, sent through the box as 606 SubmitInformation
 * (XmppSendor.SetCoordinateCommand).
 */
@SuppressLint("InflateParams")
public class AdviceFragment extends BaseFragment implements View.OnClickListener {
	private Button mButtonBack;
	private TextView mTypeView;
	private EditText mContentEditText;
	private EditText mContactEditText;
	private Button mButtonSend;

	/**
	 * Feedback kinds and the hint of the text box for each; same order in both.
	 */
	private int[] mTypeIds = new int[] { R.string.advice_cannotuse,
			R.string.advice_give, R.string.advice_wrong, R.string.advice_other };
	/**
	 * Must keep the same length as mTypeIds, because setType reads both arrays with one index.
	 */
	private int[] mHintIds = new int[] { R.string.advice_text_cannotuse,
			R.string.advice_text_give, R.string.advice_text_wrong,
			R.string.advice_text_other };
	/**
	 * Starts at index 3, the last kind (advice_other), until the user picks another.
	 */
	private int mType = 3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View adviceView = inflater.inflate(R.layout.fragment_advice, null);
		mButtonBack = (Button) adviceView.findViewById(R.id.fragment_advice_back);
		mTypeView = (TextView) adviceView.findViewById(R.id.fragment_advice_type);
		mContentEditText = (EditText) adviceView.findViewById(R.id.fragment_advice_et);
		mContactEditText = (EditText) adviceView.findViewById(R.id.fragment_advice_et_num);
		mButtonSend = (Button) adviceView.findViewById(R.id.fragment_advice_bt);

		mContactEditText.setHint(R.string.advice_text_writenum);
		setType(mType);
		mButtonBack.setOnClickListener(this);
		mTypeView.setOnClickListener(this);
		mButtonSend.setOnClickListener(this);
		return adviceView;
	}

	/**
	 * type must be 0 to 3. The dialog passes the tapped row index, which stays in range because
	 * its rows are built from mTypeIds.
	 */
	private void setType(int type) {
		mType = type;
		mTypeView.setText(mTypeIds[type]);
		mContentEditText.setHint(mHintIds[type]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_advice_back:
			goBack();
			break;
		case R.id.fragment_advice_type:
			// Dialog rows follow mTypeIds in array order, so a row index equals a kind index.
			String[] types = new String[mTypeIds.length];
			for (int i = 0; i < mTypeIds.length; i++) {
				types[i] = getString(mTypeIds[i]);
			}
			new AlertDialog.Builder(mContext).setTitle(R.string.advice_kinds)
					.setItems(types, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setType(which);
						}
					}).show();
			break;
		case R.id.fragment_advice_bt:
			// Both fields are trimmed, so text made only of spaces counts as empty.
			String content = mContentEditText.getText().toString().trim();
			String contact = mContactEditText.getText().toString().trim();
			if (content.length() == 0) {
				ReminderToast.show(mContext, R.string.advice_context_is_null);
				return;
			}
			if (contact.length() == 0) {
				ReminderToast.show(mContext, R.string.advice_nub_is_null);
				return;
			}
			// The kind is sent as its localized label text, not its index, so the string sent
			// depends on the device language.
			XmppSendor.SetCoordinateCommand(mAppliation, content,
					getString(mTypeIds[mType]), contact);
			// Success is shown as soon as the command is handed off; no reply is awaited here.
			ReminderToast.show(mContext, R.string.advice_success);
			goBack();
			break;
		default:
			break;
		}
	}

	private void goBack() {
		// Hides the soft keyboard first so it does not stay open over the next screen. It then
		// hands message code 3 to the host, which does the switch.
		ControlSoftInput.hideSoftInput(mContext, mButtonBack);
		mMessageFromFagmentInterface.receiveMessage(3, 0, 0, null);
	}

	@Override
	public boolean onKeyBack() {
		goBack();
		return true;
	}
}
