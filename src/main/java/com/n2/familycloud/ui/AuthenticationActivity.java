/*
 * Abstract base activity that sets itself as the XMPP callback of the application's interactive
 * manager on every resume, so XMPP replies reach the subclass currently in front. It marks the
 * application logged in when a successful authentication reply's buffer ends in ".db". It stores
 * the safety-box password from type-318 database messages. The other callbacks are empty hooks
 * that subclasses override.
 */
package com.n2.familycloud.ui;

import android.os.Bundle;

import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.inface.XMPPCallback;
import com.n2.familycloud.xmpp.ParseAppCommand;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AuthenticationActivity extends BaseActivity  implements XMPPCallback{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppliation = (HybroadApplication) getApplication();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Done on each resume rather than once in onCreate, so the callback is set again whenever
		// this activity comes back to the foreground.
		mAppliation.getXmppInteractiveManager().setXMPPCallback(this);
	}
	@Override
	public void authentication(CallbackState state, String buffer) {
		// A null buffer, a buffer not ending in ".db", or a non-success state leaves the login
		// state unchanged.
		if(buffer!=null && buffer.endsWith(".db")){
			if(CallbackState.SUCCESSED == state){
				mAppliation.setLoginState(true);//为true 则可以进行相关操作（IQ）
			}
		}
	}
	@Override
	public void dataBase(CallbackState state, String buffer) {
		// Malformed JSON, or a type-318 message without SafeKey, is silently ignored, and so are
		// all other types.
		try {
			JSONObject jsonObject = new JSONObject(buffer);
			int type = ParseAppCommand.getType(jsonObject);
			// 保险箱密码通知
			if (318 == type){
				String pwd = jsonObject.getString("SafeKey");
				mAppliation.SetSafetyBoxPassword(pwd);
			}
		} catch (JSONException e) {
			
		}

	}
	@Override
	public void thunder(CallbackState state, String buffer) {

	}
	@Override
	public void player(CallbackState state, String buffer) {
		
	}
	@Override
	public void transfer(CallbackState state, String buffer) {
		
	}
	@Override
	public void updateData(CloudObjectData data) {
		
	}
	@Override
	public void updateData(int index,List<CloudObjectData> cloudObjectData) {
		
	}
	@Override
	public void system(CallbackState state, String buffer) {
		
	}
	@Override
	public void aria2(int typt,String taskId){
	}

}
