/*
 * Feeds ParseAppCommand hand-built replies and checks its two readings. getState maps the Response
 * to success, loading, same or fail, and maps a missing Response to fail. getType gives a numeric
 * code that depends on both FunctionType and Command, and for some commands on Response as well. A
 * command outside its group, or an unknown group, gives -1. The tests run on a plain Application,
 * so the app's own Application class is never created.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.n2.familycloud.inface.RefreshDataFromDB.RefreshState;
import com.n2.familycloud.xmpp.ParseAppCommand;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** How a reply's FunctionType, Command and Response become the type and state every job's handlers switch on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParseAppCommandTest {

	/**
	 * A reply as the box returns it; a null response leaves the Response key out.
	 */
	private static JSONObject reply(String group, String command, String response) throws Exception {
		JSONObject json = new JSONObject().put("Action", "FunctionCall").put("FunctionType", group).put("Command", command);
		return response == null ? json : json.put("Response", response);
	}

	@Test
	public void responseGivesTheState() throws Exception {
		assertEquals(RefreshState.success, ParseAppCommand.getState(reply("DataBase", "Refresh", "Success")));
		// Rebuilding counts as success for RebuildDatabase.
		assertEquals(RefreshState.success, ParseAppCommand.getState(reply("System", "RebuildDatabase", "Rebuilding")));
		assertEquals(RefreshState.loading, ParseAppCommand.getState(reply("Transfer", "GetFile", "Loading")));
		assertEquals(RefreshState.same, ParseAppCommand.getState(reply("DataBase", "Refresh", "Same")));
		assertEquals(RefreshState.fail, ParseAppCommand.getState(reply("Authentication", "Login", "Failed")));
		assertEquals(RefreshState.fail, ParseAppCommand.getState(reply("Authentication", "BoxStateChange", null)));
		// For Aria2 Start a Failed response still gives success; only the type code tells the two
		// apart.
		assertEquals(RefreshState.success, ParseAppCommand.getState(reply("Aria2", "Start", "Failed")));
	}

	@Test
	public void commandIsReadInsideItsGroup() throws Exception {
		assertEquals(122, ParseAppCommand.getType(reply("Authentication", "GetUserName", "Success")));
		// The same command gets a different code in another group: GetUserName is 122 under
		// Authentication but 502 under Thunder.
		assertEquals(502, ParseAppCommand.getType(reply("Thunder", "GetUserName", "Success")));
		assertEquals(127, ParseAppCommand.getType(reply("Authentication", "BoxStateChange", null)));
		assertEquals(317, ParseAppCommand.getType(reply("Transfer", "Refresh", "Success")));
		// The Response splits RebuildDatabase into 617 while rebuilding and 607 when done, and
		// Aria2 Start into 713 for Failed and 702 for Success.
		assertEquals(617, ParseAppCommand.getType(reply("System", "RebuildDatabase", "Rebuilding")));
		assertEquals(607, ParseAppCommand.getType(reply("System", "RebuildDatabase", "Success")));
		assertEquals(713, ParseAppCommand.getType(reply("Aria2", "Start", "Failed")));
		assertEquals(702, ParseAppCommand.getType(reply("Aria2", "Start", "Success")));
		// A command not known in its group, and a group not known at all, both give -1.
		assertEquals(-1, ParseAppCommand.getType(reply("DataBase", "ListLabels", "Success")));
		assertEquals(-1, ParseAppCommand.getType(reply("Box", "Login", "Success")));
		// the command as ParseJson sends it
		assertEquals(309, ParseAppCommand.getType(reply("DataBase", "Unbackup", "Success")));
	}
}
