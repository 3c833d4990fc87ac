package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.n2.familycloud.data.UserData;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.ui.HomeActivity;
import com.n2.familycloud.ui.fragment.ClassifcationFragment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The box list shows the account's box; entering it fetches the box's databases and opens the classification screen. */
@RunWith(RobolectricTestRunner.class)
public class EnterBoxTest {

	@Test
	public void entersTheListedBoxWithItsDatabases() throws Exception {
		Activity login = Phone.toLogin();
		Phone.type(login, R.id.login_username, "alice");
		Phone.type(login, R.id.login_password, "alice123");
		Phone.tap(login, R.id.login_sign_in);
		Activity boxes = Phone.next(5000);
		UserData box = (UserData) ((ListView) boxes.findViewById(R.id.select_cloud_listview)).getAdapter().getItem(0);
		assertEquals(n2box.BoxStandIn.setting("box.nickname"), box.getNickName());
		// The box row is never tapped; the home activity is expected to follow this settle on its
		// own.
		Phone.settle(1000);
		Activity home = Phone.next(5000);
		assertEquals(HomeActivity.class, home.getClass());
		assertTrue(Phone.shown(home) instanceof ClassifcationFragment);
		// Both database files must already exist once the home screen is up.
		assertTrue(new File(N2Database.getDBPath(), "disks.db").isFile());
		assertTrue(new File(N2Database.getDBPath(), "LocalDisk1.db").isFile());
	}
}
