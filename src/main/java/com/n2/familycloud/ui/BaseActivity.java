/*
 * Keeps the application object for subclasses and gives an empty refresh callback, so only the
 * screens that show database data need to override it. Subclasses must call super.onCreate before
 * they use mAppliation, because it is set there.
 */
package com.n2.familycloud.ui;

import android.app.Activity;
import android.os.Bundle;

import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.inface.RefreshDataFromDB;

/**
 * The base class for Activity in this app.
 * */
public abstract class BaseActivity extends Activity implements RefreshDataFromDB {
	/**
	 * Null until onCreate has run.
	 */
	protected HybroadApplication mAppliation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assumes the application object is a HybroadApplication; the cast fails otherwise.
		mAppliation = (HybroadApplication) getApplication();
	}

	/**
	 * Screens that show database data override this; the others ignore the refresh.
	 */
	@Override
	public void refreshUIData(int messageType, RefreshState state, Object obj) {
	}
}
