/*
 * Declares one no-argument callback, onKeyBack, that returns a boolean to its caller.
 */
package com.n2.familycloud.inface;

public interface HardwareBackListener {
	public boolean onKeyBack();
}
