/*
 * A callback that pushes a message type, one of six RefreshState values and an untyped payload to
 * the UI.
 */
package com.n2.familycloud.inface;

/**
 * 从数据库更新界面数据
 * 
 *
 */
public interface RefreshDataFromDB {
	enum RefreshState {
		success, fail, loading, same, db_fail, db_success
	}

	public void refreshUIData(int messageType, RefreshState state, Object obj);
}
