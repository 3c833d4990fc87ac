package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.n2.familycloud.ui.CloudLocationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import n2box.BoxStandIn;

/** Box settings → location: the cities of the asset city.db; the one picked goes to the box (609). */
@RunWith(RobolectricTestRunner.class)
public class BoxCityTest {

	@Test
	public void picksACityForTheBox() throws Exception {
		Activity home = Phone.boxSettings("city");
		Phone.tap(home, R.id.fragment_mine_location);
		Activity cities = Phone.next(1000);
		assertEquals(CloudLocationActivity.class, cities.getClass());
		ListView list = (ListView) cities.findViewById(android.R.id.list);
		// one row per city, ordered by its pinyin; 海淀 is a district of 北京
		assertEquals("[北京, 成都, 广州, 杭州, 上海, 深圳]", Phone.rows(list).toString());

		Phone.tapRow(list, "上海");
		assertTrue(cities.isFinishing());
		// The setting arrives after the tap is handled, so the test polls for up to five seconds;
		// the assert after it reports the actual value if the wait timed out.
		Phone.until(() -> "101020100".equals(BoxStandIn.setting("box.city")), 5000);
		assertEquals("101020100", BoxStandIn.setting("box.city"));
		Phone.tap(home, R.id.checktextview_homeactivity_mine);
		Phone.tap(home, R.id.fragment_mine_info);
		assertEquals("上海", ((TextView) home.findViewById(R.id.cloud_loction_tv)).getText().toString());
	}
}
