/*
 * Lets the user change the account password. The old password typed in one field is compared to
 * mAppliation.getPassword(), and the save button is enabled only when it matches and the
 * new-password field is non-empty. Saving checks the new password locally and sends command 116. A
 * successful 116 reply, or a receive call that echoes the new password, posts
 * MESSAGE_MODIFY_PASSWORD_FINISHED, which clears the stored "n2_password", shows a toast and sends
 * command 106. A later successful 107 reply posts MESSAGE_LOGOUT_SUCCESSED, which opens
 * LoginActivity. Back navigation sends code 19 with a second value chosen by isStartFromCatalog.
 */
package com.n2.familycloud.ui.fragment;

import a_vcard.android.util.Log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.inface.XMPPCallback;
import com.n2.familycloud.ui.LoginActivity;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.utils.ControlSoftInput;
import com.n2.familycloud.xmpp.ParseAppCommand;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class ModifyPasswordFragment extends XMPPFragment implements
		View.OnClickListener, TextWatcher {

	private Button mBackView, mButton;
	private EditText mEditTextPsw, mEditTextNewPsw;
	private Context mContext;
	// Set in the old field's focus-loss branch and read and reset by the new field's focus
	// listener.
	private boolean mHasNoText;// 旧密码校验失败时需重新聚焦原密码框
	private boolean mIsFromeMineFra = true;
	// Defaults to CatalogFragment, so back sends 19/117 unless isStartFromCatalog is called with
	// another value first.
	private PersonalInformationFragment.FromHere isStartFromCatalog = PersonalInformationFragment.FromHere.CatalogFragment;// 区分从哪个Fragment进入本界面

	// Private what codes for mHandler; authentication and receive post them, and handleMessage
	// acts on them.
	private static final int MESSAGE_MODIFY_PASSWORD_FINISHED = 1000;
	private static final int MESSAGE_LOGOUT_SUCCESSED = 1001;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.fragment_modifypassword,
				null);
		mContext = view.getContext();
		initView(view);
		return view;
	}

	private void initView(View view) {
		mBackView = (Button) view
				.findViewById(R.id.fragment_modifypassword_back);
		mEditTextPsw = (EditText) view.findViewById(R.id.fragment_modifypassword);
		// The old-password field takes focus at creation, which runs its focus listener and clears
		// both fields.
		mEditTextPsw.requestFocus();
		mEditTextNewPsw = (EditText) view
				.findViewById(R.id.fragment_modify_newpassword);
		mButton = (Button) view
				.findViewById(R.id.fragment_modify_password_save);

		mBackView.setOnClickListener(this);
		mButton.setOnClickListener(this);
		mEditTextPsw.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.e(null, "------>!!!!!!!!!!!mEditTextNewPsw  " + " ; " + " mEditTextPsw ; " + " hasFocus ; " +
						mEditTextNewPsw.isFocused() + "  ;  " + mEditTextPsw.isFocused() + "  ;" + 
						hasFocus );
				if (hasFocus) {
					mEditTextPsw.setText(""); // 每次获取焦点都变成空值
					mEditTextNewPsw.setText("");
					// Dropping focus from the new field means the user always re-enters the old
					// password before the new one.
					mEditTextNewPsw.clearFocus();
				} else {
					// checkPassword also refreshes the save button here. A mismatch is reported
					// only when focus moved to the new field, not when it left for the back or
					// save button.
					if (!checkPassword() && mEditTextNewPsw.hasFocus()) {
						mHasNoText = true;// 提示输入

						// An empty field gets the "enter original password" toast; a wrong,
						// non-empty one gets the "wrong, re-enter" toast.
						if (mEditTextPsw.length() == 0) {
							ReminderToast.show(
									mContext,
									getString(R.string.dialog_input_orignial_password));
						} else {
							ReminderToast.show(
									mContext,
									getString(R.string.mine_pswwrong_reinput));
						}
					}
				}
			}
		});
		mEditTextNewPsw.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs on both gaining and losing focus, and moves focus back to the old field
				// once per failed check.
				if (mHasNoText) {
					mEditTextPsw.requestFocus();
					mHasNoText = false;
				}
			}
		});

		// Every edit in either field reaches afterTextChanged, so the save button state always
		// follows the current text.
		mEditTextPsw.addTextChangedListener(this);
		mEditTextNewPsw.addTextChangedListener(this);
	}

	public void receive(int typeFragment, String message) {
		// Acts only when the message equals the current new-password text; a null or different
		// message is ignored.
		if (null!=message && message.equals(mEditTextNewPsw.getText().toString())) {
			final SharedPreferences sharedPreferences = mContext
					.getSharedPreferences("n2", Context.MODE_PRIVATE);
			final SharedPreferences.Editor editor = sharedPreferences.edit();
			// This value is committed first; the FINISHED handler it posts later writes an empty
			// string to the same key.
			editor.putString("n2_password", message);
			editor.commit();
			mHandler.sendEmptyMessage(MESSAGE_MODIFY_PASSWORD_FINISHED);
		}
	}

	@Override
	public void authentication(XMPPCallback.CallbackState state, String value) {
		super.authentication(state, value);
		try {
			final JSONObject jsonObject = new JSONObject(value);
			final int type = ParseAppCommand.getType(jsonObject);
			// A failed 116 does nothing here, and the save button stays disabled until the next
			// text edit runs checkPassword.
			if (116 == type) {
				if (state == XMPPCallback.CallbackState.SUCCESSED) {
					mHandler.sendEmptyMessage(MESSAGE_MODIFY_PASSWORD_FINISHED);
				}
			}else if(107 == type ){
				if(state == XMPPCallback.CallbackState.SUCCESSED){
					mHandler.sendEmptyMessage(MESSAGE_LOGOUT_SUCCESSED);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MESSAGE_MODIFY_PASSWORD_FINISHED) {
				final SharedPreferences sharedPreferences = mContext
						.getSharedPreferences("n2", Context.MODE_PRIVATE);
				final SharedPreferences.Editor editor = sharedPreferences.edit();
				// The stored password is reset to an empty string before the success toast.
				editor.putString("n2_password", "");
				editor.commit();

				ReminderToast.show(mContext, mContext.getString(R.string.modifypassword_success));
				// The logout that follows is completed by the 107 branch of authentication.
				mAppliation.getXmppInteractiveManager().sendMessageXpp(106, "");
			}else if(MESSAGE_LOGOUT_SUCCESSED == msg.what){
				final Intent intent = new Intent(getActivity(),LoginActivity.class);
				getActivity().startActivity(intent);
				getActivity().finish();
			}
		}
	};

	/**
	 * 判断输入的密码是否正确
	 * 
	 * @return 返回是否正确
	 */
	private boolean checkPassword() {
		// An exact, case-sensitive match with the application's password is needed. As a side
		// effect, the save button's enabled state and background are set on every call.
		boolean flag = false;
		final SharedPreferences sharedPreferences = mContext
				.getSharedPreferences("n2", Context.MODE_PRIVATE);
		String psw = mAppliation.getPassword();
		final String p1 = mEditTextPsw.getText().toString();
		final String newPsw =mEditTextNewPsw.getText().toString();
		if (psw.equals(p1)) {
			flag = true;
		}
		if( newPsw.length()>0 &&flag){
		mButton.setBackgroundResource(R.drawable.homeactivity_button);
		mButton.setEnabled(true);
		}else{
		mButton.setBackgroundResource(R.drawable.homeavtivity_button_false);
		mButton.setEnabled(false);
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.fragment_modifypassword_back:
			
			ControlSoftInput.hideSoftInput(mContext, mBackView);
			// The second code depends on where the screen was opened from: 112 for MineFragment,
			// 113 for ClassificationFragment and 117 for CatalogFragment.
			if (PersonalInformationFragment.FromHere.MineFragment == isStartFromCatalog) {
				mMessageFromFagmentInterface.receiveMessage(19, 112, 0, null);
			} else if (PersonalInformationFragment.FromHere.ClassificationFragment == isStartFromCatalog) {
				mMessageFromFagmentInterface
				.receiveMessage(19, 113, 0, null);
			} else if (PersonalInformationFragment.FromHere.CatalogFragment == isStartFromCatalog) {
				mMessageFromFagmentInterface.receiveMessage(19, 117, 0, null);
			}
			
			break;
		// 保存密码
		case R.id.fragment_modify_password_save:
			final SharedPreferences sharedPreferences = mContext
					.getSharedPreferences("n2", Context.MODE_PRIVATE);
			final String passwordOld =mAppliation.getPassword();
			final String password = mEditTextNewPsw.getEditableText().toString();
			// Checks stop at the first failure, in this order: same as the old password, shorter
			// than 6, longer than 32, a listed symbol, then a space or a non-single-byte
			// character. For example, "abc12" stops at the length check.
			if (password.equals(passwordOld)) {
				ReminderToast.show(mContext,mContext.getString(R.string.reset_new_psw));
				return;
			}

			if (password.length() < 6) {
				ReminderToast.show(mContext,mContext.getString(R.string.login_sign_password_atlaest_new));
				return;
			} else if (password.length() > 32) {								
				ReminderToast.show(mContext,mContext.getString(R.string.login_sign_password_most_new));
				return;
			} else if ((password.contains("?") || password.contains("？") 
					|| password.contains("、") ||password.contains("\\") ||password.contains("*")			
					||password.contains("*")	||password.contains("\"\"") ||password.contains("“”")			
					||password.contains("“")    ||password.contains("”")    ||password.contains("\"")			
					||password.contains("<>")   ||password.contains("|")    ||password.contains("<")			
					||password.contains(">")
					)) {
				ReminderToast.show(mContext,mContext.getString(R.string.wriright));
				return;
			}else if((password.contains(" "))||(password.getBytes().length != password.length())){
				ReminderToast.show(mContext,R.string.regis_sign_password_error_cn);
				return;
			}

			((HybroadApplication) getActivity().getApplication()).getXmppInteractiveManager()
					.sendMessageXpp(116, mAppliation.getUserName(), password);

			ReminderToast.show(mContext, mContext.getString(R.string.modifypasswording));
			// Stays disabled until a text edit makes checkPassword re-enable it.
			mButton.setEnabled(false);
			break;
		default:
			break;
		}
	}
	@Override
	public void onDetach() {
		super.onDetach();
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Only the final text matters, so the other two TextWatcher methods are left empty.
		checkPassword();
	}

	public void isFromMineFragment(boolean isFromeMineFra) {
		this.mIsFromeMineFra = isFromeMineFra;
	}

	@Override
	public boolean onKeyBack() {

		// Mirrors the back button branch in onClick, but returns true to tell the caller the back
		// key was handled.
		ControlSoftInput.hideSoftInput(mContext, mBackView);
		if (PersonalInformationFragment.FromHere.MineFragment == isStartFromCatalog) {
			mMessageFromFagmentInterface.receiveMessage(19, 112, 0, null);
		} else if (PersonalInformationFragment.FromHere.ClassificationFragment == isStartFromCatalog) {
			mMessageFromFagmentInterface.receiveMessage(19, 113, 0, null);
		} else if (PersonalInformationFragment.FromHere.CatalogFragment == isStartFromCatalog) {
			mMessageFromFagmentInterface.receiveMessage(19, 117, 0, null);
		}
		return true;
	}

	public void isStartFromCatalog(PersonalInformationFragment.FromHere catalogfragment) {
		// Must be called before back navigation is used, or the default CatalogFragment route is
		// taken.
		this.isStartFromCatalog = catalogfragment;
	}
}
