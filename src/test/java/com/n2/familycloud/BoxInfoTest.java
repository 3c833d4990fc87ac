package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.n2.familycloud.ui.fragment.CloudInformaticaFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Mine → box information: device (610), product (611), users' space (320), capacity (613), disk (614), network (615). */
@RunWith(RobolectricTestRunner.class)
public class BoxInfoTest {

	@Test
	public void showsTheBoxFromItsState() throws Exception {
		Phone.freshBox("info");
		// 3 << 20 is 3,145,728 bytes, which the user-space page is expected to show as alice 3MB.
		Phone.boxFile("alice/film.mkv", 3 << 20, System.currentTimeMillis());
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		Phone.tap(home, R.id.checktextview_homeactivity_mine);
		Phone.tap(home, R.id.fragment_mine_cloudsettings);
		// The view is checked for null before its text is read because the fragment appears only
		// after the tap is handled; a non-empty network field is taken as the sign the page has
		// loaded.
		Phone.until(() -> home.findViewById(R.id.cloud_net_tv) != null && !text(home, R.id.cloud_net_tv).isEmpty(), 5000);
		assertTrue(Phone.shown(home) instanceof CloudInformaticaFragment);
		assertEquals("M801", text(home, R.id.cloud_type_tv));
		assertEquals("1", text(home, R.id.cloud_user_tv));
		assertEquals("StandIn Disk", text(home, R.id.cloud_disc_tv2));
		assertEquals("127.0.0.1", text(home, R.id.cloud_net_tv));

		assertRow(page(home, R.id.fragment_prodc_type), home.getString(R.string.fragment_mine_cloud_type_num) + " M801A00000001");
		assertRow(page(home, R.id.fragment_prodc_user), "alice 3MB");
		assertRow(page(home, R.id.fragment_prodc_size), home.getString(R.string.fragment_mine_cloud_system) + " NTFS");
		assertRow(page(home, R.id.fragment_disc_user), home.getString(R.string.fragment_mine_cloud_c2) + " 36");
		assertRow(page(home, R.id.fragment_net_user), home.getString(R.string.fragment_mine_cloud_net_connect_faction) + " Ethernet");
	}

	/** Opens a row's second page, reads it, and goes back to the first page. */
	private static List<String> page(Activity home, int row) {
		// The list is polled until its adapter has rows, then copied out before the back tap so
		// the next call starts from the first page again.
		Phone.tap(home, row);
		ListView list = (ListView) home.findViewById(R.id.fragment_prodc_second_page_lv);
		Phone.until(() -> list.getAdapter().getCount() > 0, 5000);
		List<String> rows = Phone.rows(list);
		Phone.tap(home, R.id.fragment_prodc_back);
		return rows;
	}

	/**
	 * Passes as soon as any row starts with the expected text; otherwise the failure shows the
	 * prefix and every row read.
	 */
	private static void assertRow(List<String> rows, String start) {
		for (String r : rows) {
			if (r.startsWith(start)) {
				return;
			}
		}
		throw new AssertionError("no row starts with " + start + ": " + rows);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
