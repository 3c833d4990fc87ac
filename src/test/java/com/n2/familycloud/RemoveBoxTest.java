/*
 * Logs in as bob, who has a phone entry, and lands on the box-selection screen. It long-presses
 * the only box row and confirms the remove option in the dialog. Afterwards the list is empty and
 * bob is gone from the box's user list. With no box left, the next screen is LoginActivity.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.ListView;

import com.n2.familycloud.ui.LoginActivity;

import n2box.BoxStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A long press on a box of the list removes it; with no box left the app logs out. */
@RunWith(RobolectricTestRunner.class)
public class RemoveBoxTest {

	@Test
	public void longPressRemovesTheBox() throws Exception {
		Phone.freshBox("remove-box");
		// bob is added to box.users before login, so the removal has an entry to take out and the
		// final contains check means something.
		BoxStandIn.setting("box.users", "alice,bob");
		BoxStandIn.setting("user.bob.phones", "a-phone-of-bob");
		Activity login = Phone.toLogin();
		Phone.type(login, R.id.login_username, "bob");
		Phone.type(login, R.id.login_password, "bob123");
		Phone.tap(login, R.id.login_sign_in);
		Activity boxes = Phone.next(5000);
		Phone.settle(1000);
		Phone.tap(boxes, R.id.select_cloud_back); // closes the bind-code view: the list is left

		ListView list = (ListView) boxes.findViewById(R.id.select_cloud_listview);
		// The long-click listener is called directly with the first child view and position 0,
		// instead of through a simulated touch.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		// The dialog option is found by its visible string, so a change to cloud_remove_bound
		// still matches.
		Phone.tapText(Phone.dialog().getWindow().getDecorView(), boxes.getString(R.string.cloud_remove_bound));
		Phone.settle(1000);
		assertEquals(0, list.getAdapter().getCount());
		assertFalse(BoxStandIn.setting("box.users").contains("bob"));
		assertEquals(LoginActivity.class, Phone.next(1000).getClass());
	}
}
