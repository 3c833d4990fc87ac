/*
 * Lets the user edit a nickname and saves it only after the server confirms the change. The save
 * button is enabled only while the field has text. A save click rejects spaces and lengths outside
 * 2 to 16, then passes command 117 and the nickname to the XMPP interactive manager. A successful
 * reply of type 119 is posted to mUIHandler, which shows a toast, stores the field text as the box
 * nickname and closes the screen. Replies of other types are ignored.
 */
package com.n2.familycloud.ui;

import a_vcard.android.util.Log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.n2.familycloud.R;
import com.n2.familycloud.inface.XMPPCallback;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.xmpp.ParseAppCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyNicknameActivity extends AuthenticationActivity implements View.OnClickListener{
	private Button mBtnBack, mBtnSave;
	private EditText mEditText;
	private Context mContext;
	private ImageView imageViewClean;
	/**
	 * Message code that authentication posts to mUIHandler once a successful type 119 reply
	 * arrives.
	 */
	private static final int MESSAGE_NICKNAME_SUCCESS = 0x1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_modify_nickname);
		super.onCreate(savedInstanceState);
		mContext = this;
		initView();
	}

	private void initView() {
		mBtnBack = (Button) findViewById(R.id.fragment_modifynickname_back);
		mBtnSave = (Button) findViewById(R.id.save_modifynickname);
		imageViewClean = (ImageView) findViewById(R.id.fragment_modifynickname_clean);
		mEditText = (EditText) findViewById(R.id.modify_input);
		// Starts disabled because the field begins empty; the TextWatcher below enables it once
		// any text is present.
		mBtnSave.setEnabled(false);
		mBtnBack.setOnClickListener(this);
		imageViewClean.setOnClickListener(this);
		mBtnSave.setOnClickListener(this);
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String nickName = s.toString();
				Log.i("jdoe", nickName);
				// Only checks for emptiness, so one character or a lone space still enables the
				// button; the real rules are applied on click.
				if(nickName.length() >0 ){
					mBtnSave.setEnabled(true);
				}else{
					mBtnSave.setEnabled(false);
				}
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_modifynickname_back:
			finish();
			break;

		case R.id.fragment_modifynickname_clean://清空用户输入的
			mEditText.getText().clear();
			break;
		case R.id.save_modifynickname:
			String nickName = mEditText.getText().toString();
			// A space anywhere rejects the name, e.g. "ab c". The checks run in order, so a spaced
			// name that is also too short shows only the space message.
			if(nickName.contains(" ")){
				ReminderToast.show(mContext, R.string.regis_sign_cloudname_error_space);
				break;
			}
			// Length counts UTF-16 chars: "a" is rejected, 16 chars pass and 17 are rejected by
			// the next check.
			if(nickName.length()<2){
				ReminderToast.show(mContext, R.string.login_sign_nick_small);
				break;
			}
			if(nickName.length()>16){
				ReminderToast.show(mContext, R.string.login_sign_nick_biggst);
				break;
			}
			// Nothing is stored locally here; the nickname is only saved when the matching reply
			// reaches mUIHandler.
			mAppliation.getXmppInteractiveManager().sendMessageXpp(117, nickName);
			
			break;
		default:
			break;
		}
	}
	
	@Override
	public void authentication(XMPPCallback.CallbackState state, String value) {
		super.authentication(state, value);
		
		try {
			JSONObject jsonObject = new JSONObject(value);
			int type = ParseAppCommand.getType(jsonObject);
			switch (type) {
			// Only a type 119 reply in the SUCCESSED state has an effect; failed states and other
			// types leave the screen open with no message.
			case 119:
				if(XMPPCallback.CallbackState.SUCCESSED == state){
					mUIHandler.sendEmptyMessage(MESSAGE_NICKNAME_SUCCESS);
				}
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mUIHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_NICKNAME_SUCCESS:
				ReminderToast.show(ModifyNicknameActivity.this, R.string.modifynickname_success);
				// Reads the field when the message is handled, so the stored nickname is whatever
				// text is in the field at that moment.
				mAppliation.setBoxNickName(mEditText.getEditableText().toString());
				finish();
				break;
				
			default:
				break;
			}
		}
	};
}
