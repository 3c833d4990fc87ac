/*
 * Shows a four-page swipeable guide and then leaves it for the login screen. onCreate sets the
 * guide layout, and initView inflates one page per layout and paints each page with the matching
 * picture. It then wires the start button on the final page and hands the pages to a
 * LibViewPagerLayoutAdapter. The click handler is the only way forward.
 */
package com.n2.familycloud.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.n2.familycloud.R;
import com.n2.familycloud.ui.adapter.LibViewPagerLayoutAdapter;

import java.util.ArrayList;

/**
 * First-run guide: four pictures in a pager, the last one with the button that opens the login
 * screen. LogoActivity has already stored the first-run flag before starting this screen.
 */
public class WelcomeActivity extends Activity implements View.OnClickListener {
	private ViewPager mViewPager;
	private ArrayList<View> mPageList;
	private Button mStartButton;

	/**
	 * Page layouts and their pictures, in the order they are shown.
	 */
	private int[] mPageLayouts = new int[] { R.layout.one, R.layout.two,
			R.layout.three, R.layout.four };
	/**
	 * Read in step with mPageLayouts by the same index in initView, so both arrays must keep the
	 * same length.
	 */
	private int[] mPagePictures = new int[] { R.drawable.n2_welcome_01,
			R.drawable.n2_welcome_02, R.drawable.n2_welcome_03,
			R.drawable.n2_welcome_04 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_page);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		mPageList = new ArrayList<View>();
		for (int i = 0; i < mPageLayouts.length; i++) {
			// Inflated without a parent because the pager adds and removes each page itself in
			// instantiateItem and destroyItem.
			View page = inflater.inflate(mPageLayouts[i], null);
			page.setBackgroundResource(mPagePictures[i]);
			mPageList.add(page);
		}
		// The start button is on the last page.
		View lastPage = mPageList.get(mPageList.size() - 1);
		// The last layout must contain start_cloud, or findViewById returns null and the listener
		// call below throws.
		mStartButton = (Button) lastPage.findViewById(R.id.start_cloud);
		mStartButton.setOnClickListener(this);

		mViewPager = (ViewPager) findViewById(R.id.activity_guide_page_viewpage);
		mViewPager.setAdapter(new LibViewPagerLayoutAdapter(mPageList));
		mViewPager.setCurrentItem(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_cloud:
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			// Finishing takes the guide off the back stack, so pressing back on the login screen
			// does not reopen it.
			finish();
			break;
		default:
			break;
		}
	}
}
