/*
 * Reports which Wi-Fi network the phone has joined and routes the user onward. onCreate binds the
 * four buttons to one click handler. onResume refreshes the network label each time the screen
 * becomes visible. The handler either closes the screen (back and login), opens the system Wi-Fi
 * settings while staying here, or opens registration and closes this screen.
 */
package com.n2.familycloud.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.n2.familycloud.R;

/**
 * Box set-up guide: shows the Wi-Fi network the phone is on and opens the system Wi-Fi settings
 * to join or change it. The box has no command for its Wi-Fi, so nothing is sent to it; once the
 * box is on the network the user logs in or registers.
 */
public class WifiConfigureActivity extends Activity implements View.OnClickListener {
	private Button mButtonBack;
	private TextView mWifiName;
	private Button mButtonWifi;
	private Button mButtonLogin;
	private Button mButtonRegist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wificonfigure);
		mButtonBack = (Button) findViewById(R.id.wificonfig_back);
		mWifiName = (TextView) findViewById(R.id.wificonfigure_name);
		mButtonWifi = (Button) findViewById(R.id.wificonfig_peidui);
		mButtonLogin = (Button) findViewById(R.id.wificonfigure_login);
		mButtonRegist = (Button) findViewById(R.id.wificonfigure_registation);
		mButtonWifi.setText(R.string.wificonfigure_change_network);
		mButtonBack.setOnClickListener(this);
		mButtonWifi.setOnClickListener(this);
		mButtonLogin.setOnClickListener(this);
		mButtonRegist.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every return, e.g. from the Wi-Fi settings.
		WifiManager wifiManager = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		// getNetworkId returns -1 when no network is joined, so Wi-Fi that is switched on but
		// unconnected also gets the connect prompt.
		if (wifiManager.isWifiEnabled() && info != null && info.getNetworkId() != -1) {
			// The system wraps a readable SSID in double quotes, so "Home" arrives with its quotes
			// and is shown as Home.
			mWifiName.setText(info.getSSID().replace("\"", ""));
		} else {
			mWifiName.setText(R.string.wificonfigure_connectWifi);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wificonfig_back:
		// Login shares the back branch: closing this screen returns to whatever started it.
		case R.id.wificonfigure_login:
			finish();
			break;
		case R.id.wificonfig_peidui:
			// This screen is not finished here, so onResume runs again on return and reads the
			// network afresh.
			startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			break;
		case R.id.wificonfigure_registation:
			startActivity(new Intent(this, NewUserRegistActivity.class));
			finish();
			break;
		default:
			break;
		}
	}
}
