/*
 * Logs in, has the box push five notices of different kinds, then checks their effects. The
 * disk-copy notice triggers a new Refresh request, the Mine tab badge counts five new messages,
 * and the news fragment lists all five. Long-pressing a row opens a dialog whose two entries
 * delete that row or every row, and the adapter count drops to four and then to zero.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.n2.familycloud.ui.fragment.NewsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The notices the box sends are stored and listed under Mine → messages, one or all deleted. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Test
	public void listsTheBoxNoticesAndDeletesThem() throws Exception {
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		// Records the Refresh requests seen so far, so the later check counts only new ones.
		int refreshes = n2box.BoxStandIn.received("Refresh");
		// The common tail of every notice: the timestamp, a Success response and the closing
		// brace.
		String t = "\"Time\":\"2024-05-06 10:00:00\",\"Response\":\"Success\"}";
		n2box.BoxStandIn.notice("{\"FunctionType\":\"DataBaseNotify\",\"Command\":\"DiskCopyCompleted\"," + t);
		n2box.BoxStandIn.notice("{\"FunctionType\":\"ServiceNotify\",\"Command\":\"ServerNotice\",\"Title\":\"Maintenance\",\"Content\":\"tonight\"," + t);
		n2box.BoxStandIn.notice("{\"FunctionType\":\"SystemNotify\",\"Command\":\"BoxUpgraded\",\"VersionNumber\":\"V1.0.1\",\"VersionSize\":\"12MB\"," + t);
		n2box.BoxStandIn.notice("{\"FunctionType\":\"SystemNotify\",\"Command\":\"AddUser\",\"UserName\":\"bob\"," + t);
		n2box.BoxStandIn.notice("{\"FunctionType\":\"SystemNotify\",\"Command\":\"BackupFailure\",\"Reason\":\"SpaceNotEnough\",\"HDD\":\"1\"," + t);
		// Gives the app time to receive and store the notices.
		Phone.settle(1000);
		// the copy-completed notice makes the app fetch the disks anew
		assertTrue(n2box.BoxStandIn.received("Refresh") > refreshes);
		Phone.tap(home, R.id.checktextview_homeactivity_mine);
		// The badge shows the unread count as text.
		assertEquals("5", ((TextView) home.findViewById(R.id.new_message_from_service)).getText().toString());

		Phone.tap(home, R.id.fragment_mine_news);
		NewsFragment news = (NewsFragment) Phone.shown(home);
		ListView list = (ListView) news.getView().findViewById(R.id.fragment_news_listview);
		assertEquals(5, list.getAdapter().getCount());
		// Calls the long-click listener directly on the first row, as a long press would.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		// Picks the dialog entry by its displayed text, searched in the dialog's decor view.
		Phone.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.delete_current_information));
		assertEquals(4, list.getAdapter().getCount());
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		Phone.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.delete_all_informations));
		assertEquals(0, list.getAdapter().getCount());
	}
}
