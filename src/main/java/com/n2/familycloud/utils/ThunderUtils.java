/*
 * Wraps the remote download service's HTTP API in static calls that build a URL for each action,
 * send it, and merge the JSON answer into a caller-supplied JSONObject. The getJSON overloads pick
 * an endpoint from a numeric type through getUrl, add task ids or a JSON body, and hand off to
 * request. request does the GET or POST, returns -1 when no readable 200 answer arrives, and
 * otherwise copies every answer key into info and returns its "rtn". The boolean overloads turn
 * that into true only for rtn 0. The int overloads pass the raw value through.
 */
package com.n2.familycloud.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls of the Xunlei remote download HTTP API for thread/ThunderThread. Every call copies the keys
 * of the JSON answer into the given JSONObject; the answer's "rtn" is the result (0 = ok, -1 = no
 * answer). Where the given object already holds request fields they are posted as the JSON body.
 */
public class ThunderUtils {

	private static final String TAG = "ThunderUtils";

	/**
	 * Every action URL, including bind, is built on this base, so all calls go to the same host
	 * over plain HTTP.
	 */
	private static final String HOST = "http://homecloud.yuancheng.xunlei.com/";

	private static final int TIME_OUT = 10 * 1000;

	/**
	 * Answers the authorisation URL (OAuth token).
	 */
	public static boolean getJSON(String url, JSONObject info) throws JSONException {
		// The URL is used as given, with a null body, so this is a GET. An answer without "rtn"
		// still counts as success because request defaults it to 0.
		return request(url, null, info) == 0;
	}

	/**
	 * An open-API URL (e.g. get_user_info) called with the user's token.
	 */
	public static boolean getJSON(String url, String token, JSONObject info) throws JSONException {
		// The token is joined with "&", so url must already carry a "?" query part, or the result
		// is a malformed URL.
		return request(url + "&access_token=" + encode(token), null, info) == 0;
	}

	/**
	 * Binds the box with its device key under the name boxName.
	 */
	public static boolean getJSON(String token, String key, String boxName, JSONObject info)
			throws JSONException {
		// The box name, key and token are each URL-encoded, so spaces or "&" in a box name cannot
		// split the query.
		return request(HOST + "bind?boxName=" + encode(boxName) + "&key=" + encode(key)
				+ "&access_token=" + encode(token), null, info) == 0;
	}

	/**
	 * 402 list boxes, 404 unbind, 405 login, 406 logout, 408 space, 415 resolve url.
	 */
	public static boolean getJSON(int type, String token, String pid, JSONObject info)
			throws JSONException {
		return getJSON1(type, token, pid, info) == 0;
	}

	/**
	 * 419 pause, 420 start, 421 delete, 423 open the VIP channel of a task.
	 */
	public static boolean getJSON(int type, String token, String pid, String taskId, JSONObject info)
			throws JSONException {
		// An unknown type gives no URL. The call then returns false without any request, and info
		// is left unchanged.
		String url = getUrl(type, token, pid);
		if (url == null) {
			return false;
		}
		// taskId is sent as the "tasks" parameter. For example type 419 with pid "p" gives HOST +
		// "pause?access_token=…&pid=p&tasks=…".
		return request(url + "&tasks=" + encode(taskId), null, info) == 0;
	}

	/**
	 * 416 check a torrent (name and base64 content).
	 */
	public static boolean getJSON(int type, String token, String pid, String btName, String btData,
			JSONObject info) throws JSONException {
		String url = getUrl(type, token, pid);
		if (url == null) {
			return false;
		}
		JSONObject body = new JSONObject();
		body.put("name", btName);
		body.put("data", btData);
		// Because a body is passed, request sends a POST with Content-Type application/json.
		return request(url, body.toString(), info) == 0;
	}

