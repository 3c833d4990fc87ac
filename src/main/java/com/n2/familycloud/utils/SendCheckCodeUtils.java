/*
 * Sends an SMS verification code through an HTTP form post and checks mobile numbers before a code
 * is sent. isMobileNO is a pure regex check. sendCheckCode builds a fresh client per call, posts
 * the number and the formatted message, and reports success only through a non-empty return value.
 * Both methods are static and share only the constants.
 */
package com.n2.familycloud.utils;

import android.content.Context;
import android.util.Log;

import com.n2.familycloud.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * SMS verification codes, sent through the SMS gateway (inface/UrlInterface.URL_CHECK_CODE).
 */
public class SendCheckCodeUtils {

	private static final String TAG = "SendCheckCodeUtils";

	/**
	 * Ten seconds, used for both the connect timeout and the socket read timeout, so one call can
	 * block for roughly twice this long.
	 */
	private static final int TIME_OUT = 10 * 1000;

	/**
	 * Anchored at both ends: a leading 1, a second digit from 3 to 9, then exactly nine more
	 * digits, 11 in total. For example "12800138000" fails on its second digit and "1380013800" is
	 * one digit short.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * An 11 digit mainland mobile number.
	 */
	public static boolean isMobileNO(String mobile) {
		// A null number returns false before the regex runs, so callers never get an exception
		// here.
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	/**
	 * Posts the SMS with the code to the gateway at url (form fields mobile and content). Returns
	 * the gateway's answer when it accepted the message (code 2), or "" when it refused it or could
	 * not be reached. Runs on the caller's thread.
	 */
	public static String sendCheckCode(Context context, String url, String mobile, String code) {
		// Stays empty on every failure path (refusal, non-200 status, exception), so callers must
		// treat an empty string as failure.
		String result = "";
		try {
			HttpClient client = new DefaultHttpClient();
			HttpParams params = client.getParams();
			HttpConnectionParams.setConnectionTimeout(params, TIME_OUT);
			HttpConnectionParams.setSoTimeout(params, TIME_OUT);

			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("mobile", mobile));
			// The message text comes from the app's string resource with the code formatted into
			// it, so the resource must hold exactly one placeholder for the code.
			pairs.add(new BasicNameValuePair("content",
					String.format(context.getString(R.string.your_checkCode), code)));
			HttpPost request = new HttpPost(url);
			request.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));

			HttpResponse response = client.execute(request);
			String answer = EntityUtils.toString(response.getEntity(), "UTF-8");
			// Success needs both HTTP 200 and the literal "<code>2</code>" in the body. A 200
			// answer with any other code is logged and still returns "".
			if (response.getStatusLine().getStatusCode() == 200 && answer.contains("<code>2</code>")) {
				result = answer;
			} else {
				Log.w(TAG, "sendCheckCode refused -> " + answer);
			}
		} catch (Exception e) {
			Log.e(TAG, "sendCheckCode -> " + e.toString());
		}
		return result;
	}

}
