/*
 * Exercises CloudInfoSecondPageAdapter directly, without an activity. Each test builds one row
 * object and hands the adapter a one-item list with a disc count and a page type, then inspects
 * the single view getView returns. The adapter and parent are shared across calls within a test.
 * Passing a previous view back as the recycled view checks that a row drawn for one page type is
 * fully reset when drawn for another.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.n2.familycloud.ui.adapter.CloudInfoSecondPageAdapter;
import com.n2.familycloud.ui.fragment.CloudInformaticaFragment;
import com.n2.familycloud.ui.fragment.CloudInformaticaFragment.CloudInfoObject;
import com.n2.familycloud.ui.fragment.CloudInformaticaFragment.CloudInfoSizeOrDisc;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The box information's second page: how each page type shows its rows. */
@RunWith(RobolectricTestRunner.class)
public class CloudInfoSecondPageAdapterTest {
	/**
	 * Needed only as the outer instance for creating the inner CloudInfoSizeOrDisc class.
	 */
	private final CloudInformaticaFragment mPage = new CloudInformaticaFragment();
	private final CloudInfoSecondPageAdapter mAdapter = new CloudInfoSecondPageAdapter(Phone.app());
	private final FrameLayout mParent = new FrameLayout(Phone.app());

	/**
	 * Fills the three fields that the assertions later read back from the A, B and C columns of
	 * the row view.
	 */
	private CloudInfoSizeOrDisc row(String a, String b, String c) {
		CloudInfoSizeOrDisc r = mPage.new CloudInfoSizeOrDisc();
		r.setFieldA(a);
		r.setFieldB(b);
		r.setFieldC(c);
		return r;
	}

	/**
	 * Replaces the adapter's list with just this item, so position 0 is always that item. recycled
	 * goes to getView as its convertView: null forces a fresh row, and a previous view tests
	 * reuse.
	 */
	private View show(int discs, int type, CloudInfoObject item, View recycled) {
		mAdapter.setlist(Arrays.asList(item), discs, type);
		return mAdapter.getView(0, recycled, mParent);
	}

	private static TextView text(View row, int id) {
		return (TextView) row.findViewById(id);
	}

	@Test
	public void usersPageBreaksLongNamesAfterEightCharacters() {
		// Page type 3 with discs -1: the eleven-character name is split after its eighth
		// character, giving grandmot, a newline, then her.
		View v = show(-1, 3, row("grandmother", "3MB", "0.15%"), null);
		assertEquals("grandmot\nher", text(v, R.id.item_prodc_fileA).getText().toString());
		assertEquals(View.VISIBLE, text(v, R.id.item_prodc_fileB_tv).getVisibility());
	}

	@Test
	public void diskPageDrawsOkAndNokAsIconsAndOtherValuesAsText() {
		View ok = show(1, 5, row("C7", null, "ok"), null);
		assertEquals(View.VISIBLE, ok.findViewById(R.id.item_prodc_fileC_iv).getVisibility());
		assertEquals(View.GONE, text(ok, R.id.item_prodc_fileC_tv).getVisibility());
		// The ok row's view is recycled here, so the icon it showed must be hidden again and the
		// text column shown for a plain value.
		View hours = show(1, 5, row("09", null, "1200"), ok);
		assertEquals(View.GONE, hours.findViewById(R.id.item_prodc_fileC_iv).getVisibility());
		assertEquals("1200", text(hours, R.id.item_prodc_fileC_tv).getText().toString());
	}

	@Test
	public void recycledRowsDropTheColumnsTheirLastPageShowed() {
		CloudInfoSizeOrDisc free = row("free", "10MB", "20MB");
		free.setFieldBPersent("10.00%");
		free.setFieldCPersent("20.00%");
		// A type 4 row with percentages shows the percent columns. That same view is then recycled
		// for a type 2 row, which must hide column B's container and column C's percent.
		View sizes = show(2, 4, free, null);
		assertEquals(View.VISIBLE, text(sizes, R.id.item_prodc_fileB_persent_tv).getVisibility());
		View serial = show(-1, 2, row("serial", null, "M801A00000001"), sizes);
		assertEquals(View.GONE, serial.findViewById(R.id.item_prodc_fileB_container).getVisibility());
		assertEquals(View.GONE, text(serial, R.id.item_prodc_fileC_persent_tv).getVisibility());
		assertEquals("M801A00000001", text(serial, R.id.item_prodc_fileC_tv).getText().toString());
	}

	@Test
	public void networkPageShowsAStrongWifiSignalInGreen() {
		String strength = Phone.app().getString(R.string.fragment_mine_cloud_net_strength);
		// Both rows carry the same strength label and differ only in dBm. -55 must be drawn green,
		// while -75 must not be.
		assertEquals(Color.GREEN, text(show(-1, 6, row(strength, null, "-55dBm"), null), R.id.item_prodc_fileC_tv).getCurrentTextColor());
		assertNotEquals(Color.GREEN, text(show(-1, 6, row(strength, null, "-75dBm"), null), R.id.item_prodc_fileC_tv).getCurrentTextColor());
	}
}
