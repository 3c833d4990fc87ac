/*
 * Runs a device self-check screen. It asks the device to start a check by sending XMPP message
 * 603, then shows one icon per item (network, LCD, fan, RTC, G-sensor, two disks, temperature),
 * each turning to success or fail as numeric result codes come back. receive turns each reply
 * string into a Handler message, and handleMessage updates the icons and the per-item success
 * flags. A reply of CheckEnd, or 60 seconds with no reply, ends the round: items still without a
 * success are shown as failed, and the start button is enabled again. Pressing the button clears
 * all flags and icons and starts a new round.
 */
package com.n2.familycloud.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.log.Hlog;

public class CloudCheckFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "CloudCheckFragment";
	private static final boolean BUG = true;
	private Context mContext;
	private HybroadApplication mAppliation = null;
	private Button mButton;
	private Button mButtonBack;
	private ImageView mNetworkView, mLCDView, mFanView, mRTCView, mGsenView, mDiscView, mTemperatureView, mDiscView1;
	/**
	 * One success flag per item. Only a success code sets a flag to true, and the flags are read
	 * when the round ends to decide which icons become fail icons.
	 */
	private boolean mNetState = false, mLCDState = false, mFanState = false, mRTCState = false, mGsenState = false,
			mDiscState = false, mDisc1State = false, mTemperatureState = false;

	/**
	 * The device sends these result codes as plain decimal strings, and receive passes the parsed
	 * number straight on as the Handler message code. These values must therefore match the
	 * numbers the device sends.
	 */
	private static final int CHECK_FINISHED = 10010, NETWORD_SUCCESS = 11000, NETWORD_FAIL = 11001,
			LCD_SUCCESS = 10001, LCD_FAIL = 10002, FAN_SUCCESS = 10003, FAN_FAIL = 10004, RTC_SUCCESS = 10005,
			RTC_FAIL = 10006, G_SEN_SUCCESS = 10007, G_SEN_FAIL = 10008, TEMPRATURE_SUCCESS = 10011,
			TEMPRATURE_FAIL = 10012, HDD_SUCCESS = 10017, HDD_FAIL = 10018, HDD_SUCCESS1 = 10019, HDD_FAIL1 = 10020;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cloudsetting_check, null);
		mContext = view.getContext();
		mAppliation = (HybroadApplication) mContext.getApplicationContext();
		initView(view);
		return view;
	}

	private void initView(View view) {
		mNetworkView = (ImageView) view.findViewById(R.id.fragment_cloudsetting_network);
		mLCDView = (ImageView) view.findViewById(R.id.fragment_cloudsetting_lcd);
		mFanView = (ImageView) view.findViewById(R.id.fragment_cloudsetting_fan);
		mRTCView = (ImageView) view.findViewById(R.id.fragment_cloudsetting_rtc);
		mGsenView = (ImageView) view.findViewById(R.id.fragment_cloudsetting_g_sen);
		mDiscView = (ImageView) view.findViewById(R.id.fragment_cloudsetting_disc);
		mTemperatureView = (ImageView) view.findViewById(R.id.fragment_cloudsetting_temperature); // 温度
		mDiscView1 = (ImageView) view.findViewById(R.id.fragment_cloudsetting_disc1);
		mButton = (Button) view.findViewById(R.id.fragment_cloudsetting_but);
		mButtonBack = (Button) view.findViewById(R.id.fragment_cloudsetting_back);
		mButton.setOnClickListener(this);
		mButtonBack.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts a round as soon as the screen is shown. The button stays disabled until
		// CHECK_FINISHED is handled.
		mAppliation.getXmppInteractiveManager().sendMessageXpp(603, "");
		mButton.setText(getString(R.string.fragment_mine_cloudsetting_startchecking));
		mButton.setEnabled(false);
		// The first reply handled removes this delayed message, so the timeout only fires if no
		// reply at all arrives.
		mHandler.sendEmptyMessageDelayed(CHECK_FINISHED, 60 * 1000); // 1分钟接受不到返回消息就可以强制重新检测
	}

	/**
	 * With check true, this runs at the end of a round: every item whose flag is still false gets
	 * its fail icon, and success icons are left alone. With check false, it clears every flag and
	 * shows the loading icons before a new round.
	 */
	private void initState(boolean check) {
		if (check) {
			if (!mNetState)
				mNetworkView.setImageResource(R.drawable.icon_netword_fail);
			if (!mLCDState)
				mLCDView.setImageResource(R.drawable.icon_lcd_fail);
			if (!mFanState)
				mFanView.setImageResource(R.drawable.icon_fan_fail);
			if (!mRTCState)
				mRTCView.setImageResource(R.drawable.icon_rtc_fail);
			if (!mGsenState)
				mGsenView.setImageResource(R.drawable.icon_g_ger_fail);
			if (!mDiscState)
				mDiscView.setImageResource(R.drawable.icon_disc_fail);
			if (!mTemperatureState)
				mTemperatureView.setImageResource(R.drawable.icon_netword_temperature_file);
			if (!mDisc1State)
				mDiscView1.setImageResource(R.drawable.icon_disc_fail);
		} else {
			mNetState = false;
			mLCDState = false;
			mFanState = false;
			mRTCState = false;
			mGsenState = false;
			mDiscState = false;
			mTemperatureState = false;
			mDisc1State = false;

			mNetworkView.setImageResource(R.drawable.icon_netword_loadding);
			mLCDView.setImageResource(R.drawable.icon_lcd_loadding);
			mFanView.setImageResource(R.drawable.icon_fan_loadding);
			mRTCView.setImageResource(R.drawable.icon_rtc_loadding);
			mGsenView.setImageResource(R.drawable.icon_g_ger_loadding);
			mDiscView.setImageResource(R.drawable.icon_disc_loadding);
			mDiscView1.setImageResource(R.drawable.icon_disc_loadding);
			mTemperatureView.setImageResource(R.drawable.icon_netword_temperature);
		}
	}

	/**
	 * Only posts Handler messages and touches no views itself, so views change only inside
	 * handleMessage. For example, "10003" parses to FAN_SUCCESS, and CheckStart counts as network
	 * success. A string that is not an integer throws inside the try, is printed, and is dropped.
	 */
	public void receive(int type, String xx) {
		Hlog.i(true, TAG, "JSON:" + xx);
		if ("CheckStart".equals(xx)) {
			mHandler.sendEmptyMessage(NETWORD_SUCCESS);
		} else if ("CheckEnd".equals(xx)) {
			mHandler.sendEmptyMessage(CHECK_FINISHED);
		} else {
			try {
				int code = Integer.parseInt(xx);
				mHandler.sendEmptyMessage(code);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Any handled message cancels the pending 60-second timeout. Once a first reply
			// arrives, the round can only end through CheckEnd or a reply carrying the number
			// 10010.
			this.removeMessages(CHECK_FINISHED);
			switch (msg.what) {
			case CHECK_FINISHED:
				// Worked example: if only 10003 and 10017 arrived before CheckEnd, the fan and the
				// first disk keep their success icons and the other six items show fail.
				initState(true);
				mButton.setText(getString(R.string.fragment_mine_cloudsetting_startcheck));
				mButton.setEnabled(true);
				break;
			case NETWORD_SUCCESS:
				mNetworkView.setImageResource(R.drawable.icon_netword_success);
				mNetState = true;
				break;
			case NETWORD_FAIL:
				mNetworkView.setImageResource(R.drawable.icon_netword_fail);
				break;
			case LCD_SUCCESS:
				mLCDView.setImageResource(R.drawable.icon_lcd_success);
				mLCDState = true;
				break;
			case LCD_FAIL:
				mLCDView.setImageResource(R.drawable.icon_lcd_fail);
				break;
			case FAN_SUCCESS:
				mFanView.setImageResource(R.drawable.icon_fan_success);
				mFanState = true;
				break;
			case FAN_FAIL:
				mFanView.setImageResource(R.drawable.icon_fan_fail);
				break;
			case RTC_SUCCESS:
				mRTCView.setImageResource(R.drawable.icon_rtc_success);
				mRTCState = true;
				break;
			case RTC_FAIL:
				mRTCView.setImageResource(R.drawable.icon_rtc_fail);
				break;
			case G_SEN_SUCCESS:
				mGsenView.setImageResource(R.drawable.icon_g_ger_success);
				mGsenState = true;
				break;
			case G_SEN_FAIL:
				mGsenView.setImageResource(R.drawable.icon_g_ger_fail);
				break;
			case CloudCheckFragment.TEMPRATURE_SUCCESS:
				mTemperatureView.setImageResource(R.drawable.icon_netword_temperature_success);
				mTemperatureState = true;
				break;
			case CloudCheckFragment.TEMPRATURE_FAIL:
				mTemperatureView.setImageResource(R.drawable.icon_netword_temperature_file);
				mTemperatureState = false;
				break;
			case HDD_SUCCESS:
				mDiscView.setImageResource(R.drawable.icon_disc_success);
				mDiscState = true;
				break;
			case HDD_FAIL:
				mDiscView.setImageResource(R.drawable.icon_disc_fail);
				mDiscState = false;
				break;
			case HDD_SUCCESS1:
				mDiscView1.setImageResource(R.drawable.icon_disc_success);
				mDisc1State = true;
				break;
			case HDD_FAIL1:
				mDiscView1.setImageResource(R.drawable.icon_disc_fail);
				mDisc1State = false;
				break;
			// Codes outside this table are logged and shown as a failure of the first disk.
			default:
				Hlog.i(true, TAG, "handleMessage -> what:" + msg.what);
				mDiscView.setImageResource(R.drawable.icon_disc_fail);
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_cloudsetting_back:
			// Code 33 asks the host to leave this screen; onKeyBack sends the same code, so the
			// back button and the back key behave alike.
			mMessageFromFagmentInterface.receiveMessage(33, 0, 0, null);
			break;
		case R.id.fragment_cloudsetting_but:
			// Flags and icons are reset before 603 is sent, so replies of the new round start from
			// cleared flags.
			initState(false);
			mAppliation.getXmppInteractiveManager().sendMessageXpp(603, "");
			mButton.setText(getString(R.string.fragment_mine_cloudsetting_startchecking));
			mButton.setEnabled(false);
			mHandler.sendEmptyMessageDelayed(CHECK_FINISHED, 60 * 1000);
			break;
		}
	}

	@Override
	public boolean onKeyBack() {
		mMessageFromFagmentInterface.receiveMessage(33, 0, 0, null);
		return true;
	}
}
