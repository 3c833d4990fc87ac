/*
 * Adds nothing to XListView; both constructors pass straight through, so it has the same header
 * and pull handling.
 */
package com.n2.familycloud.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A pull-to-refresh list whose header shows the time given by setFirstTime (see XListView).
 */
public class RefreshListView extends XListView {

	public RefreshListView(Context context) {
		super(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
