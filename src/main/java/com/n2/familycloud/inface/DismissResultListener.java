/*
 * Declares a single no-argument callback, onResult, that returns nothing.
 */
package com.n2.familycloud.inface;

public interface DismissResultListener {
	public void onResult();
}
