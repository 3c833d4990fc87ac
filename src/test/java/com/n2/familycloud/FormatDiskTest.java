/*
 * Formats HDD1 from the box settings after an SMS code and checks the box and the app together.
 * The disk's listing is loaded first, and disks.db is backdated to time 0. After the code is
 * confirmed, the test waits for the home screen, a finished toast, a disk root holding only
 * .Trash, a newer disks.db and an empty catalog. askCode is shared with FormatCodeTest.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.ui.fragment.ClassifcationFragment;
import com.n2.familycloud.ui.fragment.FormatAffirmFragment;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import n2box.BoxStandIn;
import smsgateway.SmsGateway;

/**
 * Box settings → format a disk: its partition, an SMS code to the account's phone (118, SMS
 * gateway), 602; the box empties and re-mounts the disk (Rebuilding), and the app fetches disks.db
 * and the disk again.
 */
@RunWith(RobolectricTestRunner.class)
public class FormatDiskTest {

	@Test
	public void formatsADiskAfterTheSmsCode() throws Exception {
		Phone.freshBox("format");
		Phone.boxFile("alice/old.txt", 100, System.currentTimeMillis());
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		ListView catalog = Phone.openDisk(home);
		assertEquals(Arrays.asList("old.txt"), Phone.names(catalog));
		Phone.tap(home, R.id.checktextview_homeactivity_mine);
		Phone.tap(home, R.id.fragment_mine_info);
		File disks = new File(N2Database.getDBPath(), "disks.db");
		// Backdating to 0 lets the later lastModified > 0 poll show that the app fetched disks.db
		// again.
		disks.setLastModified(0);

		Phone.type(home, R.id.get_check_num, askCode(home));
		Phone.tap(home, R.id.affirm_next_step);

		assertTrue(Phone.until(() -> Phone.shown(home) instanceof ClassifcationFragment, 10000));
		assertEquals(home.getString(R.string.cloud_clean_finish), Phone.toast());
		// After formatting, only the trash folder is left on the disk root.
		assertEquals("[.Trash]", Arrays.toString(BoxStandIn.diskRoot().list()));
		assertTrue(Phone.until(() -> disks.lastModified() > 0, 5000));
		// the catalog lists the wiped files no more, without a pull
		Phone.tap(home, R.id.checktextview_homeactivity_catalog);
		// The expected empty list and the timeout go to names, and the catalog's rows must come
		// back empty.
		assertEquals(Arrays.asList(), Phone.names(catalog, Arrays.asList(), 5000));
	}

	/** Box settings → format → HDD1: the code the app then sends to alice's phone through the SMS gateway. */
	static String askCode(Activity home) throws Exception {
		// Starts the gateway, opens format, picks HDD1 and returns the code the gateway received
		// for the account's number.
		SmsGateway.start();
		Phone.tap(home, R.id.cloud_clean_rl);
		Phone.tapRow((ListView) home.findViewById(R.id.format_partition_listview), "HDD1");
		assertTrue(Phone.shown(home) instanceof FormatAffirmFragment);
		// The settle comes before the code is read from the gateway.
		Phone.settle(500);
		String code = Phone.smsCode(home, R.id.get_verification, "13800138000");
		// Waiting for the send-confirmation toast means the caller types the code only after the
		// app has reported it sent.
		assertTrue(Phone.until(() -> home.getString(R.string.send_message_checkcode).equals(Phone.toast()), 5000));
		return code;
	}
}
