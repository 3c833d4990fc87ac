/*
 * Pushes thirteen notices without logging in, then reads them back through
 * HDatabase.NoticeDatabase. It checks the stored type code and title for each kind, and that only
 * notices carrying a Success response are stored. It also checks how the unread count falls:
 * reading the list, the bulk updateState, the per-row updateState and a delete each change the
 * count or the list size.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.n2.familycloud.data.SystemData;
import com.n2.familycloud.db.HDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * How XmppInteractiveManager stores each notice the box sends in HybroadNotice.db (text, type,
 * what it asks of the box), and how HDatabase.NoticeDatabase counts and clears unread ones.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeRulesTest {
	/**
	 * The timestamp added to every notice; notice places it just before the Response key.
	 */
	private static final String T = "\"Time\":\"2024-05-06 10:00:00\"";

	@Test
	public void storesEachNoticeAndClearsUnreadOnesByKind() throws Exception {
		Context c = Phone.app();
		HDatabase.NoticeDatabase notices = HDatabase.getIntance(c).NoticeDatabase;
		int refreshes = n2box.BoxStandIn.received("Refresh");
		for (int type = 1; type <= 5; type++) {
			// FileType 1 to 4 add the music, video, picture or document word to the title; type 5
			// adds nothing.
			notice("DataBaseNotify", "Share", "\"Path\":\"/mnt/usb0/bob/f\",\"FileType\":" + type + ",\"FromUser\":\"bob\"");
		}
		notice("DataBaseNotify", "DiskCopyCompleted", null);
		notice("ServiceNotify", "ServerNotice", "\"Title\":\"Reply\",\"Content\":\"fixed\"");
		notice("ServiceNotify", "ServerNotice", "\"Title\":\"News\",\"Content\":\"http://upgrade.vendor.example/n\"");
		notice("SystemNotify", "BackupFailure", "\"Reason\":\"SpaceTension\",\"HDD\":\"1\"");
		notice("SystemNotify", "BackupFailure", "\"Reason\":\"SpaceNotEnough\",\"HDD\":\"2\"");
		notice("SystemNotify", "BackupFailure", "\"Reason\":\"disk removed\",\"HDD\":\"1\"");
		notice("SystemNotify", "AddUser", "\"UserName\":\"carol\"");
		// Sent without a Response key, so it is not stored: 13 notices go out and 12 are counted.
		n2box.BoxStandIn.notice("{\"FunctionType\":\"SystemNotify\",\"Command\":\"AddUser\",\"UserName\":\"dave\"," + T + "}");
		n2box.BoxStandIn.awaitIdle(5000);

		// 12 = five shares, one copy, two server notices, three backup failures and one new user.
		assertEquals(12, notices.getNewNoticeCount());
		List<SystemData> list = notices.getNotice();
		List<String> texts = new ArrayList<String>();
		// getNotice returns the newest first, so walking it backwards restores the send order.
		for (int i = list.size() - 1; i >= 0; i--) {
			texts.add(list.get(i).getType() + " " + list.get(i).getTitle());
		}
		String shared = "802 bob shared ";
		assertEquals(java.util.Arrays.asList(shared + c.getString(R.string.classify_music),
				shared + c.getString(R.string.classify_video), shared + c.getString(R.string.classify_pic),
				shared + c.getString(R.string.classify_doc), shared,
				"803 " + c.getString(R.string.nearlyfile_copy_Completed), "901 Reply", "901 News",
				"1105 " + c.getString(R.string.system_notifiy_spacetension, "1"),
				"1105 " + c.getString(R.string.system_notifiy_spacenotenough, "2"), "1105 disk removed",
				"1104 " + c.getString(R.string.cloud_add_new_user) + "carol"), texts);
		// not logged in to a box: the share and copy notices are kept but ask the box for nothing
		assertEquals(refreshes, n2box.BoxStandIn.received("Refresh"));
		// Index 5 of the newest-first list is the Reply server notice, whose body is its Content.
		assertEquals("fixed", notices.getNoticeText(list.get(5).getID()));

		// reading the list cleared the server and system notices, but not a link, a share or a copy
		assertEquals(7, notices.getNewNoticeCount());
		// Clears every unread notice except the one whose Content is a link; that is index 4, the
		// News notice, which is cleared on its own next.
		notices.updateState();
		assertEquals(1, notices.getNewNoticeCount());
		notices.updateState(list.get(4).getID());
		assertEquals(0, notices.getNewNoticeCount());
		// Index 0 is the newest notice, the AddUser one, so 11 remain.
		notices.deleteNotice(list.get(0).getID());
		assertEquals(11, notices.getNotice().size());
	}

	/** A box-to-app notice as the box sends it (Response Success), with the Time and the extra keys. */
	private static void notice(String functionType, String command, String keys) {
		// keys may be null for a notice with no extra fields; otherwise its pairs come before
		// Time.
		n2box.BoxStandIn.notice("{\"FunctionType\":\"" + functionType + "\",\"Command\":\"" + command + "\","
				+ (keys == null ? "" : keys + ",") + T + ",\"Response\":\"Success\"}");
	}
}
