package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.n2.familycloud.ui.fragment.AdviceFragment;
import com.n2.familycloud.ui.fragment.MineFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import n2box.BoxStandIn;

/** Mine → feedback (606 SubmitInformation); no text, nothing is sent. */
@RunWith(RobolectricTestRunner.class)
public class BoxFeedbackTest {

	@Test
	public void sendsFeedbackThroughTheBox() throws Exception {
		Phone.freshBox("feedback");
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		File log = new File(BoxStandIn.stateDir(), "feedback.log");
		// Counted before any submit, so later checks compare against whatever the log already
		// held.
		int before = lines(log);
		Phone.tap(home, R.id.checktextview_homeactivity_mine);
		Phone.tap(home, R.id.fragment_mine_advice);
		assertTrue(Phone.shown(home) instanceof AdviceFragment);

		Phone.type(home, R.id.fragment_advice_et_num, "13800138000");
		Phone.tap(home, R.id.fragment_advice_bt);
		assertEquals(home.getString(R.string.advice_context_is_null), ShadowToast.getTextOfLatestToast());
		assertEquals(before, lines(log));

		Phone.type(home, R.id.fragment_advice_et, "The music list is slow");
		Phone.tap(home, R.id.fragment_advice_bt);
		assertTrue(Phone.shown(home) instanceof MineFragment);
		// The line is written after the page closes, so the test waits up to five seconds for the
		// count to grow.
		Phone.until(() -> lines(log) > before, 5000);
		String[] all = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).split("\n");
		assertEquals(before + 1, all.length);
		// all[before] is the first line added by this test, since the earlier lines were counted
		// into before.
		JSONObject sent = new JSONObject(all[before]);
		assertEquals("alice", sent.getString("User"));
		JSONObject content = new JSONObject(sent.getString("Content"));
		assertEquals("The music list is slow", content.getString("AdviceContent"));
		assertEquals(home.getString(R.string.advice_other), content.getString("AdviceType"));
		assertEquals("13800138000", content.getString("AdviceContact"));
	}

	/**
	 * Returns 0 while the log does not exist yet. An IOException becomes an AssertionError so the
	 * method can run inside the lambda given to Phone.until.
	 */
	private static int lines(File log) {
		try {
			return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).split("\n").length : 0;
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}
}
