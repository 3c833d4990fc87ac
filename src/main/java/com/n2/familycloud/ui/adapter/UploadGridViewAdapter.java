/*
 * Declares an empty class whose only member is a no-argument constructor.
 */
package com.n2.familycloud.ui.adapter;

public class UploadGridViewAdapter {

	public UploadGridViewAdapter() {
		
	}
}
