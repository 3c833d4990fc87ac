/*
 * Password entry for the safe box. initView wires the back icon, enter button and forgot link,
 * focuses the field and forces the soft keyboard up. A TextWatcher enables the enter button only
 * while text is present. Enter compares the typed text with the password held by the application.
 * A match sends code 13 to the host through receiveMessage. A non-empty mismatch shows an error
 * toast. Back, the back key and the forgot link send different codes depending on which screen
 * opened the safe box, as set through isStartFromClassifcation.
 */
package com.n2.familycloud.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.utils.ControlSoftInput;

public class LoginSafeBoxFragment extends BaseFragment implements View.OnClickListener
{

	private ImageView mImageViewBack;/* 返回 */

	private Button mButtonInto;/* 进入 */

	private EditText mEditText;/* 校验密码 */

	private static final String TAG = "LoginSafeBoxFragment";
	private TextView mTextViewForget;
	/**
	 * Defaults to MineFragment, so the classification routes apply only after
	 * isStartFromClassifcation has been called.
	 */
	private FromWhere isStartFromClassifcation = FromWhere.MineFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		View view = inflater.inflate(R.layout.fragment_my_safebox, null);

		initView(view);

		return view;

	}

	private void initView(final View mView)
	{
		mImageViewBack = (ImageView) mView.findViewById(R.id.iv_my_safebox_back);
		mButtonInto = (Button) mView.findViewById(R.id.bt_my_safebox_into);
		mEditText = (EditText) mView.findViewById(R.id.et_set_pwd_affirm);
		mTextViewForget = (TextView) mView.findViewById(R.id.tv_forget_psw);
		// 监听
		mImageViewBack.setOnClickListener(this);
		mButtonInto.setOnClickListener(this);
		mTextViewForget.setOnClickListener(this);

		mEditText.requestFocus();

		// 调起软键盘
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Shows the keyboard for the field and also toggles it forcibly.
		imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);

		mEditText.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int arg2, int arg3)
			{
				// Non-empty text enables the button with the active drawable; empty text disables
				// it and applies the inactive drawable.
				if (s.length() > 0 && s != null)
				{
					if (s.length() > 0)
					{

						mButtonInto.setBackgroundResource(R.drawable.homeactivity_button);
						mButtonInto.setEnabled(true);
					}
				}

				else
				{

					mButtonInto.setEnabled(false);
					mButtonInto.setBackgroundResource(R.drawable.homeavtivity_button_false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_my_safebox_back:// 返回键
				ControlSoftInput.hideSoftInput(mContext, mImageViewBack);
				// From the classification screen the host gets code 0; otherwise code 3.
				if (isStartFromClassifcation == FromWhere.ClassificationFragment)
				{
					mMessageFromFagmentInterface.receiveMessage(0, 0, 0,
							null);
				}
				else
					mMessageFromFagmentInterface.receiveMessage(3,
							0, 0, null);
				break;
			case R.id.bt_my_safebox_into:
				ControlSoftInput.hideSoftInput(mContext, mImageViewBack);
				// A null stored password never matches, so entry then always ends in the error
				// toast.
				String compareString = mAppliation.getSafetyBoxpassword();
				if (compareString != null && compareString.equals(mEditText.getText().toString()))
				{
					// Both routes send 13; only the non-classification route adds 26 as the second
					// argument.
					if (isStartFromClassifcation == FromWhere.ClassificationFragment)
						mMessageFromFagmentInterface.receiveMessage(
								13, 0, 0, null);
					else
					mMessageFromFagmentInterface.receiveMessage(
							13,
							26, 0, null);
				}
				// This check runs after a match as well. Empty text only disables the button,
				// while non-empty text toasts only when it differs from the stored password.
				if (mEditText.getText().toString() == null || mEditText.getText().toString().length() == 0)
				{
					mButtonInto.setEnabled(false);
					mButtonInto.setBackgroundResource(R.drawable.homeavtivity_button_false);
				}
				else
				{
					if(compareString == null || !compareString.equals(mEditText.getText().toString())){
					ReminderToast.show(mContext,
							mContext.getString(R.string.safebox_error));
					}
				}
				break;
			case R.id.tv_forget_psw:
				// The forgot link sends 42, with 110 from classification and 111 otherwise.
				if (isStartFromClassifcation == FromWhere.ClassificationFragment)
				{
					mMessageFromFagmentInterface.receiveMessage(42, 110, 0,
							null);
				}
				else
					mMessageFromFagmentInterface.receiveMessage(42, 111,
							0, null);
				break;
			default:
				break;
		}
	}


	@Override
	public boolean onKeyBack()
	{// 保险柜登陆界面 返回键的监听 加登陆是由那个activity进入的
		// Same routing as the back icon; returning true marks the key as consumed.
		ControlSoftInput.hideSoftInput(mContext, mImageViewBack);
		if (isStartFromClassifcation == FromWhere.ClassificationFragment)
		{
			mMessageFromFagmentInterface.receiveMessage(0, 0, 0, null);
		}
		else
			mMessageFromFagmentInterface.receiveMessage(3, 0, 0,
					null);
		return true;
	}

	/**
	 * 进入保险柜的activity
	 */

	public void isStartFromClassifcation(FromWhere classificationfragment)
	{
		// Sets the origin that picks the message codes above.
		isStartFromClassifcation = classificationfragment;
	}

	public enum FromWhere
	{
		ClassificationFragment, MineFragment
	}

}
