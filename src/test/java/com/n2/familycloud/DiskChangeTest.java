package com.n2.familycloud;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The disk list keeps in step with disks the box reports by itself: after 1102 DiskChange,
 * 1106 and 801 DiskScanCompleted the app fetches disks.db again, a plugged stick appears and a
 * pulled one disappears.
 */
@RunWith(RobolectricTestRunner.class)
public class DiskChangeTest {

	@Test
	public void pluggedAndPulledDisksComeAndGoFromTheList() throws Exception {
		Phone.freshBox("disks");
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		Phone.tap(home, R.id.checktextview_homeactivity_catalog);
		ListView list = (ListView) home.findViewById(R.id.listview_fragment_catalog);
		assertEquals(Arrays.asList("HDD1"), Phone.names(list));

		// Calling diskRoot with a mount path creates that root, both here and again after the
		// delete below.
		File stick = n2box.BoxStandIn.diskRoot("/mnt/usb2");
		notice("SystemNotify", "DiskChange");
		shows(list, "HDD1", "USB1");

		// The deleted root is what the next notice must lead the app to notice.
		stick.delete();
		notice("SystemNotify", "BackupRecoverComplete");
		shows(list, "HDD1");

		n2box.BoxStandIn.diskRoot("/mnt/usb2");
		notice("DataBaseNotify", "DiskScanCompleted");
		shows(list, "HDD1", "USB1");
	}

	/**
	 * Builds the notice JSON as a successful FunctionCall; only the function type and command vary
	 * between calls.
	 */
	private static void notice(String functionType, String command) {
		n2box.BoxStandIn.notice("{\"Action\":\"FunctionCall\",\"FunctionType\":\"" + functionType
				+ "\",\"Command\":\"" + command + "\",\"Response\":\"Success\"}");
	}

	private static void shows(ListView list, String... names) {
		List<String> expected = Arrays.asList(names);
		// The poll's result is ignored. If ten seconds pass without a match, the assert below
		// fails and reports the actual list.
		Phone.until(() -> expected.equals(Phone.names(list)), 10000);
		assertEquals(expected, Phone.names(list));
	}
}
