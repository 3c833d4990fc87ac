package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.n2.familycloud.ui.fragment.ResponseUserFragment;
import com.n2.familycloud.ui.fragment.ShareFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A share notice opens the Share tab, a reply opens ResponseUserFragment, a link the browser. */
@RunWith(RobolectricTestRunner.class)
public class FollowNewsTest {

	@Test
	public void followsEachKindOfMessage() throws Exception {
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		// This is the common tail of every notice: a time and a successful response, closing the
		// JSON object.
		String t = "\"Time\":\"2024-05-06 10:00:00\",\"Response\":\"Success\"}";
		// The tap below expects this row's text to be the sender, the word shared, and the picture
		// label.
		n2box.BoxStandIn.notice("{\"FunctionType\":\"DataBaseNotify\",\"Command\":\"Share\",\"Path\":\"/mnt/usb0/bob/a.png\",\"FileType\":3,\"FromUser\":\"bob\"," + t);
		// Because its title equals the response-user string, this notice is the one that opens
		// ResponseUserFragment.
		n2box.BoxStandIn.notice("{\"FunctionType\":\"ServiceNotify\",\"Command\":\"ServerNotice\",\"Title\":\""
				+ home.getString(R.string.advice_response_user) + "\",\"Content\":\"Fixed in V1.0.1\"," + t);
		n2box.BoxStandIn.notice("{\"FunctionType\":\"ServiceNotify\",\"Command\":\"ServerNotice\",\"Title\":\"News\",\"Content\":\"http://upgrade.vendor.example/news.html\"," + t);
		Phone.settle(1000);

		ListView news = openNews(home);
		Phone.tapRow(news, "bob shared " + home.getString(R.string.classify_pic));
		assertTrue(Phone.shown(home) instanceof ShareFragment);

		// The news list is opened again, because following the share moved away from it.
		news = openNews(home);
		Phone.tapRow(news, home.getString(R.string.advice_response_user));
		assertTrue(Phone.shown(home) instanceof ResponseUserFragment);
		assertEquals("Fixed in V1.0.1", ((TextView) home.findViewById(R.id.response_user_content)).getText().toString());

		// Going back returns to the news list, so it is read from the shown fragment without
		// reopening the Mine tab.
		Phone.tap(home, R.id.response_user_title_back);
		news = (ListView) Phone.shown(home).getView().findViewById(R.id.fragment_news_listview);
		Phone.tapRow(news, "News");
		Intent browser = shadowOf(Phone.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://upgrade.vendor.example/news.html", browser.getDataString());
	}

	private static ListView openNews(Activity home) {
		Phone.tap(home, R.id.checktextview_homeactivity_mine);
		Phone.tap(home, R.id.fragment_mine_news);
		return (ListView) Phone.shown(home).getView().findViewById(R.id.fragment_news_listview);
	}
}