	/**
	 * 418 create a BT task downloading the files subList of the torrent into path.
	 */
	public static int getJSON(int type, String token, String pid, String btName, String path,
			String infoHash, int[] subList, JSONObject info) throws JSONException {
		// This overload returns the raw rtn, so callers see -1 both for an unknown type and for a
		// failed transfer.
		String url = getUrl(type, token, pid);
		if (url == null) {
			return -1;
		}
		// File indexes keep the order of subList. An empty array gives an empty "btSub", and a
		// null subList throws before any request.
		JSONArray subs = new JSONArray();
		for (int i = 0; i < subList.length; i++) {
			subs.put(subList[i]);
		}
		JSONObject body = new JSONObject();
		body.put("path", path);
		body.put("name", btName);
		body.put("infohash", infoHash);
		body.put("btSub", subs);
		return request(url, body.toString(), info);
	}

	/**
	 * Like getJSON(int, ...) but returns rtn: 409 downloading list, 410 finished list, 417 create
	 * tasks.
	 */
	public static int getJSON1(int type, String token, String pid, JSONObject info)
			throws JSONException {
		String url = getUrl(type, token, pid);
		if (url == null) {
			return -1;
		}
		// info serves as both the request body and the answer holder: when it already has keys it
		// is posted as JSON, and the answer's keys are then merged into the same object. Request
		// fields stay in it unless the answer uses the same key. An empty info gives a GET.
		return request(url, info.length() > 0 ? info.toString() : null, info);
	}

	/**
	 * Each method string ends in "?" or "&" so that "access_token=" can be appended directly. For
	 * example 409 becomes HOST + "list?type=0&access_token=…", and pid is added only when
	 * non-null.
	 */
	private static String getUrl(int type, String token, String pid) {
		String method;
		switch (type) {
		case 402: method = "listPeer?"; break;
		case 404: method = "unbind?"; break;
		case 405: method = "login?"; break;
		case 406: method = "logout?"; break;
		case 408: method = "boxSpace?"; break;
		case 409: method = "list?type=0&"; break;
		case 410: method = "list?type=1&"; break;
		case 415: method = "urlResolve?"; break;
		case 416: method = "btCheck?"; break;
		case 417: method = "createTask?"; break;
		case 418: method = "createBtTask?"; break;
		case 419: method = "pause?"; break;
		case 420: method = "start?"; break;
		case 421: method = "del?"; break;
		case 423: method = "vipChannel?"; break;
		default:
			Log.e(TAG, "getUrl -> unknown type:" + type);
			return null;
		}
		String url = HOST + method + "access_token=" + encode(token);
		if (pid != null) {
			url += "&pid=" + encode(pid);
		}
		return url;
	}

	/**
	 * GET (body null) or POST the JSON body; copies the answer into info and returns its rtn, -1
	 * when there is no answer.
	 */
	private static int request(String url, String body, JSONObject info) throws JSONException {
		String text;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			// Whether a body is given is the only thing that chooses between POST and GET. The
			// output stream is closed before the status is read, which completes the upload.
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Any status other than 200 returns -1 without reading or merging the body, so info
			// keeps only what the caller put in.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "request -> http " + conn.getResponseCode());
				conn.disconnect();
				return -1;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Reads the whole answer into memory in 4 KB chunks before decoding, so multi-byte
			// UTF-8 characters split across chunks still decode correctly.
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			in.close();
			conn.disconnect();
			text = bytes.toString("UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "request -> " + e.toString());
			return -1;
		}

		// Parsing sits outside the try. A 200 answer that is not a JSON object throws
		// JSONException to the caller instead of returning -1.
		JSONObject answer = new JSONObject(text);
		Iterator<String> keys = answer.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// put overwrites any key info already held, so answer values replace request fields of
			// the same name.
			info.put(key, answer.get(key));
		}
		// A missing "rtn" is read as 0, so an answer without it is treated as success.
		return answer.optInt("rtn", 0);
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java guarantees UTF-8 support, so this raw-value fallback is not reached in
			// practice.
			return value;
		}
	}

}
