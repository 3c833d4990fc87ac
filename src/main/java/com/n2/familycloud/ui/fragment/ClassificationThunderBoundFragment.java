/*
 * Binds a remote download account to the app through an embedded login page, switching between a
 * welcome panel and the web page. On creation it sends XMPP command 502, and thunder() stores the
 * bound user name from the reply, then either reuses a stored token or opens the login page. The
 * web client intercepts the grantToken redirect and passes it to ThunderThread along with
 * mUIHandler, whose handleMessage processes the 200 and 300 results. A token is accepted only when
 * its nickname matches the bound user or no user is bound, and acceptance is reported to the host
 * as code 32.
 */
package com.n2.familycloud.ui.fragment;

import a_vcard.android.text.TextUtils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.n2.familycloud.R;
import com.n2.familycloud.inface.XMPPCallback;
import com.n2.familycloud.thread.ThunderThread;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.utils.ControlSoftInput;
import com.n2.familycloud.xmpp.ParseAppCommand;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassificationThunderBoundFragment extends XMPPFragment implements
		View.OnClickListener {

	private View mView;
	private RelativeLayout mWelcomeLayout;
	private RelativeLayout mWebViewLayout;
	private WebView mWebView;
	private Button mButton;
	private Button mButtonBack;

	/**
	 * Private code for switching to the login page; the other codes mUIHandler handles (200, 300,
	 * 500) are written as plain literals.
	 */
	private static final int MESSAGE_BIND = 4097;

	private static final String TAG = "ClassificationThunderBoundFragment----------->";
	/**
	 * unicode2String applies this to exactly four characters, so find() succeeds only when all
	 * four are hex digits.
	 */
	private static final Pattern REG_UNICODE = Pattern
			.compile("[0-9A-Fa-f]{4}");

	@SuppressLint({ "InflateParams" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.lib_thunder_login_layout, null);
		// mContext is set here and used for toasts and hiding the keyboard, so those paths need
		// onCreateView to have run.
		mContext = mView.getContext();
		initView(mView);

		return mView;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView(View view) {

		mButton = (Button) view.findViewById(R.id.thunderactivity_welcome_login);

		mButtonBack = (Button) view.findViewById(R.id.thunderactivity_login_back);

		mWelcomeLayout = (RelativeLayout) view.findViewById(R.id.thunderactivity_welcome_layout);
		mWebViewLayout = (RelativeLayout) view.findViewById(R.id.thunderactivity_webview_layout);

		mWebView = (WebView) view.findViewById(R.id.thunder_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new MyWebViewClient());

		mButtonBack.setOnClickListener(this);
		mButton.setOnClickListener(this);

		// Asks the device for the bound account; the reply arrives in thunder(), which decides
		// which panel to show.
		mAppliation.getXmppInteractiveManager().sendMessageXpp(502, "");

	}
	
	final class MyWebViewClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e(TAG, "--------->shouldOverrideUrlLoading");
			boolean result;
			// Matches the redirect target built in openWebView; only that URL is consumed here,
			// and all others get default WebView handling.
			if (url != null && url.contains("http://api.yuancheng.xunlei.com/grantToken?&client_id")) {

				// Every "token=" substring is rewritten, e.g. "...&token=abc" becomes
				// "...&access_token=abc".
				String tokenURl = url.replace("token=", "access_token=");

				Log.e("tokenTrace", "--------->shouldOverrideUrlLoading-> token url intercepted");

				new ThunderThread(mUIHandler).authToken(tokenURl);

				// Returning true stops the WebView from loading the redirect page itself.
				result = true;
			} else {

				result = super.shouldOverrideUrlLoading(view, url);
			}
			return result;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Log.e( TAG, "--------->onPageStarted->url:" + url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.e( TAG, "--------->onPageFinished->url:" + url);
			super.onPageFinished(view, url);
		}
		
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.thunderactivity_welcome_login:

			// Goes through the handler so the panel switch and page load follow the same path
			// thunder() uses when no token is stored.
			mUIHandler.sendEmptyMessage(MESSAGE_BIND);

			break;

		case R.id.thunderactivity_login_back:

			ControlSoftInput.hideSoftInput(mContext, mButtonBack);

			// Reports code 0 to the host, the same as onKeyBack.
			mMessageFromFagmentInterface.receiveMessage(0, 0, 0, null);

			break;

		default:
			break;
		}

	}

	@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == MESSAGE_BIND) {

				mWelcomeLayout.setVisibility(View.GONE);
				mWebViewLayout.setVisibility(View.VISIBLE);

				openWebView();

			} else if (msg.what == 500) {

				// The device reported failure for 502, so the welcome panel with its login button
				// is shown again.
				mWelcomeLayout.setVisibility(View.VISIBLE);
				mWebViewLayout.setVisibility(View.GONE);

			} else if (msg.what == 300) {// auth token error

				ReminderToast.show(mContext,
						R.string.thunder_user_auth_fail);

			} else if (msg.what == 200) {// auth

				// A JSONObject result carries the token and nickname, which are checked against
				// the user name stored by thunder().
				if (msg.obj instanceof JSONObject) {

					JSONObject json = (JSONObject) msg.obj;
					
					try {
						
						String token = json.getString("access_token");
						String userName = json.getString("nickname");

						// Example: with bound user "A", nickname "A" is accepted here, nickname
						// "B" falls to the last branch, and with no bound user any nickname is
						// accepted.
						if (userName != null && userName.equals(mAppliation.getThunderBindUser())) {
							
							mAppliation.setUserToken(token);
							mMessageFromFagmentInterface.receiveMessage(32, 0,
									0, null);
							
						} else if(mAppliation.getThunderBindUser() == null) {

							mAppliation.setUserToken(token);
							mMessageFromFagmentInterface.receiveMessage(32, 0,
									0, null);
							
						} else {
							
							ReminderToast.show(mContext,
									R.string.thunder_login_user_error);
							
							// The rejected token is cleared and the login page reloaded so another
							// account can sign in.
							mAppliation.setUserToken(null);
							
							openWebView();
						}

					} catch (JSONException e) {
						// A missing key leaves the token and panels unchanged.
						e.printStackTrace();
					}

				} else if (msg.obj instanceof String) {// token

					// A String result is the stored token resent by thunder(); it is accepted
					// without a nickname check.
					String token = (String) msg.obj;

					mAppliation.setUserToken(token);
					
					mMessageFromFagmentInterface.receiveMessage(32, 0,
							0, null);

				}

			}

		}

	};

	private void openWebView() {

		String url = null;
		String encodeStr;
		try {

			// Encoded so the whole grantToken URL travels as one redirect_uri value; it ends with
			// an empty token parameter.
			encodeStr = URLEncoder.encode("http://api.yuancheng.xunlei.com/"
					+ "grantToken?&client_id="
					+ "YOUR_CLIENT_ID"
					+ "&scope=yuancheng&v=2&ct=16&callback=myThunderCallback" + "&token=",
					"utf-8");

			url = "https://open-api-auth.xunlei.com/"
					+ "platform?grant_type=code&state=emo&wap=1&client_id="
					+ "YOUR_CLIENT_ID" + "&" + "redirect_uri="
					+ encodeStr;

			mWebView.loadUrl(url);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onKeyBack() {

		ControlSoftInput.hideSoftInput(mContext, mButtonBack);

		// Same report as the back button, so both exits behave alike.
		mMessageFromFagmentInterface.receiveMessage(0, 0, 0, null);

		// Returning true marks the back key as consumed.
		return true;
	}

	@Override
	public void thunder(XMPPCallback.CallbackState state, String param) {
		try {
			JSONObject jsonObject = new JSONObject(param);

			// Only replies to command 502 are handled; other types are ignored.
			if (ParseAppCommand.getType(jsonObject) == 502) {

				if (state == XMPPCallback.CallbackState.SUCCESSED) {
					
					String thunderUserNametemp = jsonObject.getString("UserName");
					
					// Decoded before storing, so handleMessage compares the decoded name against
					// the nickname.
					String thunderUserName = unicode2String(thunderUserNametemp);
					
					mAppliation.setThunderBindUser(thunderUserName);
					
					String userToken = mAppliation.getUserToken();
					
					// A stored token skips the web login; it is sent as a String so handleMessage
					// accepts it directly.
					if (!TextUtils.isEmpty(userToken)) {
						
						mUIHandler.sendMessage(mUIHandler.obtainMessage(200,
								userToken));
					} else {
						
						mUIHandler.sendEmptyMessage(MESSAGE_BIND);
					}

				} else {
					
					// With no bound user, a later login is accepted for any nickname.
					mAppliation.setThunderBindUser(null);
					
					mUIHandler.sendEmptyMessage(500);
				}

			}

		} catch (JSONException e) {
			// A malformed param leaves the view unchanged.
			e.printStackTrace();
		}
	}

	// Decodes "\\uXXXX" escape sequences into their characters
	public static  String unicode2String(String text) {  
	      
	    StringBuilder sb = new StringBuilder();  
	      
	    int len = text.length();  
	    for (int i = 0; i < len; i++){  
	        char current = text.charAt(i);  
	        // A backslash is treated as an escape start only when another character follows; a
	        // trailing backslash is copied by the last else.
	        if (current == '\\' && i < len - 1){  
	            char next = text.charAt(++i);  
	            if (next == 'u'&& i <= len - 5) {  
	                String unicode_text = text.substring(i + 1, i + 5);  
	                  
	                Matcher m = REG_UNICODE.matcher(unicode_text);  
	                if (m.find()) {  
	                    sb.append((char) Integer.parseInt(unicode_text, 16));  
	                    // Skips the four hex digits; the loop's i++ then moves past the last one.
	                    i += 4;  
	                }else {
	                	
	                	 sb.append(current).append(next);
						
					}  
	            }else{  
	            	
	            	 // Other escapes, such as a backslash followed by 'n', are kept as the same
	            	 // two characters.
	            	 sb.append(current).append(next);
	            	
	            }  
	        	}else{  
	        		
	        		sb.append(current);  
	        	
	        }  
	    }  
	    return sb.toString();  
	} 

}
