/*
 * A set of callbacks through which XMPP results reach the app. Most methods report a CallbackState
 * and a String for one area. Aria2 takes an int result code instead. The two updateData overloads
 * deliver either one CloudObjectData or an int plus a list.
 */
package com.n2.familycloud.inface;

import com.n2.familycloud.data.CloudObjectData;

import java.util.List;

/**
 * XMPP通讯回调接口
 */
public interface XMPPCallback {
	enum CallbackState {
		SUCCESSED, LOADING, USBDISC, FAILED
	}

	public void aria2(int resultCode, String param);

	public void authentication(CallbackState state, String param);

	public void system(CallbackState state, String param);

	public void updateData(CloudObjectData data);

	public void updateData(int param, List<CloudObjectData> list);

	public void player(CallbackState state, String param);

	public void transfer(CallbackState state, String param);

	public void thunder(CallbackState state, String param);

	public void dataBase(CallbackState state, String param);
}
