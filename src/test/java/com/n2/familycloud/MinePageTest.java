/*
 * Logs in on a fresh box and checks the Mine page three ways: the nickname, the capacity figure
 * and bar against the local-disk rows the box wrote to disks.db, and the unread badge after two
 * notices arrive. The expected capacity is computed from the same disks.db, so it holds for any
 * sizes the box reports.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.ui.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Mine page: the nickname, the capacity bar from the box's disks, the unread-message badge. */
@RunWith(RobolectricTestRunner.class)
public class MinePageTest {

	@Test
	public void showsNicknameCapacityAndUnreadCount() throws Exception {
		Phone.freshBox("mine");
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		Phone.tap(home, R.id.checktextview_homeactivity_mine);
		assertEquals("alice", text(home, R.id.fragment_mine_nickname));
		// With no notices yet the badge is hidden.
		assertEquals(View.GONE, home.findViewById(R.id.new_message_from_service).getVisibility());

		// what the box reported for its local disks in disks.db (MB)
		SQLiteDatabase disks = SQLiteDatabase.openDatabase(N2Database.getDBPath() + "/disks.db", null, SQLiteDatabase.OPEN_READONLY);
		// Only disks whose alias starts with "Local Disk" are summed.
		Cursor c = disks.rawQuery("SELECT sum(free), sum(total) FROM disks WHERE alias LIKE 'Local Disk%'", null);
		c.moveToFirst();
		int free = c.getInt(0), total = c.getInt(1);
		c.close();
		disks.close();
		// The used amount is total minus free; both sides go through the app's own formatter.
		assertEquals(StringUtils.discContianer(total - free) + "/" + StringUtils.discContianer(total), text(home, R.id.fragment_mine_catapity));
		// The bar shows the used share in whole percent, with the free share rounded down by
		// integer division: for 100 free of 200 total it is 100 − 50 = 50.
		assertEquals(100 - free * 100 / total, ((ProgressBar) home.findViewById(R.id.fragment_mine_catapity_progressbar)).getProgress());

		// Shared tail of both notices: their time and a success response.
		String t = "\"Time\":\"2026-01-02 03:04:05\",\"Response\":\"Success\"}";
		n2box.BoxStandIn.notice("{\"FunctionType\":\"ServiceNotify\",\"Command\":\"ServerNotice\",\"Title\":\"Maintenance\",\"Content\":\"tonight\"," + t);
		n2box.BoxStandIn.notice("{\"FunctionType\":\"SystemNotify\",\"Command\":\"AddUser\",\"UserName\":\"bob\"," + t);
		Phone.settle(500);
		// Leaving Mine and coming back shows the badge with the newly arrived notices.
		Phone.tap(home, R.id.checktextview_homeactivity_classifaction);
		Phone.tap(home, R.id.checktextview_homeactivity_mine);
		assertEquals(View.VISIBLE, home.findViewById(R.id.new_message_from_service).getVisibility());
		// One service notice and one system notice make a count of two.
		assertEquals("2", text(home, R.id.new_message_from_service));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
